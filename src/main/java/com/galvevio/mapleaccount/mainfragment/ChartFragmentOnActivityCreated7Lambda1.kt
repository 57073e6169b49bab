package com.galvevio.mapleaccount.mainfragment

@Suppress("UNCHECKED_CAST")

internal suspend fun ChartFragmentOnActivityCreated7.loadWeekItemsOfKind1() {
    // Same loads as the week, kind 1 branch of ChartFragmentOnActivityCreated12; run in order.
    fragment.getItemListType( weekBegin.element, weekEnd.element,7,1)
    fragment.getItemsByKindFromStartToEnd( weekBegin.element, weekEnd.element,1)
}
