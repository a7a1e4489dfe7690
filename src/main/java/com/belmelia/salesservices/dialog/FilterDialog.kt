/*
 * Lets the user choose which activation statuses to show through five checkboxes, and passes the
 * choice to the hosting activity. onViewCreated binds the checkboxes, presets each one from
 * PreferenceStore under its own key, and wires the OK and cancel buttons to onClick. On OK the
 * five checked states are read and passed in a fixed order to FilterListener.onFilter. Cancel
 * closes the dialog without calling the listener.
 */
package com.belmelia.salesservices.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.belmelia.salesservices.R
import com.belmelia.salesservices.network.PreferenceStore

class FilterDialog : DialogFragment(), View.OnClickListener {

    /**
     * These are assigned in onViewCreated, so reading them before the view exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var filterNew: CheckBox
    private lateinit var filterApproved: CheckBox
    private lateinit var filterRejected : CheckBox
    private lateinit var filterLocked: CheckBox
    private lateinit var filterInProcess: CheckBox

    companion object {
        fun newInstance(): FilterDialog {
            return FilterDialog()
        }
    }

    override fun onClick(v: View) {

        when (v.id) {
            R.id.filterOkBtn -> {
                // The host activity must implement FilterListener, or this cast throws
                // ClassCastException.
                val listener = activity as FilterListener
                val isNew = filterNew.isChecked
                val isApproved = filterApproved.isChecked
                val isRejected = filterRejected.isChecked
                val isLocked = filterLocked.isChecked
                val isInProcess = filterInProcess.isChecked
                // The argument order is new, approved, rejected, locked, in-process, matching the
                // interface parameters.
                listener.onFilter(isNew, isApproved, isRejected, isLocked, isInProcess)
                dismiss()
            }
            else -> dismiss()
        }

    }

    interface FilterListener {
        fun onFilter(isNew: Boolean?, isApproved: Boolean?, isRejected: Boolean?, isLocked: Boolean?, isInProcess: Boolean?)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_new_prepaid_activation_filter, container)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {

        super.onViewCreated(v, savedInstanceState)

        // The layout IDs are filter_checkbox and filter_checkbox3 to 6, and only this mapping ties
        // each one to its status.
        filterNew = v.findViewById(R.id.filter_checkbox)
        filterApproved = v.findViewById(R.id.filter_checkbox3)
        filterRejected = v.findViewById(R.id.filter_checkbox4)
        filterLocked = v.findViewById(R.id.filter_checkbox5)
        filterInProcess = v.findViewById(R.id.filter_checkbox6)

        // A fresh PreferenceStore is built from the view's context for each key. This class only
        // reads these keys and never writes them.
        filterNew.isChecked = PreferenceStore(v.context).getFlagOrTrue("filter_checkbox_new")
        filterApproved.isChecked = PreferenceStore(v.context).getFlagOrTrue("filter_checkbox_approved")
        filterRejected.isChecked = PreferenceStore(v.context).getFlagOrTrue("filter_checkbox_rejected")
        filterLocked.isChecked = PreferenceStore(v.context).getFlagOrTrue("filter_checkbox_locked")
        filterInProcess.isChecked = PreferenceStore(v.context).getFlagOrTrue("filter_checkbox_in_process")

        v.findViewById<MaterialButton>(R.id.filterOkBtn).setOnClickListener(this)
        v.findViewById<MaterialButton>(R.id.filterCancelBtn).setOnClickListener(this)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
