/*
 * Draws a chart of ChartItem values around an origin at the horizontal centre, two thirds down the
 * view: up to 14 items become labelled vertical bars, and 15 or more become a connected polyline.
 * setData and onSizeChanged both fill dataList and compute the largest value, the most negative
 * value and whichever of the two has the greater size. onDraw scales every height from that size.
 * onSizeChanged also stores the pixel size that onDraw reads, and when no data has been set it
 * fills dataList with sample items.
 */
package com.galvevio.mapleaccount.myview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleObserver
import com.galvevio.mapleaccount.R
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs

class ChartView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        View(context, attrs, defStyle),LifecycleObserver {

    // Stays 0 until onSizeChanged stores the laid-out size.
    private var mWidth: Float = 0F
    private var mHeight: Float = 0F

    private val paint: Paint
    private val paintBackground: Paint
    private val textPaint: Paint
    // Used as the stroke width of the axes and the polyline; each bar ends at half of it (2.5 px)
    // above the axis, which is the upper edge of the axis line.
    private val lineWidth = 5f
    private val solidLinePaint: Paint
    private val solidPolyLinePaint: Paint
    private val dataList = ArrayList<ChartItem>()
    // Used only when dataList is empty at a size change.
    private val fakeDataList = ArrayList<ChartItem>()

    // maxN is at least 0 and minM at most 0, because both scans start from 0.
    private var maxN = 0F
    private var minM = 0F
    // Keeps the sign of the extreme with the larger size; only its absolute value scales the
    // heights.
    private var absoluteValueMax = 0F
    private var angle = 0F

    val CHART_TYPE_FIRST = 0
    val CHART_TYPE_SECOND = 1
    val CHART_TYPE_THIRD = 2

    var chartType = CHART_TYPE_FIRST //預設第一種
    var marginBorder = 100f
    // Plot width between the side margins; the start value uses a width of 0 and is replaced at
    // the start of each onDraw.
    var paintSpace = this.mWidth - marginBorder * 2
    var dataListSize = dataList.size
    var heightUnit = 0f


