/*
 * Builds twelve monthly chart points, one per month offset from currentTime, each holding either
 * cost or income for that month. Yearly cost and income totals are summed at the same time. The
 * points and totals are then handed to updateYearCharts, which runs on MainScope.
 */
package com.galvevio.mapleaccount.mainfragment

import com.galvevio.mapleaccount.myview.ChartItem
import com.galvevio.mapleaccount.room.Item
import com.galvevio.mapleaccount.util.MyDateUtils
import com.galvevio.mapleaccount.util.MyNumUtils
import java.math.BigDecimal
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The twelve findItemsInDateInterval calls run on the calling thread; only the chart update runs
 * inside the returned Job.
 */
fun ChartFragment.collectYearItemsByType(currentTime: Long, type: Int): Job {
    val dataList: MutableList<ChartItem> = ArrayList()
    var costTotal: BigDecimal = BigDecimal.ZERO
    var incomeTotal: BigDecimal = BigDecimal.ZERO
    var mthBegin: Long
    var mthEnd: Long
    for (i in 0..11) {
        mthBegin = MyDateUtils.getMonthBeginByCurrentTime(currentTime, i)
        mthEnd = MyDateUtils.getMonthEndByCurrentTime(currentTime, i)
        val items: List<Item> =
            this.itemViewModel.findItemsInDateInterval(mthBegin, mthEnd)
        var costSum = BigDecimal.ZERO
        var incomeSum = BigDecimal.ZERO
        // Items of type 0 are costs, all others count as income
        for (yearItem in items) {
            if (yearItem.type == 0) {
                // Each amount is rounded to scale two before it is added, so the sums are sums of
                // rounded amounts.
                costSum =
                    costSum.add(MyNumUtils.getNumScaleTwo(yearItem.number))
            } else {
                incomeSum =
                    incomeSum.add(MyNumUtils.getNumScaleTwo(yearItem.number))
            }
        }
        // Type 0 plots monthly costs and any other value plots income.
        if (type == 0) {
            dataList.add(
                ChartItem(
                    costSum.toFloat(),
                    MyDateUtils.longToFormatYYYYMM(mthEnd)
                )
            )
        } else {
            dataList.add(
                ChartItem(
                    incomeSum.toFloat(),
                    MyDateUtils.longToFormatYYYYMM(mthEnd)
                )
            )
        }
        // Both totals grow whatever the type, so updateYearCharts always gets cost and income for
        // the year.
        costTotal = costTotal.add(costSum)
        incomeTotal = incomeTotal.add(incomeSum)
    }
    // updateYearCharts is called here, before launch, and the block it returns is what launch
    // runs.
    return MainScope().launch(block = updateYearCharts(this, dataList, costTotal, incomeTotal, type))
}
