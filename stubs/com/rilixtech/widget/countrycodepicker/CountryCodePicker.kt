// Stand-in for the country code picker widget, which is not served here. It shows "+CODE" for the
// selected country, which starts as the device locale's; libphonenumber gives the dialling codes.
package com.rilixtech.widget.countrycodepicker

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

/**
 * Only shows "+CODE"; the real picker adds a flag and opens a country list when tapped.
 */
class CountryCodePicker(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    private var code = 0

    init {
        setCountryForNameCode(Locale.getDefault().country)
    }

    // Takes an ISO 3166 alpha-2 code in either case; an empty or unknown one keeps the selection.
    fun setCountryForNameCode(nameCode: String) {
        val found = PhoneNumberUtil.getInstance().getCountryCodeForRegion(nameCode.uppercase(Locale.ROOT))
        if (found != 0) {
            code = found
            text = "+$found"
        }
    }

    fun getSelectedCountryCode() = code.toString()
}
