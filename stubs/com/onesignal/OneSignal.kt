// Stand-in for the OneSignal push SDK, which is not served here. There is no push service: init
// keeps the settings given, and nothing is sent.
package com.onesignal

import android.content.Context

object OneSignal {
    enum class OSInFocusDisplayOption { Notification }

    var settings: Builder? = null
        private set

    fun startInit(context: Context) = Builder(context)

    class Builder(val context: Context) {
        var inFocusDisplay: OSInFocusDisplayOption? = null
        var unsubscribeWhenDisabled = false

        fun inFocusDisplaying(option: OSInFocusDisplayOption) = apply { inFocusDisplay = option }

        fun unsubscribeWhenNotificationsAreDisabled(set: Boolean) = apply { unsubscribeWhenDisabled = set }

        fun init() {
            // Only stores the builder; the real init registers the device for push.
            settings = this
        }
    }
}
