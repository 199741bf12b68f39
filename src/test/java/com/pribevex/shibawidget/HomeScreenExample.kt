/*
 * Creates one widget instance through Robolectric's shadow AppWidgetManager and prints the shown
 * texts instead of asserting anything, so its output is whatever the update produced.
 */
package com.pribevex.shibawidget

import android.appwidget.AppWidgetManager
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The home screen's part, run by name with -Dtest=HomeScreenExample -Dapi.url=...: places one
 * PriceWidget, waits until its update lands and prints what the widget shows.
 */
@RunWith(RobolectricTestRunner::class)
class HomeScreenExample {
    @Test
    fun placeOneWidget() {
        val widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
        val view = widgets.getViewFor(widgets.createWidget(PriceWidget::class.java, R.layout.price_widget))
        // The !! fails at once if the inflated layout lacks the asked id.
        fun shown(id: Int): TextView = view.findViewById(id)!!
        // Polls at most 100 times with 100 ms sleeps, about ten seconds; if the placeholder is
        // still there after that, the prints below show it as it is.
        repeat(100) { if (shown(R.id.widget_text_price).text == "Loading...") Thread.sleep(100) }
        val change = shown(R.id.widget_day_change)
        println("Price: ${shown(R.id.widget_text_price).text}")
        // Integer.toHexString prints the colour's raw ARGB int in lower-case hex.
        println("Day change: ${change.text} (colour #${Integer.toHexString(change.currentTextColor)})")
        println("Symbol: ${shown(R.id.widget_symbol).text}, ISO code: ${shown(R.id.widget_iso_code).text}")
    }
}
