/*
 * Shows the shiba-inu market price in a home-screen widget. For each widget id, updateAppWidget
 * first pushes a Loading state, wires a refresh tap that rebroadcasts an update for that id and
 * wires a price tap that opens MainActivity. It then calls fetchData, which requests the markets
 * endpoint through OkHttp with a disk cache. A successful response is parsed into the file-level
 * Data, written to the widget and saved in SharedPreferenceHandler; a failed request or no
 * connection shows the last saved values instead. Two interceptors set cache lifetimes: 60 seconds
 * for server responses, and cache-only reads when no network is active.
 */
package com.pribevex.shibawidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Log
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.pribevex.shibawidget.utils.NetworkUtils
import java.io.File
import java.io.IOException
import okhttp3.Cache
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Implementation of App Widget functionality.
 */
class PriceWidget : AppWidgetProvider() {
    /**
     * Whichever branch runs, each id ends in updateAppWidget, which checks connectivity again on
     * its own.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // There may be multiple widgets active, so update all of them

        for (appWidgetId in appWidgetIds) {

            if (NetworkUtils.isInternetAvailable(context)) {
                updateAppWidget(context, appWidgetManager, appWidgetId)
            } else {

                // Offline: fall back to the last values stored in shared preferences
                var dayChange = SharedPreferenceHandler.dayChangeString.toString()
                var price = SharedPreferenceHandler.pricestring.toString()
                var symbol = SharedPreferenceHandler.symbol.toString()
                var isoCode = SharedPreferenceHandler.isoCode.toString()
                val views: RemoteViews = RemoteViews(context.packageName, R.layout.price_widget)



                views.setTextViewText(R.id.widget_text_price, price)
                views.setTextViewText(R.id.widget_day_change, dayChange)
                views.setTextViewText(R.id.widget_iso_code, isoCode)
                views.setTextViewText(R.id.widget_symbol, symbol)



                updateAppWidget(context, appWidgetManager, appWidgetId)
            }


        }


    }

}

private const val TAG = "Widget"

/**
 * Last parsed entry, shared across all widgets; each successful response replaces it and getData
 * reads it back.
 */
private var data = Data()

fun getData(): Data {
    return data
}

fun setData(data: Data) {
    // The package-qualified name is needed because the parameter shadows the file-level property.
    com.pribevex.shibawidget.data = data
}

fun updateAppWidget(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int
) {

    val views = RemoteViews(context.packageName, R.layout.price_widget)
    // Falls back to usd when no currency has been chosen; the value goes unchanged into fetchData.
    val currency = PreferenceManager.getDefaultSharedPreferences(context).getString("currency", "usd")
    views.setTextViewText(R.id.widget_text_price, "Loading...")
    views.setTextViewText(R.id.widget_day_change, "Loading...")
    views.setTextViewText(R.id.widget_symbol, "")
    // Pushes the Loading state at once, so the widget shows it before the asynchronous request
    // finishes.
    appWidgetManager.updateAppWidget(appWidgetId, views)
    val intent = Intent(context, PriceWidget::class.java)
    intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId))
    // Using the widget id as request code gives each widget its own PendingIntent, and
    // FLAG_UPDATE_CURRENT replaces the extras of an existing one. The broadcast reaches
    // PriceWidget, whose update handling calls onUpdate for that single id.
    val pendingIntent = PendingIntent.getBroadcast(
            context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    Log.i(TAG, "Refreshing widget.")
    // These click handlers go onto the same RemoteViews object, so they reach the widget with a
    // later updateAppWidget call, not with the Loading one above.
    views.setOnClickPendingIntent(R.id.widget_refresh_button, pendingIntent)
    val activityIntent = Intent(context, MainActivity::class.java)
    views.setOnClickPendingIntent(R.id.widget_text_price, PendingIntent.getActivity(context, 0, activityIntent, 0))
    if(NetworkUtils.isInternetAvailable(context)) {
        fetchData(appWidgetManager, appWidgetId, views, context, currency)
    } else {
        val dayChange = SharedPreferenceHandler.dayChangeString.toString()
        val price= SharedPreferenceHandler.pricestring.toString()
        val symbol = SharedPreferenceHandler.symbol.toString()
        val isoCode= SharedPreferenceHandler.isoCode.toString()
        views.setTextViewText(R.id.widget_text_price, price)
        views.setTextViewText(R.id.widget_day_change, dayChange)
        views.setTextViewText(R.id.widget_iso_code, isoCode)
        views.setTextViewText(R.id.widget_symbol, symbol)
        appWidgetManager.updateAppWidget(appWidgetId, views)

    }
}

/**
 * Builds the request URL and the currency labels, then either enqueues an asynchronous request or,
 * with no connection, shows the stored values straight away; every path ends by pushing views for
 * this widget id.
 */
