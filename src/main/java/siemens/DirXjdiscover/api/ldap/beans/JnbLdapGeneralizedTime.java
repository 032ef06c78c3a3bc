package siemens.DirXjdiscover.api.ldap.beans;

import com.github.lgooddatepicker.components.DateTimePicker;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

import siemens.DirXjdiscover.api.beans.DisableWhenNotEditing;
import siemens.DirXjdiscover.api.nodes.CancelException;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBean;
import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;
import siemens.DirXjdiscover.api.nodes.NodeBoundPageBean;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.nodes.ResetFailedException;
import siemens.DirXjdiscover.api.nodes.SaveFailedException;
import siemens.DirXjdiscover.api.swing.ErrorManager;
import siemens.DirXjdiscover.api.swing.IconCache;
import siemens.DirXjdiscover.api.swing.datetime.FlatDatePickerSettings;
import siemens.DirXjdiscover.api.swing.datetime.FlatTimePickerSettings;

/**
 * A combined date and time input component.
 * Custom implementation of generalized time.
 * @see com.github.lgooddatepicker.components.DateTimePicker
 */
public class JnbLdapGeneralizedTime extends JComponent implements NodeBoundBean, NodeEditorBean, NodeBoundPageBean, DisableWhenNotEditing { 
    private static final long serialVersionUID = -2827561273942942621L;

    private DateTimePicker dateTimePicker;
    
    // Generalized Time            
    protected static final DateTimeFormatter utcValueParser = DateTimeFormatter.ofPattern("yyyyMMddHHmmss[.SSS]X").withZone(ZoneOffset.UTC);
    /**
     * The parser accepts any offset through X and converts it to UTC, but output always ends in a
     * literal Z. The optional fraction is printed whenever the value has milli-of-second, which a
     * ZonedDateTime always has, so written values carry three fraction digits.
     */
    protected static final DateTimeFormatter utcValueFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss[.SSS]'Z'").withZone(ZoneOffset.UTC);
    protected static final FormatStyle dateFormatStyle = FormatStyle.MEDIUM;
    protected static final FormatStyle timeFormatStyle = FormatStyle.SHORT;

    /**
     * Holds node binding, descriptor and error state. Every node-related call on this bean
     * delegates here.
     */
    protected final transient LdapGeneralizedTimeNodeBoundBeanSupport nodeBoundBeanSupport = new LdapGeneralizedTimeNodeBoundBeanSupport();
    
    /** if true then this component is disabled for not editing */
    private boolean disableWhenNotEditing = true;

    /**
     * Default constructor
     */
    public JnbLdapGeneralizedTime(){
        setLayout(new BorderLayout());
        add(initComponent(), BorderLayout.CENTER);
        
        // The mandatory check runs only for "value" changes while enabled. Action listeners are
        // notified for every property change, including enabled, border or color changes.
        addPropertyChangeListener(evt -> {
            if(isEnabled()){
                if("value".equals(evt.getPropertyName())){
                    nodeBoundBeanSupport.updateMandatory();
                }
            }

            fireActionPerformed();
        });
    }

    /** 
     * Creates date picker specifics and layout
     * 
     * @return JPanel The date picker panel.
     */
    protected JPanel initComponent() {        
        // Settings must be passed at construction, and dateTimePicker must be assigned before the
        // adjust methods run because they all dereference it.
        dateTimePicker = new DateTimePicker(
            adjustDatePickerSettings(), 
            adjustTimePickerSettings()
        );
        
        adjustToggleCalendarButton();
        adjustToggleTimeMenuButton();
        // The text fields use the look and feel's inactive colors, so their appearance does not
        // follow the enabled state.
        adjustDatePickerColors();
        adjustTimePickerColors();
        // A date or time picked or typed is a change of this bean's value.
        dateTimePicker.addDateTimeChangeListener(e -> firePropertyChange("value", null, getValue()));

        return dateTimePicker;
    }

