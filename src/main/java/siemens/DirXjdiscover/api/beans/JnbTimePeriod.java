package siemens.DirXjdiscover.api.beans;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBean;
import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.swing.JxComboBox;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.ErrorLogger;

/**
 * This <code>JnbTimePeriod</code> is a component used to enter time periods in Seconds, Minutes, Hours or days.
 */
public class JnbTimePeriod extends JComponent implements NodeBoundBean, NodeEditorBean, DisableWhenNotEditing
{
	/**
	 * Only stored and returned here; this class never reads it itself.
	 */
	private boolean disableWhenNotEditing = true;
    
    /**
     * Created in init(), before the field and combo are wired to it.
     */
    private TimePeriodNodeBoundBeanSupport nbSupport;
    
	private JnbIntegerField    integerField;
	
	private JxComboBox timeMeasurementCombo;
	
	/**
	 * This is the index constant for seconds
	 */
	public static final int MEASUREMENT_SECOND = 0;
	
	/**
	 * This is the index constant for minutes
	 */
	public static final int MEASUREMENT_MINUTE = 1;
	
	/**
	 * This is the index constant for hours
	 */
	public static final int MEASUREMENT_HOUR = 2;
	
	/**
	 * This is the index constant for days
	 */
	public static final int MEASUREMENT_DAY = 3;
	
	/**
	 * The localized version of "Seconds"
	 */
	private String seconds;
	
	/**
	 * The localized version of "Minutes"
	 */
	private String minutes;
	
	/**
	 * The localized version of "Hours"
	 */
	private String hours;
	
	/**
	 * The localized version of "Days"
	 */
	private String days;
	
	/**
	 * This is the default measurement, if no value is or can be set
	 */
	private int defaultMeasurement;
    
    /**
	 * Constructor. Sets this component up.
	 */
	public JnbTimePeriod()
	{
		super();
		init();
	}
	
	/**
	 * Get the integer value of the time period.
	 * 
	 * @return the integer value
	 */
	public int getIntValue()
	{
		// The value is in seconds, whatever unit the combo shows.
		return getInt();
	}
	
	/**
	 * Set the integer value of the time period.
	 * 
	 * @param value
	 *            the value to set
	 */
	public void setIntValue(int value)
	{
		setInt(value);
	}
	
	/**
	 * This returns the width of this field in columns.
	 * 
	 * @return The number of columns
	 */
	public int getColumns()
	{
		return this.integerField.getColumns();
	}
	
	/**
	 * This sets the width of this field in columns.
	 * 
	 * @param columns
	 *            The number of columns to set for this field
	 */
	public void setColumns(int columns)
	{
		this.integerField.setColumns(columns);
	}
	
	/**
	 * This returns the default measurement, if no value is or can be set.
	 * 
	 * @return The measurement index
	 */
	public int getDefaultMeasurement()
	{
		return defaultMeasurement;
	}

	/**
	 * This activates the given measurement, if no value is or can be set.
	 * 
	 * @param measurement
	 *            The measurement index
	 */
	public void setDefaultMeasurement(int measurement)
	{
		this.defaultMeasurement = measurement;
		// The unit changes only while the field holds no positive value, so an entered value keeps
		// its unit.
		if (this.integerField.getInt() <= 0)
		{
			selectMeasurement(measurement);
		}
	}
	
	/**
	 * Enables or disables for not editable.
	 * 
	 * @param disable
	 *            true if the component should be disabled because of not
	 *            editable.
	 */
	public void disableForNotEditing(boolean disable) {
		// A read-only descriptor keeps the component disabled even when disable is false.
		setEnabled(!disable && !nbSupport.isDescReadOnly());
	}
	
	/**
	 * Returns if the <code>JnbTimePeriod</code> should be disabled on not
	 * editable.
	 * 
	 * @return true if the component gets disabled on not editable, false
	 *         otherwise.
	 */
	public boolean getDisableWhenNotEditing() {
		return disableWhenNotEditing;
	}

	/**
	 * Defines if the <code>JnbTimePeriod</code> should be disabled on not
	 * editable. This will only work if the editor is bound to a node and has a
	 * property set.
	 * 
	 * @param disableWhenNotEditing
	 *            true if component should be disabled on not editable, false
	 *            otherwise.
	 */
	public void setDisableWhenNotEditing(boolean disableWhenNotEditing) {
		this.disableWhenNotEditing = disableWhenNotEditing;
	}

	/**
	 * Returns the node that is bound to this node editor.
	 * 
	 * @return the node if there is any bound node, otherwise null
	 * 
	 * @see #setNode
	 */
	public Node getNode() {
		return nbSupport.getNode();
	}

	/**
	 * The editor is bound to the node referenced by this node handle. The
	 * editor gets updated if the node or this handle changes (e.g. another node
	 * is inserted) and the editor updates the node, if the editors text
	 * changes.
	 */
	public void setNode(Node node) {
		nbSupport.setNode(node);
	}
	
