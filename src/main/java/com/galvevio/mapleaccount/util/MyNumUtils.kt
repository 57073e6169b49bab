/*
 * Rounds numeric text or BigDecimal values half-up to two places or to a whole number, logging any
 * exception and falling back to zero instead of throwing.
 */
package com.galvevio.mapleaccount.util

import android.util.Log
import java.math.BigDecimal

object MyNumUtils {
    private const val TAG = "NumUtils"

    // 四舍五入并保留两位小数
    fun getNumScaleTwoS(number: String): String {
        try {
            // For example, "12.345" rounds to 12.35, "3.10" becomes 3.1 and "5" stays 5 once
            // trailing zeros are stripped.
            return BigDecimal(number).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()
        } catch (e: Exception) {
            Log.e(TAG, "getNumFormat: " + e.toString(), e)
        }
        return "0"
    }
    // 四舍五入并保留两位小数
    fun getNumScaleTwoS(number: BigDecimal): String {
        try {
            return number.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()
        } catch (e: Exception) {
            Log.e(TAG, "getNumFormat: " + e.toString(), e)
        }
        return "0"
    }

    // 四舍五入并保留两位小数
    fun getNumScaleTwo(number: String): BigDecimal {
        try {
            return BigDecimal(number).setScale(2, BigDecimal.ROUND_HALF_UP)
        } catch (e: Exception) {
            Log.e(TAG, "getNumFormat: " + e.toString(), e)
        }
        return BigDecimal.ZERO
    }

    // 四舍五入
    fun getNumInt(number: String): Int {
        try {
            // intValueExact throws when the rounded value lies outside Int range, so such input
            // also returns 0.
            return BigDecimal(number).setScale(0, BigDecimal.ROUND_HALF_UP).intValueExact()
        } catch (e: Exception) {
            Log.e(TAG, "getNumFormat: " + e.toString(), e)
        }
        return BigDecimal.ZERO.intValueExact()
    }
}
