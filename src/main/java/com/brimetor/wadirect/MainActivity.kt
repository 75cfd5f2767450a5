package com.brimetor.wadirect

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.onesignal.OneSignal
import com.rilixtech.widget.countrycodepicker.CountryCodePicker

import java.net.URLEncoder

class MainActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before setupAdmobBannerAds uses it; reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mAdView: AdView
    /**
     * Created only in setupInterstitialAd; the ad listener and showInterstitialAd both depend on
     * that having run first.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * These two package names serve both the installation check and the store URLs, so changing
     * one changes both.
     */
    var whatsAppPackageName = "com.whatsapp"
    var whatsAppBusinessPackageName = "com.whatsapp.w4b"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        configureOnesignal()
        mAdView = findViewById(R.id.mAdView)
        setupAdmobBannerAds(mAdView)
        setupInterstitialAd()

        val btnSendMessage = findViewById<AppCompatButton>(R.id.btnSendMessage)
        btnSendMessage.setOnClickListener {
            openWhatsAppDeeplink()
        }
        // Any exception from the telephony lookup or from applying the code is swallowed, leaving
        // the picker on the country it already showed.
        try {
            // This method will give you iso-3166 alpha-2 country code of the current
            // network operator's country. Returns empty string if not available.
            val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val countryCodeValue: String = tm.getNetworkCountryIso()
            val countryCodePicker = findViewById<CountryCodePicker>(R.id.countryCodePicker)
            countryCodePicker.setCountryForNameCode(countryCodeValue)
        } catch (exception: Exception) {
        }
        // The dialog only appears when both packages are missing; having either one suppresses it.
        checkIfWhatsAppInstalled()
    }

    private fun checkIfWhatsAppInstalled() {
        if (!isPackageInstalled(
                whatsAppPackageName,
                applicationContext.getPackageManager()
            ) && !isPackageInstalled(
                whatsAppBusinessPackageName,
                applicationContext.getPackageManager()
            )
        ) {
            showNoWhatsAppDialog()
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which is turned into
     * false; flags 0 asks for no extra package detail.
     */
    private fun isPackageInstalled(packageName: String, packageManager: PackageManager): Boolean {
        try {
            packageManager.getPackageInfo(packageName, 0)
            return true
        } catch (exception: PackageManager.NameNotFoundException) {
        }
        return false
    }

    private fun configureOnesignal() {
        // OneSignal Initialization
        OneSignal.startInit(this)
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
            .unsubscribeWhenNotificationsAreDisabled(true)
            .init()
    }

    private fun openWhatsAppDeeplink() {
        val msgTV = findViewById<EditText>(R.id.etWhatsAppMessage)
        val msg:CharSequence? = msgTV.getText()
        val mobileNumberTV = findViewById<EditText>(R.id.etMobileNumber)
        val mobileNumber:CharSequence? = mobileNumberTV.getText()
        val countryCodePicker = findViewById<CountryCodePicker>(R.id.countryCodePicker)
        val countryCode = countryCodePicker.getSelectedCountryCode()
        try {
            // The number is checked first, so a form with both fields empty shows the number
            // prompt.
            if (!TextUtils.isEmpty(mobileNumber)) {
                // Because an empty message already returns here, the text parameter below is left
                // off only when the field's text is null.
                if (msg?.length == 0) {
                    Toast.makeText(
                        this,
                        "Please enter message to be sent",
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                var uri = "whatsapp://send?phone=$countryCode$mobileNumber"
                if (!TextUtils.isEmpty(msg)) {
                    // URLEncoder uses form encoding, so spaces become '+' and '&' becomes %26,
                    // which keeps the message from breaking the query string.
                    uri = uri + "&text=" + URLEncoder.encode(msg.toString(), "UTF-8")
                }
                // ACTION_VIEW on the custom scheme resolves to whichever installed app handles it;
                // when none does, startActivity throws the ActivityNotFoundException caught below.
                val sendIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                startActivity(sendIntent)
            } else {
                Toast.makeText(
                    this,
                    "Please enter mobile number",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: ActivityNotFoundException) {
            showNoWhatsAppDialog()

        }
    }

    /**
     * Shared by the startup check and the failed-send path. Each inflated button opens a store
     * page; the Close button has an empty handler and relies on AlertDialog dismissing itself when
     * a button is pressed, while setCancelable also lets back and outside taps dismiss it.
     */
    fun showNoWhatsAppDialog() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        // A null parent is passed because the dialog supplies its own container through setView.
        val view = inflater.inflate(R.layout.download_wa_layout, null)
        val buttonDownloadWhatsApp = view.findViewById<Button>(R.id.downloadWA)
        val buttonDownloadBusiness = view.findViewById<Button>(R.id.downloadWB)
        buttonDownloadWhatsApp.setOnClickListener {
            openWhatsAppDownload()
        }
        buttonDownloadBusiness.setOnClickListener {
            openWhatsAppBusinessDownload()
        }
        dialogBuilder.setCancelable(true)
        dialogBuilder.setView(view)
        dialogBuilder.setPositiveButton("Close") { dialog, whichButton ->
        }
        dialogBuilder.show()
    }
    /**
     * Tries the market: scheme first so a store app can open; only if no app handles it does it
     * fall back to the web page for the same package.
     */
    fun openWhatsAppDownload() {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + whatsAppPackageName))
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val webIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + whatsAppPackageName)
            )
            startActivity(webIntent)
        }
    }
    /**
     * Same market-then-web fallback as openWhatsAppDownload, but for the business package.
     */
    fun openWhatsAppBusinessDownload() {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + whatsAppBusinessPackageName))
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val webIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + whatsAppBusinessPackageName)
            )
            startActivity(webIntent)
        }
        }
    private fun setupAdmobBannerAds(adView: AdView) {
        // Admob banner ads
        MobileAds.initialize(this)
        // Forces the banner visible regardless of the visibility set in the layout.
        adView.visibility = View.VISIBLE
        val adRequest = AdRequest.Builder()
            .build()
        adView.loadAd(adRequest)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.main_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Returns true for the three handled items; any other id, such as the up button, goes to the
     * superclass and its result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var retVal = true
        when (item.getItemId()) {
            R.id.about_us_menu ->
                Toast.makeText(
                    applicationContext,
                    "Application Designed and Developed by - Sample Studio\nEmail: contact@sample.example",
                    Toast.LENGTH_LONG
                ).show()
            R.id.credits_menu ->
                Toast.makeText(
                    applicationContext,
                    "App icons by - https://flaticon.com\n" + "Ads by: Admob Ads\n" + "Notifications: OneSignal",
                    Toast.LENGTH_LONG
                ).show()
            R.id.open_source_license -> {
                this.startActivity(
                    Intent(
                        this,
                        OssLicensesMenuActivity::class.java
                    )
                )
            }
            else -> retVal = super.onOptionsItemSelected(item)
        }
        return retVal
    }

    /**
     * The first load starts right away. onAdLoaded passes every loaded ad to showInterstitialAd,
     * and onAdClosed requests the next one, so each close can lead to another load and another
     * possible display.
     */
    fun setupInterstitialAd() {
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                showInterstitialAd()
            }

            // A failed load is not retried here, so no further interstitial appears until loadAd
            // is called again.
            override fun onAdFailedToLoad(adError: Int) {
            }

            override fun onAdOpened() {
            }

            override fun onAdClicked() {
            }

            override fun onAdLeftApplication() {
            }

            override fun onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        }
    }

    fun showInterstitialAd() {
        // Shuffling 1..100 and taking the first element gives a uniform draw; values 76 to 100
        // pass, 25 of 100, so a draw of 80 shows the ad and 75 does not.
        val draw = (1..100).shuffled().first()
        if (draw > 75) {
            // When no ad is loaded, only a debug log entry under the tag TAG is written.
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.")
            }
        }

    }
}
