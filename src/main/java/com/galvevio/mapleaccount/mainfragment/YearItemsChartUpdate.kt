/*
 * Pushes a series of per-period totals into the fragment's line chart and its summary texts.
 * update reads chartItems in order, plotting each number at its list index and using each name as
 * the x-axis label at that index. It then resets zoom and highlight before animating. The two
 * Ref.ObjectRef totals are read only when update runs, so they must already hold the finished
 * sums; loader.type chooses whether the cost or the income total is shown.
 */
package com.galvevio.mapleaccount.mainfragment

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.galvevio.mapleaccount.R
import com.galvevio.mapleaccount.myview.ChartItem
import com.galvevio.mapleaccount.util.MyNumUtils
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import java.math.BigDecimal
import kotlin.jvm.internal.Ref

class YearItemsChartUpdate(
    private val loader: YearItemsLoader,
    private val chartItems: ArrayList<ChartItem>,
    private val totalCostSum: Ref.ObjectRef<BigDecimal>,
    private val totalIncomeSum: Ref.ObjectRef<BigDecimal>
) {
    fun update() {
        val fragment = loader.fragment
        val values = ArrayList<Entry>()
        for (i in chartItems.indices) {
            // x is the list index, so the first item sits at 0 and the last at chartItems.size -
            // 1.
            values.add(Entry(i.toFloat(), chartItems[i].number))
        }
        val dataSet = LineDataSet(values, "Money")
        dataSet.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                val theNum = MyNumUtils.getNumScaleTwo(value.toString())
                // Points whose value rounds to zero get no label, so periods with nothing recorded
                // show an unlabeled point.
                return if (theNum.compareTo(BigDecimal.ZERO) == 0) {
                    ""
                } else {
                    theNum.stripTrailingZeros().toPlainString()
                }
            }
        }
        dataSet.cubicIntensity = 0.2f
        dataSet.color = ContextCompat.getColor(fragment.requireContext(), R.color.colorPrimary)
        dataSet.setCircleColor(ContextCompat.getColor(fragment.requireContext(), R.color.colorAccent))
        val data = LineData(dataSet)
        fragment.mLineChartView.data = data
        val xAxis = fragment.xAxis
        // The axis is padded one unit on each side of the data; with 12 items it spans -1 to 12,
        // and the formatter below leaves -1 and 12 blank while 0 to 11 show each item's name.
        xAxis.axisMinimum = -1f
        xAxis.axisMaximum = chartItems.size.toFloat()
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                val index = value.toInt()
                var timeDesc = ""
                if (index > chartItems.size - 1 || index == -1) {
                } else {
                    timeDesc = chartItems[index].name
                }
                return timeDesc
            }
        }
        val mLineChartView = fragment.mLineChartView
        val legend = mLineChartView.legend
        legend.typeface = ResourcesCompat.getFont(
            fragment.requireContext(),
            R.font.semibold
        )

        //缩放
        mLineChartView.fitScreen()
        // Clearing the highlight drops any selection left over from the previous data.
        mLineChartView.highlightValue(null)

        mLineChartView.notifyDataSetChanged()

        mLineChartView.animateXY(0, 500)
        if (loader.type == 0) {
            // stripTrailingZeros with toPlainString turns 1200.50 into 1200.5 and 1200.00 into
            // 1200, with no scientific notation.
            fragment.mTotalSum.setText(
                fragment.getString(
                    R.string.chart_year_cost,
                    totalCostSum.element.stripTrailingZeros().toPlainString()
                )
            )
            // The total is always divided by 12, to two decimals half-up, whatever the size of
            // chartItems; a total of 1000 gives 83.33 before formatting.
            fragment.mAveSum.setText(
                fragment.getString(
                    R.string.chart_monthly_average,
                    MyNumUtils.getNumScaleTwoS(totalCostSum.element.divide(BigDecimal(12), 2, BigDecimal.ROUND_HALF_UP))
                )
            )
        } else {
            fragment.mTotalSum.setText(
                fragment.getString(
                    R.string.chart_year_income,
                    totalIncomeSum.element.stripTrailingZeros().toPlainString()
                )
            )
            fragment.mAveSum.setText(
                fragment.getString(
                    R.string.chart_monthly_average,
                    MyNumUtils.getNumScaleTwoS(totalIncomeSum.element.divide(BigDecimal(12), 2, BigDecimal.ROUND_HALF_UP))
                )
            )
        }
    }

}
