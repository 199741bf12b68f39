package com.pribevex.shibawidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.widget.RemoteViews
import com.pribevex.shibawidget.utils.NetworkUtils

/**
 * Implementation of App Widget functionality.
 */
class PriceWidget : AppWidgetProvider() {
    /**
     * Receives every active id for this provider; an empty array updates nothing.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // There may be multiple widgets active, so update all of them

        for (appWidgetId in appWidgetIds) {

            // Checked once per widget id, so ids in one pass can take different branches.
            if (NetworkUtils.isInternetAvailable(context)) {
                updateAppWidget(context, appWidgetManager, appWidgetId)
            } else {

                // Offline: fall back to the last values stored in shared preferences
                var dayChange = SharedPreferenceHandler.datechangestring.toString()
                var price = SharedPreferenceHandler.pricestring.toString()
                var symbol = SharedPreferenceHandler.symbol.toString()
                var isoCode = SharedPreferenceHandler.isoCode.toString()
                // Each widget id gets its own RemoteViews built from R.layout.price_widget.
                val views: RemoteViews = RemoteViews(context.packageName, R.layout.price_widget)



                views.setTextViewText(R.id.widget_text_price, price)
                views.setTextViewText(R.id.widget_day_change, dayChange)
                views.setTextViewText(R.id.widget_iso_code, isoCode)
                views.setTextViewText(R.id.widget_symbol, symbol)



                // Both branches end with updateAppWidget for this id.
                updateAppWidget(context, appWidgetManager, appWidgetId)
            }


        }


    }

}
