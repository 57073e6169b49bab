package com.galvevio.mapleaccount.mainfragment

suspend fun ChartFragment.loadMonthIncome(monthBegin: Long, monthEnd: Long) {
    // Both calls get kind 1 over the same month range.
    getItemListType(monthBegin, monthEnd, 5, 1)
    getItemsByKindFromStartToEnd(monthBegin, monthEnd, 1)
}
