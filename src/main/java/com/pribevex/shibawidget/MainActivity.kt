/*
 * Hosts the app's settings screen. onCreate first sets the analytics instance held at file level,
 * then fills the whole content area with a preference fragment built from the preferences XML
 * resource.
 */
package com.pribevex.shibawidget

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceFragmentCompat
import com.google.firebase.analytics.FirebaseAnalytics

private const val TAG = "Main Activity"
/**
 * Set in onCreate; being lateinit, reading it before then throws.
 */
internal lateinit var firebaseAnalytics: FirebaseAnalytics
var hasConsent = false

private const val sharedPrefFile = "shibaSharedpreference"

/**
 * The app's screen: the currency setting that the widget reads from the default shared preferences.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Only on a fresh start; after recreation the fragment manager restores the fragment, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, SettingsFragment())
                .commit()
        }
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.preferences, rootKey)
        }
    }
}