    private void adjustDatePickerColors(){
        // Keep same colors as the date text field
        dateTimePicker.getDatePicker().getComponentDateTextField().setBorder(UIManager.getBorder("TextField.border"));
        dateTimePicker.getDatePicker().getComponentDateTextField().setBackground(UIManager.getColor("TextField.inactiveBackground"));
        dateTimePicker.getDatePicker().getComponentDateTextField().setForeground(UIManager.getColor("TextField.inactiveForeground"));
        dateTimePicker.getDatePicker().getComponentToggleCalendarButton().setBorder(UIManager.getBorder("Button.border"));
    }

    private void adjustTimePickerColors(){
        // Keep same colors for the time text field
        dateTimePicker.getTimePicker().getComponentTimeTextField().setBorder(UIManager.getBorder("TextField.border"));
        dateTimePicker.getTimePicker().getComponentTimeTextField().setBackground(UIManager.getColor("TextField.inactiveBackground"));
        dateTimePicker.getTimePicker().getComponentTimeTextField().setForeground(UIManager.getColor("TextField.inactiveForeground"));
        dateTimePicker.getTimePicker().getComponentToggleTimeMenuButton().setBorder(UIManager.getBorder("Button.border"));
    }

    private void adjustToggleCalendarButton(){
        // Places an icon on the toggle calendar button and removes the text
        dateTimePicker.getDatePicker().getComponentToggleCalendarButton().setText("");
        dateTimePicker.getDatePicker().getComponentToggleCalendarButton().setIcon(
            IconCache.getIcon("siemens/DirXjdiscover/api/resources/beans/calendar.gif")
        );
    }

    private void adjustToggleTimeMenuButton(){
        // Places an icon on the toggle time menu button and removes the text
        dateTimePicker.getTimePicker().getComponentToggleTimeMenuButton().setText("");
        dateTimePicker.getTimePicker().getComponentToggleTimeMenuButton().setIcon(
            IconCache.getIcon("siemens/DirXjdiscover/api/resources/beans/clock.gif")
        );
    }

    /**
     * Adjusts specific behavior from the date panel
     * 
     * @return The adapted FlatDatePickerSettings object
     */
    private FlatDatePickerSettings adjustDatePickerSettings(){
        FlatDatePickerSettings datePickerSettings = new FlatDatePickerSettings();

        // Allow empty dates, enable editing
        datePickerSettings.setAllowEmptyDates(true);
        datePickerSettings.setAllowKeyboardEditing(true);

        // Specify date formatters. Use the Java default locale and zone id.
        DateTimeFormatter localDateFormatter = DateTimeFormatter.ofLocalizedDate(dateFormatStyle);
        // Display and menu formats follow the JVM default locale and zone, so the same value can
        // look different on other machines.
        localDateFormatter = localDateFormatter.withLocale(java.util.Locale.getDefault());
        localDateFormatter = localDateFormatter.withZone(java.time.ZoneId.systemDefault());
        datePickerSettings.setFormatForDatesCommonEra(localDateFormatter);
        datePickerSettings.setFormatForTodayButton(localDateFormatter);

        return datePickerSettings;
    }

    /**
     * Adjusts specific behavior from the time panel
     * 
     * @return The adapted FlatTimePickerSettings object
     */
    private FlatTimePickerSettings adjustTimePickerSettings(){
        FlatTimePickerSettings timePickerSettings = new FlatTimePickerSettings();

        // Allow empty time values and enable editing
        timePickerSettings.setAllowEmptyTimes(true);
        timePickerSettings.setAllowKeyboardEditing(true);

        // Specify time formatters. Use the Java default locale and zone id.
        DateTimeFormatter localTimeFormatter = DateTimeFormatter.ofLocalizedTime(timeFormatStyle);
        localTimeFormatter = localTimeFormatter.withLocale(java.util.Locale.getDefault());
        localTimeFormatter = localTimeFormatter.withZone(java.time.ZoneId.systemDefault());
        timePickerSettings.setFormatForDisplayTime(localTimeFormatter);
        timePickerSettings.setFormatForMenuTimes(localTimeFormatter);

        return timePickerSettings;
    }

    /**
     * Disable the whole date & time picker panel
     * 
     * @param enabled True to enable the date picker panel
     */
    protected void setComponentEnabled(boolean enabled) {
        dateTimePicker.setEnabled(enabled);
        dateTimePicker.getTimePicker().getComponentSpinnerPanel().setEnabled(enabled);
    }

