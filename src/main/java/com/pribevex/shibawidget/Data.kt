/*
 * Holds one coin market entry as Gson parses it from the JSON array, and turns its price and
 * 24-hour percentage change into display text.
 */
package com.pribevex.shibawidget

data class Data(
    var id: String? = null,
    var symbol: String? = null,
    var name: String? = null,
    var image: String? = null,
    var current_price: String? = null,
    var market_cap: Long? = null,
    var market_cap_rank: Int? = null,
    var fully_diluted_valuation: Long? = null,
    var total_volume: Long? = null,
    var high_24h: Double? = null,
    var low_24h: Double? = null,
    var price_change_24h: Float? = null,
    var price_change_percentage_24h: Float? = null,
    var market_cap_change_24h: Float? = null,
    var market_cap_change_percentage_24h: Float? = null,
    var circulating_supply: Double? = null
) {
    /**
     * Formats the percentage to two decimals in the default locale and adds + only above zero:
     * 3.456 gives "+3.46%", -1.2 gives "-1.20%" and 0 gives "0.00%". It throws if the percentage
     * is null.
     */
    fun dayChangeString(): String {
        val dayChange = String.format("%.2f", price_change_percentage_24h)
        if (price_change_percentage_24h!! > 0){
            return "+$dayChange%"
        }
        return  "${dayChange}%"
    }

    /**
     * Returns the price text as received; a null price becomes the text "null".
     */
    fun priceString() : String{
        return current_price.toString()
    }

}
