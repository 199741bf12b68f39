/*
 * Checks that dayChangeString rounds the 24-hour percentage to two decimals (3.456 gives 3.46),
 * puts a plus only before gains, and leaves zero unsigned.
 */
package com.pribevex.shibawidget

import org.junit.Assert.assertEquals
import org.junit.Test

class DataTest {
    @Test
    fun dayChangeRoundsToTwoDecimalsAndSignsOnlyGains() {
        assertEquals("+3.46%", Data(price_change_percentage_24h = 3.456f).dayChangeString())
        assertEquals("-1.50%", Data(price_change_percentage_24h = -1.5f).dayChangeString())
        assertEquals("0.00%", Data(price_change_percentage_24h = 0f).dayChangeString())
    }
}
