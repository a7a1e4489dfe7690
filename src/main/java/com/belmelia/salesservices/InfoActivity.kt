/*
 * Lists eleven information topics in a RecyclerView and, once SEND_SMS is granted for one of them,
 * opens a confirmation dialog that sends a fixed SMS body to a short number. The permission result
 * and the dialog are split across two callbacks: onRequestPermissionsResult records the granted
 * request code in pendingSms and pendingOption, and onPostResume reads those fields, picks the
 * body and number for that code, and clears the flag. A denial instead shows a Snackbar that asks
 * again with the same code. The toolbar title gets a font from assets, and back and Up navigation
 * play slide animations only below API 21.
 */
package com.belmelia.salesservices

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.belmelia.salesservices.adapter.SmsServiceAdapter
import com.belmelia.salesservices.data.model.ServiceItem
import com.belmelia.salesservices.dialog.SendSmsDialog

class InfoActivity : BaseActivity(){
    /**
     * Request codes of the SEND_SMS prompt: the tapped topic's position; results carrying any
     * other code are ignored.
     */
    private val requestCodes = 0..10
    /**
     * Set only when a SEND_SMS result with a code in requestCodes is granted. onPostResume reads
     * it and clears it on every resume, so each grant leads to at most one dialog.
     */
    private var pendingSms: Boolean = false
    /**
     * The request code of the granted result, used as the case index in onPostResume. It is -1
     * until a grant arrives, and -1 matches no case.
     */
    private var pendingOption: Int = -1
    /**
     * The confirmation text of the dialog being shown. Each branch writes it just before building
     * the dialog and reads it back with !!, so it is never null at that point.
     */
    private var pendingMessage: String? = null

    /**
     * Delegates to onBackPressed so a view click takes the same exit path, including the animation
     * used below API 21.
     */
    fun backPressed(view: View){
        onBackPressed()
    }

    // Play the exit transition manually on older API levels.
    override fun onBackPressed() {
        super.onBackPressed()
        // This runs after super.onBackPressed so the animation pair replaces the default one for
        // the finishing activity. From API 21 on, the default animation is left in place.
        if(Build.VERSION.SDK_INT < 21) overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)

