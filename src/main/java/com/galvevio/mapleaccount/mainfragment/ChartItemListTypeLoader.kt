/*
 * Loads the summed items for a date range on the calling thread and builds one zero-valued chart
 * point per day, starting at timestampStart. It then copies each day's cost or income sum onto the
 * point whose month-day label matches. Finally it launches a main-thread coroutine that gives the
 * fragment's line chart its data set and x-axis labels, and writes the period total and
 * daily-average text. The day count comes from Calendar.getActualMaximum(maxDayType). Type 0
 * charts cost and any other value charts income.
 */
package com.galvevio.mapleaccount.mainfragment

import com.galvevio.mapleaccount.R
import com.galvevio.mapleaccount.entity.ItemWithTop
import com.galvevio.mapleaccount.entity.ItemWithTopSum
import com.galvevio.mapleaccount.myview.ChartItem
import com.galvevio.mapleaccount.util.DataDealUtils
import com.galvevio.mapleaccount.util.MyDateUtils
import com.galvevio.mapleaccount.util.MyNumUtils
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.math.BigDecimal
import java.util.Calendar
import java.util.Date

/**
 * 统计页面折线图数据加载，数据在调用方线程处理，界面在主线程更新
 */
class ChartItemListTypeLoader(
    private val chartFragment: ChartFragment,
    private val timestampStart: Long,
    private val timestampEnd: Long,
    private val type: Int, // 0->支出， 1->收入
    private val maxDayType: Int
) {

    fun load(): Job {
        val theItemListWithTop = ArrayList<ItemWithTop>()
        val theItemSumList = ArrayList<ItemWithTopSum>()
        val chartItemList = ArrayList<ChartItem>()
        var costTotal = BigDecimal.ZERO
        var incomeTotal = BigDecimal.ZERO

        chartItemList.clear()
        theItemListWithTop.clear()
        theItemSumList.clear()

        // The item list is fetched here, before any coroutine starts, so this query runs on
        // whatever thread calls load().
        val theItemList =
            chartFragment.itemViewModel.findItemsInDateInterval(timestampStart, timestampEnd)
        theItemListWithTop.addAll(DataDealUtils.funAddHeadForList(theItemList))
        theItemSumList.addAll(DataDealUtils.funCalculateSum(theItemListWithTop))
        if (type == 0) {
            for (item in theItemSumList) {
                // Only summary rows flagged isTop == 1 are charted and added to the totals. Both
                // totals grow no matter which type is charted, and each sum is rounded to two
                // places before it is added.
                if (item.isTop == 1) {
                    chartItemList.add(
                        ChartItem(
                        MyNumUtils.getNumScaleTwo(item.costSum).toFloat(),
                        MyDateUtils.longToFormatMD(item.date)
                    )
                    )
                    costTotal = costTotal.add(MyNumUtils.getNumScaleTwo(item.costSum))
                    incomeTotal = incomeTotal.add(MyNumUtils.getNumScaleTwo(item.incomeSum))
                }
            }
        } else {
            for (item in theItemSumList) {
                if (item.isTop == 1) {
                    chartItemList.add(
                        ChartItem(
                        MyNumUtils.getNumScaleTwo(item.incomeSum).toFloat(),
                        MyDateUtils.longToFormatMD(item.date)
                    )
                    )
                    costTotal = costTotal.add(MyNumUtils.getNumScaleTwo(item.costSum))
                    incomeTotal = incomeTotal.add(MyNumUtils.getNumScaleTwo(item.incomeSum))
                }
            }
        }

        val date = Date(timestampStart)
        val instance = Calendar.getInstance()
        instance.time = date
        val wholeWeekAdapterList = ArrayList<ChartItem>()
        // For Calendar.DAY_OF_WEEK this is 7. For a month field it is the length of the month that
        // contains timestampStart, so February gives 28 or 29.
        val dayCount = instance.getActualMaximum(maxDayType)
        for(i in 0 until dayCount) {
            // The start date is reset on every pass, so day i is always start + i rather than an
            // offset that builds up across passes.
            instance.time = date
            instance.add(Calendar.DAY_OF_YEAR, i)
            wholeWeekAdapterList.add(
                ChartItem(BigDecimal.ZERO.toFloat(),
                    MyDateUtils.longToFormatMD(instance.time.time))
            )
        }

        for(a in wholeWeekAdapterList) {
            for(b in chartItemList){
                // Points are matched only by their formatted month-day text. A day with no summary
                // row keeps 0. If two rows share a label, the later row's number wins.
                if(b.name == a.name) {
                    a.number = b.number
                }
            }
        }

        // From here on, chartItemList holds exactly dayCount points in date order. The coroutine
        // below reads this list by index.
        chartItemList.clear()
        chartItemList.addAll(wholeWeekAdapterList)

        // The list is captured by the coroutine, so it must not change after this point. The
        // returned Job lets the caller cancel the UI update.
        return MainScope().launch {
            //为图表准备各项数据
            val entryList = ArrayList<Entry>()
            val size = chartItemList.size
            for(i in 0 until size) {
                // The x value is the list index, and the axis formatter below turns it back into
                // the day label.
                entryList.add(Entry(i.toFloat(), chartItemList[i].number))
            }

            val dataSet = LineDataSet(entryList, "Money")
            dataSet.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    val bigDecimalValue = MyNumUtils.getNumScaleTwo(value.toString())
                    // Zero points get no value text, so empty days show no number. A value of
                    // 12.50 shows as "12.5".
                    return if(bigDecimalValue.compareTo(BigDecimal.ZERO) == 0) {
                        ""
                    }else{
                        bigDecimalValue.stripTrailingZeros().toPlainString()
                    }
                }

            }
            dataSet.cubicIntensity = 0.2f
            // With 7 points the value text is 10f. A month of 28 to 31 points uses 6f.
            dataSet.valueTextSize = if(chartItemList.size < 8) 10f else 6f//处理X轴坐标重叠
            dataSet.color = ContextCompat.getColor(chartFragment.requireContext(), R.color.colorPrimary)
            dataSet.circleColor = ContextCompat.getColor(chartFragment.requireContext(), R.color.colorAccent)

            //添加至总数据集
            val lineData = LineData(dataSet)
            chartFragment.mLineChartView.data = lineData
            val xAxis = chartFragment.xAxis

            // With the axis running from -1 to size, there is one empty slot on each side of the
            // points. The formatter gives those slots empty labels.
            xAxis.axisMinimum = -1f//处理X轴坐标重叠
            xAxis.axisMaximum = chartItemList.size.toFloat()
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.valueFormatter = object: ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    // toInt truncates toward zero, so any fractional axis value maps to the index
                    // below it.
                    val valueToInt = value.toInt()
                    var valueNeedToUse = ""
                    // Past the last index and -1 both get an empty label.
                    if(valueToInt > chartItemList.size - 1 || valueToInt == -1) {
                    }else{
                        valueNeedToUse = chartItemList[valueToInt].name
                    }
                    return valueNeedToUse
                }
            }

            //调整各项设置
            val mLineChart = chartFragment.mLineChartView
            val l = mLineChart.legend
            l.typeface = ResourcesCompat.getFont(chartFragment.requireContext(), R.font.semibold)
            // The zoom is reset and the chart is told its data changed before the animation
            // starts. Clearing the highlight removes a selection left over from the previous data.
            mLineChart.fitScreen()
            mLineChart.notifyDataSetChanged()
            mLineChart.animateXY(0, 500)
            mLineChart.highlightValue(null)

            //设置总支出额数字
            if(type == 0) {
                //设定统计分类的名称与数值
                if(maxDayType == Calendar.DAY_OF_WEEK){
                    // Any maxDayType other than DAY_OF_WEEK uses the month wording. Averages
                    // divide by dayCount to 2 places, rounding half-up, so 100 over 7 days
                    // gives 14.29.
                    chartFragment.mTotalSum.text = chartFragment.getString(R.string.chart_week_cost, costTotal.stripTrailingZeros().toPlainString())
                }else{
                    chartFragment.mTotalSum.text = chartFragment.getString(R.string.chart_month_cost, costTotal.stripTrailingZeros().toPlainString())
                }

                //算平均每日支出
                chartFragment.mAveSum.text = chartFragment.getString(R.string.chart_daily_average, MyNumUtils.getNumScaleTwoS(costTotal.divide(
                    BigDecimal(dayCount), 2, BigDecimal.ROUND_HALF_UP)))
            }else{
                if(maxDayType == Calendar.DAY_OF_WEEK){
                    // This income branch uses the same week-or-month choice and the same half-up
                    // average as the cost branch.
                    chartFragment.mTotalSum.text = chartFragment.getString(R.string.chart_week_income, incomeTotal.stripTrailingZeros().toPlainString())
                }else{
                    chartFragment.mTotalSum.text = chartFragment.getString(R.string.chart_month_income, incomeTotal.stripTrailingZeros().toPlainString())
                }
                //算平均每日收入
                chartFragment.mAveSum.text = chartFragment.getString(R.string.chart_daily_average, MyNumUtils.getNumScaleTwoS(incomeTotal.divide(
                    BigDecimal(dayCount), 2, BigDecimal.ROUND_HALF_UP)))
            }
        }
    }

}
