// Stand-in for TeeChart for Android (com.steema.teechart): which directions the user may pan.
package com.steema.teechart;

public enum ScrollMode {
    NONE
}
