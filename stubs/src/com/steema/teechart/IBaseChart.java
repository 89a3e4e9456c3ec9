// Stand-in for TeeChart for Android (com.steema.teechart), which Maven Central does not serve.
// Only the members the chart screen calls. The chart a series or tool belongs to.
package com.steema.teechart;

public interface IBaseChart {
}
