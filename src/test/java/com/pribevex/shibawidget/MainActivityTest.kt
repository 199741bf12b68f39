/*
 * Opens MainActivity under Robolectric, finds the currency list in its only preference fragment,
 * and checks that picking the second entry writes the lower-case value eur to the default shared
 * preferences.
 */
package com.pribevex.shibawidget

import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun pickingEurStoresItUnderCurrency() {
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        // single() throws unless the activity holds exactly one fragment.
        val fragment = activity.supportFragmentManager.fragments.single() as PreferenceFragmentCompat
        val currency = fragment.findPreference<ListPreference>("currency")!!
        assertEquals("usd", currency.value)
        assertEquals(listOf("USD", "EUR", "CZK", "BTC"), currency.entries.map { it.toString() })

        currency.performClick()
        // Idling the main looper lets the click's dialog show before it is fetched.
        shadowOf(Looper.getMainLooper()).idle()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Position 1 is EUR in the entry order asserted above, and the stored value is its
        // lower-case form.
        list.performItemClick(list, 1, list.getItemIdAtPosition(1))
        // Runs the queued selection and write before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("eur", PreferenceManager.getDefaultSharedPreferences(activity).getString("currency", "usd"))
    }
}
