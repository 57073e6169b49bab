// Plain stand-in for MPAndroidChart (com.github.mikephil.charting), with only the members this app calls.
package com.github.mikephil.charting.animation;

public class ChartAnimator {
    /**
     * Phases stay at 1 here; MPAndroidChart's animator moves them from 0 to 1 while animating.
     */
    public float getPhaseX() {
        return 1f;
    }

    public float getPhaseY() {
        return 1f;
    }
}
