/*
 * A pop-over with two calendars side by side for picking a date range for a dashboard tile. A
 * click on either calendar goes into shared state: oldDate holds the first pick, newDate the
 * second, and needToClear marks that a new range has begun. Every day cell reads that state to
 * disable days and highlight the range. The two value listeners keep the start calendar a month
 * behind the end calendar and copy picks across months to the other picker. The Find button orders
 * the two dates, hides the pop-over and passes them to the tile; a missing date shows an error in
 * infoLabel.
 */
package com.welvitro.ready.dashboard.tiles.components;

import com.eviware.soapui.support.DateUtil;
import com.eviware.soapui.support.MessageSupport;
import com.welvitro.ready.dashboard.tiles.DashboardTileBase;
import com.sun.javafx.scene.control.DatePickerContent;

import java.time.LocalDate;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DateCell;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.skin.DatePickerSkin;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import org.controlsfx.control.PopOver;

public class DateRangeChooser extends PopOver {
    private static final MessageSupport messages = MessageSupport.getMessages(DateRangeChooser.class);
    /**
     * Used as a probe: each cell that renders the 15th stores that date in its
     * MonthAwareDatePicker, which is how the picker knows which month its calendar shows.
     */
    public static final int MIDDLE_DAY_OF_MONTH = 15;
    private DashboardTileBase tile;
    private Label infoLabel;
    private LocalDate oldDate;
    private LocalDate newDate;
    private boolean needToClear;

    public DateRangeChooser(DashboardTileBase tile) {
        this.tile = tile;
        setContentNode(buildContent());
        setArrowSize(0);
        setDetachable(false);
        setArrowLocation(ArrowLocation.LEFT_TOP);
        // Clears any earlier error text each time the pop-over opens.
        setOnShowing(event -> {
            infoLabel.setText("");
        });
    }

    private Node buildContent() {
        VBox vBox = new VBox();
        vBox.setPadding(new Insets(8, 8, 8, 8));
        vBox.setSpacing(8);
        vBox.setAlignment(Pos.CENTER);

        Label title = new Label(messages.get("DateRangeChooser.Title"));

        infoLabel = new Label();
        HBox titleWrapper = new HBox(title, infoLabel);
        titleWrapper.setSpacing(20);

        HBox dateWrapper = new HBox();
        dateWrapper.setSpacing(8);

        // The pickers are never added to the scene themselves; only the calendar content of their
        // skins is shown, so both calendars stay open at all times.
        MonthAwareDatePicker start = new MonthAwareDatePicker();
        MonthAwareDatePicker end = new MonthAwareDatePicker();

        Callback<DatePicker, DateCell> startDateCellFactory = new Callback<DatePicker, DateCell>() {
            @Override
            public DateCell call(DatePicker param) {
                return new StartDateCell(param);
            }
        };

        Callback<DatePicker, DateCell> endDateCellFactory = new Callback<DatePicker, DateCell>() {
            @Override
            public DateCell call(DatePicker param) {
                return new EndDateCell(param);
            }
        };

        start.setDayCellFactory(startDateCellFactory);
        // Creating the skin directly gives access to getPopupContent, the calendar node placed in
        // the layout below.
        UpdatableDatePickerSkin startPickerSkin = new UpdatableDatePickerSkin(start);
        Node startPopupContent = startPickerSkin.getPopupContent();
        startPopupContent.getStyleClass().add("test-suite-state-datepicker");
        // The start calendar opens on the previous month and the end calendar keeps its default
        // month, so together they show two months in a row.
        switchToMonthFromDate(startPopupContent, LocalDate.now().minusMonths(1));
        end.setDayCellFactory(endDateCellFactory);
        UpdatableDatePickerSkin endPickerSkin = new UpdatableDatePickerSkin(end);
        Node endPopupContent = endPickerSkin.getPopupContent();
        endPopupContent.getStyleClass().add("test-suite-state-datepicker");

        start.valueProperty().addListener((observable, oldValue, newValue) -> {
            // Null values come from the programmatic clearing done by the other listener and are
            // ignored.
            if (newValue == null) {
                return;
            }

            setSelectedDate(newValue);
            // Returns true only on the pick that starts a new range. On any other pick the
            // listener behaves as follows.
            boolean cleared = clearPreviousSelection();
            if (!cleared) {
                if (newValue != null && oldValue != null) {
                    // When the pick moves to another month, the same date is copied into the end
                    // picker, which runs the end listener too. If the pick moved to a later month,
                    // the start calendar goes back to the month it showed before.
                    if (newValue.getMonth().getValue() != oldValue.getMonth().getValue()) {
                        end.setValue(newValue);
                        if (newValue.getMonth().getValue() > oldValue.getMonth().getValue()) {
                            switchToMonthFromDate(startPopupContent, oldValue);
                        }
                    }
                }
            }

            // A new range has begun: the end value is dropped, and its listener ignores the null,
            // while the end calendar stays on the month it showed.
            if (cleared) {
                LocalDate endOldValue = end.getValue();
                end.setValue(null);
                switchToMonthFromDate(endPopupContent, endOldValue);
            }

            // keep the end calendar on the month after the chosen date
            if (!end.isBeforeCurrentMonth(newValue)) {
                // isBeforeCurrentMonth needs middleDate, set when the end calendar renders its
                // 15th. Example: the end calendar shows May and the start pick falls in May, so
                // the end calendar moves to June.
                switchToMonthFromDate(endPopupContent, newValue.plusMonths(1));
            }

            if (getOldDate() != null && getOldDate().getMonth() != newValue.getMonth()) {
                endPickerSkin.updateView();
            }
        });

        // Mirrors the start listener with the roles swapped: picks copy into the start picker, and
        // the start calendar is pushed back a month.
        end.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null) {
                return;
            }

