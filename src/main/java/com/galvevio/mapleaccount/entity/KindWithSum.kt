/*
 * Kind fields plus a Float sum, which SortByKindSumDescending orders by.
 */
package com.galvevio.mapleaccount.entity

data class KindWithSum(
    val id: Long,
    val kind: Int,
    val title: String,
    val enTitle: String,
    val imageId: Int,
    val sum: Float
)
