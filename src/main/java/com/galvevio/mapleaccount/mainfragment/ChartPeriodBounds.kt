/*
 * Wraps the chart fragment and its period bounds so each load method can run a period's two
 * queries with no arguments. Every method first calls getItemListType or getYearItemsByType for
 * the line data, then getItemsByKindFromStartToEnd for the per-kind totals. All of them are
 * suspend functions and must run inside a coroutine. The last argument is 0 for cost and 1 for
 * income.
 */
package com.galvevio.mapleaccount.mainfragment

import kotlin.jvm.internal.Ref

/**
 * The LongRef holders are kept by reference, not copied. A value written to a holder elsewhere is
 * what the next load reads.
 */
class ChartPeriodBounds(
    val fragment: ChartFragment,
    val weekBegin: Ref.LongRef,
    val weekEnd: Ref.LongRef,
    val monthBegin: Ref.LongRef,
    val monthEnd: Ref.LongRef,
    val currentTime: Ref.LongRef,
    val yearBegin: Ref.LongRef,
    val yearEnd: Ref.LongRef
) {

    internal suspend fun loadWeekIncome() {
        // Same loads as the week, type 1 branch of ChartTypeSpinnerListener; run in order.
        fragment.getItemListType( weekBegin.element, weekEnd.element,7,1)
        // element is read again here after the first query returns. If a bound changed while that
        // query was suspended, the kind totals use the new value.
        fragment.getItemsByKindFromStartToEnd( weekBegin.element, weekEnd.element,1)
    }

    internal suspend fun loadWeekCost() {
        // Same loads as the week, type 0 branch; the second waits for the first.
        fragment.getItemListType( weekBegin.element, weekEnd.element,7,0)

        fragment.getItemsByKindFromStartToEnd( weekBegin.element, weekEnd.element,0)
    }

    internal suspend fun loadMonthIncome() {
        // Same loads as the month, type 1 branch; the second waits for the first.
        fragment.getItemListType( monthBegin.element, monthEnd.element,5,1)
        fragment.getItemsByKindFromStartToEnd( monthBegin.element, monthEnd.element,1)
    }

    internal suspend fun loadMonthCost() {
        // Same loads as the month, type 0 branch; the second waits for the first.
        fragment.getItemListType( monthBegin.element, monthEnd.element,5,0)
        fragment.getItemsByKindFromStartToEnd( monthBegin.element, monthEnd.element,0)
    }

    internal suspend fun loadYearIncome() {
        // Year list keys on currentTime; kind totals use yearBegin to yearEnd.
        fragment.getYearItemsByType( currentTime.element,1)
        fragment.getItemsByKindFromStartToEnd( yearBegin.element, yearEnd.element,1)
    }
}
