/*
 * Edits a date-only generalized-time value with a date picker in place of the inherited time
 * component. The selected date becomes midnight UTC and is formatted with the inherited UTC
 * formatter. Where possible, it is then wrapped in the property's type through that type's String
 * constructor. Incoming values are parsed with the inherited UTC parser, and only their UTC
 * calendar date is kept. Each date change fires a "value" property change.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import com.github.lgooddatepicker.components.DatePicker;

import java.lang.reflect.Constructor;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.UIManager;

import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.swing.IconCache;
import siemens.DirXjdiscover.api.swing.datetime.FlatDatePickerSettings;

public class JnbLdapGeneralizedDate extends JnbLdapGeneralizedTime {

	private static final long serialVersionUID = -4825714004157498523L;
	private DatePicker datePicker;


	@Override
	protected JPanel initComponent() {
		this.datePicker = new DatePicker(adjustDatePickerSettings());
		
		adjustToggleCalendarButton();
		adjustDatePickerColors();
		// A date picked or typed is a change of this bean's value.
		this.datePicker.addDateChangeListener(e -> firePropertyChange("value", null, getValue()));

		return this.datePicker;
	}

	
	private void adjustDatePickerColors() {
		this.datePicker.getComponentDateTextField().setBorder(UIManager.getBorder("TextField.border"));
		this.datePicker.getComponentDateTextField().setBackground(UIManager.getColor("TextField.inactiveBackground"));
		this.datePicker.getComponentDateTextField().setForeground(UIManager.getColor("TextField.inactiveForeground"));
		this.datePicker.getComponentToggleCalendarButton().setBorder(UIManager.getBorder("Button.border"));
	}
	
	
	private void adjustToggleCalendarButton() {
		this.datePicker.getComponentToggleCalendarButton().setText("");
		this.datePicker.getComponentToggleCalendarButton().setIcon(IconCache.getIcon("siemens/DirXjdiscover/api/resources/beans/calendar.gif"));
	}

	private FlatDatePickerSettings adjustDatePickerSettings() {
		FlatDatePickerSettings datePickerSettings = new FlatDatePickerSettings();
		// Empty dates are allowed so that a null value can be shown by a cleared picker, and
		// keyboard editing lets dates be typed as well as picked.
		datePickerSettings.setAllowEmptyDates(true);
		datePickerSettings.setAllowKeyboardEditing(true);
		// Dates are displayed in the inherited localized style for the default locale and system
		// zone, and the same format is used for the today button.
		DateTimeFormatter localDateFormatter = DateTimeFormatter.ofLocalizedDate(dateFormatStyle).withLocale(Locale.getDefault()).withZone(ZoneId.systemDefault());
		datePickerSettings.setFormatForDatesCommonEra(localDateFormatter);
		datePickerSettings.setFormatForTodayButton(localDateFormatter);
		return datePickerSettings;
	}

	@Override
	protected void setComponentEnabled(boolean enabled) {
		// Only the picker is enabled or disabled.
		this.datePicker.setEnabled(enabled);
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		// The calendar button is hidden and typing in the text field is blocked.
		this.datePicker.getComponentToggleCalendarButton().setVisible(!readOnly);
		this.datePicker.getComponentDateTextField().setEditable(!readOnly);
	}

	@Override
	public Object getValue() {
		LocalDate localDate = this.datePicker.getDate();
		if (Objects.nonNull(localDate)) {
			try {
				// The time of day is always zero in UTC, so the stored value never depends on the
				// user's local zone.
				ZonedDateTime zonedDateTime = ZonedDateTime.of(localDate, LocalTime.MIDNIGHT, ZoneOffset.UTC);
				String stringValue = utcValueFormatter.format(zonedDateTime);
				// coerce to the property type via its String constructor
				NodePropertyDescriptor pd = nodeBoundBeanSupport.getPropertyDescriptor();
				// Without a descriptor or property type, there is nothing to coerce to, and the
				// formatted string itself is the value.
				if (!Objects.nonNull(pd))
					return stringValue; // return plain string
				Class<?> clazz = pd.getPropertyType();
				if (!Objects.nonNull(clazz))
					return stringValue; // return plain string
				// Needs a public constructor taking one String; if the type lacks one or the
				// constructor throws, the exception is caught and the value becomes null.
				Constructor<?> constructor = clazz.getConstructor(new Class<?>[]{String.class});
				return constructor.newInstance(new Object[]{stringValue});
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	@Override
	public void setValue(Object value) {
		try {
			if (Objects.isNull(value)) {
				// A null value clears the picker instead of being parsed.
				this.datePicker.clear();
				return;
			}
			String normalizedString = value.toString();
           // The parsed instant is viewed in UTC before taking its date, so the shown day matches
           // the UTC day that getValue would write back.
           LocalDate localDate = Instant.from(utcValueParser.parse(normalizedString)).atZone(ZoneOffset.UTC).toLocalDateTime().toLocalDate();
			this.datePicker.setDate(localDate);
		} catch (Exception e) {
			// An unparsable value clears the date, so no earlier date stays shown.
			e.printStackTrace();
			this.datePicker.clear();
		}
	}


}
