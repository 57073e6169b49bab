/*
 * One entry row plus an isTop integer. The amount is kept as a String.
 */
package com.galvevio.mapleaccount.entity

data class ItemWithTop(
    val id: Long,
    val date: Long,
    val type: Int,
    val number: String,
    val kind: Long,
    val note: String,
    val flag: Int,
    val isTop: Int
)
