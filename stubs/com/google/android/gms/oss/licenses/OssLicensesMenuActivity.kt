// Stand-in for the open-source licences screen, which is not served here. It lists the third-party
// libraries that the app ships with their licences, one a line of the raw resource third_party_licenses.
package com.google.android.gms.oss.licenses

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity

class OssLicensesMenuActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Open source licences"
        val id = resources.getIdentifier("third_party_licenses", "raw", packageName)
        // Lists raw lines with no taps; the real screen opens each library's licence.
        val lines = resources.openRawResource(id).bufferedReader().readLines()
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, lines)
        setContentView(list)
    }
}
