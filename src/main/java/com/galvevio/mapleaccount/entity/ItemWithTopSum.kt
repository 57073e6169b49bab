/*
 * An entry row with isTop, plus mutable costSum and incomeSum strings that stay "0" unless a sum
 * is written.
 */
package com.galvevio.mapleaccount.entity

data class ItemWithTopSum(
    val id: Long,
    val date: Long,
    val type: Int,
    val number: String,
    val kind: Long,
    val note: String,
    val flag: Int,
    val isTop: Int,
    var costSum: String = "0",
    var incomeSum: String = "0"
)