    /**
     * Disable the whole date & time picker panel
     * 
     * @param enabled True to enable the date picker panel
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Super runs first so that isEnabled() already returns the new state when the resulting
        // property change reaches the constructor's listener.
        super.setEnabled(enabled);

        setComponentEnabled(enabled);
    }

    /**
     * Hide or show toggle calendar for readonly
     * 
     * @param readOnly True to hide the calendar button
     */
    public void setReadOnly(boolean readOnly){
        // Only the popup and spinner controls are hidden; keyboard editing of the text fields
        // stays as configured.
        dateTimePicker.getDatePicker().getComponentToggleCalendarButton().setVisible(!readOnly);
        dateTimePicker.getTimePicker().getComponentToggleTimeMenuButton().setVisible(!readOnly);
        dateTimePicker.getTimePicker().getComponentSpinnerPanel().setVisible(!readOnly);
    }

    /**
     * Retrieves date-time value in Generalized Time syntax
     * 
     * @return (String|Object) The date value or the appropriate object value (depending on the descriptor)
     */
    @Override
    public Object getValue() {
        // A null from the picker yields null, never an empty string.
        LocalDateTime localDateTime = dateTimePicker.getDateTimeStrict();
        if(!Objects.nonNull(localDateTime)){
            return null;
        }

        try {
            // Convert local date-time to UTC date-time
            ZonedDateTime zonedDateTime = localDateTime.atZone(ZoneId.systemDefault());
            String stringValue = utcValueFormatter.format(zonedDateTime);

            NodePropertyDescriptor pd = nodeBoundBeanSupport.getPropertyDescriptor();
            if(!Objects.nonNull(pd)){
                return stringValue;
            }

            // With a descriptor type, the value is built through that type's String constructor;
            // String.class itself yields the string. A type without such a constructor lands in
            // the catch block and returns null.
            Class<?> clazz = pd.getPropertyType();
            if(!Objects.nonNull(clazz)){
                return stringValue;
            }

            Constructor<?> constructor = clazz.getConstructor(String.class);
            return constructor.newInstance(stringValue);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sets date-time value from the given generalized time object
     * 
     * @param value The UTC generalized time object / string
     */
    @Override
    public void setValue(Object value) {
        try {
            // Null clears both date and time.
            if(Objects.isNull(value)){
                dateTimePicker.clear();
                return;
            }
            
            // Any object whose toString is generalized time is accepted. A value without an offset
            // cannot become an Instant and throws; the catch then clears the picker, so no earlier
            // value stays in it.
            String normalizedString = value.toString();
            LocalDateTime localDateTime = Instant.from(utcValueParser.parse(normalizedString))
                .atZone(ZoneId.systemDefault())
                .toLocalDateTime();
            dateTimePicker.setDateTimeStrict(localDateTime);
        } catch (Exception e) {
            e.printStackTrace();
            dateTimePicker.clear();
        }
    }

    /**
     * Sets node property name
     * 
     * @param nodePropName The node property name
     */
    @Override
    public void setNodePropertyName(String nodePropName) {
        nodeBoundBeanSupport.setNodePropertyName(nodePropName);
    }

    /**
     * Gets node property name
     * 
     * @return The node property name
     */
    @Override
    public String getNodePropertyName() {
        return nodeBoundBeanSupport.getNodePropertyName();
    }

    /**
     * Sets node
     * 
     * @param node The node
     */
    @Override
    public void setNode(Node node) {
        nodeBoundBeanSupport.setNode(node);
    }

    /**
     * Gets node
     * 
     * @return The node
     */
    @Override
    public Node getNode() {
        return nodeBoundBeanSupport.getNode();
    }

    /**
     * Checks if error exist
     * 
     * @return True if error(s) are present
     */
    public boolean hasErrors() {
        return nodeBoundBeanSupport.hasErrors();
    }

     /**
     * Resets the component
     */
    @Override
    public void reset() throws ResetFailedException, CancelException {
        nodeBoundBeanSupport.reset();
    }

    /**
     * Saves the component
     */
    @Override
    public void save() throws SaveFailedException, CancelException {
        nodeBoundBeanSupport.save();
    }
     
    /**
     * Sets property descriptor
     * 
     * @param pd The new descriptor 
     */
    @Override
    public void setPropertyDescriptor(NodePropertyDescriptor pd) {
        nodeBoundBeanSupport.setPropertyDescriptor(pd);
    }

    /**
     * Retrieves current property descriptor
     * 
     * @return The node property descriptor
     */
    @Override
    public NodePropertyDescriptor getPropertyDescriptor() {
        return nodeBoundBeanSupport.getPropertyDescriptor();
    }

    /**
     * Disables the bean for not editing; a read-only descriptor keeps it disabled
     * 
     * @param disable True if the bean is disabled for not editing
     */
    @Override
    public void disableForNotEditing(boolean disable) {
        // A read-only descriptor keeps the bean disabled even when editing is allowed.
        setEnabled(!disable && !nodeBoundBeanSupport.isDescReadOnly());
    }

    /**
     * Detects if the bean is editing
     * 
     * @return True if the bean is disabled for not editing
     */
    @Override
    public boolean getDisableWhenNotEditing() {
        return disableWhenNotEditing;
    }

    /**
     * Sets the bean is editing state
     * 
     * @param disableWhenNotEditing True if the bean is disabled for not editing
     */
    @Override
    public void setDisableWhenNotEditing(boolean disableWhenNotEditing){
        this.disableWhenNotEditing = disableWhenNotEditing;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The error manager is looked up only once the component is in a hierarchy, and it is
        // dropped again on removal.
        nodeBoundBeanSupport.setErrorManager(ErrorManager.findErrorManager(this));
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        nodeBoundBeanSupport.setErrorManager(null);
    }

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    private void fireActionPerformed() {
        Object[] listeners = listenerList.getListenerList();
        ActionEvent event = null;
        // The list holds class/listener pairs, walked from the end. The event is created once,
        // only if an action listener exists, with a null command.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                if (event == null) {
                    event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
                }
                ((ActionListener) listeners[i + 1]).actionPerformed(event);
            }
        }
    }
    
    /**
     * Node bound bean support
     */
    protected class LdapGeneralizedTimeNodeBoundBeanSupport extends NodeBoundBeanSupport {

        /** The editor's value right after it was loaded from the node. */
        private Object loadedValue;
		
        /**
         * Fires if the property descriptor has been changed
		 * 
		 * @param pd current descriptor
		 */
        @Override
        protected void propertyDescriptorChanged(NodePropertyDescriptor pd) {
            // This only ever disables. A descriptor that becomes writable again does not re-enable
            // the bean here.
            if(isDescReadOnly()){
                JnbLdapGeneralizedTime.this.disableForNotEditing(true);
            }
        }

        /**
         * Resets the component to its default value
         */
        @Override
        protected void resetComponent() {
            // Reset always empties the picker, so there is no default value.
            JnbLdapGeneralizedTime.this.setValue(null);
        }

        /**
         * Updates the component with the new node
         * 
         * @param node The node
         * @param nodePropName The property name to be updated in the node
         */
        @Override
        protected void updateComponent(Node node, String nodePropName) throws Exception {
            JnbLdapGeneralizedTime.this.setValue(node.getProperty(nodePropName));
            loadedValue = JnbLdapGeneralizedTime.this.getValue();
        }

        /**
         * Updates the node with the component value and its node property name
         *  
         * @param node The node
         * @param nodePropName The node property name
         */
        @Override
        protected void updateNode(Node node, String nodePropName) throws Exception {
            // The picker shows the stored value reformatted (and the date bean without its time of
            // day), so a value the user left as loaded is not written back.
            Object value = JnbLdapGeneralizedTime.this.getValue();
            if (!Objects.equals(value, loadedValue)) {
                node.setProperty(nodePropName, value);
                loadedValue = value;
            }
        }

        /**
         * Detects if the component value is empty
         * 
         * @return True if the component "is blank", false otherwise
         */
        @Override
        protected boolean isEmpty() {
            Object value = JnbLdapGeneralizedTime.this.getValue();
            // A disabled bean never counts as empty, so mandatory checks pass while it is not
            // editable. The "" comparison only matters when getValue returns a String.
            return JnbLdapGeneralizedTime.this.isEnabled() && (Objects.isNull(value) || "".equals(value));
        }
    }
}
