package com.galvevio.mapleaccount.mainfragment

@Suppress("UNCHECKED_CAST")

internal suspend fun ChartFragmentOnActivityCreated7.loadYearItemsOfKind1() {
    // Year list keys on currentTime; kind totals use yearBegin to yearEnd.
    fragment.getYearItemsByType( currentTime.element,1)
    fragment.getItemsByKindFromStartToEnd( yearBegin.element, yearEnd.element,1)
}
