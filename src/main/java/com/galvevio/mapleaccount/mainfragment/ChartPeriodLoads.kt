/*
 * Top-level suspend extensions on ChartFragment that run a period's two chart queries. The load
 * functions take plain Long bounds, fixed at the moment of the call. The reload functions take
 * Ref.LongRef holders and read element only as each query starts. In every function the line-data
 * query runs before the per-kind query, and the final 0 or 1 selects cost or income, the same
 * pairs the spinner listener uses.
 */
package com.galvevio.mapleaccount.mainfragment

import kotlin.jvm.internal.Ref.LongRef

/**
 * For example, with a week's begin and end passed as Longs, both queries see those exact two
 * values even if the fragment's bounds move in between.
 */
suspend fun ChartFragment.loadWeekCost(weekBegin: Long, weekEnd: Long) {
    // Both calls get kind 0 over the same week range.
    getItemListType(weekBegin, weekEnd, 7, 0)
    getItemsByKindFromStartToEnd(weekBegin, weekEnd, 0)
}

suspend fun ChartFragment.loadWeekIncome(weekBegin: Long, weekEnd: Long) {
    // Both calls get kind 1 over the same week range.
    getItemListType(weekBegin, weekEnd, 7, 1)
    getItemsByKindFromStartToEnd(weekBegin, weekEnd, 1)
}

suspend fun ChartFragment.loadMonthCost(monthBegin: Long, monthEnd: Long) {
    // Both calls get kind 0 over the same month range.
    getItemListType(monthBegin, monthEnd, 5, 0)
    getItemsByKindFromStartToEnd(monthBegin, monthEnd, 0)
}

suspend fun ChartFragment.loadMonthIncome(monthBegin: Long, monthEnd: Long) {
    // Both calls get kind 1 over the same month range.
    getItemListType(monthBegin, monthEnd, 5, 1)
    getItemsByKindFromStartToEnd(monthBegin, monthEnd, 1)
}

suspend fun ChartFragment.loadYearCost(currentTime: Long, yearBegin: Long, yearEnd: Long) {
    // The chart's months come from currentTime, not from yearBegin and yearEnd.
    getYearItemsByType(currentTime, 0)
    getItemsByKindFromStartToEnd(yearBegin, yearEnd, 0)
}

suspend fun ChartFragment.loadYearIncome(currentTime: Long, yearBegin: Long, yearEnd: Long) {
    // The chart's months come from currentTime, not from yearBegin and yearEnd.
    getYearItemsByType(currentTime, 1)
    getItemsByKindFromStartToEnd(yearBegin, yearEnd, 1)
}

/**
 * Cost counterpart of reloadWeekIncome; both queries share one range.
 */
suspend fun ChartFragment.reloadWeekCost(weekBegin: LongRef, weekEnd: LongRef) {
    // element is read separately for each query. If a holder is updated while getItemListType is
    // suspended, the kind query uses the updated bound.
    getItemListType(weekBegin.element, weekEnd.element, 7, 0)
    getItemsByKindFromStartToEnd(weekBegin.element, weekEnd.element, 0)
}

/**
 * Both queries use type 1 and the same weekBegin..weekEnd range.
 */
suspend fun ChartFragment.reloadWeekIncome(weekBegin: LongRef, weekEnd: LongRef) {
    getItemListType(weekBegin.element, weekEnd.element, 7, 1)
    getItemsByKindFromStartToEnd(weekBegin.element, weekEnd.element,  1)
}

/**
 * Cost counterpart of reloadMonthIncome, with the same range bounds.
 */
suspend fun ChartFragment.reloadMonthCost(monthBegin: LongRef, monthEnd: LongRef) {
    // Like the week reload, the kind query starts only after the line query returns, so the two
    // never overlap.
    getItemListType(monthBegin.element, monthEnd.element, 5, 0)
    getItemsByKindFromStartToEnd(monthBegin.element, monthEnd.element, 0)
}

/**
 * Same as the week reload, but passes 5 where that passes 7.
 */
suspend fun ChartFragment.reloadMonthIncome(monthBegin: LongRef, monthEnd: LongRef) {
    getItemListType(monthBegin.element, monthEnd.element, 5, 1)
    getItemsByKindFromStartToEnd(monthBegin.element, monthEnd.element,  1)
}

/**
 * Cost counterpart of reloadYearIncome; currentTime drives only the type query.
 */
suspend fun ChartFragment.reloadYearCost(
    currentTime: LongRef,
    yearBegin: LongRef,
    yearEnd: LongRef
) {
    // Passing a LongRef lets a caller hand over the fragment's live holder rather than a snapshot
    // of its current value.
    getYearItemsByType(currentTime.element, 0)
    getItemsByKindFromStartToEnd(yearBegin.element, yearEnd.element, 0)
}

/**
 * The type query needs only currentTime; the kind query uses yearBegin..yearEnd.
 */
suspend fun ChartFragment.reloadYearIncome(
    currentTime: LongRef,
    yearBegin: LongRef,
    yearEnd: LongRef
) {
    getYearItemsByType(currentTime.element, 1)
    getItemsByKindFromStartToEnd(yearBegin.element, yearEnd.element, 1)
}
