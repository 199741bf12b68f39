/*
 * Stores four strings in a private preferences file and exposes each as a property: the getter
 * reads the stored value and the setter writes it through one shared editor.
 */
package com.pribevex.shibawidget

import android.content.Context
import android.content.SharedPreferences

object SharedPreferenceHandler {
    private const val sharedPrefFile = "shibaSharedpreference"
    /**
     * Runs on first access to this object, so AppClass.ctx must already be set by then.
     */
    private val preferences: SharedPreferences = AppClass.ctx.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE)
    /**
     * All setters reuse this one editor, and apply() updates memory at once but writes to disk in
     * the background.
     */
    private val editor: SharedPreferences.Editor = preferences.edit()

    /**
     * Returns "" until a value is written.
     */
    var dayChangeString: String?
        get() = preferences.getString("datechangestring", "")
        set(value) {
            editor.putString("datechangestring", value)
            editor.apply()
        }
    var pricestring: String?
        get() = preferences.getString("pricestring", "")
        set(value) {
            editor.putString("pricestring", value)
            editor.apply()
        }
    var symbol: String?
        get() = preferences.getString("symbol", "")
        set(value) {
            editor.putString("symbol", value)
            editor.apply()
        }
    var isoCode: String?
        get() = preferences.getString("isoCode", "")
        set(value) {
            editor.putString("isoCode", value)
            editor.apply()
        }
}
