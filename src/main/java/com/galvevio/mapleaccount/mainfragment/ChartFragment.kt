package com.galvevio.mapleaccount.mainfragment

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvevio.mapleaccount.R
import com.galvevio.mapleaccount.entity.KindWithSum
import com.galvevio.mapleaccount.mainadapter.KindSumAdapter
import com.galvevio.mapleaccount.room.ItemViewModel
import com.galvevio.mapleaccount.util.MyDateUtils
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.renderer.PieChartRenderer
import com.github.mikephil.charting.utils.ColorTemplate
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler
import com.google.android.material.datepicker.MaterialDatePicker
import com.jaredrummler.materialspinner.MaterialSpinner
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChartFragment : Fragment() {
    private lateinit var mRadioGroup: RadioGroup
    private lateinit var mTotalSum: TextView
    private lateinit var mAveSum: TextView
    lateinit var itemViewModel: ItemViewModel
    private lateinit var xAxis: XAxis
    private lateinit var yAxisLeft: YAxis
    private val listKindSumCost = ArrayList<KindWithSum>()
    private val listKindSumIncome = ArrayList<KindWithSum>()
    private lateinit var mChartToolBar: Toolbar
    private lateinit var kindSumAdapter: KindSumAdapter
    private lateinit var prefs: SharedPreferences
    private lateinit var mLineChartView: LineChart
    private lateinit var mPieChartView: PieChart
    private lateinit var materialSpinner: MaterialSpinner
    private val kindList = ArrayList<KindWithSum>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The ViewModel is scoped to the activity, so it is shared with other fragments that ask
        // the activity's provider.
        itemViewModel = ViewModelProvider(
                requireActivity(),
                ViewModelProvider.AndroidViewModelFactory(requireActivity().application)
        ).get(ItemViewModel::class.java)
        val inflate = inflater.inflate(R.layout.fragment_chart, container, false)
        mLineChartView = inflate.findViewById(R.id.lineChartView)
        mTotalSum = inflate.findViewById(R.id.textViewTotalSum)
        mAveSum = inflate.findViewById(R.id.textViewAveSum)
        mRadioGroup = inflate.findViewById(R.id.radioGroup)
        materialSpinner = inflate.findViewById(R.id.materialSpinnerChartType)
        mPieChartView = inflate.findViewById(R.id.pieChartView)
        mChartToolBar = inflate.findViewById(R.id.chartToolbar)
        return inflate
    }

    /**
     * Undoes the drawer lock set when the charts were set up.
     */
    override fun onPause() {
        super.onPause()
        requireActivity().findViewById<DrawerLayout>(R.id.drawerLayout)
                .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mChartToolBar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
        mChartToolBar.setNavigationOnClickListener {
            findNavController().navigate(R.id.action_chartFragment_to_indexFragment)
        }


        // The drawer is locked closed while charts are shown. onPause unlocks it again.
        requireActivity().findViewById<DrawerLayout>(R.id.drawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // All week, month and year bounds are fixed once from the time the fragment's activity was
        // created. Later events reuse them.
        var currentTimestamp = System.currentTimeMillis()
        var wTS = MyDateUtils.getENWeekBegin(currentTimestamp)
        var wTE = MyDateUtils.getENWeekEnd(currentTimestamp)
        var mTS = MyDateUtils.getMonthBegin(currentTimestamp)
        var mTE = MyDateUtils.getMonthEnd(currentTimestamp)
        var yTS = MyDateUtils.getYearBegin(currentTimestamp)
        var yTE = MyDateUtils.getYearEnd(currentTimestamp)

        // Checked before the change listener is attached, so this does not trigger a load.
        mRadioGroup.check(R.id.radioButtonWeek)

        //設定標記
        val description = Description()
        val mv = CustomMarkerView(requireContext(), R.layout.chart_marker_view)
        // Centres the marker horizontally on the point and lifts it 1.2 times its own height above
        // it.
        mv.setOffset(-mv.width / 2f, -mv.height * 1.2f)


        description.text = getString(R.string.chart_string_date)
        description.typeface = ResourcesCompat.getFont(requireContext(), R.font.semibold)


        mLineChartView.noDataText = getString(R.string.chart_no_data_text)
        mLineChartView.description = description
        mLineChartView.marker = mv
        val yAxisRight = mLineChartView.axisRight
        yAxisRight.isEnabled = false
        val yAxisLeftTemp = mLineChartView.axisLeft
        yAxisLeftTemp.isEnabled = false
        mLineChartView.isDoubleTapToZoomEnabled = false
        mLineChartView.setPinchZoom(false)

        // 設定動畫
        mLineChartView.animateXY(300, 500)
        mLineChartView.minOffset = 0f
        mLineChartView.setExtraTopOffset(14f)
        // configure x-axis
        val xAxisTemp = mLineChartView.xAxis
        xAxisTemp.axisLineWidth = 2f
        xAxisTemp.axisLineColor = ContextCompat.getColor(requireContext(), R.color.colorAccent)
        xAxisTemp.setDrawGridLines(false)
        // Granularity 1 stops the x axis from labelling fractional positions between points.
        xAxisTemp.granularity = 1.0f
        xAxisTemp.typeface = ResourcesCompat.getFont(requireContext(), R.font.semibold)
        xAxis = xAxisTemp

        //設定左邊Y軸
        val yAxisLeftChart = mLineChartView.axisLeft
        yAxisLeftChart.granularity = 1f
        yAxisLeftChart.setDrawGridLines(false)
        // The left axis starts at 0 even though it is hidden, which keeps the line's baseline at
        // zero.
        yAxisLeftChart.axisMinimum = 0f
        yAxisLeft = yAxisLeftChart
        mLineChartView.notifyDataSetChanged()



        //設定PieChart
        val pieChartDescription = Description()
        pieChartDescription.isEnabled = false
        mPieChartView.description = pieChartDescription
        // A full 360° pie.
        mPieChartView.maxAngle = 360f
        mPieChartView.noDataText = getString(R.string.chart_no_data_text)


        // The picker reads its selection as UTC, so the local offset is added to make it open on
        // today's local date.
        val timeZone = TimeZone.getDefault().getOffset(currentTimestamp)
        val currentTimeZone = currentTimestamp + timeZone

        // One picker instance is built here and reused on each click. Its positive listener is
        // added once.
        val chooseTimeDialog = MaterialDatePicker.Builder.datePicker()
                .setTitleText("Select date")
                .setSelection(currentTimeZone)
                .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
                .build()

        requireView().findViewById<Button>(R.id.btnChartChooseDate).setOnClickListener {

            chooseTimeDialog.show(requireActivity().supportFragmentManager, "111")
        }

        requireView().findViewById<Button>(R.id.btnChartChooseDate).setText(SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(currentTimestamp))

        chooseTimeDialog.addOnPositiveButtonClickListener {
            val dateNormalCalendar = Calendar.getInstance()
            // The picker delivers the chosen day as UTC midnight. Subtracting the local offset
            // gives local midnight of the same day, so the button and DAY_OF_MONTH show the picked
            // date. In UTC+8, 00:00 UTC minus 8 h is 00:00 local time.
            val timeZoneChoose = TimeZone.getDefault().getOffset(it)
            dateNormalCalendar.timeInMillis = (it - timeZoneChoose)
            val chooseTimestampToDate = Date(it - timeZoneChoose)
            val dateFormat = SimpleDateFormat("yyyy.MM.dd")
            requireView().findViewById<Button>(R.id.btnChartChooseDate).setText(dateFormat.format(chooseTimestampToDate))
            val currentMTS = MyDateUtils.getMonthBegin(it)
            val currentMTE = MyDateUtils.getMonthEnd(it)
            val currentYTS = MyDateUtils.getYearBegin(it)
            lifecycleScope.launch {
                when {
                    (mRadioGroup.checkedRadioButtonId == R.id.radioButtonWeek) && (it in (wTS)..wTE) -> {
                        mRadioGroup.check(R.id.radioButtonWeek)

                    }
                    (mRadioGroup.checkedRadioButtonId == R.id.radioButtonMonth) && (it in (mTS)..mTE) -> {
                        mRadioGroup.check(R.id.radioButtonMonth)
                    }
                    (mRadioGroup.checkedRadioButtonId == R.id.radioButtonYear) && (it in (yTS)..yTE) -> {
                        mRadioGroup.check(R.id.radioButtonYear)
                    }
                    mRadioGroup.checkedRadioButtonId == R.id.radioButtonWeek -> {
                        getItemListType(wTS, wTE, 7, materialSpinner.selectedIndex)
                    }
                    mRadioGroup.checkedRadioButtonId == R.id.radioButtonMonth -> {
                        if (it in (mTS)..mTE) {
                            getItemListType(currentMTS, currentMTE, 0, materialSpinner.selectedIndex)
                        } else {
                            // For cost outside the current month, the picked day-of-month becomes
                            // the fallback day count used when that month is empty. Income passes
                            // 0, so no fallback is tried.
                            if (materialSpinner.selectedIndex == 0) {
                                getItemListType(
                                    currentMTS,
                                    currentMTE,
                                    dateNormalCalendar[Calendar.DAY_OF_MONTH],
                                    0
                                )
                            } else {
                                getItemListType(currentMTS, currentMTE, 0, 1)
                            }
                        }
                    }
                    mRadioGroup.checkedRadioButtonId == R.id.radioButtonYear -> {
                        // A date in the current year reloads it. Any other date loads the year
                        // containing that date.
                        if (it in (yTS)..yTE) {
                            getYearItemsByType(yTS, materialSpinner.selectedIndex)
                        } else {
                            getYearItemsByType(currentYTS, materialSpinner.selectedIndex)
                        }
                    }
                }
            }
            mPieChartView.notifyDataSetChanged()
            mLineChartView.notifyDataSetChanged()
        }
        mTotalSum = requireView().findViewById(R.id.textViewTotalSum)
        mTotalSum.paint.isFakeBoldText = true
        mAveSum = requireView().findViewById(R.id.textViewAveSum)
        mAveSum.paint.isFakeBoldText = true


        kindSumAdapter = KindSumAdapter(requireContext())
        val recyclerViewShowKindSum = requireView().findViewById<RecyclerView>(R.id.recyclerViewConsumeKind)
        recyclerViewShowKindSum.adapter = kindSumAdapter

        val gridLayoutManager = GridLayoutManager(requireContext(), 1)

        recyclerViewShowKindSum.layoutManager = gridLayoutManager

        //顯示資料
        kindSumAdapter.submitList(kindList)

        // The first pie and kind list load for the current week of costs (type 0).
        val firstItemYear = MainScope()
        firstItemYear.launch {
            getItemsByKindFromStartToEnd(wTS, wTE, 0)
        }



        prefs = requireContext().getSharedPreferences("settingData", Context.MODE_PRIVATE)

        materialSpinner = requireView().findViewById(R.id.materialSpinnerChartType)
        // Spinner index 0 is cost and 1 is income. The index is passed straight through as the
        // type argument everywhere.
        if (Locale.getDefault().language == Locale.CHINESE.language) materialSpinner.setItems("支出", "收入") else materialSpinner.setItems("COST", "INCOME")

        // Right after setItems the index is 0, so the first line chart is the current week of
        // costs.
        if (materialSpinner.selectedIndex == 0) {
            if (mRadioGroup.checkedRadioButtonId == R.id.radioButtonWeek) {
                viewLifecycleOwner.lifecycleScope.launch { getItemListType(wTS, wTE, 7, 0) }
            }
        }

        //改變圖示
        mRadioGroup.setOnCheckedChangeListener { _, buttonId ->

            lifecycleScope.launch {
                when (buttonId) {

                    R.id.radioButtonWeek -> {
                        getItemListType(wTS, wTE, 7, materialSpinner.selectedIndex)

                    }
                    R.id.radioButtonMonth -> {
                        getItemListType(mTS, mTE, 0, materialSpinner.selectedIndex)
                    }
                    R.id.radioButtonYear -> {
                        getYearItemsByType(yTS, materialSpinner.selectedIndex)
                    }
                }
            }
        }

        // A new type reloads the currently checked period with the picked position as the type.
        materialSpinner.setOnItemSelectedListener { _, position, _, _ ->
            lifecycleScope.launch {
                when (mRadioGroup.checkedRadioButtonId) {
                    R.id.radioButtonWeek -> {
                        getItemListType(wTS, wTE, 7, position)
                    }
                    R.id.radioButtonMonth -> {
                        getItemListType(mTS, mTE, 0, position)
                    }
                    R.id.radioButtonYear -> {
                        getYearItemsByType(yTS, position)
                    }
                }
            }
        }
    }

    private suspend fun getYearItemsByType(currentTime: Long, type: Int) {
        withContext(Dispatchers.IO) {
            // The year window is widened by 12 hours (43200000 ms) on both sides before querying.
            val currentMonthBegin = MyDateUtils.getYearBegin(currentTime)- 43200000
            val currentMonthEnd = MyDateUtils.getYearEnd(currentTime)+ 43200000
            val firstItemYear = itemViewModel.getWeekListByType(currentMonthBegin, currentMonthEnd, type).toMutableList()
            if (firstItemYear.isNotEmpty()) {
                val itemsMonth = firstItemYear.groupBy {
                    // Month keys are "01".."12" in the default time zone, so toFloat() yields
                    // 1..12.
                    val format = SimpleDateFormat("MM", Locale.getDefault())
                    format.format(it.itemTime.toLong())
                }
                val itemListPie = ArrayList<PieEntry>()
                val listMonthSumBar = ArrayList<Entry>()
                val listKindSum = ArrayList<KindWithSum>()
                var totalSum = 0.0
                var aveSum = 0.0
                // Entries are added in month order 1..12. x = month - 1 puts January at index 0,
                // which the "01月".."12月" formatter expects. Months with no items get no point.
                for (month in 1..12) {
                    itemsMonth.forEach { (t, filterMonthList) ->
                        val floatMonth = t.toFloat()
                        if (floatMonth == month.toFloat()) {
                            if (filterMonthList.isNotEmpty()) {
                                var monthSum = 0.00
                                filterMonthList.forEach {
                                    monthSum = BigDecimal.valueOf(monthSum).add(BigDecimal(it.money)).toDouble()
                                }

                                val filterKind = filterMonthList.groupBy { it.itemKindId }
                                filterKind.forEach model@{


                                    if (it.value.isEmpty()) {
                                        return@model
                                    } else {

                                        // Items with type 1 and enable 0 are left out of the
                                        // per-kind sums.
                                        val eCostSum = it.value.filterNot { it.type == 1 && it.enable == 0 }.sumOf { BigDecimal(it.money) }.toDouble()
                                        val iCostSum = it.value.filterNot { it.type == 1 && it.enable == 0 }.sumOf { BigDecimal(it.money) }.toDouble()
                                        if (type == 0) {
                                            // The third argument marks the kind sum as cost (0) or
                                            // income (1), following the spinner index passed as
                                            // type.
                                            listKindSum.add(KindWithSum(it.value[0].kindName, eCostSum, 0))
                                            monthSum = BigDecimal.valueOf(monthSum).minus(BigDecimal(eCostSum)).toDouble()
                                        } else listKindSum.add(KindWithSum(it.value[0].kindName, iCostSum, 1))
                                        totalSum = BigDecimal(totalSum).add(if (type == 0) BigDecimal(eCostSum) else BigDecimal(iCostSum)).toDouble()
                                    }
                                }
                                listMonthSumBar.add(Entry(floatMonth - 1, monthSum.toFloat()))

                            } else listMonthSumBar.add(Entry(floatMonth - 1, 0f))
                        }
                    }
                }
                // The chart update is posted to the UI thread. If the fragment's view is gone,
                // view is null and the update is dropped.
                view?.post {
                    itemListPie.clear()

                    if (type == 0) {
                        listKindSumIncome.clear()
                        listKindSumCost.clear()
                        // Per-month kind sums are merged by kind name across the year. For
                        // example, Food 10 in January and 5 in March becomes one pie slice and one
                        // list row of 15.
                        val resultFilterKind = listKindSum.groupBy { it.kindName }
                        resultFilterKind.forEach {
                            var sumKind = 0.00
                            it.value.forEach { kind ->
                                sumKind = BigDecimal(sumKind).add(BigDecimal(kind.itemSum)).toDouble()
                            }
                            itemListPie.add(PieEntry(sumKind.toFloat(), it.value[0].kindName))
                            listKindSumCost.add(KindWithSum(it.value[0].kindName, sumKind))
                        }



                        kindSumAdapter.submitList(listKindSumCost)
                    } else {
                        val resultFilterKind = listKindSum.groupBy { it.kindName }
                        listKindSumIncome.clear()
                        resultFilterKind.forEach {
                            var sumKind = 0.00
                            it.value.forEach { kind ->
                                sumKind = BigDecimal(sumKind).add(BigDecimal(kind.itemSum)).toDouble()
                            }
                            itemListPie.add(PieEntry(sumKind.toFloat(), it.value[0].kindName))
                            listKindSumIncome.add(KindWithSum(it.value[0].kindName, sumKind))
                        }
                        kindSumAdapter.submitList(listKindSumIncome)
                    }

                    val pieDataSetTemp = PieDataSet(itemListPie, if (type == 0) getString(R.string.string_consume_type_pie) else getString(R.string.string_income_type_pie))
                    pieDataSetTemp.setDrawIcons(false)
                    pieDataSetTemp.sliceSpace = 2f
                    pieDataSetTemp.selectionShift = 5f
                    pieDataSetTemp.isHighlightEnabled = false

                    // add a lot of colors
                    val colors = ArrayList<Int>()

                    // The palette is four ColorTemplate sets plus five holo colours, filled only
                    // on API 23 and later. Slices reuse the list in order.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        for (c in ColorTemplate.JOYFUL_COLORS) colors.add(c)
                        for (c in ColorTemplate.COLORFUL_COLORS) colors.add(c)
                        for (c in ColorTemplate.LIBERTY_COLORS) colors.add(c)
                        for (c in ColorTemplate.PASTEL_COLORS) colors.add(c)
                        colors.add(ContextCompat.getColor(requireContext(), android.R.color.holo_blue_light))
                        colors.add(ContextCompat.getColor(requireContext(), android.R.color.holo_orange_dark))
                        colors.add(ContextCompat.getColor(requireContext(), android.R.color.holo_orange_light))
                        colors.add(ContextCompat.getColor(requireContext(), android.R.color.holo_red_dark))
                        colors.add(ContextCompat.getColor(requireContext(), android.R.color.holo_red_light))

                    }

                    pieDataSetTemp.colors = colors
                    pieDataSetTemp.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
                    pieDataSetTemp.valueLineColor = ContextCompat.getColor(requireContext(), R.color.colorAccent)
                    pieDataSetTemp.xValuePosition = PieDataSet.ValuePosition.INSIDE_SLICE
                    pieDataSetTemp.valueLineWidth = 1f
                    pieDataSetTemp.valueLinePart1Length = 0.8f
                    pieDataSetTemp.valueLinePart2Length = 0.9f
                    pieDataSetTemp.setDrawValues(true)
                    pieDataSetTemp.isValueLineVariableLength = true


                    val data = PieData(pieDataSetTemp)
                    data.setValueFormatter(PercentFormatter())
                    data.setValueTextSize(12f)
                    data.setValueTextColor(Color.BLACK)
                    // The custom renderer is set again on every refresh, before the data is
                    // assigned, so values are drawn with the elbowed lines above.
                    mPieChartView.renderer = PieChartCustomRendederer(mPieChartView, mPieChartView.animator, mPieChartView.viewPortHandler)
                    mPieChartView.isDrawHoleEnabled = true
                    mPieChartView.setTransparentCircleColor(Color.WHITE)
                    mPieChartView.setTransparentCircleAlpha(110)

                    mPieChartView.holeRadius = 58f
                    mPieChartView.transparentCircleRadius = 61f
                    mPieChartView.data = data


                    mPieChartView.setDrawCenterText(true)

                    mPieChartView.rotationAngle = 0f
                    // enable rotation of the chart by touch
                    mPieChartView.isRotationEnabled = true
                    mPieChartView.isHighlightPerTapEnabled = true


                    mPieChartView.setEntryLabelColor(Color.BLACK)

                    mPieChartView.setEntryLabelTypeface(ResourcesCompat.getFont(requireContext(),R.font.semibold))
                    // The pie fades out over 250 ms and is asked back to full alpha after the data
                    // refresh.
                    mPieChartView.animate().alpha(0f).duration = 250
                    mPieChartView.notifyDataSetChanged()
                    mPieChartView.animate().alpha(1f)
                    mPieChartView.invalidate()

                    // Totals are rounded half-up to two places with trailing zeros stripped.
                    // 12.345 shows "12.35", 12.50 shows "12.5" and 0 shows "0".
                    mTotalSum.text = BigDecimal.valueOf(totalSum).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()
                    mAveSum.text = BigDecimal.valueOf(aveSum).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()
                    if (listMonthSumBar.isNotEmpty()) {
                        xAxis.valueFormatter = IndexAxisValueFormatter(arrayListOf("01月", "02月", "03月", "04月", "05月", "06月",
                                "07月", "08月", "09月", "10月", "11月", "12月"))

                        xAxis.labelCount = listMonthSumBar.size
                        xAxis.axisMaximum = 12f
                        val lineDataSet = LineDataSet(listMonthSumBar, if (type == 0) getString(R.string.chart_data_set_cost) else getString(R.string.chart_data_set_income))
                        lineDataSet.enableDashedHighlightLine(5f, 5f, 20f)
                        lineDataSet.setDrawValues(false)
                        lineDataSet.color = ContextCompat.getColor(requireContext(), if (type == 0) R.color.colorAccent else R.color.greenColor)
                        lineDataSet.setDrawIcons(false)
                        lineDataSet.valueTypeface = ResourcesCompat.getFont(requireContext(), R.font.semibold)
                        mLineChartView.data = LineData(lineDataSet)
                        mLineChartView.notifyDataSetChanged()
                        mLineChartView.invalidate()

                    }
                }

            }

        }

    }

    class CustomMarkerView(context: Context?,
                           layoutResource: Int) : MarkerView(context, layoutResource) {
        override fun refreshContent(e: Entry, highlight: Highlight) {
            // e.y is converted through its string form so the marker shows the float's short
            // decimal, rounded half-up to two places: 3.456 shows "3.46".
            tvContent.text = BigDecimal(e.y.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()
        }

        private val tvContent: TextView = findViewById(R.id.txtMarkerView)


    }

    class PieChartCustomRendederer(chart: PieChart?, animator: ChartAnimator?,
                                   viewPortHandler: ViewPortHandler?) : PieChartRenderer(chart, animator, viewPortHandler) {

        /**
         * Folds the angle into a half-turn and returns a signed tangent used to stretch the
         * value-line elbow vertically. For 45 it returns tan(45°) = 1, for 30 about 0.577, and for
         * 120 the fold gives 90 - 120 = -30, so about -0.577.
         */
        private fun ellipse(angle: Float): Float {
            val where = angle % 180
            val quadrant = if (angle * 360 in 0.0..180.0) -1 else +1
            val tPiFi = (if (where in 0.0..90.0) where / 1 else 90F - where / 1) * Utils.FDEG2RAD
            return quadrant * tan(tPiFi)
        }

        private var mEntryLabelsPaint: Paint? = null
        override fun drawValues(c: Canvas) {
            val center = mChart.centerCircleBox
            // get whole the radius
            val radius = mChart.radius
            var rotationAngle = mChart.rotationAngle
            val drawAngles = mChart.drawAngles
            val absoluteAngles = mChart.absoluteAngles
            val phaseX = mAnimator.phaseX
            val phaseY = mAnimator.phaseY
            val roundedRadius = (radius - mChart.holeRadius * radius / 100f) / 2f
            val holeRadiusPercent = mChart.holeRadius / 100f
            // Without a hole, labels sit at 64% of the radius. With the 58% hole set on this
            // chart, the offset becomes (r - 0.58r) / 2 = 0.21r, so labelRadius = 0.79r, the
            // middle of the ring.
            var labelRadiusOffset = radius / 10f * 3.6f
            if (mChart.isDrawHoleEnabled) {
                labelRadiusOffset = (radius - radius * holeRadiusPercent) / 2f
                if (!mChart.isDrawSlicesUnderHoleEnabled && mChart.isDrawRoundedSlicesEnabled) {
                    // shift the labels to follow the rounded slice ends
                    rotationAngle += (roundedRadius * 360 / (Math.PI * 2 * radius)).toFloat()
                }
            }
            val labelRadius = radius - labelRadiusOffset
            val dataSets = mChart.data.dataSets
            val yValueSum = mChart.data.yValueSum
            val drawEntryLabels = mChart.isDrawEntryLabelsEnabled
            // Paired with restore at the end, so paint and canvas state changes stay inside this
            // call.
            c.save()
            val offset = Utils.convertDpToPixel(5f)
            // index of the entry across all data sets, matching drawAngles and absoluteAngles
            var xIndex = 0
            for (j in dataSets.indices) {
                val dataSet = dataSets[j]
                val drawValues = dataSet.isDrawValuesEnabled
                if (!(drawValues || drawEntryLabels)) continue
                val xValuePosition = dataSet.xValuePosition
                val yValuePosition = dataSet.yValuePosition

                // apply the text-styling defined by the DataSet
                applyValueTextStyle(dataSet)
                // One text line is the height of "Q" in the value paint plus 4 dp. It is used to
                // stack label under value.
                val lineHeight = Utils.calcTextHeight(mValuePaint, "Q") + Utils
                        .convertDpToPixel(4f)
                val formatter = dataSet.valueFormatter
                val entryCount = dataSet.entryCount


                mValueLinePaint.color = dataSet.valueLineColor
                mValueLinePaint.strokeWidth = Utils.convertDpToPixel(dataSet.valueLineWidth)
                val sliceSpace = getSliceSpace(dataSet)
                // The offset is taken from the MPPointF pool and converted to pixels. It must be
                // recycled once per data set, as done after the entry loop.
                val iconsOffset = MPPointF.getInstance(dataSet.iconsOffset)
                iconsOffset.x = Utils.convertDpToPixel(iconsOffset.x)
                iconsOffset.y = Utils.convertDpToPixel(iconsOffset.y)
                for (k in 0 until entryCount) {
                    val entry = dataSet.getEntryForIndex(k)
                    // drawAngles and absoluteAngles are indexed across all data sets, so xIndex,
                    // not k, is the index into them. The previous entry's absolute angle is where
                    // this slice starts.
                    val angleOffset = if (xIndex == 0) 0f else absoluteAngles[xIndex - 1] * phaseX
                    // offset needed to center the drawn text in the slice
                    val angle = rotationAngle +
                            (angleOffset + (drawAngles[xIndex] - sliceSpace / (Utils.FDEG2RAD * labelRadius) / 2f) / 2f) * phaseY
                    // With percent values enabled, the value becomes the entry's share of the
                    // total, e.g. 30 of 120 gives 25.
                    val value = if (mChart.isUsePercentValuesEnabled) entry.y / yValueSum * 100f else entry.y
                    val formattedValue = formatter.getPieLabel(value, entry)
                    val entryLabel = entry.label
                    val s: Float
                    val s1: Float
                    val sliceRad = (angle * Utils.FDEG2RAD).toDouble()
                    s = cos(sliceRad).toFloat()
                    s1 = sin(sliceRad).toFloat()
                    val drawXOutside = drawEntryLabels &&
                            xValuePosition == PieDataSet.ValuePosition.OUTSIDE_SLICE
                    val drawYOutside = drawValues &&
                            yValuePosition == PieDataSet.ValuePosition.OUTSIDE_SLICE
                    val drawXInside = drawEntryLabels &&
                            xValuePosition == PieDataSet.ValuePosition.INSIDE_SLICE
                    val drawYInside = drawValues &&
                            yValuePosition == PieDataSet.ValuePosition.INSIDE_SLICE
                    if (drawXOutside || drawYOutside) {
                        val valueLinePart1Length = dataSet.valueLinePart1Length
                        val valueLinePart2Length = dataSet.valueLinePart2Length
                        val valueLinePart1OffsetPercentage = dataSet.valueLinePart1OffsetPercentage / 100f
                        var pt2: Float
                        val labelPtx: Float
                        val labelPty: Float
                        val labelTextX: Float
                        // The value line starts inside the ring. With the hole it starts at the
                        // hole edge plus a percentage of the ring width, r * 0.58 + r * 0.42 * p.
                        // Without the hole it starts at p times the radius.
                        pt2 = if (mChart.isDrawHoleEnabled) {
                            radius * holeRadiusPercent + (radius - radius * holeRadiusPercent) * valueLinePart1OffsetPercentage
                        } else {
                            radius * valueLinePart1OffsetPercentage
                        }
                        val line2Length: Float
                        line2Length = if (dataSet.isValueLineVariableLength) {
                            // With variable length, the horizontal tail scales with |sin|: it is
                            // shortest near 0° and 180° and longest near 90° and 270°. Example:
                            // labelRadius 100, part2 0.9 and angle 30 give 100 * 0.9 * 0.5 = 45.
                            labelRadius * valueLinePart2Length * abs(sin(sliceRad)).toFloat()
                        } else {
                            labelRadius * valueLinePart2Length
                        }
                        val pt0x = pt2 * s + center.x
                        val pt0y = pt2 * s1 + center.y
                        val pt1x = labelRadius * (1 + valueLinePart1Length) * s + center.x
                        // Only the y of the elbow is scaled by ellipse(angle) * 1.5, so the elbow
                        // sits on a stretched curve. At 45° with part1 length 0.8, x uses 1 + 0.8
                        // = 1.8 times labelRadius and y uses 1 + 0.8 * 1 * 1.5 = 2.2 times.
                        val pt1y = labelRadius * (1 + valueLinePart1Length * ellipse(angle) * 1.5f) * s1 + center.y
                        // Slices in the left half, from 90° to 270°, get right-aligned text and a
                        // tail drawn leftwards. The other slices get left-aligned text and a tail
                        // to the right. The text is placed a further 5 dp past the tail end.
                        if (angle.toDouble() % 360.0 in 90.0..270.0) {
                            labelPtx = pt1x - line2Length
                            mValuePaint.textAlign = Paint.Align.RIGHT
                            if (drawXOutside) mEntryLabelsPaint?.textAlign = Paint.Align.RIGHT
                            labelPty = pt1y
                            labelTextX = labelPtx - offset
                        } else {
                            labelPtx = pt1x + line2Length
                            mValuePaint.textAlign = Paint.Align.LEFT
                            if (drawXOutside) mEntryLabelsPaint?.textAlign = Paint.Align.LEFT
                            labelPty = pt1y
                            labelTextX = labelPtx + offset
                        }
                        val pt2y = pt1y
                        // No value line is drawn when its colour is COLOR_NONE. The value text is
                        // still drawn.
                        if (dataSet.valueLineColor != ColorTemplate.COLOR_NONE) {
                            if (dataSet.isUsingSliceColorAsValueLineColor) {
                                mValueLinePaint.color = dataSet.getColor(k)
                            }
                            c.drawLine(pt0x, pt0y, pt1x, pt1y, mValueLinePaint)
                            c.drawLine(pt1x, pt1y, labelPtx, labelPty, mValueLinePaint)
                        }
                        // When both value and label are outside, the value sits at the elbow
                        // height and the label one line below it. When only one is outside, it is
                        // moved down half a line.
                        if (drawXOutside && drawYOutside) {
                            drawValue(c, formattedValue, labelTextX, pt2y,
                                    dataSet.getValueTextColor(k))
                            if (k < mChart.data.entryCount && entryLabel != null) {
                                drawEntryLabel(c, entryLabel, labelTextX,
                                        pt2y + lineHeight)
                            }
                        } else if (drawXOutside) {
                            if (k < mChart.data.entryCount && entryLabel != null) {
                                drawEntryLabel(c, entryLabel, labelTextX,
                                        pt2y + lineHeight / 2f)
                            }
                        } else if (drawYOutside) {
                            drawValue(c, formattedValue, labelTextX, pt2y + lineHeight / 2f,
                                    dataSet.getValueTextColor(k))
                        }
                    }
                    // In this chart the entry labels are set INSIDE_SLICE and the values
                    // OUTSIDE_SLICE. Each slice therefore shows its name at labelRadius and its
                    // percentage on the value line.
                    if (drawXInside || drawYInside) { // calculate the text position
                        val x = labelRadius * s + center.x
                        val y = labelRadius * s1 + center.y
                        mValuePaint.textAlign = Paint.Align.CENTER

                        // draw everything, depending on settings
                        if (drawXInside && drawYInside) {
                            drawValue(c, formattedValue, x, y, dataSet.getValueTextColor(k))
                            if (k < mChart.data.entryCount && entryLabel != null) {
                                drawEntryLabel(c, entryLabel, x, y + lineHeight)
                            }
                        } else if (drawXInside) {
                            if (k < mChart.data.entryCount && entryLabel != null) {
                                drawEntryLabel(c, entryLabel, x, y + lineHeight / 2f)
                            }
                        } else if (drawYInside) {
                            drawValue(c, formattedValue, x, y + lineHeight / 2f,
                                    dataSet.getValueTextColor(k))
                        }
                    }
                    if (entry.icon != null && dataSet.isDrawIconsEnabled) {
                        val icon = entry.icon
                        val x = (labelRadius + iconsOffset.y) * s + center
                                .x
                        var y = (labelRadius + iconsOffset.y) * s1 + center
                                .y
                        y += iconsOffset.x
                        Utils.drawImage(
                                c,
                                icon,
                                x.toInt(),
                                y.toInt(),
                                icon.intrinsicWidth,
                                icon.intrinsicHeight)
                    }
                    xIndex++
                }
                MPPointF.recycleInstance(iconsOffset)
            }
            // centerCircleBox hands out a pooled point, returned here.
            MPPointF.recycleInstance(center)
            c.restore()
        }

    }

    private suspend fun getItemsByKindFromStartToEnd(start: Long, end: Long, type: Int) {
        withContext(Dispatchers.IO) {
            var listSum = itemViewModel.getKindWithSumListByTypeAndTimeFromStartToEnd(start, end, type)
            // If no kind sums exist between start and end, a second query keyed only on end and
            // type fills the list instead.
            if (listSum.isEmpty()) listSum = itemViewModel.getKindWithSumListByTypeAndTimeFromEnd(end, type)
            // kindList is the list first handed to the adapter. It is refilled here with the
            // latest result.
            kindList.clear()
            kindList.addAll(listSum)


            view?.post {
                kindSumAdapter.submitList(listSum)

                val pieDataSetTemp = PieDataSet(ArrayList(listSum.map {
                    PieEntry(it.itemSum.toFloat(), it.kindName)
                }), if (type == 0) getString(R.string.string_consume_type_pie) else getString(R.string.string_income_type_pie))
                pieDataSetTemp.setDrawIcons(false)
                pieDataSetTemp.sliceSpace = 2f
                pieDataSetTemp.selectionShift = 5f
                pieDataSetTemp.isHighlightEnabled = false

                // add a lot of colors
                val colors = ArrayList<Int>()

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    for (c in ColorTemplate.JOYFUL_COLORS) colors.add(c)
                    for (c in ColorTemplate.COLORFUL_COLORS) colors.add(c)
                    for (c in ColorTemplate.LIBERTY_COLORS) colors.add(c)
                    for (c in ColorTemplate.PASTEL_COLORS) colors.add(c)
                    colors.add(ContextCompat.getColor(requireContext(), android.R.color.holo_blue_light))
                    colors.add(ContextCompat.getColor(requireContext(), android.R.color.holo_orange_dark))
                    colors.add(ContextCompat.getColor(requireContext(), android.R.color.holo_orange_light))
                    colors.add(ContextCompat.getColor(requireContext(), android.R.color.holo_red_dark))
                    colors.add(ContextCompat.getColor(requireContext(), android.R.color.holo_red_light))

                }

                pieDataSetTemp.colors = colors
                pieDataSetTemp.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
                pieDataSetTemp.valueLineColor = ContextCompat.getColor(requireContext(), R.color.colorAccent)
                pieDataSetTemp.xValuePosition = PieDataSet.ValuePosition.INSIDE_SLICE
                pieDataSetTemp.valueLineWidth = 1f
                pieDataSetTemp.valueLinePart1Length = 0.8f
                pieDataSetTemp.valueLinePart2Length = 0.9f
                pieDataSetTemp.setDrawValues(true)
                pieDataSetTemp.isValueLineVariableLength = true


                val data = PieData(pieDataSetTemp)
                data.setValueFormatter(PercentFormatter())
                data.setValueTextSize(12f)
                data.setValueTextColor(Color.BLACK)
                mPieChartView.renderer = PieChartCustomRendederer(mPieChartView, mPieChartView.animator, mPieChartView.viewPortHandler)
                mPieChartView.isDrawHoleEnabled = true
                mPieChartView.setTransparentCircleColor(Color.WHITE)
                mPieChartView.setTransparentCircleAlpha(110)

                mPieChartView.holeRadius = 58f
                mPieChartView.transparentCircleRadius = 61f
                mPieChartView.data = data


                mPieChartView.setDrawCenterText(true)

                mPieChartView.rotationAngle = 0f
                // enable rotation of the chart by touch
                mPieChartView.isRotationEnabled = true
                mPieChartView.isHighlightPerTapEnabled = true


                mPieChartView.setEntryLabelColor(Color.BLACK)

                mPieChartView.setEntryLabelTypeface(ResourcesCompat.getFont(requireContext(),R.font.semibold))
                mPieChartView.animate().alpha(0f).duration = 250
                mPieChartView.notifyDataSetChanged()
                mPieChartView.animate().alpha(1f)
                mPieChartView.invalidate()

            }
        }
    }

    private suspend fun getItemListType(timestampStart: Long, timestampEnd: Long, maxDayType: Int, type: Int) {

        withContext(Dispatchers.IO) {
            val currentMonthItems = itemViewModel.getWeekListByType(timestampStart, timestampEnd, type = type).toMutableList()
            // A fallback window is queried only when a day count is given and the first range is
            // empty. It starts today's day-of-month minus maxDayType days back, cut to a UTC day
            // boundary, and runs that many days. On the 20th with 7, that is 13 days.
            if (maxDayType != 0 && currentMonthItems.isEmpty()) {
                val currentDate = Calendar.getInstance()
                val currentDay = currentDate[Calendar.DAY_OF_MONTH] - maxDayType
                currentDate[Calendar.DAY_OF_MONTH] = currentDay

                var firstDayOfMonth = System.currentTimeMillis() - currentDay * 1000 * 60 * 60 * 24
                firstDayOfMonth -= firstDayOfMonth % 86400000
                val lastDayOfMonth = firstDayOfMonth + currentDay * 1000 * 60 * 60 * 24
                currentMonthItems.addAll(itemViewModel.getWeekListByType(firstDayOfMonth, lastDayOfMonth, type = type))
            }
            if (currentMonthItems.isNotEmpty()) {
                // Items are grouped by the start of their record day, so each chart point is one
                // day's total.
                val itemsDay = currentMonthItems.groupBy {
                    MyDateUtils.getStartRecordDayTimeInMs(it.itemTime)
                }
                view?.post {
                    // Posted before the kind refresh that ends this method, so the emptied list is
                    // replaced once the kind sums arrive.
                    kindSumAdapter.submitList(emptyList())
                    val listDaySumBar = ArrayList<Entry>()
                    itemsDay.forEach { (t, u) ->
                        if (u.isNotEmpty()) {
                            var countSum = BigDecimal(0.00)
                            u.forEach {
                                countSum = countSum.add((BigDecimal(it.money)))
                            }
                            listDaySumBar.add(Entry((t / 86400000 / 1000).toFloat(), countSum.toFloat()))
                        } else listDaySumBar.add(Entry((t / 86400000 / 1000).toFloat(), 0F))

                    }
                    // The day views show 0 for total and average.
                    mTotalSum.text = BigDecimal.valueOf(0.0).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()
                    mAveSum.text = BigDecimal.valueOf(0.0).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()
                    if (listDaySumBar.isNotEmpty()) {
                        xAxis.valueFormatter = IndexAxisValueFormatter(arrayListOf("01月", "02月", "03月", "04月", "05月", "06月",
                                "07月", "08月", "09月", "10月", "11月", "12月"))

                        xAxis.labelCount = listDaySumBar.size
                        xAxis.axisMaximum = 12f
                        val lineDataSet = LineDataSet(listDaySumBar, if (type == 0) getString(R.string.chart_data_set_cost) else getString(R.string.chart_data_set_income))
                        lineDataSet.enableDashedHighlightLine(5f, 5f, 20f)
                        lineDataSet.setDrawValues(false)
                        lineDataSet.color = ContextCompat.getColor(requireContext(), if (type == 0) R.color.colorAccent else R.color.greenColor)
                        lineDataSet.setDrawIcons(false)
                        lineDataSet.valueTypeface = ResourcesCompat.getFont(requireContext(), R.font.semibold)
                        mLineChartView.data = LineData(lineDataSet)
                        mLineChartView.notifyDataSetChanged()
                        mLineChartView.invalidate()

                    }
                }


                // The pie and kind list are refreshed for the same range and type, still on the IO
                // context.
                getItemsByKindFromStartToEnd(timestampStart, timestampEnd, type)

            }

        }
    }
}
