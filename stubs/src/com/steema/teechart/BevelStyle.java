// Stand-in for TeeChart for Android (com.steema.teechart): panel bevel styles (none is drawn).
package com.steema.teechart;

public enum BevelStyle {
    NONE
}
