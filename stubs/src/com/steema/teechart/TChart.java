// Stand-in for TeeChart for Android (com.steema.teechart), which Maven Central does not serve.
// The chart view: it fills the space its parent gives it and draws its Chart.
package com.steema.teechart;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.steema.teechart.axis.Axes;
import com.steema.teechart.styles.Series;

public class TChart extends View {
    private final Chart chart = new Chart(this);

    public TChart(Context context) {
        super(context);
    }

    public IBaseChart getChart() {
        return chart;
    }

    public void addSeries(Series s) {
        chart.addSeries(s);
    }

    /** Null past the last series. */
    public Series getSeries(int index) {
        return index < chart.getSeriesList().size() ? chart.getSeriesList().get(index) : null;
    }

    public int getSeriesCount() {
        return chart.getSeriesList().size();
    }

    public Chart.Panel getPanel() {
        return chart.getPanel();
    }

    public Chart.Aspect getAspect() {
        return chart.getAspect();
    }

    public Chart.TextShape getLegend() {
        return chart.getLegend();
    }

    public Chart.TextShape getHeader() {
        return chart.getHeader();
    }

    public Zoom getZoom() {
        return chart.getZoom();
    }

    public Chart.Panning getPanning() {
        return chart.getPanning();
    }

    public Chart.Walls getWalls() {
        return chart.getWalls();
    }

    public Axes getAxes() {
        return chart.getAxes();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        chart.draw(canvas);
    }
}