	/**
	 * Returns the property of the node to which this bean is showing
	 * information.
	 * 
	 * @return the node property name
	 */
	public String getNodePropertyName() {
		return nbSupport.getNodePropertyName();
	}

	/**
	 * Set the property of the node to which the bean is showing information.
	 * 
	 * @param propertyName
	 *            the property name.
	 */
	public void setNodePropertyName(final String propertyName) {
		nbSupport.setNodePropertyName(propertyName);
	}

	/**
	 * Returns the total seconds as a decimal string. For example, 2 hours gives "7200".
	 */
	public Object getValue() {
		return Integer.toString(getInt());
	}

	public void setValue(Object value) {
		int intValue = 0;
		try {
			// Only String values are parsed. Any other type, including null, becomes 0.
			intValue = value instanceof String ? Integer.parseInt((String) value) : 0;
		} catch (NumberFormatException ex) {
			// A non-numeric string is logged and treated as 0.
			ErrorLogger.exception("Invalid argument in JnbTimePeriod.setValue()!",
					ex);
		}
		
		setInt(intValue);
	}

	/**
	 * Set the property descriptor of the node property which gets edited.
	 * Called for JNNodeEditors before the node is set.
	 */
	public void setPropertyDescriptor(NodePropertyDescriptor pd) {
		nbSupport.setPropertyDescriptor(pd);
	}

	/**
	 * Get the property descriptor of the node property which gets edited.
	 * 
	 * @return null if a default property descriptor is used
	 * 
	 * @see #getPropertyDescriptor
	 */
	public NodePropertyDescriptor getPropertyDescriptor() {
		return nbSupport.getPropertyDescriptor();
	}

	/**
	 * Enable or disable the bean.
	 */
	public void setEnabled(boolean on)
	{
		// The integer field is made non-editable rather than disabled, while the combo is
		// disabled.
		this.integerField.setEditable(on);
		this.timeMeasurementCombo.setEnabled(on);
		super.setEnabled(on);
	}
	
	/**
	 * Identifies if the field is mandatory or not.
	 * 
	 * @return true if the field is mandatory, false otherwise
	 * 
	 * @see #setMandatory
	 */
	public boolean isMandatory() {
		// Mandatory state lives entirely in the inner integer field.
		return this.integerField.isMandatory();
	}

	
	/**
	 * Sets the mandatory state of the field.
	 * 
	 * @param mandatory
	 *            if true, the field is mandatory
	 * 
	 * @see #isMandatory
	 */
	public void setMandatory(boolean mandatory) {
		this.integerField.setMandatory(mandatory);
	}
	
	/**
	 * Method for initialization. Creates the necessary fields and sets up the
	 * layout
	 */
	private void init()
	{
		nbSupport = new TimePeriodNodeBoundBeanSupport();
		integerField  = new JnbIntegerField();
		timeMeasurementCombo = new JxComboBox();

		// Every text change in the integer field and every combo selection posts to the node at
		// once. There is no posting on focus loss here.
		setLayout(new GridBagLayout());
		
		// field
		this.integerField.getDocument().addDocumentListener(nbSupport);
		this.integerField.setHorizontalAlignment(JnbTextField.RIGHT);
		add(this.integerField, new GridBagConstraints(0, 0, 1, 1, 0.1d, 0.0d, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 3), 0, 0));

