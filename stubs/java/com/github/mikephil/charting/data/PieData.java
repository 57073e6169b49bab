// Plain stand-in for MPAndroidChart (com.github.mikephil.charting), with only the members this app calls.
package com.github.mikephil.charting.data;

public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet dataSet) {
        super(dataSet);
    }

    public float getYValueSum() {
        float sum = 0f;
        for (PieDataSet set : getDataSets()) for (PieEntry e : set.getEntries()) sum += e.getY();
        return sum;
    }
}