        // The entry animation, which mirrors the pair used when leaving.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        findViewById<ImageButton>(R.id.btnBack).setOnClickListener{
            onBackPressed()
        }

        val tvTitle = toolbar.findViewById<TextView>(R.id.tvTitle)
        // The font is loaded from assets on each onCreate and is applied only to the toolbar title
        // here.
        val typeface = Typeface.createFromAsset(assets, "fonts/appfont.otf")
        tvTitle.typeface = typeface

        val information = findViewById<RecyclerView>(R.id.rvInfo)
        // A fixed size lets RecyclerView skip re-measuring itself when item content changes. The
        // list is filled once below.
        information.setHasFixedSize(true)
        information.layoutManager = LinearLayoutManager(this)

        // There are eleven topics, each with a null second field and the same bulletin icon. Their
        // indices 0 to 10 cover the same span as requestCodes and as the cases in onPostResume, so
        // keep all three in step when adding or reordering topics.
        val infoList = ArrayList<ServiceItem>()
        infoList.add(ServiceItem(getString(R.string.item_distributors), null, R.mipmap.im_info_bulletin))
        infoList.add(ServiceItem(getString(R.string.item_evoucher_symbols), null, R.mipmap.im_info_bulletin))
        infoList.add(ServiceItem(getString(R.string.item_evoucher_class), null, R.mipmap.im_info_bulletin))
        infoList.add(ServiceItem(getString(R.string.item_evoucher_class2), null, R.mipmap.im_info_bulletin))
        infoList.add(ServiceItem(getString(R.string.item_evoucher_billpay), null, R.mipmap.im_info_bulletin))
        infoList.add(ServiceItem(getString(R.string.item_privacy_symbol), null, R.mipmap.im_info_bulletin))
        infoList.add(ServiceItem(getString(R.string.item_sim_change), null, R.mipmap.im_info_bulletin))
        infoList.add(ServiceItem(getString(R.string.item_month_sales), null, R.mipmap.im_info_bulletin))
        infoList.add(ServiceItem(getString(R.string.item_prepaid_activation), null, R.mipmap.im_info_bulletin))
        infoList.add(ServiceItem(getString(R.string.item_postpaid_activation), null, R.mipmap.im_info_bulletin))
        infoList.add(ServiceItem(getString(R.string.item_evoucher_about_212), null, R.mipmap.im_info_bulletin))

        // The adapter receives the list, this activity and the RecyclerView itself.
        val adapter = SmsServiceAdapter(infoList, this, information)
        information.adapter = adapter
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            android.R.id.home -> {
                // Respond to the action bar's Up/Home button
                if(Build.VERSION.SDK_INT < 21) {
                    finish()
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
                } else {
                    supportFinishAfterTransition()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPostResume() {
        super.onPostResume()

        // The dialog is shown here rather than inside onRequestPermissionsResult. By this point
        // the activity and its fragments have resumed, so the fragment transaction is not
        // committed while state may still be saved.
        if(pendingSms) {
            // Each case pairs a destination number with an SMS body, and its confirmation text
            // quotes that same body. For example, a grant with request code 4 shows a dialog that
            // would send that branch's second argument to 212. Case 5 is the only one aimed at
            // 1717. Every dialog uses the tag "confirm", the shared confirm title and the shared
            // sent message.
            when(pendingOption) {
                0 -> {
                    pendingMessage = "سيتم أرسال الرمز \"م\" إلى الرقم 212 للإستعلام عن الخدمة مجاناٌ"
                    SendSmsDialog.newInstance("212", "م", getString(R.string.dialog_confirm_title), pendingMessage!!, getString(R.string.msg_sms_sent))
                            .show(supportFragmentManager, "confirm")
                }
                1 -> {
                    pendingMessage = "سيتم أرسال الرمز \"ش\" إلى الرقم 212 للإستعلام عن الخدمة مجاناٌ"
                    SendSmsDialog.newInstance("212", "ش", getString(R.string.dialog_confirm_title), pendingMessage!!, getString(R.string.msg_sms_sent))
                            .show(supportFragmentManager, "confirm")
                }
                2 -> {
                    pendingMessage = "سيتم أرسال الرمز \"ش١\" إلى الرقم 212 للإستعلام عن الخدمة مجاناٌ"
                    SendSmsDialog.newInstance("212", "ش١", getString(R.string.dialog_confirm_title), pendingMessage!!, getString(R.string.msg_sms_sent))
                            .show(supportFragmentManager, "confirm")
                }
                3 -> {
                    pendingMessage = "سيتم أرسال الرمز \"ش٢\" إلى الرقم 212 للإستعلام عن الخدمة مجاناٌ"
                    SendSmsDialog.newInstance("212", "ش٢", getString(R.string.dialog_confirm_title), pendingMessage!!, getString(R.string.msg_sms_sent))
                            .show(supportFragmentManager, "confirm")
                }
                4 -> {
                    pendingMessage = "سيتم أرسال الرمز \"تسديد ش\" إلى الرقم 212 للإستعلام عن الخدمة مجاناٌ"
                    SendSmsDialog.newInstance("212", "تسديد ش", getString(R.string.dialog_confirm_title), pendingMessage!!, getString(R.string.msg_sms_sent))
                            .show(supportFragmentManager, "confirm")
                }
                5 -> {
                    pendingMessage = "سيتم أرسال الرمز \"ر\" إلى الرقم 1717 للإستعلام عن الخدمة مجاناٌ"
                    SendSmsDialog.newInstance("1717", "ر", getString(R.string.dialog_confirm_title), pendingMessage!!, getString(R.string.msg_sms_sent))
                            .show(supportFragmentManager, "confirm")
                }
                6 -> {
                    pendingMessage = "سيتم أرسال الرمز \"بدل فاقد\" إلى الرقم 212 للإستعلام عن الخدمة مجاناٌ"
                    SendSmsDialog.newInstance("212", "بدل فاقد", getString(R.string.dialog_confirm_title), pendingMessage!!, getString(R.string.msg_sms_sent))
                            .show(supportFragmentManager, "confirm")
                }
                7 -> {
                    pendingMessage = "سيتم أرسال الرمز \"عرض\" إلى الرقم 212 للإستعلام عن الخدمة مجاناٌ"
                    SendSmsDialog.newInstance("212", "عرض", getString(R.string.dialog_confirm_title), pendingMessage!!, getString(R.string.msg_sms_sent))
                            .show(supportFragmentManager, "confirm")
                }
                8 -> {
                    pendingMessage = "سيتم أرسال الرمز \"تفعيل نبأ\" إلى الرقم 212 للإستعلام عن الخدمة مجاناٌ"
                    SendSmsDialog.newInstance("212", "تفعيل نبأ", getString(R.string.dialog_confirm_title), pendingMessage!!, getString(R.string.msg_sms_sent))
                            .show(supportFragmentManager, "confirm")
                }
                9 -> {
                    pendingMessage = "سيتم أرسال الرمز \"خطوات بيع خط الفوترة\" إلى الرقم 212 للإستعلام عن الخدمة مجاناٌ"
                    SendSmsDialog.newInstance("212", "خطوات بيع خط الفوترة", getString(R.string.dialog_confirm_title), pendingMessage!!, getString(R.string.msg_sms_sent))
                            .show(supportFragmentManager, "confirm")
                }
                10 -> {
                    pendingMessage = "سيتم أرسال الرمز \"تعريف\" إلى الرقم 212 للإستعلام عن الخدمة مجاناٌ"
                    SendSmsDialog.newInstance("212", "تعريف", getString(R.string.dialog_confirm_title), pendingMessage!!, getString(R.string.msg_sms_sent))
                            .show(supportFragmentManager, "confirm")
                }
                else -> { }
            }
        }

        // The flag is cleared unconditionally, so an ordinary resume with no fresh grant shows
        // nothing and a single grant never produces a second dialog.
        pendingSms = false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Results with a code outside 0..10 are ignored. An empty grantResults, which the platform
        // delivers when the request is interrupted, falls through both branches and does nothing.
        if(requestCode in requestCodes) {
            if(grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // On denial, an indefinite Snackbar stays until its OK action is tapped. That
                // action asks again with the same request code, so a later grant still maps to the
                // same case.
                Snackbar.make(findViewById(R.id.root_layout), getString(R.string.msg_sms_permission_reason), Snackbar.LENGTH_INDEFINITE).setAction(R.string.dialog_btn_ok) {
                    ActivityCompat.requestPermissions(this,
                            arrayOf(Manifest.permission.SEND_SMS),
                            requestCode)
                }.show()
            }
            else if (grantResults.isNotEmpty()) {
                // On a grant only the choice is recorded; the dialog waits for onPostResume.
                pendingSms = true
                pendingOption = requestCode
            }
        }
    }
}
