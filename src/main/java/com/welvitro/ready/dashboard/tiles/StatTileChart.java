/*
 * A stacked bar chart whose minimum width grows with its number of categories, so each category
 * keeps a fixed width and the chart widens rather than squeezing bars. Calling init, once the
 * chart has a CategoryAxis as its x axis, attaches a listener to the series list, which in turn
 * attaches a listener to each series' data list. That listener stores the size of whichever data
 * list changed in categoriesCount and invalidates columnCount. columnCount then drives both the
 * minimum width and the x axis end margin.
 */
package com.welvitro.ready.dashboard.tiles;

import com.sun.javafx.collections.ObservableListWrapper;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.NamedArg;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.collections.ObservableList;
import javafx.scene.chart.Axis;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.StackedBarChart;
import javafx.scene.chart.XYChart;

public class StatTileChart extends StackedBarChart {

    private int categoriesCount = 0;
    private double defaultEndMargin = 0;

    /**
     * Returns categoriesCount only when invalidated, so every change to the count must be followed
     * by invalidate for dependent bindings to update.
     */
    private DoubleBinding columnCount = new DoubleBinding() {
        @Override
        protected double computeValue() {
            return categoriesCount;
        }
    };

    public StatTileChart(@NamedArg("xAxis") Axis xAxis,  @NamedArg("yAxis") Axis yAxis) {
        super(xAxis,yAxis);
    }

    public StatTileChart(@NamedArg("xAxis") Axis xAxis, @NamedArg("yAxis") Axis yAxis, @NamedArg("data") ObservableList data) {
        super(xAxis,yAxis,data);
    }

    public StatTileChart(@NamedArg("xAxis") Axis xAxis, @NamedArg("yAxis") Axis yAxis, @NamedArg("data") ObservableList data, @NamedArg("categoryGap") double categoryGap) {
        super(xAxis, yAxis, data, categoryGap);
    }

    public void init(){
        CategoryAxis xAxis = (CategoryAxis) getXAxis();
        defaultEndMargin = xAxis.getEndMargin();

        // For example, a series growing from 5 to 7 points sets the count to 7 columns.
        InvalidationListener seriesDataListener = new InvalidationListener() {
            @Override
            public void invalidated(Observable observable1) {
                ObservableListWrapper list1 = (ObservableListWrapper) observable1;
                int listSize = list1.size();
                if(categoriesCount != listSize){
                    categoriesCount = listSize;
                    columnCount.invalidate();
                }
            }
        };

        getData().addListener(new InvalidationListener() {
            @Override
            public void invalidated(Observable observable) {
                ObservableListWrapper list = (ObservableListWrapper) observable;
                // An empty series list resets the count to zero and skips attaching listeners.
                if(list.isEmpty()){
                    if(categoriesCount != 0){
                        categoriesCount = 0;
                        columnCount.invalidate();
                    }
                    return;
                }

                for(Object item : list){
                    XYChart.Series currentSeries = (XYChart.Series) item;
                    // Removing before adding keeps a series already seen on an earlier change from
                    // getting the listener twice.
                    currentSeries.getData().removeListener(seriesDataListener);
                    currentSeries.getData().addListener(seriesDataListener);
                }
            }
        });

        // Example: a y axis 50 wide, margins of 5 and 5, and 3 columns give 50+5+5+240−40 = 260 as
        // the minimum width.
        DoubleBinding totalChartWidth = getYAxis().widthProperty()
                .add(xAxis.getStartMargin())
                .add(xAxis.getEndMargin())
                .add(columnCount.multiply(getSpaceForOneBar()))
                .subtract(40);
        minWidthProperty().bind(totalChartWidth);

        // Requests a new layout on every width change.
        widthProperty().addListener((observable, oldValue, newValue) -> requestLayout());
        setCategoryGap(40);

        // The end margin takes up the width not used by the bars, but never drops below its initial value
        xAxis.endMarginProperty().bind(Bindings.max(xAxis.widthProperty().subtract(columnCount.multiply(getSpaceForOneBar())),defaultEndMargin));

        // Recomputes the axis range whenever the category gap changes.
        categoryGapProperty().addListener(new InvalidationListener() {
            @Override
            public void invalidated(Observable observable) {
                updateAxisRange();
            }
        });

        // runLater defers the y axis relayout until after the current height change is processed.
        getYAxis().heightProperty().addListener((observable, oldValue, newValue) -> Platform.runLater(() -> getYAxis().requestAxisLayout()));
    }

    @Override
    protected void layoutPlotChildren() {
        super.layoutPlotChildren();
        ChartBuilder.removeHorizontalLinesForFractionalValues(getYAxis());
    }

    /**
     * Fixed pixel width per category, used by both width bindings in init.
     */
    public int getSpaceForOneBar(){
        return 80;
    }
}
