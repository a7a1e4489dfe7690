/*
 * Displays a static help layout in a dialog, with no arguments, buttons or callbacks added by the
 * fragment. All visible content comes from the inflated layout.
 */
package com.belmelia.salesservices.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.belmelia.salesservices.R

class HelpDialog : DialogFragment() {

    companion object {
        fun newInstance() =
            HelpDialog()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_new_prepaid_activation_help, container)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
