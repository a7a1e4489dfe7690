/*
 * Fills in the mask's literal characters while the user types forward; '#' marks a typed slot.
 */
package com.belmelia.salesservices.utility

import android.text.Editable
import android.text.TextWatcher

class MaskTextWatcher(private val mask: String) : TextWatcher {
    private var isFormatting = false
    private var isDeleting = false

    companion object {
        private const val placeholder = '#'
    }

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        // Replacing more characters than are added counts as a deletion, which is left
        // unformatted.
        isDeleting = count > after
    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable) {
        if (!isFormatting && !isDeleting) {
            // Keeps the append or insert below from re-entering this method.
            isFormatting = true
            val length: Int = editable.length
            if (length > 0 && length < mask.length) {
                // With mask "##-##" and text "12", mask[2] is '-', so the text becomes "12-".
                if (mask[length] != placeholder) {
                    editable.append(mask[length])
                } else if (mask[length - 1] != placeholder) {
                    editable.insert(length - 1, mask, length - 1, length)
                }
            }
            isFormatting = false
        }
    }
}
