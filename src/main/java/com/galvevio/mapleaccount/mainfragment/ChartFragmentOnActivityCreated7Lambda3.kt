package com.galvevio.mapleaccount.mainfragment

@Suppress("UNCHECKED_CAST")

internal suspend fun ChartFragmentOnActivityCreated7.loadMonthItemsOfKind1() {
    // Same loads as the month, kind 1 branch; the second waits for the first.
    fragment.getItemListType( monthBegin.element, monthEnd.element,5,1)
    fragment.getItemsByKindFromStartToEnd( monthBegin.element, monthEnd.element,1)
}
