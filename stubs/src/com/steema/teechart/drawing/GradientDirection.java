// Stand-in for TeeChart for Android (com.steema.teechart): gradient directions (vertical: top to bottom).
package com.steema.teechart.drawing;

public enum GradientDirection {
    VERTICAL
}