            setSelectedDate(newValue);
            boolean cleared = clearPreviousSelection();

            if (!cleared) {
                if (newValue != null && oldValue != null) {
                    if (newValue.getMonth().getValue() != oldValue.getMonth().getValue()) {
                        start.setValue(newValue);
                        // A pick in an earlier month sends the end calendar back to the month it
                        // showed before, and the start picker receives the date.
                        if (newValue.getMonth().getValue() < oldValue.getMonth().getValue()) {
                            switchToMonthFromDate(endPopupContent, oldValue);
                        }
                    }
                }
            }

            if (cleared) {
                LocalDate startOldValue = start.getValue();
                start.setValue(null);
                switchToMonthFromDate(startPopupContent, startOldValue);
            }

            // keep the start calendar on the month before the chosen date
            if (!start.isAfterCurrentMonth(newValue)) {
                // Example: the start calendar shows May and the end pick falls in May, so the
                // start calendar moves to April.
                switchToMonthFromDate(startPopupContent, newValue.minusMonths(1));
            }

            if (getOldDate() != null && getOldDate().getMonth() != newValue.getMonth()) {
                startPickerSkin.updateView();
            }
        });

        dateWrapper.getChildren().addAll(startPopupContent, endPopupContent);

        Button findButton = new Button(messages.get("PeriodMenu.FindCustom.ButtonLabel"));
        findButton.getStyleClass().addAll("test-suite-stat-button", "clickable-object");
        // Orders the two dates. Picks on the 20th and then the 5th give 5th to 20th. With one
        // pick, getNewDate returns oldDate, so the range is that single day.
        findButton.setOnAction(event -> {
            if (getOldDate() != null && getNewDate() != null) {
                LocalDate startDate;
                LocalDate endDate;
                if (getOldDate().isBefore(getNewDate())) {
                    startDate = getOldDate();
                    endDate = getNewDate();
                } else {
                    startDate = getNewDate();
                    endDate = getOldDate();
                }
                hide();
                // The pop-over is hidden first; DateUtil converts both LocalDate values to
                // java.util.Date for the tile.
                tile.setCustomMenuItem(DateUtil.convertLocalDateToDate(startDate), DateUtil.convertLocalDateToDate(endDate));
                tile.trackFilterAction();
            } else {
                showError(messages.get("PeriodMenu.StartEndDate.Error"));
            }
        });

        Button cancelButton = new Button(messages.get("PeriodMenu.FindCustom.Cancel"));
        cancelButton.getStyleClass().addAll("test-suite-stat-button", "clickable-object");
        cancelButton.setOnAction(event -> {
            hide();
        });

        HBox buttonsWrapper = new HBox();
        buttonsWrapper.setAlignment(Pos.CENTER);
        buttonsWrapper.setSpacing(10);
        buttonsWrapper.getChildren().addAll(findButton, cancelButton);

        vBox.getChildren().addAll(titleWrapper, dateWrapper, buttonsWrapper);
        BorderPane wrapper = new BorderPane(vBox);
        wrapper.getStyleClass().addAll("calendar-popup");

        // An event filter runs in the capture phase, so Escape closes the pop-over even when a
        // calendar inside would handle the key itself.
        wrapper.addEventFilter(KeyEvent.KEY_PRESSED, (KeyEvent event) -> {
            if (event.getCode().equals(KeyCode.ESCAPE)) {
                hide();
            }
        });

        return wrapper;
    }

    /**
     * Disables future days, and also days before the stored first pick while this picker has no
     * value, so an end cannot come before the start.
     */
    private class EndDateCell extends DatePickerCell {

        public EndDateCell(DatePicker datePicker) {
            super(datePicker);
        }

        @Override
        protected void checkDisableConditions(LocalDate item) {
            // Today stays enabled; only days after now are blocked.
            if (item.isAfter(LocalDate.now())) {
                setDisable(true);
            } else if (getOldDate() != null && item.isBefore(getOldDate()) && datePicker.getValue() == null) {
                setDisable(true);
            } else {
                setDisable(false);
            }
        }
    }

    /**
     * Mirror of EndDateCell: while this picker has no value, days after the stored first pick are
     * disabled.
     */
    private class StartDateCell extends DatePickerCell {

        public StartDateCell(DatePicker datePicker) {
            super(datePicker);
        }

        @Override
        protected void checkDisableConditions(LocalDate item) {
            if (item.isAfter(LocalDate.now())) {
                setDisable(true);
            } else if (getOldDate() != null && item.isAfter(getOldDate()) && datePicker.getValue() == null) {
                setDisable(true);
            } else {
                setDisable(false);
            }
        }
    }

    /**
     * Shared cell logic for both calendars: it records the month probe, applies the subclass
     * disable rules and paints the selected range.
     */
    private class DatePickerCell extends DateCell {

        DatePicker datePicker;

        public DatePickerCell(DatePicker datePicker) {
            this.datePicker = datePicker;
        }

        @Override
        public void updateItem(LocalDate item, boolean empty) {
            super.updateItem(item, empty);
            // Cells are reused as the calendar changes months, so the highlight from an earlier
            // item is removed before the new item is styled.
            setStyle("");
            if (item.getDayOfMonth() == MIDDLE_DAY_OF_MONTH && datePicker instanceof MonthAwareDatePicker) {
                ((MonthAwareDatePicker) datePicker).setMiddleDate(item);
            }

            LocalDate currentDate = datePicker.getValue();

            checkDisableConditions(item);

            // a date outside the stored range drops the stored range start
            if (newDate != null && currentDate != oldDate) {
                if (currentDate != null && currentDate != newDate) {
                    oldDate = null;
                }
            }

            // Paints the range around this picker's value. If newDate (or this value when none) is
            // in the same month, the range runs between oldDate and the value, in either order.
            // Otherwise it runs between newDate and the value. Example: oldDate on the 10th, value
            // on the 18th, same month, so days 10 to 18 are painted.
            if (oldDate != null && currentDate != null) {
                LocalDate nextDate = newDate != null ? newDate : currentDate;
                if (nextDate.getMonth() == currentDate.getMonth()) {
                    if (oldDate.isBefore(currentDate)) {
                        selectItemIfBetween(item, oldDate, currentDate);
                    } else {
                        selectItemIfBetween(item, currentDate, oldDate);
                    }

                } else {
                    if (nextDate.isBefore(currentDate)) {
                        selectItemIfBetween(item, nextDate, currentDate);
                    } else if (nextDate.isAfter(currentDate)) {
                        selectItemIfBetween(item, currentDate, nextDate);
                    }
                }
            }
        }

        protected void checkDisableConditions(LocalDate item) {
        }

        protected void selectItemIfBetween(LocalDate item, LocalDate since, LocalDate to) {
            // Both ends are inclusive: with since on the 10th and to on the 18th, the test is
            // after the 9th and before the 19th, so the 10th through the 18th match.
            if (item.isAfter(since.minusDays(1)) && item.isBefore(to.plusDays(1))) {
                setStyle("-fx-background-color: #1270AA;");
            }
        }
    }

    /**
     * The first pick fills oldDate, and if a second date is still stored from a finished range,
     * needToClear is set. The second pick fills newDate. Any later pick leaves the state unchanged
     * until a cell drops oldDate.
     */
    private void setSelectedDate(LocalDate date) {
        if (oldDate == null) {
            oldDate = date;
            if (newDate != null) {
                needToClear = true;
            }
        } else if (newDate == null) {
            newDate = date;
        }
    }

    /**
     * Drops the stale second date once per restart and reports that it did, which tells the
     * listeners to clear the other picker.
     */
    private boolean clearPreviousSelection() {
        if (needToClear) {
            newDate = null;
            needToClear = false;
            return true;
        }
        return false;
    }

    public LocalDate getOldDate() {
        return oldDate;
    }

    /**
     * Falls back to oldDate when only one date was picked, which gives a one-day range.
     */
    public LocalDate getNewDate() {
        return newDate != null ? newDate : oldDate;
    }

    private void switchToMonthFromDate(Node datePickerContent, LocalDate date) {
        // Skips a null date, such as an end picker that had no value, and any node that is not
        // DatePickerContent.
        if (datePickerContent instanceof DatePickerContent && date != null) {
            ((DatePickerContent) datePickerContent).goToDate(date, false);
        }
    }

    private void showError(String message) {
        infoLabel.setText(message);
        // Reopening resets only the text; the red fill stays for later messages.
        infoLabel.setTextFill(Color.RED);
    }

    /**
     * A DatePicker that remembers the 15th of the month its calendar shows. From that date it
     * tests whether another date falls before the first day or after the last day of that month.
     * Example: in a 30-day month, isAfterCurrentMonth is true only for days after the 30th.
     */
    private class MonthAwareDatePicker extends DatePicker {
        private LocalDate middleDate;

        public boolean isBeforeCurrentMonth(LocalDate date) {
            return date.isBefore(middleDate.withDayOfMonth(1));
        }

        public boolean isAfterCurrentMonth(LocalDate date) {
            return date.isAfter(middleDate.withDayOfMonth(middleDate.lengthOfMonth()));
        }

        public void setMiddleDate(LocalDate middleDate) {
            this.middleDate = middleDate;
        }
    }

    private class UpdatableDatePickerSkin extends DatePickerSkin {
        public UpdatableDatePickerSkin(DatePicker datePicker) {
            super(datePicker);
        }

        public void updateView() { }
    }
}
