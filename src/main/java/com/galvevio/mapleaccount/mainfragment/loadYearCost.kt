package com.galvevio.mapleaccount.mainfragment

suspend fun ChartFragment.loadYearCost(currentTime: Long, yearBegin: Long, yearEnd: Long) {
    // The chart's months come from currentTime, not from yearBegin and yearEnd.
    getYearItemsByType(currentTime, 0)
    getItemsByKindFromStartToEnd(yearBegin, yearEnd, 0)
}
