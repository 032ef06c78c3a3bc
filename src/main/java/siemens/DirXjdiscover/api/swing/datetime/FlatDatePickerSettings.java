/*
 * Builds LGoodDatePicker date picker settings whose colors and borders come from the Swing
 * look-and-feel defaults rather than the library's own values. The constructor first lets the
 * superclass set up its defaults for the locale. It then overwrites those defaults in three
 * passes: the color areas listed in the map, two areas that need their own setters, and the
 * calendar border list plus the popup border. Each value is read from UIManager once, during
 * construction, so an instance keeps the colors in effect at that moment and a new instance is
 * needed to pick up a later theme change.
 */
package siemens.DirXjdiscover.api.swing.datetime;

import com.github.lgooddatepicker.components.DatePickerSettings;
import com.github.lgooddatepicker.optionalusertools.CalendarBorderProperties;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

import javax.swing.UIManager;
import javax.swing.border.LineBorder;

import static java.util.Map.entry;

public class FlatDatePickerSettings extends DatePickerSettings {

    /**
     * Maps each color area to its UIManager key. Map.ofEntries throws during class initialization
     * if an area is repeated. Its iteration order is unspecified, which does not matter here
     * because each area is set on its own.
     */
    private static final Map<DateArea, String> DATE_PICKER_AREA_PROPERTIES = Map.ofEntries(
            entry(DateArea.BackgroundCalendarPanelLabelsOnHover, "datePicker.calendarPanelLabels.onHover.background"),
            entry(DateArea.TextCalendarPanelLabelsOnHover, "datePicker.calendarPanelLabels.onHover.foreground"),
            entry(DateArea.BackgroundClearLabel, "datePicker.clearLabel.background"),
            entry(DateArea.TextClearLabel, "datePicker.clearLabel.foreground"),
            entry(DateArea.BackgroundTodayLabel, "datePicker.todayLabel.background"),
            entry(DateArea.TextTodayLabel, "datePicker.todayLabel.foreground"),
            entry(DateArea.BackgroundMonthAndYearMenuLabels, "datePicker.monthAndYearMenuLabels.background"),
            entry(DateArea.TextMonthAndYearMenuLabels, "datePicker.monthAndYearMenuLabels.foreground"),
            entry(DateArea.BackgroundMonthAndYearNavigationButtons, "datePicker.monthAndYearNavigationButtons.background"),
            entry(DateArea.TextMonthAndYearNavigationButtons, "datePicker.monthAndYearNavigationButtons.foreground"),
            entry(DateArea.CalendarDefaultBackgroundHighlightedDates, "datePicker.calendar.highlightedDates.background"),
            entry(DateArea.CalendarDefaultTextHighlightedDates, "datePicker.calendar.highlightedDates.foreground"),

            entry(DateArea.CalendarBackgroundNormalDates, "datePicker.calendar.normalDates.background"),
            entry(DateArea.CalendarTextNormalDates, "datePicker.calendar.normalDates.foreground"),
            entry(DateArea.CalendarTextWeekdays, "datePicker.calendar.weekDays.foreground"),
            entry(DateArea.CalendarTextWeekNumbers, "datePicker.calendar.weekNumbers.foreground"),
            entry(DateArea.TextFieldBackgroundDisabled, "datePicker.textField.disabledBackground"),
            entry(DateArea.DatePickerTextDisabled, "datePicker.textField.disabledForeground"),
            entry(DateArea.TextFieldBackgroundInvalidDate, "datePicker.textField.invalidBackground"),
            entry(DateArea.DatePickerTextInvalidDate, "datePicker.textField.invalidForeground"),

            entry(DateArea.TextFieldBackgroundValidDate, "datePicker.textField.validBackground"),
            entry(DateArea.DatePickerTextValidDate, "datePicker.textField.validForeground"),
            entry(DateArea.TextFieldBackgroundVetoedDate, "datePicker.textField.vetoedBackground"),
            entry(DateArea.DatePickerTextVetoedDate, "datePicker.textField.vetoedForeground"),
            entry(DateArea.CalendarBackgroundSelectedDate, "datePicker.calendar.selectedDate.background"),
            entry(DateArea.CalendarBackgroundVetoedDates, "datePicker.calendar.vetoedDates.background"),
            entry(DateArea.TextFieldBackgroundDisallowedEmptyDate, "datePicker.textField.disallowedEmptyDateBackground"),

            entry(DateArea.BackgroundOverallCalendarPanel, "datePicker.overallCalendarPanel.background"),
            entry(DateArea.BackgroundTopLeftLabelAboveWeekNumbers, "datePicker.topLeftLabel.background"),
            entry(DateArea.CalendarBorderSelectedDate, "datePicker.calendar.selectedDate.borderColor")
    );

    /**
     * Takes the JVM default locale as it stands when the object is built.
     */
    public FlatDatePickerSettings() {
        this(Locale.getDefault());
    }

    public FlatDatePickerSettings(Locale pickerLocale) {
        // This must run first, because the border pass below rebuilds the list the superclass
        // creates here.
        super(pickerLocale);
        initColorsFromMap();
        initColorsWithSpecialMethods();
        initBordersWithSpecialMethods();
    }

    private void initColorsFromMap() {
        for (Entry<DateArea, String> areaProperty : DATE_PICKER_AREA_PROPERTIES.entrySet()) {
            // UIManager.getColor returns null for a key the look and feel does not define, and
            // that null is passed to setColor unchanged.
            setColor(areaProperty.getKey(), UIManager.getColor(areaProperty.getValue()));
        }
    }

    private void initColorsWithSpecialMethods() {
        // These two areas are set through dedicated setters instead of setColor, so they are kept
        // out of the map.
        setColorBackgroundWeekdayLabels(UIManager.getColor("datePicker.calendar.weekDays.background"), true);
        setColorBackgroundWeekNumberLabels(UIManager.getColor("datePicker.calendar.weekNumbers.background"), true);
    }

    private void initBordersWithSpecialMethods() {
        // Rebuilds every existing border entry with the same corners and thickness and swaps only
        // its color for the theme border color. For example, an entry of thickness 1 stays at
        // thickness 1. The result is collected into a new ArrayList.
        setBorderPropertiesList(getBorderPropertiesList().stream()
                .map(cdp -> new CalendarBorderProperties(
                        cdp.upperLeft,
                        cdp.lowerRight,
                        UIManager.getColor("datePicker.borderColor"),
                        cdp.thicknessInPixels))
                .collect(Collectors.toCollection(ArrayList::new)));
        // The popup gets a LineBorder in the same color, and the single-argument LineBorder
        // constructor makes it one pixel thick.
        setBorderCalendarPopup(new LineBorder(UIManager.getColor("datePicker.borderColor")));
    }
}