    init {
        paint = Paint().apply {

            color = ContextCompat.getColor(context, R.color.colorAccent)
            style = Paint.Style.FILL_AND_STROKE
        }

        paintBackground = Paint().apply {
            color = ContextCompat.getColor(context, R.color.white)
            style = Paint.Style.FILL_AND_STROKE
        }

        textPaint = Paint().apply {
            textSize = 32F
            isAntiAlias = true

            color = ContextCompat.getColor(context, R.color.black)
            typeface = Typeface.DEFAULT_BOLD
            textAlign = Paint.Align.CENTER
            style = Paint.Style.FILL_AND_STROKE
        }

        solidLinePaint = Paint().apply {
            isAntiAlias = true

            style = Paint.Style.STROKE
            strokeWidth = lineWidth
            color = ContextCompat.getColor(context, R.color.black)
        }

        solidPolyLinePaint = Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = lineWidth
            isAntiAlias = true //抗鋸齒
            color = ContextCompat.getColor(context, R.color.colorAccent)
        }
    }

    /** 設定資料, 並求出最大值、最小值 */
    fun setData(list:List<ChartItem>){
       // Replaces the previous items instead of appending to them.
       dataList.clear()
       dataList.addAll(list)

        //set max,min 求出絕對值最大正負值
        var max = 0F
        var min = 0F
        // Example: numbers 3, -5 and 2 give maxN 3 and minM -5; all-positive data leaves minM at
        // 0.
        for (i in 0 until list.size){
            if(max < list[i].number) max = list[i].number
            if(min > list[i].number) min = list[i].number
        }
        maxN = max
        minM = min
        // Ties go to minM: for 4 and -4, absoluteValueMax is -4, and the absolute value used later
        // is 4 either way.
        absoluteValueMax = if(abs(maxN) > abs(minM)) maxN else minM

    }

    // The framework calls this on layout with the new pixel size, which onDraw needs for every
    // coordinate.
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mWidth = w.toFloat()
        mHeight = h.toFloat()

        //虛擬data
        for(i in 0..16){
            // Adds seventeen items per call, numbered 0 to 16 with matching names; that count
            // lands in the polyline branch of onDraw.
            fakeDataList.add(ChartItem(i.toFloat(),i.toString()))
        }

        // The sample data fills in only when nothing was set, so data given by setData before
        // layout is kept. The extremes below are then computed from whichever list dataList now
        // holds.
        if(dataList.size == 0){
            dataList.clear()
            dataList.addAll(fakeDataList)
        }

        //set max,min 求出絕對值最大正負值
        var max = 0F
        var min = 0F
        for (i in 0 until dataList.size){
            if(max < dataList[i].number) max = dataList[i].number
            if(min > dataList[i].number) min = dataList[i].number
        }
        maxN = max
        minM = min
        absoluteValueMax = if(abs(maxN) > abs(minM)) maxN else minM

    }

    // Draws after moving the origin to the chart origin, where negative y points up, so each value
    // v sits at y = -v * heightUnit.
    override fun onDraw(canvas: Canvas?) {
        marginBorder = 100f
        paintSpace = this.mWidth - marginBorder * 2
        dataListSize = dataList.size
        // One unit of value in pixels, sized so the size of absoluteValueMax plus 2 units fill half
        // the height. Example: height 1000 and a max of 16 (or a min of -16) give 1000 / 18 / 2 ≈
        // 27.8, so a value of 16 rises about 444 px above the axis.
        heightUnit = (this.mHeight) / (abs(absoluteValueMax) + 2) / 2//單位高度
        var data: ChartItem

        canvas?.run {

            val startX = this@ChartView.mWidth / 2 //左右的中間
            // Two thirds down the view, so the positive side gets the upper two thirds.
            val startY = this@ChartView.mHeight * 2 / 3 //高度的三分之二處
            var pointX: Float

            // The saved count lets the finally block undo the translate even if drawing throws.
            val checkpoint = save()
            translate(startX, startY)

            try {
                //x,y 座標
                // |
                // |
                // |_ _ _ _ _ _ _ _ _ _ _ _ _
                var x = -paintSpace/2
                var y = 0F
                var width = paintSpace/2 + 20
                // The background and the y axis reach 4.5/8 of the height above the origin; with a
                // height of 1000 that is 562.5 px, ending about 104 px below the top.
                var height = -this@ChartView.mHeight * 4.5F / 8

                // Drawn first, so the bars, lines and text paint over it; like the x axis, it runs
                // 20 px past the right end of the plot width.
                drawRect(x,y,width,height,paintBackground) //背景畫錶格

                //Zig zag - chart
                when(dataListSize){
                    in 0..14 -> {

                        //偶數點
                        if(dataListSize%2 == 0){
                            // Even count: the width splits into 6n-2 units, and each item gets a
                            // 4-unit bar and a 2-unit gap. Example: n = 2 and paintSpace 880 give
                            // pointX 88 and bars from -5 to -1 and from 1 to 5 units, so the outer
                            // edges reach ±paintSpace/2.
                            pointX = paintSpace / (dataListSize*6 - 2) //單位寬度

                            // i runs 0, 6, …, 6(n-1), one pass per item; with n = 0 the range
                            // 0..-2 is empty and nothing is drawn.
                            for (i in 0..dataListSize*6 - 2 step 6){
                                // Shifting by 3n-1 units centres the row of bars on x = 0.
                                val drawPointer = i - ((dataListSize*3 - 1)) //drawPointer-(n-1)/2

                                data = dataList[i/6]

                                //矩形座標 (左,上,右,下)
                                var x = drawPointer * pointX
                                // The bar top sits at the value's height; for a negative value it
                                // lies below the axis.
                                var y = -data.number * heightUnit
                                var width = (drawPointer + 4) * pointX
                                var height = -lineWidth / 2

                                drawRect(
                                    x,
                                    y,
                                    width,
                                    height,
                                    paint
                                )

                                // Centred at drawPointer+2, the middle of the bar, because
                                // textPaint aligns text to the centre; it sits 15 px above the bar
                                // top.
                                drawText(
                                    data.number.toString(),
                                    (drawPointer + 2) * pointX,
                                    -data.number * heightUnit - 15,
                                    textPaint
                                )

                                // Names sit 32 px, one text size, below the axis.
                                drawText(data.name,(drawPointer + 2) * pointX,0F + 32f, textPaint)

                            }
                        }else{//奇數點, 規格為 數量*3 來做點
                            // Odd count: 3n-1 units, and each item gets a 2-unit bar and a 1-unit
                            // gap. Example: n = 3 gives pointX = paintSpace/8 and drawPointer
                            // values -4, -1 and 2, so the bars cover -4..-2, -1..1 and 2..4.
                            pointX = paintSpace / (dataListSize*3 - 1) //單位寬度

                            for (i in 0..dataListSize*3 -1 step 3){
                                // For an odd n, 3n-1 is even, so dividing it by 2 is exact and the
                                // middle bar is centred on x = 0.
                                val drawPointer = i - ((dataListSize*3 - 1) / 2) //drawPointer-(n-1)/2

                                data = dataList[i/3]

                                //矩形座標 (左,上,右,下)
                                var x = drawPointer * pointX
                                var y = -data.number * heightUnit
                                var width = (drawPointer + 2) * pointX
                                var height = -lineWidth / 2

                                drawRect(
                                    x,
                                    y,
                                    width,
                                    height,
                                    paint
                                )

                                drawText(
                                    data.number.toString(),
                                    (drawPointer + 1) * pointX,
                                    -data.number * heightUnit - 15,
                                    textPaint
                                )

                                drawText(data.name,(drawPointer + 1) * pointX,0F + 32f, textPaint)

                            }

                        }

                    }
                    else -> { //多點座標, 折線

                        //偶數點
                        if(dataListSize%2 == 0){
                                // Same 6-unit spacing as the even bars; each point sits at
                                // drawPointer+2, where a bar's middle would be.
                                pointX = paintSpace / (dataListSize*6 - 2) //單位寬度

                            for (i in 0..dataListSize*6 - 2 step 6){
                                val drawPointer = i - ((dataListSize*3 - 1)) //drawPointer-(n-1)/2
                                // i+6 is the next item's step, and dividing it by 6 gives the next
                                // index; the check below skips the segment after the last point.
                                val drawPointerNext = (i + 6)

                                data = dataList[i/6]

                                var x1 = (drawPointer + 2) * pointX
                                var y1 = -data.number * heightUnit

                                if ((drawPointerNext)/6 < dataList.size) {
                                    var x2 = (drawPointer + 2 + 6) * pointX
                                    var y2 = -dataList[drawPointerNext/6].number * heightUnit

                                    //drawLine
                                    drawLine(x1,y1,x2,y2,solidPolyLinePaint)
                                    // A point higher than the next one gets a dot and its value;
                                    // stripTrailingZeros prints 16.0 as 16.
                                    if(data.number > dataList[drawPointerNext/6].number){ //比下一點高則秀字
                                        drawText(
                                            BigDecimal(data.number.toString()).stripTrailingZeros().toPlainString(),
                                            x1,
                                            -data.number * heightUnit - 15,
                                            textPaint
                                        )
                                        drawCircle(x1,y1,5f,solidPolyLinePaint)
                                    }
                                }

                                when{
                                    // True for every third item (indices 0, 3, 6, …), which gets a
                                    // dot and its name, plus its value unless that value is zero;
                                    // other items get no name.
                                    i%18 == 0 -> {
                                        // The value is hidden when it rounds to 0.00 at two
                                        // places: 0.004 is hidden, while 0.005 rounds to 0.01 and
                                        // is shown.
                                        if (BigDecimal(data.number.toString()).setScale(2,RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO)!=0){
                                            drawText(
                                                BigDecimal(data.number.toString()).stripTrailingZeros().toPlainString(),
                                                (drawPointer + 2) * pointX,
                                                -data.number * heightUnit - 15,
                                                textPaint
                                            )
                                        }

                                        drawCircle(x1,y1,5f,solidPolyLinePaint)
                                        drawText(data.name,(drawPointer + 2) * pointX,0F + 32f, textPaint)

                                    }
                                }
                            }

                        }else{//奇數點, 規格為 數量*3 來做點

                                // Same 3-unit spacing as the odd bars; each point sits at
                                // drawPointer+1.
                                pointX = paintSpace / (dataListSize*3 - 1) //單位寬度

                            for (i in 0..dataListSize*3 -1 step 3){
                                val drawPointer = i - ((dataListSize*3 - 1) / 2) //drawPointer-(n-1)/2
                                // (i+3)/3 is the next index, so the check below stops before the
                                // last point.
                                val drawPointerNext = (i + 3)

                                data = dataList[i/3]

                                var x1 = (drawPointer + 1) * pointX
                                var y1 = -data.number * heightUnit

                                if ((drawPointerNext)/3 < dataList.size) {
                                    var x2 = (drawPointer + 1 + 3) * pointX
                                    var y2 = -dataList[drawPointerNext/3].number * heightUnit

                                    //drawLine
                                    drawLine(x1,y1,x2,y2,solidPolyLinePaint)
                                    if(data.number > dataList[drawPointerNext/3].number){ //比下一點高則秀字
                                        drawText(
                                            BigDecimal(data.number.toString()).stripTrailingZeros().toPlainString(),
                                            x1,
                                            -data.number * heightUnit - 15,
                                            textPaint
                                        )
                                        drawCircle(x1,y1,5f,solidPolyLinePaint)
                                    }
                                }

                                when{
                                    // True for every second item (i = 0, 6, 12 gives indices 0, 2,
                                    // 4), so odd counts label every other point while even counts
                                    // label every third; the 17 sample items label indices 0, 2,
                                    // …, 16.
                                    i%6 == 0 ->{
                                        if (BigDecimal(data.number.toString()).setScale(2,RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO)!=0){
                                            drawText(
                                                BigDecimal(data.number.toString()).stripTrailingZeros().toPlainString(),
                                                (drawPointer + 1) * pointX,
                                                -data.number * heightUnit - 15,
                                                textPaint
                                            )
                                        }

                                        drawCircle(x1,y1,5f,solidPolyLinePaint)
                                        drawText(data.name,(drawPointer + 1) * pointX,0F + 32f, textPaint)

                                    }
                                }

                            }

                        }

                    }
                }

                //實線座標 x軸
                drawLine(-paintSpace/2,0F,paintSpace/2 + 20 ,0F,solidLinePaint)
                //實線座標 y軸
                drawLine(-paintSpace/2,0F,-paintSpace/2,-this@ChartView.mHeight * 4.5F / 8,solidLinePaint)

                // Captions sit just right of the x axis end and 15 px above the top of the y axis.
                drawText("Day",paintSpace/2 + 25 ,0F, textPaint) //day
                drawText("Money",-paintSpace/2,-this@ChartView.mHeight * 4.5F / 8 - 15F, textPaint)
            } finally {
                restoreToCount(checkpoint)
            }
        }

    }

}
