package com.galvevio.mapleaccount.mainfragment

@Suppress("UNCHECKED_CAST")

internal suspend fun ChartFragmentOnActivityCreated7.loadWeekItemsOfKind0() {
    // Same loads as the week, kind 0 branch; the second waits for the first.
    fragment.getItemListType( weekBegin.element, weekEnd.element,7,0)

    fragment.getItemsByKindFromStartToEnd( weekBegin.element, weekEnd.element,0)
}
