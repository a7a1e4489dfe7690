/*
 * Shows a two-button confirmation dialog for an image crop and reports the choice to the hosting
 * activity, which must implement ConfirmListener. onViewCreated wires both buttons to onClick,
 * which turns the tapped button into true or false, calls onConfirm, then dismisses.
 */
package com.belmelia.salesservices.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.belmelia.salesservices.R

class ConfirmImageCropDialog : DialogFragment(), View.OnClickListener {

    companion object {
        fun newInstance() =
            ConfirmImageCropDialog()
    }

    /**
     * Only OkBtn yields true, and any other view routed here yields false. The activity cast runs
     * on every click, so a host that lacks ConfirmListener fails with ClassCastException.
     */
    override fun onClick(v: View)  {

        val listener = activity as ConfirmListener

        when (v.id) {
            R.id.OkBtn -> {
                listener.onConfirm(true)
                dismiss()
            }
            else -> {
                listener.onConfirm(false)
                dismiss()
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialog_confirm_image_crop, container)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {

        v.findViewById<Button>(R.id.OkBtn).setOnClickListener(this)
        v.findViewById<Button>(R.id.cancelBtn).setOnClickListener(this)

        super.onViewCreated(v, savedInstanceState)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface ConfirmListener {
        fun onConfirm(input: Boolean)
    }

}
