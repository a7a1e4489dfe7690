/*
 * Shows a dialog with the details of one service package whose id is read from the fragment
 * arguments under "pkid". Once the view exists, it loads a font from assets and asks AppRepository
 * for the package as LiveData inside lifecycleScope. It then observes that LiveData with the
 * fragment as lifecycle owner. Each emitted ServicePackage fills the layout with a localized name,
 * the WhatsApp and Facebook flags, the MB, minute and SMS amounts, the days and the price. When
 * the id or the LiveData is missing, it calls the activity's back press.
 */
package com.belmelia.salesservices.dialog

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import com.belmelia.salesservices.R
import com.belmelia.salesservices.data.model.AppRepository
import com.belmelia.salesservices.entity.ServicePackage
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.util.Locale

class PackageInfoDialogFragment : DialogFragment() {
    /**
     * Assigned only after the repository call returns, and null until then; it is checked before
     * any observer is added.
     */
    private var packageInfo: LiveData<ServicePackage>? = null
    /**
     * Loaded in onViewCreated and applied only to the name shown in the non-English branch.
     */
    private var typeface: Typeface? = null

    companion object {
        /**
         * Returns a fragment with no arguments, so callers must set "pkid" themselves; without it
         * onViewCreated reads null and triggers back press.
         */
        fun newInstance(): PackageInfoDialogFragment {
            return PackageInfoDialogFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_package_info_dialog, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reads the id as a nullable Int, so a value stored under this key with another type makes
        // the cast throw.
        val pkid = arguments?.get("pkid") as Int?

        if( pkid== null){
            // Back press does not end this method, so the font load and the repository call below
            // still run, and the id then falls back to -1.
            activity?.onBackPressed()
        }

        typeface = Typeface.createFromAsset(requireActivity().assets, "fonts/appfont.otf")

        // Captured once before the coroutine starts; if it is null, the coroutine takes the null
        // branch and ends in back press.
        val context = context

        lifecycleScope.launch {
            // The async block is awaited at once in the same scope, so the coroutine suspends here
            // until the repository hands back its LiveData.
            packageInfo = async {
                if (context == null) {
                    null
                } else {
                    AppRepository(context).getPackage(pkid?:-1)
                }
            }.await()
            // Without LiveData there is nothing to show; the block below is also skipped because
            // it uses a safe call.
            if (packageInfo == null) {
                activity?.onBackPressed()
            }

            packageInfo?.also {
                // Removes observers tied to this fragment before adding one, so a repeated run
                // does not stack observers that redraw the same views.
                if (it.hasObservers()) {
                    it.removeObservers(this@PackageInfoDialogFragment)
                }
                // Every emission rewrites all fields, so a later update can both show and hide
                // rows.
                it.observe(this@PackageInfoDialogFragment) { servicePackage ->
                    requireView().findViewById<LinearLayout>(R.id.package_information_details_layout).visibility = View.VISIBLE

                    // Only language codes are compared, so any English locale, such as en-GB,
                    // shows nameEn, while every other language shows nameAr in the asset font.
                    if (Locale.getDefault()
                            .language == Locale.ENGLISH.language
                    ) {
                        requireView().findViewById<TextView>(R.id.tvPackageInfoName).text =
                            servicePackage.nameEn
                    } else {
                        requireView().findViewById<TextView>(R.id.tvPackageInfoName).text =
                            servicePackage.nameAr

                        requireView().findViewById<TextView>(R.id.tvPackageInfoName).typeface =
                            typeface
                    }

                    // Only the value 1 shows the label; any other value, such as 0 or 2, hides it
                    // with GONE.
                    if (servicePackage.whatsapp == 1) {
                        requireView().findViewById<TextView>(R.id.tvWhatsapp_text).visibility =
                            View.VISIBLE
                    }
                    else {
                        requireView().findViewById<TextView>(R.id.tvWhatsapp_text).visibility =
                            View.GONE
                    }

                    if (servicePackage.facebook == 1) {
                        requireView().findViewById<TextView>(R.id.tvFacebook_text).visibility =
                            View.VISIBLE
                    }
                    else {
                        requireView().findViewById<TextView>(R.id.tvFacebook_text).visibility =
                            View.GONE
                    }


                    // A positive amount shows both the value and its row, so mb 500 displays
                    // "500". Zero or a negative amount hides both with GONE, so the row takes no
                    // space. The min and sms blocks below follow the same rule.
                    if (servicePackage.mb > 0) {
                        requireView().findViewById<TextView>(R.id.tvMB_value).visibility =
                            View.VISIBLE

                        requireView().findViewById<LinearLayout>(R.id.linearLayout_mb).visibility =
                            View.VISIBLE

                        requireView().findViewById<TextView>(R.id.tvMB_value).text =
                            servicePackage.mb.toString()
                    } else {
                        requireView().findViewById<TextView>(R.id.tvMB_value).visibility =
                            View.GONE

                        requireView().findViewById<LinearLayout>(R.id.linearLayout_mb).visibility =
                            View.GONE
                    }
                    if (servicePackage.min > 0) {
                        requireView().findViewById<TextView>(R.id.tvMin_value).visibility =
                            View.VISIBLE

                        requireView().findViewById<LinearLayout>(R.id.linearLayout_min).visibility =
                            View.VISIBLE

                        requireView().findViewById<TextView>(R.id.tvMin_value).text =
                            servicePackage.min.toString()
                    } else {
                        requireView().findViewById<TextView>(R.id.tvMin_value).visibility =
                            View.GONE

                        requireView().findViewById<LinearLayout>(R.id.linearLayout_min).visibility =
                            View.GONE

                    }
                    if (servicePackage.sms > 0) {
                        requireView().findViewById<TextView>(R.id.tvSms_value).visibility =
                            View.VISIBLE


                        requireView().findViewById<LinearLayout>(R.id.linearLayout_sms).visibility =
                            View.VISIBLE

                        requireView().findViewById<TextView>(R.id.tvSms_value).text =
                            servicePackage.sms.toString()
                    } else {
                        requireView().findViewById<TextView>(R.id.tvSms_value).visibility =
                            View.GONE


                        requireView().findViewById<LinearLayout>(R.id.linearLayout_sms).visibility =
                            View.GONE

                    }

                    // Days and price are always shown, set as plain toString output with no
                    // formatting applied.
                    requireView().findViewById<TextView>(R.id.tvDays_text).text =
                        servicePackage.days.toString()

                    requireView().findViewById<TextView>(R.id.tvPrice_text).text =
                        servicePackage.price.toString()
                }

            }
        }
    }

}
