/*
 * Combines an editable formatted text field and a calendar button into one date/time input, whose
 * value is a java.util.Date held by the field. setDateOptions picks a DateFormat from the locale
 * and the date and time styles. It installs that format as the field's formatter and resets the
 * value to the current time in the format's calendar, which getDate, getZuluDateTime and the
 * package-private getCalendar all read. Text edits send a "value" property change to registered
 * listeners later on the event queue. Enter, the button or its keys open a DatePopup seeded with
 * the parsed text or the current time, and CalendarLayout places the square button beside the
 * field.
 */
package siemens.DirXjdiscover.api.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;

import siemens.DirXjdiscover.api.util.Utilities;

/**
 * Scheduler like calendar selection component.
 */
public class JCalendar extends JComponent
{

    //-------------------------------------------------------------------------
    // new Members

    private static final long serialVersionUID = 1L;

	/**
	 * Name of the property fired when the date changes
	 */
	public static final String	PROP_VALUE	= "value";

	/**
	 * Button that opens the date popup
	 */
	private final JDateButton	dateButton	= new JDateButton();
	/**
	 * Editable date field
	 */
	protected JFormattedTextField	dateTextField;
	/**
	 * Popup for new date selection
	 */
	private DatePopup			datePopup;
	/**
	 * Used date format
	 */
	private DateFormat			format;
	/**
	 * Used constant date format
	 */
	private int					dateFormat	= -1;
	/**
	 * Used constant time format
	 */
	private int					timeFormat	= -1;
	/**
	 * Both flags are derived in setDateOptions, where a style greater than SHOW_NONE (-1) turns
	 * that part on; showPopup passes them to the popup so it offers only the parts the format
	 * shows.
	 */
	private boolean				showDate	= true;
	private boolean				showTime	= false;

	/**
	 * Constant that indicates no date or time shall be shown.
	 */
	public final static int		SHOW_NONE	= -1;

	//-------------------------------------------------------------------------

	public JCalendar()
	{
	    datePopup = null;
		// The field must exist before init, which installs its formatter and listeners and lays it
		// out.
		dateTextField = new JFormattedTextField();

		init();
	}
	
	//-------------------------------------------------------------------------
	
	private void init()
	{
		// A new component therefore starts with the default locale, the LONG date style and no
		// time, and its value is the current instant.
		setDateOptions(Locale.getDefault(), DateFormat.LONG, SHOW_NONE);

		setLayout(new CalendarLayout());

		// Mouse clicks on the button do not take keyboard focus, so focus stays in the text field
		// while the popup opens.
		dateButton.setRequestFocusEnabled(false);
		dateTextField.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e)
			{

			}

			//---------------------------------------------------------------------

