// Plain stand-in for MPAndroidChart (com.github.mikephil.charting), with only the members this app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    public enum ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    private float sliceSpace;
    private int valueLineColor = Color.BLACK;
    private ValuePosition yValuePosition = ValuePosition.INSIDE_SLICE;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    public int getValueLineColor() {
        return valueLineColor;
    }

    public void setValueLineColor(int valueLineColor) {
        this.valueLineColor = valueLineColor;
    }

    public ValuePosition getYValuePosition() {
        return yValuePosition;
    }

    public void setYValuePosition(ValuePosition yValuePosition) {
        this.yValuePosition = yValuePosition;
    }

    public ValuePosition getXValuePosition() {
        return ValuePosition.INSIDE_SLICE;
    }

    public float getValueLineWidth() {
        return 1f;
    }

    public float getValueLinePart1Length() {
        return 0.3f;
    }

    public float getValueLinePart2Length() {
        return 0.4f;
    }

    public float getValueLinePart1OffsetPercentage() {
        return 75f;
    }

    public boolean isValueLineVariableLength() {
        return true;
    }

    public boolean isUsingSliceColorAsValueLineColor() {
        return false;
    }
}
