// Plain stand-in for MPAndroidChart (com.github.mikephil.charting), with only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class PieChart extends Chart<PieData> {
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private PieChartRenderer mRenderer = new PieChartRenderer(this, mAnimator, viewPortHandler);
    private final RectF box = new RectF();
    private float[] drawAngles = new float[0];
    private float[] absoluteAngles = new float[0];
    private float maxAngle = 360f;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean usePercentValues;
    private boolean drawEntryLabels = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private int centerTextColor = Color.BLACK;
    private int entryLabelColor = Color.WHITE;

    public void setRenderer(PieChartRenderer renderer) {
        mRenderer = renderer;
    }

    public PieChartRenderer getRenderer() {
        return mRenderer;
    }

    public ChartAnimator getAnimator() {
        return mAnimator;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void notifyDataSetChanged() {
        int count = mData == null ? 0 : mData.getEntryCount();
        drawAngles = new float[count];
        absoluteAngles = new float[count];
        float sum = mData == null ? 0f : mData.getYValueSum();
        int k = 0;
        if (mData != null) {
            for (PieDataSet set : mData.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++, k++) {
                    drawAngles[k] = sum == 0f ? 0f : set.getEntryForIndex(i).getY() / sum * maxAngle;
                    absoluteAngles[k] = (k == 0 ? 0f : absoluteAngles[k - 1]) + drawAngles[k];
                }
            }
        }
        super.notifyDataSetChanged();
    }

    public float getMaxAngle() {
        return maxAngle;
    }

    public void setMaxAngle(float maxAngle) {
        this.maxAngle = maxAngle;
    }

    public float[] getDrawAngles() {
        return drawAngles;
    }

    public float[] getAbsoluteAngles() {
        return absoluteAngles;
    }

    public MPPointF getCenterCircleBox() {
        return MPPointF.getInstance(getWidth() / 2f, getHeight() / 2f);
    }

    public float getRadius() {
        return Math.min(getWidth(), getHeight()) / 2f * 0.7f;
    }

    public float getRotationAngle() {
        return 270f;
    }

    public float getHoleRadius() {
        return holeRadius;
    }

    public boolean isDrawHoleEnabled() {
        return true;
    }

    public boolean isDrawSlicesUnderHoleEnabled() {
        return false;
    }

    public boolean isDrawRoundedSlicesEnabled() {
        return false;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public boolean isDrawEntryLabelsEnabled() {
        return drawEntryLabels;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public int getEntryLabelColor() {
        return entryLabelColor;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    @Override
    protected void drawData(Canvas canvas) {
        MPPointF center = getCenterCircleBox();
        float radius = getRadius();
        box.set(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
        mPaint.setStyle(Paint.Style.FILL);
        int k = 0;
        for (PieDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++, k++) {
                mPaint.setColor(set.getColor(i));
                canvas.drawArc(box, getRotationAngle() + absoluteAngles[k] - drawAngles[k], drawAngles[k], true, mPaint);
            }
        }
        mPaint.setColor(transparentCircleColor);
        mPaint.setAlpha(transparentCircleAlpha);
        canvas.drawCircle(center.x, center.y, radius * transparentCircleRadius / 100f, mPaint);
        mPaint.setColor(holeColor);
        canvas.drawCircle(center.x, center.y, radius * holeRadius / 100f, mPaint);
        MPPointF.recycleInstance(center);
        mRenderer.drawValues(canvas);
    }
}
