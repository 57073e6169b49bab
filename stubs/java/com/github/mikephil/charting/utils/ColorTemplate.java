// Plain stand-in for MPAndroidChart (com.github.mikephil.charting), with only the members this app calls.
package com.github.mikephil.charting.utils;

public class ColorTemplate {
    public static final int COLOR_NONE = 0x00000001;
    public static final int[] JOYFUL_COLORS = {0xFFE4572E, 0xFFF3A712, 0xFFA8C686, 0xFF669BBC, 0xFF8E7DBE};
    public static final int[] COLORFUL_COLORS = {0xFFD7263D, 0xFFF46036, 0xFF2E294E, 0xFF1B998B, 0xFFC5D86D};
    public static final int[] LIBERTY_COLORS = {0xFFB8D8D8, 0xFF7A9E9F, 0xFF4F6367, 0xFF9FD356, 0xFFFE5F55};
    public static final int[] PASTEL_COLORS = {0xFFFFB5A7, 0xFFFCD5CE, 0xFFE8C2CA, 0xFFD8E2DC, 0xFFB5C99A};
    public static final int[] VORDIPLOM_COLORS = {0xFFF6BD60, 0xFFB0C4DE, 0xFFF5CAC3, 0xFF84A59D, 0xFFF28482};
}
