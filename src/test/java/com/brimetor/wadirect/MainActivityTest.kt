/*
 * Drives MainActivity under Robolectric through its startup, send button, no-app dialog, options
 * menu and ads, and checks the links it opens, the toasts it shows and the dialogs it raises. Each
 * test builds a fresh activity through start, which first registers the named packages with the
 * shadow package manager so the activity sees them as installed. Started intents are recorded by
 * the application's shadow and popped one at a time by nextUri. Assertions on OneSignal.settings,
 * the ad view and the licence list read the state those classes keep after the activity has used
 * them.
 */
package com.brimetor.wadirect

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.onesignal.OneSignal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Packages are installed before the activity is built because the activity checks for them at
     * startup; with no names neither app counts as installed, which is what raises the dialog in
     * the tests below.
     */
    private fun start(vararg installed: String): MainActivity {
        installed.forEach { shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = it }) }
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Dismissed dialogs stay in the shown list, so the isShowing filter is what picks the one
     * still on screen; null means none is showing.
     */
    private fun noAppDialog() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing }

    /**
     * Sets both fields before the click, because the click handler reads them when it runs.
     */
    private fun send(activity: MainActivity, number: String, message: String) {
        activity.findViewById<EditText>(R.id.etMobileNumber).setText(number)
        activity.findViewById<EditText>(R.id.etWhatsAppMessage).setText(message)
        activity.findViewById<View>(R.id.btnSendMessage).performClick()
    }

    /**
     * Pops the next recorded intent; with none started this gives the text "null", since toString
     * runs on the null receiver.
     */
    private fun nextUri() = shadowOf(app).nextStartedActivity?.data.toString()

    @Test
    fun startPresetsCountryFromNetworkAndSetsUpPush() {
        // The activity reads the network country at startup, so this must come before start: "in"
        // maps to dialling code 91, shown as "+91".
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("in")
        val activity = start("com.whatsapp")
        assertEquals("+91", activity.findViewById<TextView>(R.id.countryCodePicker).text.toString())
        // OneSignal.settings holds the builder that init was called on, so these read what the
        // activity configured.
        assertEquals(OneSignal.OSInFocusDisplayOption.Notification, OneSignal.settings?.inFocusDisplay)
        assertTrue(OneSignal.settings!!.unsubscribeWhenDisabled)
    }

    @Test
    fun sendOpensLinkWithCodeNumberAndEncodedText() {
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("in")
        send(start("com.whatsapp"), "9876543210", "hi there")
        // Worked example: code 91 joined to 9876543210 gives 919876543210, and the space in "hi
        // there" is form-encoded as +.
        assertEquals("whatsapp://send?phone=919876543210&text=hi+there", nextUri())
    }

    @Test
    fun sendAsksForNumberFirstThenMessage() {
        val activity = start("com.whatsapp")
        send(activity, "", "")
        // An empty number is reported first; the second send shows the message is checked only
        // once a number is present, and neither send starts anything.
        assertEquals("Please enter mobile number", ShadowToast.getTextOfLatestToast())
        send(activity, "9876543210", "")
        assertEquals("Please enter message to be sent", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun sendWithNoAppForTheLinkShowsTheDialog() {
        val activity = start("com.whatsapp")
        assertEquals(null, noAppDialog())
        // With checks on, starting an intent that no activity resolves throws
        // ActivityNotFoundException; nothing resolves the whatsapp link here, so the send fails to
        // start and the dialog is expected instead.
        shadowOf(app).checkActivities(true)
        send(activity, "9876543210", "hi")
        assertTrue(noAppDialog()!!.isShowing)
    }

    @Test
    fun dialogShowsAtStartOnlyWhenNeitherAppIsInstalled() {
        start()
        // Dismissed so the next start's check is not confused by this dialog; with only the
        // business app installed no dialog should appear.
        noAppDialog()!!.dismiss()
        start("com.whatsapp.w4b")
        assertEquals(null, noAppDialog())
    }

    @Test
    fun dialogButtonsOpenTheStoreOrElseTheWebPageAndCloseDismisses() {
        start()
        val dialog = noAppDialog()!!
        // Activity checks are off here, so the store link is recorded even though nothing resolves
        // it.
        dialog.findViewById<Button>(R.id.downloadWA)!!.performClick()
        assertEquals("market://details?id=com.whatsapp", nextUri())
        val web = "https://play.google.com/store/apps/details?id=com.whatsapp.w4b"
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        // Only the web link gets a resolver, so once checks are on the business button's store
        // link fails and the https page is expected as the fallback.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser)
        shadowOf(app).checkActivities(true)
        dialog.findViewById<Button>(R.id.downloadWB)!!.performClick()
        assertEquals(web, nextUri())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Dialog buttons dismiss through a posted message, so the main looper must run before
        // isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun menuShowsAboutAndCreditsAndOpensTheLicences() {
        val activity = start("com.whatsapp")
        // The PopupMenu only supplies an empty Menu for the activity to inflate into; it is never
        // shown.
        val menu = PopupMenu(activity, activity.window.decorView).menu
        activity.onCreateOptionsMenu(menu)
        activity.onOptionsItemSelected(menu.findItem(R.id.about_us_menu))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Application Designed"))
        activity.onOptionsItemSelected(menu.findItem(R.id.credits_menu))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("App icons"))
        activity.onOptionsItemSelected(menu.findItem(R.id.open_source_license))
        val intent = shadowOf(app).nextStartedActivity
        // The intent recorded by the licences item is used to build that activity, whose content
        // view has the list as its first child.
        val licences = Robolectric.buildActivity(OssLicensesMenuActivity::class.java, intent).setup().get()
        val list = licences.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        assertTrue(list.adapter.getItem(2).toString().startsWith("libphonenumber"))
    }

    @Test
    fun bannerLoadsAndAQuarterOfLoadedInterstitialsShowAndClosingLoadsAgain() {
        val activity = start("com.whatsapp")
        assertEquals("Ad", activity.findViewById<TextView>(R.id.mAdView).text)
        // Runs the posted interstitial load, so the ad is loaded before the calls below.
        shadowOf(Looper.getMainLooper()).idle()
        val before = ShadowDialog.getShownDialogs().size
        // Each shown interstitial adds one dialog; 400 tries at one in four give about 100, and
        // 60..140 allows for random spread.
        repeat(400) { activity.showInterstitialAd() }
        val shown = ShadowDialog.getShownDialogs().size - before
        assertTrue("$shown of 400 shown", shown in 60..140)
        // Dismissing fires onAdClosed, which should start a new load; idling runs it so the
        // further 100 tries can show more dialogs.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        shadowOf(Looper.getMainLooper()).idle()
        repeat(100) { activity.showInterstitialAd() }
        assertTrue(ShadowDialog.getShownDialogs().size > before + shown)
    }
}