fun fetchData(appWidgetManager: AppWidgetManager,
              appWidgetId: Int, views: RemoteViews, context: Context,
              currency: String?){
    // The base URL can be replaced through the api.url system property; currency eur gives
    // /api/v3/coins/markets?vs_currency=eur&ids=shiba-inu.
    var url = System.getProperty("api.url", "https://api.coingecko.com") + "/api/v3/coins/markets?vs_currency=$currency&ids=shiba-inu"
    var symbol = ""
    var isoCode = ""
    // Any currency other than these four leaves symbol and isoCode empty, while the request still
    // uses the raw value.
    when(currency){
        "usd"->{
            symbol = "\$"
            isoCode = "USD"
        }
        "eur"->{
            symbol = "\u20ac"
            isoCode = "EUR"
        }
        "czk"->{
            symbol = "K\u010d"
            isoCode = "CZK"
        }
        "btc" ->{
            symbol = "\u20bf"
            isoCode = "BTC"
        }
    }
    // Interceptors to handle network caching
    val onlineInterceptor = Interceptor { chain ->
        addCacheControl(chain)
    }
    // Registered as an application interceptor, so it sees each request before the cache does; the
    // online one is a network interceptor and sees only responses from the server.
    val offlineInterceptor = Interceptor { chain ->
        addOfflineCacheControl(context, chain)
    }
    if(NetworkUtils.isInternetAvailable(context)) {
        val request = Request.Builder()
            .url(url)
            .build()

        // Each call builds a new client and Cache object, both pointing at the same 50 MB
        // directory (52,428,800 bytes) under cacheDir.
        val client = OkHttpClient.Builder()
            .addInterceptor(offlineInterceptor)
            .addNetworkInterceptor(onlineInterceptor)
            .cache(Cache(File(context.cacheDir, "cacheDirectory"), 50L * 1024 * 1024))
            .build()

        // enqueue returns at once; the callbacks run on an OkHttp background thread and push the
        // widget from there.
        client.newCall(request).enqueue(object : Callback {
            // Called for any completed HTTP response whatever its status code; the body is parsed
            // as a JSON array and its first element is taken.
            override fun onResponse(call: Call, response: Response) {
                Log.i(TAG, "GET request successful.")
                val body = response.body?.string()
                setData(
                    Gson().fromJson(body, Array<Data>::class.java)[0]
                )
                views.setTextViewText(R.id.widget_text_price, getData().priceString())
                views.setTextViewText(R.id.widget_day_change, getData().dayChangeString())
                views.setTextViewText(R.id.widget_iso_code, isoCode)
                views.setTextViewText(R.id.widget_symbol, symbol)
                // Saves exactly what is displayed, so the offline and failure paths can show the
                // same text later.
                SharedPreferenceHandler.pricestring = getData().priceString()
                SharedPreferenceHandler.dayChangeString = getData().dayChangeString()
                SharedPreferenceHandler.symbol = symbol
                SharedPreferenceHandler.isoCode = isoCode
                // The colour follows the sign prefix from dayChangeString: "+2.10%" is green,
                // while "-0.50%" and "0.00%" are red.
                if (getData().dayChangeString().contains('+')) {
                    views.setTextColor(
                        R.id.widget_day_change,
                        ContextCompat.getColor(context, R.color.positive_green)
                    )
                } else {
                    views.setTextColor(
                        R.id.widget_day_change,
                        ContextCompat.getColor(context, R.color.negative_red)
                    )
                }
                appWidgetManager.updateAppWidget(appWidgetId, views)

            }

            // Runs on I/O or connection failure; it shows the last stored values and leaves the
            // text colour as it was.
            override fun onFailure(call: Call, e: IOException) {
                Log.i(TAG, "Failed to execute GET request.")
                val dayChange = SharedPreferenceHandler.dayChangeString.toString()
                val price= SharedPreferenceHandler.pricestring.toString()
                val symbol = SharedPreferenceHandler.symbol.toString()
                val isoCode= SharedPreferenceHandler.isoCode.toString()
                views.setTextViewText(R.id.widget_text_price, price)
                views.setTextViewText(R.id.widget_day_change, dayChange)
                views.setTextViewText(R.id.widget_iso_code, isoCode)
                views.setTextViewText(R.id.widget_symbol, symbol)
                appWidgetManager.updateAppWidget(appWidgetId, views)

            }
        })
    } else {
        // Reached when the connection check fails at call time, without creating a client.
        val dayChange = SharedPreferenceHandler.dayChangeString.toString()
        val price= SharedPreferenceHandler.pricestring.toString()
        val symbol = SharedPreferenceHandler.symbol.toString()
        val isoCode= SharedPreferenceHandler.isoCode.toString()
        views.setTextViewText(R.id.widget_text_price, price)
        views.setTextViewText(R.id.widget_day_change, dayChange)
        views.setTextViewText(R.id.widget_iso_code, isoCode)
        views.setTextViewText(R.id.widget_symbol, symbol)
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }
}


/**
 * Uses the older NetworkInfo API; returns true only when an active network exists and reports that
 * it is connected.
 */
private fun hasActiveNetwork(context: Context): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
    return activeNetwork?.isConnected == true
}

private fun addCacheControl(chain: Interceptor.Chain): Response {
    val response = chain.proceed(chain.request())

    return response
        .newBuilder()
        .header("Cache-Control", "public, max-age=" + 60)
        .removeHeader("Pragma")
        .build()
}

/**
 * With an active network the request passes through unchanged, so the normal cache rules and the
 * 60-second lifetime apply.
 */
private fun addOfflineCacheControl(context: Context,chain: Interceptor.Chain): Response {
    var request = chain.request()

    if(!hasActiveNetwork(context)) {
        // Serve cached responses up to 30 days old while offline
        request = request
            .newBuilder()
            .header("Cache-Control", "public, only-if-cached, max-stale=" + 2592000)
            .removeHeader("Pragma")
            .build()
    }

    // When offline and no usable entry is cached, OkHttp answers an only-if-cached request with a
    // 504 response instead of using the network.
    return chain.proceed(request)
}
