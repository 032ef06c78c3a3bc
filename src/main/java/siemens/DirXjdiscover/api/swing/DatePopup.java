/*
 * A non-modal, undecorated popup dialog for picking a date and time for a JCalendar control: a
 * month header with arrows, a 7×7 grid of weekday headers and day buttons, and hour/minute/second
 * fields with spin arrows. init builds the panels once and reads the working Calendar from the
 * control. setDateTime and show call updateDisplay, which rebuilds the day grid and refills the
 * time fields from that Calendar. Clicking a day writes the date to the control and hides the
 * popup; time edits are applied by updateTime when a time field or spin button loses focus. The
 * popup also hides when the owner window moves or resizes, when it loses window focus, or on
 * Escape/Enter.
 */
package siemens.DirXjdiscover.api.swing;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import solutions.dirx.common.ui.color.DefaultColor;
import solutions.dirx.common.ui.themes.Theme;

public class DatePopup extends JDialog {
    private static final Color WEEK_END_COLOR = DefaultColor.of(20, 50, 150);
    private static final Color SELECTED_COLOR = DefaultColor.of(147, 213, 252);
    /**
     * Rollover fill for day cells, derived from the selection color so the two stay in the same
     * hue.
     */
    private static final Color HOVER_COLOR = new HSLColor(SELECTED_COLOR).adjustTone(10);
    private static final Color TODAY_COLOR = DefaultColor.of(255,250,188);
    /**
     * Exclusive upper bounds passed to the TimeFields: hours accept 0..23, minutes and seconds
     * 0..59.
     */
    private static final int HOUR = 24;
    private static final int MINUTE = 60;
    private static final int SECOND = 60;

    /**
     * Static, so every popup shares them and each init overwrites them with its own locale's
     * names; they are indexed by Calendar constants (months by MONTH 0..11, weekdays by
     * DAY_OF_WEEK 1..7, index 0 unused).
     */
    private static String[] weekdays = null;
    private static String[] months = null;

    private final JPanel pnlDate = new JPanel();
    private final ArrowButton btnPrevious = new ArrowButton(SwingConstants.WEST);
    private final ArrowButton btnNext = new ArrowButton(SwingConstants.EAST);
    private final JLabel lblMonth = new JLabel("Month");
    private final JPanel pnlMonth = new JPanel();

    private final JPanel pnlDays = new JPanel();

    private final JPanel pnlTime = new JPanel();
    private final ImageIcon timeIcon =
            new ImageIcon(getClass().getClassLoader().getResource("siemens/DirXjdiscover/api/resources/beans/clock.gif"));
    private final JLabel lblTime = new JLabel(timeIcon);
    private final TimeField txtHour = new TimeField(HOUR);
    private final ArrowButton btnHourPrevious = new ArrowButton(SwingConstants.SOUTH);
    private final ArrowButton btnHourNext = new ArrowButton(SwingConstants.NORTH);
    private final TimeField txtMinute = new TimeField(MINUTE);
    private final ArrowButton btnMinutePrevious = new ArrowButton(SwingConstants.SOUTH);
    private final ArrowButton btnMinuteNext = new ArrowButton(SwingConstants.NORTH);
    private final TimeField txtSeconds = new TimeField(SECOND);
    private final ArrowButton btnSecondsPrevious = new ArrowButton(SwingConstants.SOUTH);
    private final ArrowButton btnSecondsNext = new ArrowButton(SwingConstants.NORTH);

    /**
     * control is the JCalendar that receives chosen dates; currentDay is the cell matching the
     * calendar's date after the last grid rebuild and gets the initial focus in show.
     */
    private JCalendar control = null;
    private DayCell currentDay = null;
    /**
     * The last date applied to the control or set by setDateTime; getDate returns it.
     */
    private Date currentDate = null;
    private Calendar calendar = null;
    /**
     * Today's date, taken once in init and compared by DayCell to mark the today cell; it is not
     * refreshed while the popup lives.
     */
    private int todayYear, todayMonth, todayDay;

