/*
 * Groups the items dated between start and end by kind, and turns them into the data behind the
 * fragment's kind list and pie chart. load first goes through each cost kind and each income kind
 * held by MyApplication. For each kind it asks the fragment's itemViewModel for that kind's items
 * and totals them into KindWithSum rows in listKindSumCost and listKindSumIncome. It then launches
 * a coroutine on a new MainScope that picks one list by type, sorts it, copies it into kindList
 * for kindSumAdapter, and feeds it to mPieChartView. Each call clears and rebuilds those fragment
 * lists, and the chart shows them as they stand when the coroutine runs.
 */
package com.galvevio.mapleaccount.mainfragment

import android.graphics.Color
import androidx.core.content.ContextCompat
import com.galvevio.mapleaccount.R
import com.galvevio.mapleaccount.entity.KindWithSum
import com.galvevio.mapleaccount.util.MyApplication
import com.galvevio.mapleaccount.util.MyNumUtils
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.utils.ColorTemplate
import java.math.BigDecimal
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * start and end are passed unchanged to findItemsByKindFromStartToEnd; type chooses which totals
 * are charted, 0 for cost and any other value for income.
 */
class ItemsByKindFromStartToEnd(
    private val fragment: ChartFragment,
    private val start: Long,
    private val end: Long,
    private val type: Int
) {
    // Sums are computed on the caller's thread; the chart is updated on the main thread
    fun load(): Job {
        // Both lists are emptied before refilling so rows from an earlier range do not remain;
        // both are rebuilt whatever type is, though only one is charted.
        fragment.listKindSumCost.clear()
        fragment.listKindSumIncome.clear()
        //支出
        for (kind in MyApplication.listCost) {
            // Float accumulator; each item is rounded to two decimals half-up before it is added,
            // so 2.125 adds 2.13.
            var sum = 0.0f
            val items = fragment.itemViewModel.findItemsByKindFromStartToEnd(kind.id, start, end)
            for (item in items) {
                // Only items with type 0 count toward a cost kind's total; any other item returned
                // for the same kind id is skipped.
                if (item.type == 0) {
                    sum += (BigDecimal(item.number)
                        .setScale(2, BigDecimal.ROUND_HALF_UP)).toFloat()
                }
            }
            // The float total is rounded again through its string form and compared to zero, so a
            // kind with no matching items, or whose items net to zero such as 5 and -5, gets no
            // row and no slice.
            if ((BigDecimal(sum.toString())
                    .setScale(2, BigDecimal.ROUND_HALF_UP)).compareTo(BigDecimal.ZERO) != 0
            ) {
                fragment.listKindSumCost.add(
                    KindWithSum(
                        kind.id,
                        kind.kind,
                        kind.title,
                        kind.enTitle,
                        kind.imageId,
                        sum
                    )
                )
            }
        }
        //收入
        for (kind in MyApplication.listIncome) {
            var sum = 0.0f
            val items = fragment.itemViewModel.findItemsByKindFromStartToEnd(kind.id, start, end)
            for (item in items) {
                // Same pass as for cost above, but counting only type 1 items.
                if (item.type == 1) {
                    sum += (BigDecimal(item.number).setScale(2, BigDecimal.ROUND_HALF_UP)).toFloat()
                }
            }
            if ((BigDecimal(sum.toString())
                    .setScale(2, BigDecimal.ROUND_HALF_UP)).compareTo(BigDecimal.ZERO) != 0
            ) {
                fragment.listKindSumIncome.add(
                    KindWithSum(
                        kind.id,
                        kind.kind,
                        kind.title,
                        kind.enTitle,
                        kind.imageId,
                        sum
                    )
                )
            }
        }

        // The returned Job runs on the main dispatcher; cancelling it stops the list and chart
        // update, but the sums above are already finished by then.
        return MainScope().launch {
            val entries = ArrayList<PieEntry>()

            fragment.kindList.clear()

            // The chosen list is sorted in place with the largest sum first, so the fragment's
            // list, kindList and the pie slices all share that order.
            if (type == 0) {
                val list = fragment.listKindSumCost
                list.sortByDescending { it.sum }
                fragment.kindList.addAll(fragment.listKindSumCost)
                fragment.kindSumAdapter.notifyDataSetChanged()
                for (data in fragment.listKindSumCost) {
                    // Only the language is compared, so any Chinese locale labels slices with
                    // title and every other locale uses enTitle.
                    if (Locale.getDefault().language == Locale.CHINESE.language)
                        entries.add(PieEntry(data.sum, data.title))
                    else entries.add(PieEntry(data.sum, data.enTitle))
                }
            } else {
                val list = fragment.listKindSumIncome
                list.sortByDescending { it.sum }
                fragment.kindList.addAll(fragment.listKindSumIncome)
                fragment.kindSumAdapter.notifyDataSetChanged()
                for (data in fragment.listKindSumIncome) {
                    if (Locale.getDefault().language == Locale.CHINESE.language)
                        entries.add(PieEntry(data.sum, data.title))
                    else entries.add(PieEntry(data.sum, data.enTitle))
                }
            }
            fragment.kindSumAdapter.notifyDataSetChanged()


            // With at least one slice the chart is fully configured; otherwise it is cleared so
            // that slices from a previous range are not left on screen.
            if (entries.size > 0) {
                val colors = ArrayList<Int>()
                // The three templates are joined into one palette, and the data set starts again
                // from its first color once there are more slices than colors.
                for (c in ColorTemplate.VORDIPLOM_COLORS) colors.add(c)
                for (c in ColorTemplate.COLORFUL_COLORS) colors.add(c)
                for (c in ColorTemplate.LIBERTY_COLORS) colors.add(c)
                val dataSet = PieDataSet(entries, "")
                dataSet.colors = colors
                dataSet.sliceSpace = 1f
                dataSet.valueLineColor = Color.LTGRAY
                dataSet.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
                // Because setUsePercentValues(true) is set below, this formatter receives
                // percentages; trailing zeros are stripped before the sign, so a value scaled to
                // 25.00 prints as 25%.
                dataSet.valueFormatter = object : ValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        return MyNumUtils.getNumScaleTwo(value.toString())
                            .stripTrailingZeros().toPlainString() + "%"
                    }
                }
                dataSet.valueTextSize = 8f
                val data = PieData(dataSet)
                // The custom renderer is installed before the data is assigned, and it reuses the
                // chart's own animator and view port handler.
                fragment.mPieChartView.renderer = ChartFragment.PieChartCustomRenderer(fragment.mPieChartView, fragment.mPieChartView.animator, fragment.mPieChartView.viewPortHandler)
                fragment.mPieChartView.data = data
                fragment.mPieChartView.setUsePercentValues(true)

                // requireContext needs the fragment to still be attached when this coroutine runs,
                // and throws if it is not.
                fragment.mPieChartView.setCenterTextColor(
                    ContextCompat.getColor(
                        fragment.requireContext(),
                        R.color.colorPrimary
                    )
                )
                fragment.mPieChartView.setTransparentCircleRadius(55f)
                fragment.mPieChartView.setTransparentCircleColor(
                    ContextCompat.getColor(
                        fragment.requireContext(),
                        R.color.white
                    )
                )
                val l = fragment.mPieChartView.legend
                l.isWordWrapEnabled = true
                l.setDrawInside(false)

                fragment.mPieChartView.setHoleColor(Color.TRANSPARENT)
                fragment.mPieChartView.setEntryLabelColor(Color.BLACK)
                fragment.mPieChartView.setTransparentCircleAlpha(200)
                fragment.mPieChartView.setDrawEntryLabels(false)

                // The Y animation plays over 500 ms, and then the chart is redrawn and told that
                // its data changed.
                fragment.mPieChartView.animateY(500)
                fragment.mPieChartView.postInvalidate()
                fragment.mPieChartView.notifyDataSetChanged()
            } else {
                fragment.mPieChartView.clear()
                fragment.mPieChartView.postInvalidate()
            }
        }
    }
}
