/*
 * Applies the Swing look-and-feel colors to LGoodDatePicker time picker settings. After the
 * superclass sets its defaults for the locale, each text field color area in the map is
 * overwritten with its UIManager color, read once at construction.
 */
package siemens.DirXjdiscover.api.swing.datetime;

import com.github.lgooddatepicker.components.TimePickerSettings;

import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.UIManager;

import static java.util.Map.entry;

public class FlatTimePickerSettings extends TimePickerSettings {

    /**
     * Each time area maps to one UIManager key. Map.ofEntries fails at class initialization if an
     * area is repeated, and its unspecified iteration order does no harm because the areas are
     * independent.
     */
    private static final Map<TimeArea, String> TIME_PICKER_AREA_PROPERTIES = Map.ofEntries(
            entry(TimeArea.TextFieldBackgroundDisabled, "timePicker.textField.disabledBackground"),
            entry(TimeArea.TimePickerTextDisabled, "timePicker.textField.disabledForeground"),
            entry(TimeArea.TextFieldBackgroundInvalidTime, "timePicker.textField.invalidBackground"),
            entry(TimeArea.TimePickerTextInvalidTime, "timePicker.textField.invalidForeground"),
            entry(TimeArea.TextFieldBackgroundValidTime, "timePicker.textField.validBackground"),
            entry(TimeArea.TimePickerTextValidTime, "timePicker.textField.validForeground"),
            entry(TimeArea.TextFieldBackgroundVetoedTime, "timePicker.textField.vetoedBackground"),
            entry(TimeArea.TimePickerTextVetoedTime, "timePicker.textField.vetoedForeground"),
            entry(TimeArea.TextFieldBackgroundDisallowedEmptyTime, "timePicker.textField.disallowedEmptyDateBackground")
    );

    public FlatTimePickerSettings() {
        this(Locale.getDefault());
    }

    public FlatTimePickerSettings(Locale pickerLocale) {
        // The superclass defaults have to exist before they are overwritten.
        super(pickerLocale);
        initColorsFromMap();
    }

    private void initColorsFromMap() {
        for (Entry<TimeArea, String> areaProperty : TIME_PICKER_AREA_PROPERTIES.entrySet()) {
            // The color may be null if UIManager lacks the key.
            setColor(areaProperty.getKey(), UIManager.getColor(areaProperty.getValue()));
        }
    }
}
