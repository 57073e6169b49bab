package com.galvevio.mapleaccount.mainfragment

suspend fun ChartFragment.loadYearIncome(currentTime: Long, yearBegin: Long, yearEnd: Long) {
    // The chart's months come from currentTime, not from yearBegin and yearEnd.
    getYearItemsByType(currentTime, 1)
    getItemsByKindFromStartToEnd(yearBegin, yearEnd, 1)
}
