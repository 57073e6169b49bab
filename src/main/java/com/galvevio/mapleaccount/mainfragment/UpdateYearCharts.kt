/*
 * Builds a suspend block, to be launched in a coroutine scope, that refreshes the year charts. The
 * totals are placed in ObjectRef holders and chartItems is copied into a new ArrayList. As a
 * result, the block works on its own list, and later changes to the caller's list do not reach it.
 */
package com.galvevio.mapleaccount.mainfragment

import com.galvevio.mapleaccount.myview.ChartItem
import java.math.BigDecimal
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

fun updateYearCharts(
    fragment: ChartFragment,
    chartItems: MutableList<ChartItem>,
    totalCostSum: BigDecimal,
    totalIncomeSum: BigDecimal,
    type: Int
): suspend CoroutineScope.() -> Unit {
    val costSum = Ref.ObjectRef<BigDecimal>().apply { element = totalCostSum }
    val incomeSum = Ref.ObjectRef<BigDecimal>().apply { element = totalIncomeSum }
    return { YearItemsChartUpdate(YearItemsLoader(fragment, type), ArrayList(chartItems), costSum, incomeSum).update() }
}