			@Override
			public void focusLost(FocusEvent e)
			{
				// When focus leaves an empty field, its value is set to null, so getDateObject
				// reports no date for it.
				if (dateTextField.getText().isEmpty())
					dateTextField.setValue(null);
			}

		});
		dateTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e)
			{
				// Escape only hides an open popup without disposing it; Enter commits the typed
				// text and builds a new popup.
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE && datePopup != null)
					datePopup.setVisible(false);
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					showPopup();
			}
		});
		// Every insertion or removal in the field's text schedules a value property change through
		// DocListener.
		dateTextField.getDocument().addDocumentListener(new DocListener());
		add(dateTextField);

		dateButton.setFocusPainted(false);
		dateButton.addActionListener(e -> {
			showPopup();
		});

		add(dateButton);
	}

	//-------------------------------------------------------------------------

	public int getColumns()
	{
	    return dateTextField.getColumns();
	}

	//-------------------------------------------------------------------------

	public void setColumns(int col)
	{
        dateTextField.setColumns(col);
	}

	//-------------------------------------------------------------------------

	private void updateColors()
	{
		// Colours come from the look and feel's text-field keys. When the component is disabled,
		// the inactive keys are tried first, falling back to the control colour for the background
		// and the normal foreground when no inactive value is defined.
		Color background = UIManager.getColor("TextField.background");
		Color foreground = UIManager.getColor("TextField.foreground");

		if (!isEnabled())
		{
			background = UIManager.getColor("TextField.inactiveBackground");
			foreground = UIManager.getColor("TextField.inactiveForeground");
			if (background == null)
				background = UIManager.getColor("control");
            if (foreground == null)
                foreground = UIManager.getColor("TextField.foreground");
		}
        dateTextField.setBackground(background);
        dateTextField.setForeground(foreground);
	}

	//-------------------------------------------------------------------------

	private void showPopup()
	{
	    // take over the typed text; invalid input is ignored
		try
		{
		    // The typed text is committed first so the popup opens on it; a parse failure is
		    // swallowed and the field keeps its previous value.
		    setDate(dateTextField.getText());
		}
		catch (Exception ex)
		{
		}

		// Only one popup is kept: any earlier one is disposed before a new one is built.
		if (datePopup != null)
			datePopup.dispose();

		Date date = (Date)dateTextField.getValue();
		if (date == null)
		{
			// current time in the time zone of the format's calendar
			Calendar cal = Calendar.getInstance(format.getCalendar().getTimeZone());
			date = cal.getTime();
		}

		// The popup's owner is the window holding this component, and the constructor is chosen by
		// whether that window is a Dialog.
		Window owner = JBaseDialog.ownerWindowForComponent(this);
		if (owner instanceof Dialog)
			datePopup = new DatePopup((Dialog) owner, this, getLocale(), date);
		else
			datePopup = new DatePopup((Frame) owner, this, getLocale(), date);
		
		datePopup.show(this, showDate, showTime);
	}

	//-------------------------------------------------------------------------

	public void setDateOptions(Locale locale, int dateFormat, int timeFormat)
	{
		// Once the component has a parent, repeating the current settings does nothing. The locale
		// is compared by reference, so an equal but distinct Locale object still rebuilds the
		// format and resets the value.
		if (getParent() != null && getLocale() == locale && 
			this.dateFormat == dateFormat &&
			this.timeFormat == timeFormat)
			return;

		if (locale == null)
			locale = Locale.getDefault();
		setLocale(locale);
		this.dateFormat = dateFormat;
		this.timeFormat = timeFormat;
		// With LONG and SHOW_NONE, showDate is true and showTime false, so a date-only instance is
		// chosen; with both styles set, a combined date-time instance is used.
		showDate = dateFormat > -1;
		showTime = timeFormat > -1;
		if (showDate && !showTime)
			format = DateFormat.getDateInstance(dateFormat, locale);
		else
		if (!showDate && showTime)
			format = DateFormat.getTimeInstance(timeFormat, locale);
		else
			format = DateFormat.getDateTimeInstance(dateFormat, timeFormat, locale);
		// The format is handed to Utilities.changeYearTo4 before the formatter factory is built
		// from it, so the field parses and displays with the format as it leaves that call.
		Utilities.changeYearTo4(format);

		dateTextField.setFormatterFactory(new DefaultFormatterFactory( new DateFormatter(format)));
		// The format's calendar is replaced by one at the current instant in the format's zone and
		// the new locale, and the field is set to that instant, so each effective change of
		// options resets the value to now.
		format.setCalendar(Calendar.getInstance(format.getTimeZone(), locale));
		dateTextField.setValue(format.getCalendar().getTime());
	}

	//-------------------------------------------------------------------------

	/**
	 * Get the date and time as a zulu string in the format: yyyyMMddHHmmssZ
	 * @return The date and time as a string.
	 */
	public String getZuluDateTime()
	{
		// Empty text yields "", as in getDate. Otherwise the instant held by the format's calendar
		// is printed in GMT as 14 digits followed by Z.
		if (dateTextField.getText().isEmpty())
			return "";
		SimpleDateFormat zFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		zFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return zFormat.format(format.getCalendar().getTime()) + "Z";
	}

	//-------------------------------------------------------------------------

	/**
	 * Set the time and date as a zulu string in the format: yyyyMMddHHmmss
	 * with an optional fraction after a '.', followed by Z. The fraction is ignored.
	 * @param value The date and time as a string.
	 */
	public void setZuluDateTime(String value) throws Exception
	{
		// A null or empty value clears the field without error.
		if (value == null || value.isEmpty())
		{
			dateTextField.setValue(null);
			return;
		}
		else
		{
			// Every character before the last must be a digit, except that index 14 may be a '.'
			// starting the fraction; the first offending index is put into the ParseException.
			// Fourteen digits then Z pass, as do fourteen digits, '.', further digits and Z.
			for (int i = 0; i < value.length()-1; ++i)
			{
				char ch = value.charAt(i);
				if (i == 14 && ch == '.')
					continue;
				if (ch >= '0' && ch <= '9')
					continue;
	            throw new ParseException(value, i);
			}
			// The last character must be Z, so a value ending in a digit fails at its last index.
			if (value.charAt(value.length()-1) != 'Z')
				throw new ParseException(value, value.length() - 1);

			// Only the calendar of this instance is used, set in GMT so the digits are read as
			// UTC; anything after index 13 is never read.
			DateFormat zFormat = DateFormat.getDateTimeInstance();
			zFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			zFormat.getCalendar().set(Calendar.YEAR, Integer.parseInt(value.substring(0,4)));
			// Calendar months start at 0, so "01" becomes 0 and "12" becomes 11.
			zFormat.getCalendar().set(Calendar.MONTH, Integer.parseInt(value.substring(4,6)) - 1);
			zFormat.getCalendar().set(Calendar.DAY_OF_MONTH, Integer.parseInt(value.substring(6,8)));
			zFormat.getCalendar().set(Calendar.HOUR_OF_DAY, Integer.parseInt(value.substring(8,10)));
			zFormat.getCalendar().set(Calendar.MINUTE, Integer.parseInt(value.substring(10,12)));
			zFormat.getCalendar().set(Calendar.SECOND, Integer.parseInt(value.substring(12,14)));
			// Milliseconds are cleared so the instant carries no leftover part from the calendar's
			// creation time.
			zFormat.getCalendar().set(Calendar.MILLISECOND, 0);

			// Copying the instant into the format's calendar converts it to that calendar's zone;
			// the field is then set from the same calendar, so the two hold one instant.
			format.getCalendar().setTime(zFormat.getCalendar().getTime());
			dateTextField.setValue(format.getCalendar().getTime());
		}
	}

	//-------------------------------------------------------------------------

    @Override
    public Color getForeground()
    {
        // The colour accessors delegate to the text field, so the component's colours are the
        // field's own.
        return dateTextField.getForeground();
    }

    //-------------------------------------------------------------------------

    @Override
    public void setForeground(Color fg)
    {
        dateTextField.setForeground(fg);
    }

    //-------------------------------------------------------------------------

    @Override
    public Color getBackground()
    {
        return dateTextField.getBackground();
    }

    //-------------------------------------------------------------------------

    @Override
    public void setBackground(Color bg)
    {
        dateTextField.setBackground(bg);
    }

    //-------------------------------------------------------------------------

    @Override
    public void removeNotify()
    {
        // A popup that still exists when the component leaves its hierarchy is disposed along with
        // it.
        if (datePopup != null)
            datePopup.dispose();
        super.removeNotify();
    }

    //-------------------------------------------------------------------------

    @Override
    public void addFocusListener(FocusListener l)
    {
        // Before the constructor has assigned the text field, as in calls made during superclass
        // construction, listeners go to the component itself; afterwards they are attached to the
        // field, which is where focus lands.
        if (dateTextField != null)
            dateTextField.addFocusListener(l);
        else
            super.addFocusListener(l);
    }

    //-------------------------------------------------------------------------

    @Override
    public void removeFocusListener(FocusListener l)
    {
        if (dateTextField != null)
            dateTextField.removeFocusListener(l);
        else
            super.removeFocusListener(l);
    }

    //-------------------------------------------------------------------------

    /**
	 * Zu einem angegebenen String mit Datum/Zeit das aktuelle Datum/Zeit auszulesen
	 *
	 * @return aktuelles Datum/Zeit
	 */
	public String getDate()
	{
		// Empty text yields ""; otherwise the format's calendar instant is formatted with the
		// current locale and styles.
		if (!dateTextField.getText().isEmpty())
			return format.format(format.getCalendar().getTime());
		else
			return "";
	}

	//-------------------------------------------------------------------------

	/**
	 * Im Date/Time-Scheduler ein Datum und eine Zeit eintragen/setzen
	 *
	 * @param dateStr  String mit einem Datum/Time
	 */
	public void setDate(String dateStr)  throws Exception
	{
		// The string is parsed with the current format, and a ParseException propagates to the
		// caller; null or empty clears the value.
		if (dateStr != null && !dateStr.isEmpty())
			setDate(format.parse(dateStr));
		else
			dateTextField.setValue(null);
	}
	
	//-------------------------------------------------------------------------

    public void setDate(Date date) 
    {
        // Only the field's value is set here; null leaves the field showing empty text.
        dateTextField.setValue(date);
    }
    
   //-------------------------------------------------------------------------

    public Object getDateObject()
    {
        // The field's value, which is a Date or null when the field is empty.
        return dateTextField.getValue();
    }

    //-------------------------------------------------------------------------
    
	/**
	 * Breite des Textfeldes im Date/Time-Scheduler auslesen
	 *
	 * @return Breite des Textfeldes im Date/Time-Scheduler in Pixel
	 */
	public int getTextItemWidth()
	{
		// The field's width in pixels as last laid out; it is 0 before the first layout.
		return dateTextField.getWidth();
	}

	//-------------------------------------------------------------------------

	public boolean isDateButtonVisible()
	{
		return dateButton.isVisible();
	}

	//-------------------------------------------------------------------------

	public void setDateButtonVisible(boolean value)
	{
		dateButton.setVisible(value);
	}

	//-------------------------------------------------------------------------

	@Override
	public void requestFocus()
	{
		dateTextField.requestFocus();
	}

	//-------------------------------------------------------------------------

	@Override
	public void setEnabled(boolean enable)
	{
		// super.setEnabled has to run before updateColors, because updateColors reads isEnabled to
		// pick the active or inactive colours.
		dateTextField.setEnabled(enable);
		dateButton.setEnabled(enable);

		super.setEnabled(enable);

		updateColors();
	}

	//-------------------------------------------------------------------------

	// internal methodes
	
    // internal use only
	Calendar getCalendar()
	{
	    // This is the format's own calendar object, so changes made through it are seen by getDate
	    // and getZuluDateTime.
	    return format.getCalendar();
	}
	
	//-------------------------------------------------------------------------
	
    private class JDateButton extends JButton
	{
		private static final long serialVersionUID = 1L;

		public JDateButton()
		{
			setIcon(IconCache.getIcon("siemens/DirXjdiscover/api/resources/beans/calendar.gif"));
		}

		@Override
		public void processKeyEvent(KeyEvent e)
		{
			// When the button has focus, it handles Escape and Enter like the text field, then
			// passes the event on so normal button key handling still happens.
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE && datePopup != null)
				datePopup.setVisible(false);
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
				showPopup();
			super.processKeyEvent(e);
		}
	}

	//-------------------------------------------------------------------------

	public class CalendarLayout implements LayoutManager
	{

		@Override
		public void addLayoutComponent(String name, Component comp)
		{

		}

		//---------------------------------------------------------------------

		@Override
		public void removeLayoutComponent(Component comp)
		{

		}

		//---------------------------------------------------------------------

		@Override
		public Dimension preferredLayoutSize(Container parent)
		{
			// Height follows the field. Width adds the button's current width, which is 0 until a
			// layout has given the button bounds.
			Dimension d = dateTextField.getPreferredSize();

			if (dateButton.isVisible())
				d.width = d.width + dateButton.getWidth();

			return d;
		}

		//---------------------------------------------------------------------

		@Override
		public Dimension minimumLayoutSize(Container parent)
		{
			Dimension d = dateTextField.getMinimumSize();

			if (dateButton.isVisible())
				d.width = d.width + dateButton.getWidth();

			return d;
		}

		//---------------------------------------------------------------------

		@Override
		public void layoutContainer(Container parent)
		{
			int w = JCalendar.this.getWidth();
			int h = JCalendar.this.getHeight();
			Insets in = JCalendar.this.getInsets();
			Rectangle cvb = null;

			// The button is square, with a side equal to the inner height; a height of 24 with
			// insets of 2 gives 20 pixels.
			int buttonSize = h - (in.top + in.bottom);

			if (JCalendar.this.getComponentOrientation().isLeftToRight())
			{
				dateButton.setBounds(w - (in.right + buttonSize), in.top, buttonSize, buttonSize);
				// Left-to-right puts the button at the right edge. Width 200, insets 2 and button
				// 20 leave the text field 176. With the button hidden the field gets the full
				// inner width.
				cvb = new Rectangle(in.left, in.top, w - (in.left + in.right + (dateButton.isVisible() ? buttonSize : 0)), h - (in.top + in.bottom));
			}
			else
			{
				// Right-to-left places the button at the left inset and shifts the field right by
				// the button size; in this branch that space is reserved even when the button is
				// hidden.
				dateButton.setBounds(in.left, in.top, buttonSize, buttonSize);
				cvb = new Rectangle(in.left + buttonSize, in.top, w - (in.left + in.right + buttonSize), h - (in.top + in.bottom));
			}
			dateTextField.setBounds(cvb);
		}
	}

	//-------------------------------------------------------------------------

	private	class DocListener implements DocumentListener
	{

		/**
		 * Insertions and removals report text edits. changedUpdate covers only attribute changes,
		 * so it sends nothing.
		 */
		@Override
		public void insertUpdate(DocumentEvent e){firePropertyChangeLater();}
		@Override
		public void removeUpdate(DocumentEvent e){firePropertyChangeLater();}
		@Override
		public void changedUpdate(DocumentEvent e){}
		
		private void firePropertyChangeLater()
		{
			// the value change is sent to the listeners later on the event queue
			
			final PropertyChangeListener[] listeners = getPropertyChangeListeners();
			// Nothing is queued when no one listens. The listener array is captured now, so a
			// listener added before the event runs does not receive it.
			if(listeners.length == 0)
				return;
			
			EventQueue.invokeLater(() -> {
				// The event is built when it runs, so it carries the zulu text current at that
				// time, with null as the old value. Each edit queues its own event, so a burst of
				// typing delivers several.
				PropertyChangeEvent e = new PropertyChangeEvent(JCalendar.this, PROP_VALUE, null, getZuluDateTime());
				for (PropertyChangeListener listener : listeners)
				{
					// Listeners registered for a named property come back wrapped in proxies and
					// are called only when that name is "value"; unnamed listeners receive every
					// event.
					if (listener instanceof PropertyChangeListenerProxy)
					{
						PropertyChangeListenerProxy proxy = (PropertyChangeListenerProxy) listener;
						if (proxy.getPropertyName().equals(PROP_VALUE))
							listener.propertyChange(e);
					}
					else
						listener.propertyChange(e);
				}
			});
		}
	}
	
    //-------------------------------------------------------------------------
}

//-------------------------------------------------------------------------
