// Plain stand-in for MPAndroidChart (com.github.mikephil.charting), with only the members this app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class PieChartRenderer {
    protected PieChart mChart;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;
    protected Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mValueLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
        mValueLinePaint.setStyle(Paint.Style.STROKE);
    }

    protected void applyValueTextStyle(PieDataSet dataSet) {
        mValuePaint.setTextSize(Utils.convertDpToPixel(dataSet.getValueTextSize()));
    }

    protected float getSliceSpace(PieDataSet dataSet) {
        return dataSet.getSliceSpace();
    }

    public void drawValue(Canvas c, String valueText, float x, float y, int color) {
        mValuePaint.setColor(color);
        c.drawText(valueText, x, y, mValuePaint);
    }

    protected void drawEntryLabel(Canvas c, String label, float x, float y) {
        mValuePaint.setColor(mChart.getEntryLabelColor());
        c.drawText(label, x, y, mValuePaint);
    }

    public void drawValues(Canvas c) {
        MPPointF center = mChart.getCenterCircleBox();
        float[] drawAngles = mChart.getDrawAngles();
        float[] absoluteAngles = mChart.getAbsoluteAngles();
        PieData data = mChart.getData();
        int k = 0;
        for (PieDataSet dataSet : data.getDataSets()) {
            applyValueTextStyle(dataSet);
            mValuePaint.setTextAlign(Paint.Align.CENTER);
            float radius = mChart.getRadius() * (dataSet.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE ? 1.2f : 0.75f);
            for (int i = 0; i < dataSet.getEntryCount(); i++, k++) {
                PieEntry entry = dataSet.getEntryForIndex(i);
                double angle = (mChart.getRotationAngle() + absoluteAngles[k] - drawAngles[k] / 2f) * Utils.FDEG2RAD;
                float x = center.x + radius * (float) Math.cos(angle);
                float y = center.y + radius * (float) Math.sin(angle);
                float value = mChart.isUsePercentValuesEnabled() ? entry.getY() / data.getYValueSum() * 100f : entry.getY();
                if (dataSet.isDrawValuesEnabled()) {
                    drawValue(c, dataSet.getValueFormatter().getPieLabel(value, entry), x, y, dataSet.getValueTextColor(i));
                }
                if (mChart.isDrawEntryLabelsEnabled() && entry.getLabel() != null) {
                    drawEntryLabel(c, entry.getLabel(), x, y + mValuePaint.getTextSize());
                }
            }
        }
        MPPointF.recycleInstance(center);
    }
}
