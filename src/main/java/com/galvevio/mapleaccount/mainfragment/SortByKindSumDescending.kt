/*
 * Comparator for KindWithSum items. It swaps the arguments to compareValues, so larger sums sort
 * first and equal sums compare as 0.
 */
package com.galvevio.mapleaccount.mainfragment

import com.galvevio.mapleaccount.entity.KindWithSum

import kotlin.comparisons.compareValues

class SortByKindSumDescending<T> : Comparator<T> {
    override fun compare(a: T?, b: T?): Int {
        // Sorts by sum, largest first; throws on null or non-KindWithSum items.
        return compareValues((b as KindWithSum).sum, (a as KindWithSum).sum)
    }
}
