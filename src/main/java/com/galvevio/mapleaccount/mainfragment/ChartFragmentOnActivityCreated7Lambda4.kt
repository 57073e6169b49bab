package com.galvevio.mapleaccount.mainfragment

@Suppress("UNCHECKED_CAST")

internal suspend fun ChartFragmentOnActivityCreated7.loadMonthItemsOfKind0() {
    // Same loads as the month, kind 0 branch; the second waits for the first.
    fragment.getItemListType( monthBegin.element, monthEnd.element,5,0)
    fragment.getItemsByKindFromStartToEnd( monthBegin.element, monthEnd.element,0)
}
