/*
 * Shows a date range's items as a line chart, a pie chart and a one-column list of sums per kind,
 * with a spinner that switches between cost and income. onCreateView binds the views and an
 * activity-scoped ItemViewModel, and onActivityCreated then configures the charts, the date picker
 * and the listeners, and starts the first loads for the current week. The week, month and year
 * bounds live in LongRef holders that are shared by the date picker, radio group and spinner
 * listeners, so a change made through one is read by the others. Each load method switches to
 * Dispatchers.IO and hands the fragment itself to a loader object. The drawer is locked closed in
 * onResume and unlocked in onPause.
 */
package com.galvevio.mapleaccount.mainfragment

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Canvas
import android.graphics.Paint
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
import com.github.mikephil.charting.data.PieDataSet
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
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Most view fields are lateinit and are assigned in onCreateView or onActivityCreated, so any
 * listener or loader that reads them must run after those two callbacks.
 */
class ChartFragment : Fragment() {
    lateinit var mRadioGroup: RadioGroup
    lateinit var mTotalSum: TextView
    lateinit var mAveSum: TextView
    lateinit var itemViewModel: ItemViewModel
    lateinit var xAxis: XAxis
    private lateinit var yAxisLeft: YAxis
    val listKindSumCost = ArrayList<KindWithSum>()
    val listKindSumIncome = ArrayList<KindWithSum>()
    private lateinit var mChartToolBar: Toolbar
    lateinit var kindSumAdapter: KindSumAdapter
    private lateinit var prefs: SharedPreferences
    lateinit var mLineChartView: LineChart
    lateinit var mPieChartView: PieChart
    lateinit var materialSpinner: MaterialSpinner
    /**
     * Passed to kindSumAdapter in onActivityCreated before any load starts, so the list shows
     * empty until it is filled.
     */
    val kindList = ArrayList<KindWithSum>()

