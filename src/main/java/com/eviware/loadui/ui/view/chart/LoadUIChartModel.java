/*
 * Keeps one data series for a LoadUIChart. Raw (time, value) samples are stored unscaled, and each
 * is drawn into a JIDE DefaultChartModel with its value rescaled from this series' own vertical
 * axis range onto the chart's Y axis range. An optional dashed SLA line, in the same color, lives
 * in a second model. When the requested maximum would raise the axis maximum, every stored point
 * is redrawn; otherwise only the new point is appended. Hiding clears the drawn points but keeps
 * the stored ones, so showing the series again can redraw them.
 */
package com.eviware.loadui.ui.view.chart;

import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.style.ChartStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class LoadUIChartModel {
	/**
	 * Holds one unscaled sample, kept so the series can be redrawn after the scale changes.
	 */
	public class ChartPoint {
		private double time;
		private double value;

		public ChartPoint(double time, double value) {
			this.time = time;
			this.value = value;
		}

		public double getTime() {
			return time;
		}

		public double getValue() {
			return value;
		}
	}

	private final DefaultChartModel model;
	private DefaultChartModel slaModel = null;
	private final LoadUIChart loadChart;
	private final Color color;
	private final List<ChartPoint> points = new ArrayList<ChartPoint>();
	private boolean visible = true;
	private long sla = 0;
	private String slaCaption = "";
	private double maxValue = 0;
	private double minValue = 0;
	/**
	 * Starts at -1 so a first sample at time 0 is accepted.
	 */
	private long prevTime = -1;
	private String modelCaption;
	private String modelDescription;
	private String modelCategory;
	private boolean pointsVisible;
	public final LoadUIChartVerticalAxis.LoadUIChartAxis axis;

	/**
	 * Point size 0 hides the markers, and showPoints restores the constructor's size of 6.
	 */
	public void hidePoints() {
		if (pointsVisible) {
			ChartStyle style = loadChart.chart.getStyle(model);
			style.setPointSize(0);
			loadChart.chart.setStyle(model, style);
		}
	}

	public void showPoints() {
		if (pointsVisible) {
			ChartStyle style = loadChart.chart.getStyle(model);
			style.setPointSize(6);
			loadChart.chart.setStyle(model, style);
		}
	}

	/**
	 * Adds 3% headroom, then rounds up to a multiple of axisStepCount. Example: 100 with 10 steps
	 * gives 103, then 10 * 10 = 100, which is below 103, so the result is 110.
	 */
	public static double correctMaximum(double newMax, int axisStepCount) {
		newMax = newMax * 1.03;
		int intNewMax = ((int) (newMax / axisStepCount)) * axisStepCount;
		if (intNewMax < newMax)
			newMax = (intNewMax + axisStepCount);
		return newMax;
	}

	/**
	 * Tries MODEL_0, MODEL_1 and so on until the chart has no model by that name.
	 */
	private String getUniqueName() {
		int index = 0;
		String name;
		do {
			name = String.format("MODEL_%d", index);
			index ++;
		} while (loadChart.chart.getModel(name) != null);
		return name;
	}

	public LoadUIChartModel(LoadUIChart chart, String name, String description, String category,
			LoadUIChartVerticalAxis.LoadUIChartAxis axis, Color color) {
		this.color = color;
		this.axis = axis;
		modelCaption = name;
		modelDescription = description;
		modelCategory = category;
		loadChart = chart;
		ChartStyle style = new ChartStyle(color, true, true);
		style.setLineWidth(3);
		style.setPointSize(6);
		// The internal model name is unique and separate from the caption, which is carried on
		// each LoadUIChartPoint instead.
		model = new DefaultChartModel(getUniqueName());
		chart.chart.addModel(model, style);
		pointsVisible = true;
	}
	
	public LoadUIChartModel(LoadUIChart chart, String name, String description,
			LoadUIChartVerticalAxis.LoadUIChartAxis axis, Color color) {
		this(chart, name, description, null, axis, color);
	}

	/**
	 * Points already drawn keep the old caption until refreshAllPoints recreates them.
	 */
	public void setName(String name, String description) {
		axis.setAxisName(name);
		modelCaption = name;
		modelDescription = description;
	}

	public void dispose() {
		loadChart.chart.removeModel(model);
		if (slaModel != null) {
			loadChart.chart.removeModel(slaModel);
			slaModel = null;
		}
		loadChart.vertAxis.removeAxis(axis);
	}

	private void createSlaModel() {
		ChartStyle style = new ChartStyle();
		style.setLineColor(color);
		style.setLineWidth(1);
		style.setLineStroke(new BasicStroke(1.0f, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND, 10, new float[] { 10, 5 }, 0));
		slaModel = new DefaultChartModel(model.getName() + "SLA");
		loadChart.chart.addModel(slaModel, style);
	}

	/**
	 * On show, the maximum is rebuilt from the stored points starting at 0. An empty history
	 * leaves the axis and the drawing untouched.
	 */
	public void setVisible(boolean value) {
		if (visible != value) {
			visible = value;
			if (value) {
				double maxValue = 0;
				for (int i = 0; i < points.size(); ++i) {
					ChartPoint point = points.get(i);
					if (point.value > maxValue)
						maxValue = point.value;
					axis.setMaxValue(correctMaximum(maxValue, LoadUIChart.AXIS_STEP_COUNT));
					refreshAllPoints();
				}
			} else {
				model.clearPoints();
				if (slaModel != null)
					slaModel.clearPoints();
			}
		}
	}

	public void setSLA(long value) {
		setSLA(value, "");
	}

	/**
	 * The caption is always stored and passed to the axis, but the SLA model changes only when the
	 * value changes: 0 removes the line, and a positive value creates it if needed and redraws.
	 */
	public void setSLA(long value, String slaCaption) {
		this.slaCaption = slaCaption;
		if (sla != value) {
			sla = value;
			if ((sla == 0) && (slaModel != null)) {
				loadChart.chart.removeModel(slaModel);
				slaModel = null;
			}
			if (sla > 0) {
				if (slaModel == null)
					createSlaModel();
				refreshAllPoints();
			}
		}
		axis.setSLA(value, slaCaption);
	}

	public long getSLA() {
		return sla;
	}

	public String getSLACaption() {
		return slaCaption;
	}

	public boolean getVisible() {
		return visible;
	}

	/**
	 * Scales each value by realMax / axisMax. Example: Y max 100, axis max 200, value 50 plots at
	 * 25, while the point still carries 50 as its raw value.
	 */
	public void refreshAllPoints() {
		double realMax = loadChart.chart.getYAxis().getRange().maximum();
		double axisMax = axis.getMaxValue();
		double slaY = (sla * realMax) / axisMax;
		double lastTime = 0;

		if (getVisible()) {
			model.clearPoints();
			for (int i = 0; i < points.size(); ++i) {
				ChartPoint point = points.get(i);
				// Only the last point asks the chart to update, so a full redraw triggers one
				// update instead of one per point.
				boolean needUpdateChart = (i == (points.size() - 1));
				model.addPoint(new LoadUIChartPoint(this, modelCaption, point.time, (point.value * realMax)
						/ axisMax, point.value), needUpdateChart);
				lastTime = point.time;
			}

			if (slaModel != null) {
				slaModel.clearPoints();
				// An SLA above the axis maximum would be off scale, so the line is left out. The
				// line runs from time 0 to visiblePointsCount past the last sample.
				if (sla <= axisMax) {
					slaModel.addPoint(0, slaY);
					slaModel.addPoint(lastTime + loadChart.visiblePointsCount, slaY);
				}
			}
		}
	}

	public void addPoint(long time, double value) {
		addPoint(time, value, value);
	}

	/**
	 * Samples whose time is not strictly after the previous one are dropped silently.
	 * maximumValue, not value, drives the axis scale.
	 */
	public void addPoint(long time, double value, double maximumValue) {
		if (time <= prevTime)
			return;

		prevTime = time;

		// Both ranges are read before axis.setMaxValue, so the incremental path plots with the
		// scale in force when the call began.
		double realMax = loadChart.chart.getYAxis().getRange().maximum();
		double axisMax = axis.getMaxValue();
		boolean needRefreshCurrentModel = (correctMaximum(maximumValue, LoadUIChart.AXIS_STEP_COUNT) > axisMax);
		// The first sample seeds both minimum and maximum, so the initial zeros are not kept.
		if ((value > maxValue) || (points.size() == 0))
			maxValue = value;
		if ((value < minValue) || (points.size() == 0))
			minValue = value;
		points.add(new ChartPoint(time, value));
		axis.setMaxValue(correctMaximum(maximumValue, LoadUIChart.AXIS_STEP_COUNT));
		if (getVisible())
			if (needRefreshCurrentModel)
				refreshAllPoints();
			else {
				model.addPoint(new LoadUIChartPoint(this, modelCaption, time, (value * realMax) / axisMax, value));
				if (slaModel != null) {
					if (sla <= axisMax) {
						double slaY = (sla * realMax) / axisMax;
						// Each new sample extends the SLA line to visiblePointsCount past its
						// time.
						slaModel.addPoint(time + loadChart.visiblePointsCount, slaY);
					}
				}
			}
	}

	/**
	 * Resetting prevTime to -1 lets any time be accepted again after the clear.
	 */
	public void clear() {
		points.clear();
		model.clearPoints();
		if (slaModel != null)
			slaModel.clearPoints();
		axis.clear();
		maxValue = 0;
		minValue = 0;
		prevTime = -1;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public double getMinValue() {
		return minValue;
	}

	public String getName() {
		return modelCaption;
	}

	public String getDescription() {
		return modelDescription;
	}

	public String getCategory() {
		return modelCategory;
	}

	public Color getColor() {
		return color;
	}

	public int getPointsCount() {
		return points.size();
	}

	public ChartPoint getPoint(int index) {
		return points.get(index);
	}

	public boolean isAxisRightAligned() {
		return axis.isRightAligned();
	}
}
