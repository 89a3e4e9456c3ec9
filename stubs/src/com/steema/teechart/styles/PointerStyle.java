// Stand-in for TeeChart for Android (com.steema.teechart): shapes of point markers.
package com.steema.teechart.styles;

public enum PointerStyle {
    CIRCLE, RECTANGLE
}