    /**
     * init must run first because setDateTime reads the calendar it assigns; setUndecorated must
     * come before pack or show makes the dialog displayable, since Swing rejects it afterwards.
     */
    public DatePopup(final Frame owner, final JCalendar jCalendar, final Locale locale, final Date date) {
        super(owner, false);
        init(jCalendar, locale);
        setDateTime(date);
        setUndecorated(true);
    }

    /**
     * Same construction as the Frame variant, for popups owned by a dialog.
     */
    public DatePopup(final Dialog owner, final JCalendar jCalendar, final Locale locale, final Date date) {
        super(owner, false);
        init(jCalendar, locale);
        setDateTime(date);
        setUndecorated(true);
    }

    /**
     * Precondition: jCalendar must already sit inside a window, because the window ancestor is
     * used directly to register the move/resize listener.
     */
    private void init(final JCalendar jCalendar, Locale locale) {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        calendar = jCalendar.getCalendar();

        // Works on a clone so that setting the current time does not disturb the control's
        // calendar.
        final Calendar today = (Calendar) calendar.clone();
        today.setTime(new Date());
        todayYear = today.get(Calendar.YEAR);
        todayMonth = today.get(Calendar.MONTH);
        todayDay = today.get(Calendar.DAY_OF_MONTH);

        final DateFormatSymbols symbols = new DateFormatSymbols(locale);
        control = jCalendar;
        final Window w = SwingUtilities.getWindowAncestor(jCalendar);
        // The popup is placed relative to the control on screen, so any move or resize of the
        // owner window hides it rather than leaving it stranded.
        w.addComponentListener(new ComponentAdapter() {
            @Override public void componentResized(final ComponentEvent e) { setVisible(false); }
            @Override public void componentMoved  (final ComponentEvent e) { setVisible(false); }
        });

        months = symbols.getMonths();
        weekdays = symbols.getShortWeekdays();

        if (!Theme.isClassic()) {
            pnlDate.setBorder(new CompoundBorder(
                    new LineBorder(DefaultColor.BLACK),
                    new EmptyBorder(5, 5, 5, 5)));
        }
        pnlDate.setLayout(new GridBagLayout());
        btnPrevious.setPreferredSize(new Dimension(21, 21));
        btnNext.setPreferredSize(new Dimension(21, 21));
        if (Theme.isClassic()) {
            assignBorder(lblMonth);
        }
        lblMonth.setHorizontalAlignment(SwingConstants.CENTER);
        pnlMonth.setLayout(new GridBagLayout());

        // Row 1 holds the weekday headers and rows 2 to 7 hold six weeks of day cells, 42 in all;
        // the column group gives all seven columns equal width.
        final FormLayout pnlDaysLayout = new FormLayout(
                "p,p,p,p,p,p,p",
                "fill:p, fill:p, fill:p, fill:p, fill:p, fill:p, fill:p");
        pnlDaysLayout.setColumnGroups(new int[][]{{1, 2, 3, 4, 5, 6, 7}});
        pnlDays.setLayout(pnlDaysLayout);
        pnlTime.setLayout(new GridBagLayout());

        if (Theme.isClassic()) {
            assignBorder(pnlTime);
            pnlTime.setBorder(new CompoundBorder(
                    pnlTime.getBorder(),
                    new EmptyBorder(3, 3, 3, 3)));
        } else {
            pnlTime.setBorder(new CompoundBorder(
                    new MatteBorder(1, 0, 0, 0, DefaultColor.LIGHT_GRAY),
                    new EmptyBorder(5, 0, 0, 0)));
        }

        // Only focus loss matters: leaving any time field or spin button commits the three fields
        // through updateTime, which is how typed or spun values reach the control.
        final FocusListener focusListener = new FocusListener() {
            public void focusGained(final FocusEvent e) {
            }

            public void focusLost(final FocusEvent e) {
                updateTime();
            }
        };

        txtHour.addFocusListener(focusListener);
        btnHourNext.addFocusListener(focusListener);
        btnHourPrevious.addFocusListener(focusListener);

        txtMinute.addFocusListener(focusListener);
        btnMinuteNext.addFocusListener(focusListener);
        btnMinutePrevious.addFocusListener(focusListener);

        txtSeconds.addFocusListener(focusListener);
        btnSecondsNext.addFocusListener(focusListener);
        btnSecondsPrevious.addFocusListener(focusListener);

        // Month header: the two arrows keep their 21×21 size while the label takes all extra
        // width.
        pnlMonth.add(btnPrevious, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        pnlMonth.add(lblMonth, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        pnlMonth.add(btnNext, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        pnlDate.add(pnlMonth, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        pnlDate.add(pnlDays, new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        txtHour.setHorizontalAlignment(SwingConstants.RIGHT);
        txtMinute.setHorizontalAlignment(SwingConstants.RIGHT);
        txtSeconds.setHorizontalAlignment(SwingConstants.RIGHT);

        // Columns are icon, gap, hour field, hour arrows, minute field, arrows, gap, seconds
        // field, arrows; each field spans both rows so its up arrow sits in row 1 and its down
        // arrow in row 2.
        final FormLayout pnlTimeLayout = new FormLayout("p, 5px, fill:p:grow, p, 0px, fill:p:grow, p, 3px, fill:p:grow, p",
                "fill:p:grow, fill:p:grow");
        // Groups give the three fields one shared width and the three arrow columns another.
        pnlTimeLayout.setColumnGroups(new int[][]{{3, 6, 9}, {4, 7, 10}});
        pnlTime.setLayout(pnlTimeLayout);
        final CellConstraints cc = new CellConstraints();
        pnlTime.add(lblTime, cc.xywh(1, 1, 1, 2));
        pnlTime.add(txtHour, cc.xywh(3, 1, 1, 2));
        pnlTime.add(btnHourNext, cc.xy(4, 1));
        pnlTime.add(btnHourPrevious, cc.xy(4, 2));
        pnlTime.add(txtMinute, cc.xywh(6, 1, 1, 2));
        pnlTime.add(btnMinuteNext, cc.xy(7, 1));
        pnlTime.add(btnMinutePrevious, cc.xy(7, 2));
        pnlTime.add(txtSeconds, cc.xywh(9, 1, 1, 2));
        pnlTime.add(btnSecondsNext, cc.xy(10, 1));
        pnlTime.add(btnSecondsPrevious, cc.xy(10, 2));
        pnlDate.add(pnlTime, new GridBagConstraints(0, 2, 3, 1, 1.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        getContentPane().add(pnlDate);
    }

    /**
     * Flat themes get a one-pixel line in the look-and-feel accent color, other classic themes the
     * bevel border from UIManager.
     */
    private void assignBorder(final JComponent comp) {
        if (Theme.isFlat()) {
            comp.setBorder(new LineBorder(UIManager.getColor("accentColor")));
        } else {
            comp.setBorder(UIManager.getBorder("classicBevelBorder"));
        }
    }

    /**
     * Dispatch is by button identity. Month arrows step the calendar and rebuild the grid at once;
     * time arrows only change field text, which reaches the calendar later through updateTime on
     * focus loss.
     */
    private void buttonPressed(final JButton button, final boolean continuously) {
        if (button == btnPrevious || button == btnNext) {
            changeMonth(button == btnPrevious ? -1 : 1, true);
        }
        if (button == btnHourPrevious || button == btnHourNext) {
            changeTime(txtHour, button == btnHourPrevious ? -1 : 1);
        }
        if (button == btnMinutePrevious || button == btnMinuteNext) {
            changeTime(txtMinute, button == btnMinutePrevious ? -1 : 1);
        }
        if (button == btnSecondsPrevious || button == btnSecondsNext) {
            changeTime(txtSeconds, button == btnSecondsPrevious ? -1 : 1);
        }
    }

    /**
     * Steps a time field with wrap-around, using the field's exclusive maximum. For minutes (60),
     * 00 minus one gives 59 and 59 plus one gives 60 % 60 = 0. The result is padded to two digits,
     * so 5 becomes "05". An empty field counts as 0; any other text must parse as an integer.
     */
    private void changeTime(final TimeField field, final int delta) {
        int current = field.getText().isEmpty() ? 0 : Integer.parseInt(field.getText());
        if (current == 0 && delta < 0) {
            current = field.getType() - 1;
        } else {
            current = Math.abs((current + delta) % field.getType());
        }
        final NumberFormat format = NumberFormat.getNumberInstance();
        format.setMinimumIntegerDigits(2);
        field.setText(format.format(current));
    }

    /**
     * Null until a date has been applied through setDateTime, a day click, updateTime or a
     * date-only show.
     */
    public Date getDate() {
        return currentDate;
    }

    /**
     * Skips null and a date equal to the calendar's current instant, so repeat calls with the same
     * value do not rebuild the grid; in that case currentDate is left as it was.
     */
    public void setDateTime(final Date date) {
        if (date != null && calendar.getTime().getTime() != date.getTime()) {
            currentDate = date;
            calendar.setTime(date);
            updateDisplay(true);
        }
    }

    /**
     * The calendar parameter shadows the field and is used only for on-screen placement; time
     * truncation works on this.calendar.
     */
    public synchronized void show(final JCalendar calendar, final boolean showDate, final boolean showTime) {
        btnPrevious.setVisible(showDate);
        lblMonth.setVisible(showDate);
        btnNext.setVisible(showDate);
        pnlDays.setVisible(showDate);

        pnlTime.setVisible(showTime);
        // In date-only mode the working time is cut to midnight with zero milliseconds before the
        // display is refreshed.
        if (!showTime) {
            this.calendar.set(Calendar.HOUR_OF_DAY, 0);
            this.calendar.set(Calendar.MINUTE, 0);
            this.calendar.set(Calendar.SECOND, 0);
            this.calendar.set(Calendar.MILLISECOND, 0);
            currentDate = this.calendar.getTime();
        }

        updateDisplay(true);

        // The popup size is taken from pnlDate's preferred size before pack, so placement uses the
        // laid-out content size.
        final Dimension popupSize = pnlDate.getPreferredSize();
        final Point origin = calendar.getLocationOnScreen();
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // Right-aligns the popup with the control's right edge, clamped to 0 so it never starts
        // left of the screen.
        final int x = Math.max(0, origin.x + calendar.getWidth() - popupSize.width);
        // Opens below the control unless it would run past the screen bottom. Example: origin.y
        // 700, control height 20, popup 250, screen 900 gives 970 > 900, so y = 700 - 250 = 450
        // (above); with origin.y 300, y = 300 + 20 = 320.
        final int y = origin.y - ((origin.y + calendar.getHeight() + popupSize.height) > screenSize.height
                ? popupSize.height
                : -calendar.getHeight());

        setLocation(x, y);
        // Clicking anywhere outside the popup removes its window focus and hides it.
        addWindowFocusListener(new WindowFocusListener() {
            @Override public void windowGainedFocus(final WindowEvent e) { }
            @Override public void windowLostFocus(final WindowEvent e) {
                setVisible(false);
            }
        });

        // The focus policy is installed once the dialog is shown; focus then goes to the selected
        // day, or to the previous-month button when no cell has been selected yet.
        pack();
        setFocusableWindowState(true);
        show();

        setFocusTraversalPolicy(new DateFocusTraversalPolicy());
        if (currentDay != null) {
            currentDay.requestFocus();
        } else {
            btnPrevious.requestFocus();
        }
    }

    /**
     * Calendar.add keeps the day valid, so 31 January plus one month gives the last day of
     * February.
     */
    private void changeMonth(final int delta, final boolean updateAll) {
        calendar.add(Calendar.MONTH, delta);
        updateDisplay(updateAll);
    }

    /**
     * The header is always refreshed; arrange also rebuilds the day grid and reloads the time
     * fields from the calendar, discarding any uncommitted text in them.
     */
    private void updateDisplay(final boolean arrange) {
        final String month = months[calendar.get(Calendar.MONTH)];
        final String year = Integer.toString(calendar.get(Calendar.YEAR));
        lblMonth.setText(month + " " + year);
        if (arrange) {
            arrangeDays();
            final NumberFormat format = NumberFormat.getNumberInstance();
            format.setMinimumIntegerDigits(2);
            txtHour.setText(format.format(calendar.get(Calendar.HOUR_OF_DAY)));
            txtMinute.setText(format.format(calendar.get(Calendar.MINUTE)));
            txtSeconds.setText(format.format(calendar.get(Calendar.SECOND)));
        }

        pnlDays.revalidate();
        pnlDays.repaint();
    }

    /**
     * Rebuilds all 49 grid children from scratch, marks the cell equal to the calendar's date as
     * selected and records it in currentDay.
     */
    private void arrangeDays() {
        pnlDays.removeAll();
        final int cYear = calendar.get(Calendar.YEAR);
        final int cMonth = calendar.get(Calendar.MONTH);
        final int cDay = calendar.get(Calendar.DAY_OF_MONTH);

        // The clone moves to the Sunday on or before the 1st. Example: if the 1st is a Wednesday
        // (DAY_OF_WEEK 4), adding SUNDAY - 4 = -3 days reaches the preceding Sunday.
        final Calendar cal = (Calendar) calendar.clone();
        cal.set(Calendar.DATE, 1);

        final int weekDay = cal.get(Calendar.DAY_OF_WEEK);
        if (weekDay != Calendar.SUNDAY) {
            cal.add(Calendar.DATE, Calendar.SUNDAY - weekDay);
        }

        final Color weekEndColor = WEEK_END_COLOR;
        // Lighter variant of the weekend color, used for weekend days that belong to the
        // neighbouring months.
        final Color weekEndColor2 = new HSLColor(weekEndColor).adjustLuminance(70F);

        final CellConstraints cc = new CellConstraints();
        // i + 1 runs through Calendar.SUNDAY..SATURDAY (1..7), matching the getShortWeekdays
        // indexing and the Sunday start of the grid.
        for (int i = 0; i < 7; ++i) {
            pnlDays.add(new WeekDayCell(i + 1), cc.xy(i + 1, 1));
        }
        // 42 cells always cover the month, since at most 6 leading days plus 31 days is 37.
        for (int i = 0; i < 42; ++i) {
            final int year = cal.get(Calendar.YEAR);
            final int month = cal.get(Calendar.MONTH);
            final int day = cal.get(Calendar.DAY_OF_MONTH);
            final DayCell cell = new DayCell(day, month, year);
            if (Theme.isClassic()) {
                if (month != cMonth) {
                    cell.setForeground(DefaultColor.LIGHT_GRAY);
                }
            } else {
                // Because the grid starts on Sunday, column 0 is Sunday and column 6 Saturday.
                if (i % 7 == 0 || i % 7 == 6) {
                    cell.setForeground(month != cMonth ? weekEndColor2 : weekEndColor);
                } else {
                    if (month != cMonth) {
                        cell.setForeground(DefaultColor.LIGHT_GRAY);
                    }
                }
            }
            // Column is i % 7 + 1 and row is i / 7 + 2, leaving row 1 for headers. Example: i = 9
            // goes to column 3, row 3.
            pnlDays.add(cell, cc.xy((i % 7) + 1, (i / 7) + 2));

            if (year == cYear && month == cMonth && day == cDay) {
                cell.setSelected(true);
                currentDay = cell;
            }

            cal.add(Calendar.DATE, 1);
        }
    }

    /**
     * Fields are applied in order hour, minute, second. A field that does not parse, such as an
     * empty one, throws, so the control is not updated; the user hears a beep.
     */
    public void updateTime() {
        try {
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(txtHour.getText()));
            calendar.set(Calendar.MINUTE, Integer.parseInt(txtMinute.getText()));
            calendar.set(Calendar.SECOND, Integer.parseInt(txtSeconds.getText()));
            calendar.set(Calendar.MILLISECOND, 0);

            // When the time panel is hidden, the time part is forced to midnight whatever the
            // fields contain.
            if (!pnlTime.isVisible()) {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
            }
            control.setDate(calendar.getTime());
            currentDate = calendar.getTime();
        } catch (final Exception e) {
            Toolkit.getDefaultToolkit().beep();
            e.printStackTrace();
        }
    }

    /**
     * Escape from any component closes the popup; Enter closes it unless it comes from one of the
     * eight arrow buttons. Focus goes back to the control either way.
     */
    public void checkEscapeAndReturn(final KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE ||
                (e.getSource() != btnPrevious && e.getSource() != btnNext
                        && e.getSource() != btnHourPrevious && e.getSource() != btnHourNext
                        && e.getSource() != btnMinutePrevious && e.getSource() != btnMinuteNext
                        && e.getSource() != btnSecondsPrevious && e.getSource() != btnSecondsNext
                        && e.getKeyCode() == KeyEvent.VK_ENTER)) {
            setVisible(false);
            control.requestFocus();
        }
    }

    /**
     * A button pointing in a SwingConstants direction; non-classic themes show an icon chosen by
     * that direction, classic themes paint a triangle in paint.
     */
    private class ArrowButton extends JButton {
        int buttonType;

        public ArrowButton(final int type) {
            buttonType = type;
            setMargin(new Insets(2, 4, 2, 4));
            if (!Theme.isClassic()) {
                SwingUtil.installButtonHoverEffect(this);
                String iconName = null;
                switch (type) {
                case SwingConstants.NORTH: iconName = "siemens/DirXjdiscover/api/resources/icons/arrowsmallup.gif"; break;
                case SwingConstants.WEST:  iconName = "siemens/DirXjdiscover/api/resources/icons/arrowleft.gif"; break;
                case SwingConstants.SOUTH: iconName = "siemens/DirXjdiscover/api/resources/icons/arrowsmalldown.gif"; break;
                case SwingConstants.EAST:  iconName = "siemens/DirXjdiscover/api/resources/icons/arrow.gif"; break;
                }
                if (iconName != null) {
                    setIcon(IconCache.getIcon(iconName));
                }
            }
            // pressed is volatile because the spinner thread reads it while the EDT writes it.
            // Pressing starts the thread, and releasing clears the flag and fires one final step,
            // so a quick click steps exactly once.
            addChangeListener(new ChangeListener() {
                private volatile boolean pressed = false;

                public void stateChanged(final ChangeEvent e) {
                    if (e.getSource() == ArrowButton.this && !pressed && ((ArrowButton) e.getSource()).getModel().isPressed()) {
                        pressed = true;
                        // auto-repeat while the button is held, speeding up over time
                        final Runnable runner = new Runnable() {
                            public synchronized void run() {
                                // Timing trace: the first repeat comes after 1000 ms, the next six
                                // after 300 ms each (cycles counts to 5, then the seventh wait
                                // switches), and every repeat after that comes after 50 ms.
                                int duration = 1000;
                                int cycles = 0;
                                while (pressed) {
                                    try {
                                        // run is synchronized, so wait holds the Runnable's own
                                        // monitor; nothing notifies it, so it acts as a timed
                                        // pause.
                                        wait(duration);
                                        if (duration == 300) {
                                            if (cycles < 5) {
                                                cycles++;
                                            } else {
                                                duration = 50;
                                            }
                                        }
                                        if (duration == 1000) {
                                            duration = 300;
                                        }
                                    } catch (final Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (pressed) {
                                        // The step runs on the EDT, and pressed is checked again
                                        // there so a release that lands between scheduling and
                                        // running adds no extra step.
                                        SwingUtilities.invokeLater(() -> {
                                            if (pressed) {
                                                buttonPressed(ArrowButton.this, true);
                                            }
                                        });
                                    }
                                }
                            }
                        };
                        final Thread spinner = new Thread(runner);
                        spinner.start();
                    }
                    if (e.getSource() == ArrowButton.this && pressed && !((ArrowButton) e.getSource()).getModel().isPressed()) {
                        pressed = false;
                        buttonPressed(ArrowButton.this, false);
                    }
                }
            });
        }

        /**
         * The triangle is drawn inside the middle half of the button. Example: 20×20 gives xo = yo
         * = 5, and WEST has points (6,10), (14,6), (14,14), with its tip at the left.
         */
        private void drawArrow(final Graphics g) {
            final int xo = getWidth() / 4;
            final int yo = getHeight() / 4;

            if (buttonType == SwingConstants.WEST) {
                final int[] xs = {xo + 1, xo * 3 - 1, xo * 3 - 1};
                final int[] ys = {yo * 2, yo + 1, yo * 3 - 1};
                g.fillPolygon(xs, ys, 3);
            }

            if (buttonType == SwingConstants.EAST) {
                final int[] xs = {xo + 1, xo + 1, xo * 3 - 1};
                final int[] ys = {yo + 1, yo * 3 - 1, yo * 2};
                g.fillPolygon(xs, ys, 3);
            }

            if (buttonType == SwingConstants.NORTH) {
                final int[] xs = {xo, xo * 3, xo * 2};
                final int[] ys = {yo * 3 + 1, yo * 3 + 1, yo};
                g.fillPolygon(xs, ys, 3);
            }

            if (buttonType == SwingConstants.SOUTH) {
                final int[] xs = {xo + 1, xo * 3 - 1, xo * 2};
                final int[] ys = {yo + 1, yo + 1, yo * 3 + 1};
                g.fillPolygon(xs, ys, 3);
            }
        }

        /**
         * Classic themes have no icon, so the arrow is painted over the normal button rendering.
         */
        @Override public void paint(final Graphics g) {
            super.paint(g);
            if (Theme.isClassic()) {
                drawArrow(g);
            }
        }

        /**
         * Sends every key event through the Escape/Enter check before normal handling.
         */
        @Override protected boolean processKeyBinding(final KeyStroke ks, final KeyEvent e, final int condition, final boolean pressed) {
            checkEscapeAndReturn(e);
            return super.processKeyBinding(ks, e, condition, pressed);
        }
    }

    /**
     * One day of the grid; month is the 0-based Calendar value, and days from neighbouring months
     * are selectable too.
     */
    private class DayCell extends JToggleButton {
        private final int day;
        private final int month;
        private final int year;
        private final boolean isToday;

        public DayCell(final int day, final int month, final int year) {
            this.day = day;
            this.month = month;
            this.year = year;
            // Compares against today's values captured in init.
            isToday = day == todayDay && month == todayMonth && year == todayYear;
            init();
            setText(Integer.toString(day));
        }

        private void init() {
            if (!Theme.isClassic()) {
                setRolloverEnabled(true);
                setBorderPainted(false);
                setContentAreaFilled(false);
                setMargin(new Insets(0, 0, 0, 0));
            } else {
                setMargin(new Insets(2, 2, 2, 2));
            }

            // Year, month and day are all set before getTime is read, so the calendar recomputes
            // them together, and the hour, minute and second already in the calendar are kept. The
            // date is pushed to the control and the popup is hidden.
            addActionListener(e -> {
                calendar.set(Calendar.YEAR, year);
                if (month >= 0) {
                    calendar.set(Calendar.MONTH, month);
                }
                calendar.set(Calendar.DATE, day);
                control.setDate(calendar.getTime());
                DatePopup.this.setVisible(false);
                control.requestFocus();
                currentDate = calendar.getTime();
            });
        }

        /**
         * The background is painted before super so the day number draws on top of it.
         */
        @Override protected void paintComponent(final Graphics g) {
            if (!Theme.isClassic()) {
                final boolean selected = isSelected();
                final boolean pressed = getModel().isPressed();
                final boolean rollover = getModel().isRollover();

                // Color priority is pressed, then rollover, then selected, then today.
                if (selected || pressed || rollover || isToday) {
                    final Color color = pressed
                            ? new HSLColor(SELECTED_COLOR).adjustShade(15F)
                            : rollover
                            ? HOVER_COLOR
                            : selected ? SELECTED_COLOR : TODAY_COLOR;
                    PainterUtils.paintNiceRoundRect(g, 0, 0, getWidth(), getHeight(), color, 6, 0);
                }
            }
            super.paintComponent(g);
        }

        /**
         * On key press, Enter selects this day through the action listener, and
         * checkEscapeAndReturn then also handles Escape or Enter.
         */
        @Override protected boolean processKeyBinding(final KeyStroke ks, final KeyEvent e, final int condition, final boolean pressed) {
            if (pressed) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
                }
                checkEscapeAndReturn(e);
            }
            return super.processKeyBinding(ks, e, condition, pressed);
        }
    }

    /**
     * day is a Calendar DAY_OF_WEEK value 1..7 used as an index into weekdays.
     */
    private class WeekDayCell extends JLabel {
        public WeekDayCell(final int day) {
            init();
            setText(weekdays[day]);
        }

        private void init() {
            if (Theme.isClassic()) {
                assignBorder(this);
            } else {
                setBorder(new CompoundBorder(
                        new CompoundBorder(
                                new EmptyBorder(0, 0, 3, 0),
                                new MatteBorder(0, 0, 1, 0, DefaultColor.LIGHT_GRAY)),
                        new EmptyBorder(3, 1, 0, 1)));
            }
            setHorizontalAlignment(SwingConstants.CENTER);
        }
    }

    /**
     * max is the exclusive bound given at construction (24 or 60) and is returned by getType for
     * changeTime's wrap-around.
     */
    private class TimeField extends JTextField {
        private int max = 0;

        public TimeField(final int type) {
            max = type;
        }

        public int getType() {
            return max;
        }

        @Override protected Document createDefaultModel() {
            return new IntegerDocument();
        }

        @Override protected boolean processKeyBinding(final KeyStroke ks, final KeyEvent e, final int condition, final boolean pressed) {
            checkEscapeAndReturn(e);
            return super.processKeyBinding(ks, e, condition, pressed);
        }

        /**
         * Only insertions are checked: the text as it would be after the insert must parse as an
         * integer in [0, max). Example in the hour field: "2" followed by typing "3" gives 23 and
         * is kept, while typing "5" gives 25 and is dropped. Non-numeric input fails to parse and
         * is dropped without a message. Deletions are not checked, so a field can become empty.
         */
        private class IntegerDocument extends PlainDocument {
            @Override public void insertString(final int offs, final String text, final AttributeSet a) throws BadLocationException {
                if (text == null || text.length() == 0) {
                    return;
                }

                String pre = "";
                if (offs > 0) {
                    pre = getText(0, offs);
                }

                String suf = "";
                if (offs < getLength()) {
                    suf = getText(offs, getLength() - offs);
                }

                try {
                    final int n = Integer.parseInt(pre + text + suf);
                    if (n >= 0 && n < max) {
                        super.insertString(offs, text, a);
                    }
                } catch (final Exception e) {
                }
            }
        }
    }

    /**
     * The time fields run hour, minute, seconds and then the previous-month button; going
     * backwards, the previous-month button leads to seconds and the hour field leads to the last
     * day cell.
     */
    private class DateFocusTraversalPolicy extends LayoutFocusTraversalPolicy {
        @Override
        public Component getComponentAfter(final Container focusCycleRoot, final Component aComponent) {
            if (aComponent == txtHour) {
                return txtMinute;
            }
            if (aComponent == txtMinute) {
                return txtSeconds;
            }
            if (aComponent == txtSeconds) {
                return btnPrevious;
            }
            return super.getComponentAfter(focusCycleRoot, aComponent);
        }

        @Override
        public Component getComponentBefore(final Container focusCycleRoot, final Component aComponent) {
            if (aComponent == btnPrevious) {
                return txtSeconds;
            }
            // The last child of pnlDays is the 42nd day cell; if it is disabled, the cell before
            // it is used.
            if (aComponent == txtHour) {
                Component comp = pnlDays.getComponent(pnlDays.getComponentCount() - 1);
                if (comp.isEnabled()) {
                    return comp;
                }
                return pnlDays.getComponent(pnlDays.getComponentCount() - 2);
            }
            if (aComponent == txtMinute) {
                return txtHour;
            }
            if (aComponent == txtSeconds) {
                return txtMinute;
            }
            return super.getComponentBefore(focusCycleRoot, aComponent);
        }
    }
}
