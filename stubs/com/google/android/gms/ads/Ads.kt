// Stand-in for the ad SDK, which is not served here. There is no ad service: the banner and the
// interstitial are plain placeholders (a solid colour with the word "Ad") that let the app's code run.
package com.google.android.gms.ads

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

object MobileAds {
    /**
     * Does nothing, while the real SDK initializes its ad services.
     */
    fun initialize(context: Context) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(adError: Int) {}
    open fun onAdOpened() {}
    open fun onAdClicked() {}
    open fun onAdLeftApplication() {}
    open fun onAdClosed() {}
}

private fun TextView.showAsAd(label: String) {
    text = label
    gravity = Gravity.CENTER
    setTextColor(Color.BLACK)
    setBackgroundColor(Color.rgb(255, 193, 7))
}

class AdView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun loadAd(request: AdRequest) = showAsAd("Ad")
}

class InterstitialAd(private val context: Context) {
    var adUnitId: String? = null
    var adListener = AdListener()
    var isLoaded = false
        private set

    // Finishes later on the main thread, as a real load does.
    fun loadAd(request: AdRequest) {
        // Always succeeds with no request, where the real load fetches an ad and may call
        // onAdFailedToLoad.
        Handler(Looper.getMainLooper()).post {
            isLoaded = true
            adListener.onAdLoaded()
        }
    }

    fun show() {
        if (!isLoaded) return
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val view = TextView(context)
        view.showAsAd("Ad\n\n(tap to close)")
        view.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(view)
        dialog.setOnDismissListener {
            isLoaded = false
            adListener.onAdClosed()
        }
        dialog.show()
        adListener.onAdOpened()
    }
}
