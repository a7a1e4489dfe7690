/*
 * Shows a catalogue of service packages filtered by a plan type and a category picked with radio
 * buttons, and opens a detail dialog when a package is tapped. onCreate wires all seven radio
 * buttons to onPackageTypeSelected. It then loads a LiveData list from AppRepository in a
 * coroutine and passes it to observePackages, whose observer keeps a copy sorted by pkid in
 * packages. onPackageTypeSelected stores the choice in planType and category and, once both are
 * set, rebuilds the list layout with one TextView for each package whose type and subtype match.
 * Each row carries its pkid as a view tag, which showPackageDialog passes to
 * PackageInfoDialogFragment.
 */
package com.belmelia.salesservices

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import com.belmelia.salesservices.data.model.AppRepository
import com.belmelia.salesservices.entity.ServicePackage
import com.belmelia.salesservices.dialog.PackageInfoDialogFragment
import java.util.Locale
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class PackagesInfoActivity : BaseActivity() {

    /**
     * Orders packages by ascending pkid through compareValues, which puts a null pkid before any
     * other value; both arguments are cast to ServicePackage, so it only works on lists of that
     * type.
     */
    private class IdComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            val packageA = o1 as ServicePackage
            val packageB = o2 as ServicePackage
            return compareValues(packageA.pkid, packageB.pkid)

        }
    }
    /**
     * Plays the same exit animation as the toolbar home button in onOptionsItemSelected.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
    }

    /**
     * Assigned only inside the coroutine started in onCreate; reading it before then throws
     * UninitializedPropertyAccessException, which is why observePackages is called only after that
     * assignment.
     */
    private lateinit var pkgsList: LiveData<List<ServicePackage>>
    /**
     * Sorted snapshot written by the observer; it stays null until the LiveData first emits, and
     * while it is null a selection draws no rows.
     */
    private var packages: List<ServicePackage>? = null
    /**
     * Plan code matched against ServicePackage.type: 0 unset, 1 prepaid, 2 postpaid, 4 sabanet.
     */
    private var planType = 0
    /**
     * Category code matched against subtype: 1 internet, 2 social, 3 offers, 4 sms, and 0 for
     * sabanet, which shows no category.
     */
    private var category = 0
    /**
     * Loaded in onCreate from assets and applied only to rows that show the Arabic name.
     */
    private var typeface: Typeface? = null

    /**
     *  show tap
     * @param tagView
     */
    private fun showPackageDialog(tagView: View) {
        // The tag holds the package's pkid, set when the row was built; any tag that is not an
        // Int, null included, shows the toast instead of a dialog.
        val tag = tagView.tag
        if (tag is Int) {
            val dialogFragment = PackageInfoDialogFragment.newInstance()
            val arg = Bundle()
            // The package id reaches the dialog only through this "pkid" argument key.
            arg.putInt("pkid", tag)
            dialogFragment.arguments = arg
            dialogFragment.show(supportFragmentManager, "package_info_dialog_fragment")
        } else {
            Toast.makeText(this, "invalid tag", Toast.LENGTH_LONG).show()
        }
    }

    /***
     * packages selecting categories here
     * @param categoryView
     */
    private fun onPackageTypeSelected(categoryView: View) {
        val id = categoryView.id
        // remove all other sub layout before other are added
        findViewById<LinearLayout>(R.id.packagesListLinearLayout_info)?.removeAllViews()

        // Stays false for prepaid and postpaid, so picking only a plan clears the list and waits
        // for a category; sabanet sets it directly, and category buttons set it only while prepaid
        // or postpaid is checked.
        var updatePackages = false
        // The category selector is shown again on every click; only the sabanet branch hides it.
        findViewById<TextView>(R.id.tvPackageType).visibility = View.VISIBLE
        findViewById<RadioGroup>(R.id.radio_group_pack_type_info).visibility = View.VISIBLE
        when (id) {
            // Plan and category buttons are unchecked by hand, so exactly one plan stays checked
            // and the user must pick a category again before rows reappear.
            R.id.radio_prepaid_info -> {
                planType = 1
                findViewById<LinearLayout>(R.id.packagesListLinearLayout_info)?.removeAllViews()
                findViewById<RadioButton>(R.id.radio_pack_type_internet_info)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_pack_type_social_info)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_pack_type_offers_info)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_pack_type_sms_info)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_postpaid_info)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_sabanet_info)?.isChecked = false
            }
            // Sabanet packages have no category, so the selector is hidden, category becomes 0 and
            // the list is drawn at once, for example every package with type 4 and subtype 0.
            R.id.radio_sabanet_info -> {
                planType = 4
                findViewById<LinearLayout>(R.id.packagesListLinearLayout_info)?.removeAllViews()
                findViewById<RadioButton>(R.id.radio_pack_type_internet_info)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_pack_type_social_info)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_pack_type_offers_info)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_pack_type_sms_info)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_postpaid_info)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_prepaid_info)?.isChecked = false
                findViewById<TextView>(R.id.tvPackageType).visibility = View.GONE
                findViewById<RadioGroup>(R.id.radio_group_pack_type_info).visibility = View.GONE
                category = 0
                updatePackages = true

            }

            R.id.radio_postpaid_info -> {
                planType = 2
                findViewById<LinearLayout>(R.id.packagesListLinearLayout_info)?.removeAllViews()
                findViewById<RadioButton>(R.id.radio_pack_type_internet_info)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_pack_type_social_info)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_pack_type_offers_info)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_pack_type_sms_info)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_prepaid_info)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_sabanet_info)?.isChecked = false
            }
            // Each category branch unchecks the other three categories; the !! throws if either
            // plan button is missing from the layout.
            R.id.radio_pack_type_social_info -> {
                category = 2
                findViewById<RadioButton>(R.id.radio_pack_type_internet_info)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_pack_type_offers_info)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_pack_type_sms_info)?.isChecked = false
                updatePackages = findViewById<RadioButton>(R.id.radio_prepaid_info)?.isChecked!! ||
                        findViewById<RadioButton>(R.id.radio_postpaid_info)?.isChecked!!
                if (updatePackages) {
                    findViewById<LinearLayout>(R.id.packagesListLinearLayout_info)?.removeAllViews()
                }
            }
            R.id.radio_pack_type_internet_info -> {
                category = 1
                findViewById<RadioButton>(R.id.radio_pack_type_social_info)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_pack_type_offers_info)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_pack_type_sms_info)?.isChecked = false
                updatePackages = findViewById<RadioButton>(R.id.radio_prepaid_info)?.isChecked!! ||
                        findViewById<RadioButton>(R.id.radio_postpaid_info)?.isChecked!!
                if (updatePackages) {
                    findViewById<LinearLayout>(R.id.packagesListLinearLayout_info)?.removeAllViews()
                }
            }
            R.id.radio_pack_type_sms_info -> {

                category = 4
                findViewById<RadioButton>(R.id.radio_pack_type_internet_info)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_pack_type_social_info)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_pack_type_offers_info)?.isChecked = false
                updatePackages = findViewById<RadioButton>(R.id.radio_prepaid_info)?.isChecked!! ||
                        findViewById<RadioButton>(R.id.radio_postpaid_info)?.isChecked!!
                if (updatePackages) {
                    findViewById<LinearLayout>(R.id.packagesListLinearLayout_info)?.removeAllViews()
                }
            }
            R.id.radio_pack_type_offers_info -> {
                category = 3
                findViewById<RadioButton>(R.id.radio_pack_type_internet_info)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_pack_type_social_info)?.isChecked = false
                findViewById<RadioButton>(R.id.radio_pack_type_sms_info)?.isChecked = false
                updatePackages = findViewById<RadioButton>(R.id.radio_prepaid_info)?.isChecked!! ||
                        findViewById<RadioButton>(R.id.radio_postpaid_info)?.isChecked!!
                if (updatePackages) {
                    findViewById<LinearLayout>(R.id.packagesListLinearLayout_info)?.removeAllViews()
                }
            }
        }
        if (updatePackages) {
            // update packages list by type
            if (null != packages) {
                // Hard cast that assumes this id exists in the layout and is a LinearLayout.
                val scrollLinearLayout = findViewById<View>(R.id.packagesListLinearLayout_info) as LinearLayout
                scrollLinearLayout.removeAllViewsInLayout()
                packages?.let {
                    for (pkg in it) {
                        val pkgView = TextView(this)
                        // Example: with prepaid (1) and social (2) chosen, a package with type 1
                        // and subtype 2 gets a row, while type 2 with subtype 2 is skipped; rows
                        // appear in ascending pkid order because packages is sorted.
                        if (pkg.type == planType && pkg.subtype == category) {
                            pkgView.tag = pkg.pkid
                            // textAlignment exists only from API 17, hence the version check.
                            if (Build.VERSION.SDK_INT >= 17) {
                                pkgView.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
                            }
                            pkgView.visibility = View.VISIBLE
                            val locale = Locale.getDefault()
                            // Any default language other than English shows nameAr with the custom
                            // typeface; English shows nameEn in the default font.
                            if (locale.language == Locale.ENGLISH.language) {
                                pkgView.text = String.format(locale, "* %s", pkg.nameEn)
                            } else {
                                pkgView.text = String.format(locale, "* %s", pkg.nameAr)
                                pkgView.typeface = typeface
                            }
                            pkgView.textSize = 18f
                            pkgView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                            // This later setting replaces the VIEW_END alignment set above, so
                            // rows align to the start of their text.
                            if (Build.VERSION.SDK_INT >= 17) {
                                pkgView.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                            }
                            // The click passes the row view itself to showPackageDialog, which
                            // reads the pkid tag from it.
                            pkgView.setOnClickListener {
                                showPackageDialog(it)
                            }
                            val params = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT)
                            // setMargins takes pixels, so the 14 top gap looks different across
                            // screen densities.
                            params.setMargins(0, 14, 0, 0)
                            pkgView.layoutParams = params
                            scrollLinearLayout.addView(pkgView)
                        }
                    }
                }

            }
        }
    }

    /**
     * observing packages list to get packages data here
     */
    private fun observePackages() {
        // Clears this activity's earlier observers before adding one, so a repeated call leaves a
        // single observer.
        if (pkgsList.hasActiveObservers()) pkgsList.removeObservers(this)
        pkgsList.observe(this, {
            // Each emission replaces packages with a newly sorted list; rows already on screen are
            // not redrawn until the next selection.
            packages = it.sortedWith(IdComparator<ServicePackage>())

        })
    }

    @SuppressLint("UseSparseArrays")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_packages_info)
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)

        if (null != supportActionBar) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(false)
        }
        // Font file read from the app assets once per activity creation.
        typeface = Typeface.createFromAsset(assets, "fonts/appfont.otf")
        findViewById<RadioButton>(R.id.radio_prepaid_info)?.setOnClickListener { onPackageTypeSelected(it) }
        findViewById<RadioButton>(R.id.radio_postpaid_info)?.setOnClickListener { onPackageTypeSelected(it) }

        findViewById<RadioButton>(R.id.radio_sabanet_info)?.setOnClickListener { onPackageTypeSelected(it) }
        findViewById<RadioButton>(R.id.radio_pack_type_internet_info)?.setOnClickListener { onPackageTypeSelected(it) }
        findViewById<RadioButton>(R.id.radio_pack_type_social_info)?.setOnClickListener { onPackageTypeSelected(it) }
        findViewById<RadioButton>(R.id.radio_pack_type_offers_info)?.setOnClickListener { onPackageTypeSelected(it) }
        findViewById<RadioButton>(R.id.radio_pack_type_sms_info)?.setOnClickListener { onPackageTypeSelected(it) }

        // Both filters start unset, so no rows are drawn until a radio button is clicked.
        planType = 0
        category = 0
        // async inherits lifecycleScope's context, so getAllPackages runs on the same dispatcher;
        // await suspends until it returns, and the coroutine is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch {
            pkgsList = async(block = {
                val repository = AppRepository(this@PackagesInfoActivity)
                repository.getAllPackages()
            }).await()
            // Must follow the assignment above, because observePackages reads the lateinit
            // pkgsList.
            observePackages()

        }
    }

    /**
     * Home closes the activity with the same animation as the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            this.finish()
            this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
            true
        }
        else -> super.onOptionsItemSelected(item)
    }
}
