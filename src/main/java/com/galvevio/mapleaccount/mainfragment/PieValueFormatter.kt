/*
 * Formats a pie slice value as a percentage rounded half-up to two places with trailing zeros
 * dropped, so 12.5 becomes "12.5%".
 */
package com.galvevio.mapleaccount.mainfragment

import com.github.mikephil.charting.formatter.ValueFormatter

import java.math.BigDecimal

class PieValueFormatter() : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        return BigDecimal("$value")
            .setScale(2, BigDecimal.ROUND_HALF_UP)
            .stripTrailingZeros().toPlainString() + "%"
    }

}