		final ResourceBundle bundle = BundleUtil.getBundle(JnbTimePeriod.class);
		this.seconds = BundleUtil.getString(bundle,
				"JnbTimePeriod.timeMeasurementCombo.second.text");
		this.minutes = BundleUtil.getString(bundle,
				"JnbTimePeriod.timeMeasurementCombo.minute.text");
		this.hours = BundleUtil.getString(bundle,
				"JnbTimePeriod.timeMeasurementCombo.hour.text");
		this.days = BundleUtil.getString(bundle,
				"JnbTimePeriod.timeMeasurementCombo.day.text");
		// time measurement combo box
		this.timeMeasurementCombo.addItem(this.seconds);
		// Items are added in the order of the MEASUREMENT_ constants, but units are always
		// selected and compared by their localized text.
		this.timeMeasurementCombo.addItem(this.minutes);
		this.timeMeasurementCombo.addItem(this.hours);
		this.timeMeasurementCombo.addItem(this.days);
		this.timeMeasurementCombo.addItemListener(nbSupport);
		add(this.timeMeasurementCombo, new GridBagConstraints(1, 0, 1, 1, 0.0d,
				0.0d, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 3, 0, 0), 0, 0));

		// Seconds is the initial default unit.
		setDefaultMeasurement(MEASUREMENT_SECOND);
	}
	
	/**
	 * This returns the value of this time period in seconds
	 * 
	 * @return The corresponding int value in seconds
	 */
	private int getInt()
	{
		int value = 0;

		value = this.integerField.getInt();
		// Units are recognized by comparing the selected item with the localized labels. Anything
		// other than seconds, minutes or hours counts as days. For example, 3 with hours selected
		// gives 10800.
		if (!this.seconds.equals(this.timeMeasurementCombo.getSelectedItem()))
		{
			if (this.minutes.equals(this.timeMeasurementCombo.getSelectedItem()))
			{
				//multiply for minutes, times 60
				value = value * 60;
			}
			else if (this.hours.equals(this.timeMeasurementCombo.getSelectedItem()))
			{
				//multiply by 3600 for hours
				value = value * 3600;
			}
			else
			{
				//multiply by 86400 for days
				value = value * 86400;
			}
		}
		
		return value;
	}

	/**
	 * This displays the given value of this time period in seconds
	 * 
	 * @param value
	 *            The int value in seconds
	 */
	private void setInt(int value)
	{
		// Zero and negative values both show 0 in the default unit.
		if (value <= 0) {
			// select the default measurement
			integerField.setInt(0);
			selectMeasurement(defaultMeasurement);
		} else {
			// The largest unit that divides the value exactly is chosen. For example, 172800 gives
			// 2 days, 7200 gives 2 hours, 120 gives 2 minutes, and 90 stays as 90 seconds.
			int result = value / 86400;
			int remainder = value % 86400;
			if (0 == remainder) {
				// select days
				integerField.setInt(result);
				selectMeasurement(MEASUREMENT_DAY);
			} else {
				result = value / 3600;
				remainder = value % 3600;
				if (0 == remainder) {
					// select hours
					integerField.setInt(result);
					selectMeasurement(MEASUREMENT_HOUR);
				} else {
					result = value / 60;
					remainder = value % 60;
					if (0 == remainder) {
						// select minutes
						integerField.setInt(result);
						selectMeasurement(MEASUREMENT_MINUTE);
					} else {
						// select seconds
						integerField.setInt(value);
						selectMeasurement(MEASUREMENT_SECOND);
					}
				}
			}
		}
	}

	/**
	 * This activates one of the measurements.
	 * 
	 * @param measurement
	 *            The activate measurement
	 */
	private void selectMeasurement(int measurement)
	{
		switch (measurement)
		{
		case MEASUREMENT_MINUTE:
			this.timeMeasurementCombo.setSelectedItem(this.minutes);
			break;
		case MEASUREMENT_HOUR:
			this.timeMeasurementCombo.setSelectedItem(this.hours);
			break;
		case MEASUREMENT_DAY:
			this.timeMeasurementCombo.setSelectedItem(this.days);
			break;
		// Any index outside the four constants selects seconds.
		default:
			this.timeMeasurementCombo.setSelectedItem(this.seconds);
			break;
		}
	}

	/**
	 * Inner class used for managing the content of the Gui elements and their 
	 * interactions with the resource management. 
	 *
	 */
	private class TimePeriodNodeBoundBeanSupport extends NodeBoundBeanSupport
			implements ItemListener, DocumentListener {

		/**
		 * This gets called when the property descriptor has changed.
		 * Descendants may overwrite this method to do some special things.
		 * 
		 * @param pd
		 *            the new property descriptor
		 */
		protected void propertyDescriptorChanged(NodePropertyDescriptor pd) {
			// do not make readonly text fields editable even if there are no
			// constraints
			if (isDescReadOnly()) {
				JnbTimePeriod.this.disableForNotEditing(true);
			}
		}

		protected void resetComponent() {
			// null becomes 0, which shows 0 in the default unit.
			JnbTimePeriod.this.setValue(null);
		}

		protected void updateComponent(Node node, String nodePropName) throws Exception {
			// Read with getProperty directly, so only a String value is shown. Anything else
			// displays as 0.
			final Object value = node.getProperty(nodePropName);

			JnbTimePeriod.this.setValue(value);
		}

		protected void updateNode(Node node, String nodePropName) throws Exception {
			final Object value = JnbTimePeriod.this.getValue();

			node.setProperty(nodePropName, value);

		}

		/**
		 * Listener for the combo box. Updates the underlying node on modification.
		 */
		public void itemStateChanged(ItemEvent e) {
			// Handle combo changes
			if (e.getStateChange() == ItemEvent.SELECTED) {
				callUpdateNode();
			}
		}

		/**
		 * Every document change in the integer field posts immediately.
		 */
		public void changedUpdate(DocumentEvent e) {
			callUpdateNode();
		}
		public void insertUpdate(DocumentEvent e) {
			callUpdateNode();
		}
		public void removeUpdate(DocumentEvent e) {
			callUpdateNode();
		}
	}
}