    /**
     * Only inflates the layout and binds views; all configuration waits for onActivityCreated,
     * which needs these fields to be set already.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Using requireActivity() as the owner scopes the ViewModel to the activity, so other
        // fragments of the same activity get the same ItemViewModel instance.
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
     * Unlocks the drawer when the fragment leaves the foreground, so screens that are not charts
     * can open it; onResume locks it again.
     */
    override fun onPause() {
        super.onPause()
        requireActivity().findViewById<DrawerLayout>(R.id.drawerLayout)
                .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    /**
     * Locks the drawer again when the charts come back after a pause.
     */
    override fun onResume() {
        super.onResume()
        requireActivity().findViewById<DrawerLayout>(R.id.drawerLayout)
                .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    /**
     * Runs in this order: toolbar, drawer lock, range bounds, line chart setup, pie chart setup,
     * date picker, sum labels and list, first loads, then listeners. The chart setup has to come
     * before the first loads, which draw into those charts.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The back arrow navigates to the index fragment through the navigation action rather than
        // popping the back stack.
        mChartToolBar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
        mChartToolBar.setNavigationOnClickListener {
            findNavController().navigate(R.id.action_chartFragment_to_indexFragment)
        }


        // The drawer is locked closed while charts are shown. onPause unlocks it and onResume
        // locks it again.
        requireActivity().findViewById<DrawerLayout>(R.id.drawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // All week, month and year bounds start from the time the fragment's activity was
        // created. The listeners share them through LongRef holders, so a picked date moves them.
        var currentTimestamp = System.currentTimeMillis()
        var wTS = MyDateUtils.getENWeekBegin(currentTimestamp)
        var wTE = MyDateUtils.getENWeekEnd(currentTimestamp)
        var mTS = MyDateUtils.getMonthBegin(currentTimestamp)
        var mTE = MyDateUtils.getMonthEnd(currentTimestamp)
        var yTS = MyDateUtils.getYearBegin(currentTimestamp)
        var yTE = MyDateUtils.getYearEnd(currentTimestamp)
        // Each LongRef is a mutable box. The listeners built further down all receive the same
        // boxes, so when one of them writes new bounds, the others read them. The plain wTS and
        // wTE locals stay fixed and are used only for the first loads.
        val currentTime = Ref.LongRef().apply { element = currentTimestamp }
        val weekBegin = Ref.LongRef().apply { element = wTS }
        val weekEnd = Ref.LongRef().apply { element = wTE }
        val monthBegin = Ref.LongRef().apply { element = mTS }
        val monthEnd = Ref.LongRef().apply { element = mTE }
        val yearBegin = Ref.LongRef().apply { element = yTS }
        val yearEnd = Ref.LongRef().apply { element = yTE }

        // Checking the week button first makes the check in the initial-load block further down
        // pass, so the first line chart shows the current week.
        mRadioGroup.check(R.id.radioButtonWeek)

        //設定標記
        val description = Description()
        // The marker shows the value of a touched point. Its offset is computed from the marker
        // view's width and height as they are at this moment.
        val mv = CustomMarkerView(requireContext(), R.layout.chart_marker_view)
        mv.setOffset(-mv.width / 2f, -mv.height * 1.2f)


        description.text = getString(R.string.chart_string_date)
        description.typeface = ResourcesCompat.getFont(requireContext(), R.font.semibold)


        mLineChartView.noDataText = getString(R.string.chart_no_data_text)
        mLineChartView.description = description
        mLineChartView.marker = mv
        // Both Y axes are hidden, but the left axis is still configured further down, so its
        // granularity and minimum of 0 still shape the value range.
        val yAxisRight = mLineChartView.axisRight
        yAxisRight.isEnabled = false
        val yAxisLeftTemp = mLineChartView.axisLeft
        yAxisLeftTemp.isEnabled = false
        mLineChartView.isDoubleTapToZoomEnabled = false
        mLineChartView.setPinchZoom(false)

        // 設定動畫
        mLineChartView.animateXY(300, 500)
        // Removes the chart's minimum padding and adds 14 dp of space at the top.
        mLineChartView.minOffset = 0f
        mLineChartView.setExtraTopOffset(14f)
        // configure x-axis
        val xAxisTemp = mLineChartView.xAxis
        xAxisTemp.axisLineWidth = 2f
        xAxisTemp.axisLineColor = ContextCompat.getColor(requireContext(), R.color.colorAccent)
        xAxisTemp.setDrawGridLines(false)
        // A granularity of 1 keeps X labels at whole values, so fractional positions between data
        // points get no label.
        xAxisTemp.granularity = 1.0f
        xAxisTemp.typeface = ResourcesCompat.getFont(requireContext(), R.font.semibold)
        xAxis = xAxisTemp

        //設定左邊Y軸
        val yAxisLeftChart = mLineChartView.axisLeft
        yAxisLeftChart.granularity = 1f
        yAxisLeftChart.setDrawGridLines(false)
        // Fixing the minimum at 0 means the Y range always starts at zero, even when every value
        // in the range is large.
        yAxisLeftChart.axisMinimum = 0f
        yAxisLeft = yAxisLeftChart
        // Makes the chart recompute its layout with the axis settings just applied.
        mLineChartView.notifyDataSetChanged()



        //設定PieChart
        val pieChartDescription = Description()
        pieChartDescription.isEnabled = false
        mPieChartView.description = pieChartDescription
        // A maximum angle of 360 draws a full circle of slices.
        mPieChartView.maxAngle = 360f
        mPieChartView.noDataText = getString(R.string.chart_no_data_text)


        // MaterialDatePicker reads its selection as UTC milliseconds, so the local offset is added
        // to preselect the local calendar day. For example, at UTC+8 a local time of 01:00 on day
        // D is 17:00 UTC on day D-1, and adding 8 hours moves it to 01:00 UTC on day D.
        val timeZone = TimeZone.getDefault().getOffset(currentTimestamp)
        val currentTimeZone = currentTimestamp + timeZone

        // The picker is built once here and reused, so every click reopens the same dialog,
        // already set to the current day.
        val chooseTimeDialog = MaterialDatePicker.Builder.datePicker()
                .setTitleText("Select date")
                .setSelection(currentTimeZone)
                .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
                .build()

        requireView().findViewById<Button>(R.id.btnChartChooseDate).setOnClickListener {

            chooseTimeDialog.show(requireActivity().supportFragmentManager, "111")
        }

        // The button starts labelled with today's date as yyyy.MM.dd.
        requireView().findViewById<Button>(R.id.btnChartChooseDate).setText(SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(currentTimestamp))

        // A confirmed date goes to ChartDatePickerListener along with every shared bound holder,
        // so it can move the current time and the week, month and year bounds together.
        chooseTimeDialog.addOnPositiveButtonClickListener(ChartDatePickerListener(this, currentTime, weekBegin, weekEnd, monthBegin, monthEnd, yearBegin, yearEnd))
        // These are the same view ids bound in onCreateView, looked up again here before both
        // labels get fake-bold text.
        mTotalSum = requireView().findViewById(R.id.textViewTotalSum)
        mTotalSum.paint.isFakeBoldText = true
        mAveSum = requireView().findViewById(R.id.textViewAveSum)
        mAveSum.paint.isFakeBoldText = true


        kindSumAdapter = KindSumAdapter(requireContext())
        val recyclerViewShowKindSum = requireView().findViewById<RecyclerView>(R.id.recyclerViewConsumeKind)
        recyclerViewShowKindSum.adapter = kindSumAdapter

        // A span count of 1 lays the kind sums out as a single column.
        val gridLayoutManager = GridLayoutManager(requireContext(), 1)

        recyclerViewShowKindSum.layoutManager = gridLayoutManager

        //顯示資料
        kindSumAdapter.submitList(kindList)

        // Loads the current week's sums per kind with type 0, the index of the spinner's first
        // item (cost). MainScope is not tied to the view lifecycle, unlike the lifecycleScope used
        // for the line chart load below.
        MainScope().launch {
            getItemsByKindFromStartToEnd(wTS, wTE, 0)
        }



        prefs = requireContext().getSharedPreferences("settingData", Context.MODE_PRIVATE)

        materialSpinner = requireView().findViewById(R.id.materialSpinnerChartType)
        // Chinese locales get Chinese labels and all others get English ones; the order is the
        // same in both, so index 0 is cost and index 1 is income.
        if (Locale.getDefault().language == Locale.CHINESE.language) materialSpinner.setItems("支出", "收入") else materialSpinner.setItems("COST", "INCOME")

        // Starts the first line chart load only when cost is selected and the week button is
        // checked. Both hold right after the setup above. The 7 passed here is the value of
        // Calendar.DAY_OF_WEEK, the same day type getItemsByDayFromStartToEnd picks for a week
        // range.
        if (materialSpinner.selectedIndex == 0) {
            if (mRadioGroup.checkedRadioButtonId == R.id.radioButtonWeek) {
                viewLifecycleOwner.lifecycleScope.launch { getItemListType(wTS, wTE, 7, 0) }
            }
        }

        //改變圖示
        mRadioGroup.setOnCheckedChangeListener(ChartFragmentRadioListener(this, weekBegin, weekEnd, monthBegin, monthEnd, currentTime, yearBegin, yearEnd))

        // The spinner listener and the radio group listener above get the same holders, but the
        // radio listener takes currentTime after monthEnd, so the argument order matters when
        // either one changes.
        materialSpinner.setOnItemSelectedListener(ChartTypeSpinnerListener<String>(this, weekBegin, weekEnd, monthBegin, monthEnd, currentTime, yearBegin, yearEnd))
    }

    /**
     * Suspends the caller until collectYearItemsByType has finished on the IO dispatcher.
     */
    suspend fun getYearItemsByType(currentTime: Long, type: Int) {
        withContext(Dispatchers.IO) {
            collectYearItemsByType(currentTime, type)
        }

    }

    /**
     * Marker drawn over a highlighted line chart point, with the text from its layout's
     * txtMarkerView.
     */
    class CustomMarkerView(context: Context?,
                           layoutResource: Int) : MarkerView(context, layoutResource) {
        /**
         * Goes through e.y.toString() so the BigDecimal holds the float's short decimal form, then
         * rounds half up to 2 places and drops trailing zeros. For example, 12.345 becomes "12.35"
         * and 10.0 becomes 10.00, then 1E+1 after stripping, which toPlainString prints as "10".
         */
        override fun refreshContent(e: Entry, highlight: Highlight) {
            tvContent.text = BigDecimal(e.y.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()
        }

        /**
         * Property initializers run during construction, so tvContent is set before the chart can
         * call refreshContent.
         */
        private val tvContent: TextView = findViewById(R.id.txtMarkerView)


    }

    /**
     * Pie renderer whose drawValues places outside labels at the ends of leader lines whose
     * vertical reach is scaled by ellipse(angle).
     */
    class PieChartCustomRenderer(chart: PieChart?, animator: ChartAnimator?,
                                   viewPortHandler: ViewPortHandler?) : PieChartRenderer(chart, animator, viewPortHandler) {

        /**
         * Returns quadrant times tan of (angle mod 180), where parts above 90 become 90 minus that
         * part. For example, 45 gives where 45, angle times 360 is 16200, which is outside 0..180,
         * so quadrant is +1 and the result is tan 45° = 1. For 120, the angle is 90 - 120 = -30,
         * giving about -0.577.
         */
        private fun ellipse(angle: Float): Float {
            val where = angle % 180
            val quadrant = if (angle * 360 in 0.0..180.0) -1 else +1
            val tPiFi = (if (where in 0.0..90.0) where / 1 else 90F - where / 1) * Utils.FDEG2RAD
            return quadrant * tan(tPiFi)
        }

        private var mEntryLabelsPaint: Paint? = null
        /**
         * Works out one angle per entry across all data sets, then draws the value and label
         * outside on leader lines or inside at labelRadius, and then any icon. The canvas is saved
         * and restored around all drawing.
         */
        override fun drawValues(c: Canvas) {
            val center = mChart.centerCircleBox
            // get whole the radius
            val radius = mChart.radius
            var rotationAngle = mChart.rotationAngle
            val drawAngles = mChart.drawAngles
            val absoluteAngles = mChart.absoluteAngles
            val phaseX = mAnimator.phaseX
            val phaseY = mAnimator.phaseY
            // Half the width of the ring between the hole and the outer edge. For example, radius
            // 100 with a 50% hole gives 25.
            val roundedRadius = (radius - mChart.holeRadius * radius / 100f) / 2f
            val holeRadiusPercent = mChart.holeRadius / 100f
            // Without a hole, labels sit at 64% of the radius. With a hole they sit in the middle
            // of the ring, so radius 100 and a 50% hole give an offset of 25 and a labelRadius of
            // 75.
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
            c.save()
            // 5 dp gap between the end of a leader line and its text.
            val offset = Utils.convertDpToPixel(5f)
            // index of the entry across all data sets, matching drawAngles and absoluteAngles
            var xIndex = 0
            // xIndex keeps counting across data sets, because drawAngles and absoluteAngles hold
            // the slices of all sets in a single sequence.
            for (j in dataSets.indices) {
                val dataSet = dataSets[j]
                val drawValues = dataSet.isDrawValuesEnabled
                // Skips the whole set when it draws neither values nor entry labels, but xIndex is
                // then not advanced for that set's entries.
                if (!(drawValues || drawEntryLabels)) continue
                val xValuePosition = dataSet.xValuePosition
                val yValuePosition = dataSet.yValuePosition

                // apply the text-styling defined by the DataSet
                applyValueTextStyle(dataSet)
                // The height of "Q" plus 4 dp is the step used to stack an entry label under its
                // value, and half of it centres a lone text.
                val lineHeight = Utils.calcTextHeight(mValuePaint, "Q") + Utils
                        .convertDpToPixel(4f)
                val formatter = dataSet.valueFormatter
                val entryCount = dataSet.entryCount


                mValueLinePaint.color = dataSet.valueLineColor
                mValueLinePaint.strokeWidth = Utils.convertDpToPixel(dataSet.valueLineWidth)
                val sliceSpace = getSliceSpace(dataSet)
                // A copy of the set's icon offset, converted to pixels; it is returned to the pool
                // after the set's entries are drawn.
                val iconsOffset = MPPointF.getInstance(dataSet.iconsOffset)
                iconsOffset.x = Utils.convertDpToPixel(iconsOffset.x)
                iconsOffset.y = Utils.convertDpToPixel(iconsOffset.y)
                for (k in 0 until entryCount) {
                    val entry = dataSet.getEntryForIndex(k)
                    // The slice's middle angle is where the previous slice ends plus half of this
                    // slice's sweep, corrected for slice spacing, with both phases scaled in
                    // during animation. For example, rotation 270 and a first slice of 90° with no
                    // spacing give 270 + 45 = 315.
                    val angleOffset = if (xIndex == 0) 0f else absoluteAngles[xIndex - 1] * phaseX
                    // offset needed to center the drawn text in the slice
                    val angle = rotationAngle +
                            (angleOffset + (drawAngles[xIndex] - sliceSpace / (Utils.FDEG2RAD * labelRadius) / 2f) / 2f) * phaseY
                    // In percent mode the value shown is entry.y divided by the total of all y
                    // values times 100, so 25 out of 200 becomes 12.5.
                    val value = if (mChart.isUsePercentValuesEnabled) entry.y / yValueSum * 100f else entry.y
                    val formattedValue = formatter.getPieLabel(value, entry)
                    val entryLabel = entry.label
                    val s: Float
                    val s1: Float
                    val sliceRad = (angle * Utils.FDEG2RAD).toDouble()
                    s = cos(sliceRad).toFloat()
                    s1 = sin(sliceRad).toFloat()
                    // Value and label each decide on their own whether to go outside or inside, so
                    // one entry can take both branches below.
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
                        // The leader line starts a given percentage of the way across the ring
                        // from the hole's edge. For example, radius 100, a 50% hole and an 80%
                        // offset give 50 + 50 × 0.8 = 90.
                        pt2 = if (mChart.isDrawHoleEnabled) {
                            radius * holeRadiusPercent + (radius - radius * holeRadiusPercent) * valueLinePart1OffsetPercentage
                        } else {
                            radius * valueLinePart1OffsetPercentage
                        }
                        val line2Length: Float
                        // With variable length, the horizontal segment is scaled by |sin| of the
                        // slice angle, so it shrinks to nothing for slices at 0° or 180°.
                        line2Length = if (dataSet.isValueLineVariableLength) {
                            labelRadius * valueLinePart2Length * abs(sin(sliceRad)).toFloat()
                        } else {
                            labelRadius * valueLinePart2Length
                        }
                        val pt0x = pt2 * s + center.x
                        val pt0y = pt2 * s1 + center.y
                        val pt1x = labelRadius * (1 + valueLinePart1Length) * s + center.x
                        // Only the Y of the elbow point is multiplied by 1 + part1 length ×
                        // ellipse(angle) × 1.5, which stretches or squeezes the line vertically
                        // depending on the angle.
                        val pt1y = labelRadius * (1 + valueLinePart1Length * ellipse(angle) * 1.5f) * s1 + center.y
                        // Slices whose angle mod 360 falls in 90..270 lie on the left half, so the
                        // line runs left and the text is right-aligned to end one offset before
                        // it. Otherwise the line runs right and the text is left-aligned.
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
                        // No leader line is drawn when the line colour is COLOR_NONE. The text is
                        // still drawn at the computed point.
                        if (dataSet.valueLineColor != ColorTemplate.COLOR_NONE) {
                            if (dataSet.isUsingSliceColorAsValueLineColor) {
                                mValueLinePaint.color = dataSet.getColor(k)
                            }
                            c.drawLine(pt0x, pt0y, pt1x, pt1y, mValueLinePaint)
                            c.drawLine(pt1x, pt1y, labelPtx, labelPty, mValueLinePaint)
                        }
                        // When both texts are outside, the value sits on the line end and the
                        // label sits one lineHeight below it. A single text is shifted down by
                        // half a lineHeight.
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
                    // Inside texts are centred on the point at labelRadius along the slice's
                    // middle angle.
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
                    // Icons are only drawn for entries that have an icon when the set enables
                    // them; the position uses the converted offsets.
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
                    // Advanced once per drawn entry so that the next entry reads its own angle.
                    xIndex++
                }
                MPPointF.recycleInstance(iconsOffset)
            }
            // center came from the MPPointF pool, so it is handed back once every set has been
            // drawn.
            MPPointF.recycleInstance(center)
            c.restore()
        }

    }

    /**
     * Builds an ItemsByKindFromStartToEnd for the range and type and runs its load on the IO
     * dispatcher; the caller resumes once it returns.
     */
    suspend fun getItemsByKindFromStartToEnd(start: Long, end: Long, type: Int) {
        withContext(Dispatchers.IO) {
            ItemsByKindFromStartToEnd(this@ChartFragment, start, end, type).load()
        }
    }

    /**
     * ChartItemListTypeLoader takes type before maxDayType, which is the reverse of this method's
     * parameter order, so the two must not be swapped when calling it.
     */
    suspend fun getItemListType(timestampStart: Long, timestampEnd: Long, maxDayType: Int, type: Int) {

        withContext(Dispatchers.IO) {
            ChartItemListTypeLoader(this@ChartFragment, timestampStart, timestampEnd, type, maxDayType).load()
        }
    }

    /**
     * A range longer than 8 days (8 × 86,400,000 ms) counts as a month and uses
     * Calendar.DAY_OF_MONTH. For example, a week from its first millisecond to its last spans just
     * under 7 days, so it gets Calendar.DAY_OF_WEEK, whose value is the 7 used for the first load.
     */
    suspend fun getItemsByDayFromStartToEnd(start: Long, end: Long, type: Int) {
        // A week spans 7 days, a month at least 28.
        getItemListType(start, end, if (end - start > 8 * 86400000L) Calendar.DAY_OF_MONTH else Calendar.DAY_OF_WEEK, type)
    }
}
