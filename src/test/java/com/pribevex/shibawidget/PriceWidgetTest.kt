/*
 * Places PriceWidget instances under Robolectric against a fresh MockWebServer for each test,
 * steering them through the currency preference, the shadow connectivity state and queued JSON
 * answers. Each test polls the price view past its loading text, then checks the request, the four
 * shown strings, the colour of the change and what SharedPreferenceHandler kept.
 */
package com.pribevex.shibawidget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PriceWidgetTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(context))
    private val server = MockWebServer()

    @Before
    fun startServer() {
        server.start()
        // The port is known only after start(), so the property is set here and not in a field.
        System.setProperty("api.url", "http://127.0.0.1:${server.port}")
    }

    @After
    fun stopServer() = server.shutdown()

    /**
     * commit() writes synchronously, so the choice is in place before a widget is placed.
     */
    private fun choose(currency: String) =
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("currency", currency).commit()

    /**
     * Price and change go in unquoted, so callers pass JSON number text; each call answers exactly
     * one request.
     */
    private fun answer(price: String, change: String) = server.enqueue(
        MockResponse().setBody("""[{"id":"shiba-inu","current_price":$price,"price_change_percentage_24h":$change}]""")
    )

    private fun place(): View = widgets.getViewFor(widgets.createWidget(PriceWidget::class.java, R.layout.price_widget))

    private fun View.shown(id: Int): TextView = findViewById(id)!!

    private fun View.awaitUpdate(): View {
        // At most 100 polls of 50 ms, about five seconds; it then returns anyway, so a stuck
        // update shows up as a failed text assertion.
        repeat(100) { if (shown(R.id.widget_text_price).text == "Loading...") Thread.sleep(50) }
        return this
    }

    private fun View.texts() = listOf(R.id.widget_text_price, R.id.widget_day_change, R.id.widget_symbol, R.id.widget_iso_code)
        .map { shown(it).text.toString() }

    /**
     * Same order as texts(), so shown and stored values compare as lists.
     */
    private fun stored() = with(SharedPreferenceHandler) { listOf(pricestring, dayChangeString, symbol, isoCode) }

    @Test
    fun placedWidgetShowsThePriceInTheChosenCurrencyAndStoresIt() {
        choose("eur")
        answer("0.00000781", "1.412")

        val view = place().awaitUpdate()

        assertEquals("/api/v3/coins/markets?vs_currency=eur&ids=shiba-inu", server.takeRequest().path)
        // 1.412 rounds to +1.41%, and eur gives the euro sign and EUR.
        assertEquals(listOf("0.00000781", "+1.41%", "\u20ac", "EUR"), view.texts())
        assertEquals(context.getColor(R.color.positive_green), view.shown(R.id.widget_day_change).currentTextColor)
        assertEquals(view.texts(), stored())
    }

    @Test
    fun refreshButtonUpdatesThatWidgetAgain() {
        answer("0.00000852", "1.428")
        val view = place().awaitUpdate()
        choose("czk")
        answer("0.0001936", "-1.073")

        view.shown(R.id.widget_refresh_button).performClick()
        // Idling the main looper runs what the click queued before polling starts.
        shadowOf(Looper.getMainLooper()).idle()
        view.awaitUpdate()

        // One request comes from placing the widget and one from the refresh; -1.073 in CZK gives
        // -1.07% in red.
        assertEquals(2, server.requestCount)
        assertEquals(listOf("0.0001936", "-1.07%", "K\u010d", "CZK"), view.texts())
        assertEquals(context.getColor(R.color.negative_red), view.shown(R.id.widget_day_change).currentTextColor)
    }

    @Test
    fun offlineOrFailedRequestShowsTheStoredStrings() {
        val last = listOf("0.00000800", "-0.50%", "$", "USD")
        with(SharedPreferenceHandler) {
            pricestring = last[0]; dayChangeString = last[1]; symbol = last[2]; isoCode = last[3]
        }
        val manager = context.getSystemService(ConnectivityManager::class.java)!!
        val network = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        // With no active network NetworkUtils reports offline, so the widget shows the stored
        // strings at once and sends nothing.
        connectivity.setActiveNetworkInfo(null)
        assertEquals(last, place().texts())
        assertEquals(0, server.requestCount)

        connectivity.setActiveNetworkInfo(network)
        // Online again but with the server gone, the request fails and the stored strings must
        // still come back.
        server.shutdown()
        assertEquals(last, place().awaitUpdate().texts())
    }

    @Test
    fun tappingThePriceOpensMainActivity() {
        answer("0.00000852", "1.428")
        place().awaitUpdate().shown(R.id.widget_text_price).performClick()

        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
    }
}
