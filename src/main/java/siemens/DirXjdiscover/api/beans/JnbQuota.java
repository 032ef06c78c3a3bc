/*
 * Lets the user edit a quota, a count of units per span of time, held as one string property of a
 * node. The units field, the time field and the unit combo box all report their changes to one
 * shared TimePeriodNodeBoundBeanSupport, which asks for the node to be updated from getValue. In
 * the other direction, the support passes the node's property through setValue into the three
 * controls. A quota string is the time, then one unit letter (s, m, h or d), then the units, so
 * five units per ten minutes is "10m5".
 */
package siemens.DirXjdiscover.api.beans;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBean;
import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.swing.JxComboBox;
import siemens.DirXjdiscover.api.swing.JxLabel;
import siemens.DirXjdiscover.api.util.BundleUtil;

/**
 * Editor for a quota value: a number of units per a time period.
 */
public class JnbQuota extends JComponent implements NodeBoundBean, NodeEditorBean, DisableWhenNotEditing {

    public static final int MEASUREMENT_SECOND = 0;

    public static final int MEASUREMENT_MINUTE = 1;

    public static final int MEASUREMENT_HOUR = 2;

    public static final int MEASUREMENT_DAY = 3;

    private boolean disableWhenNotEditing = true;

    /**
     * Created in init before any listener is attached. All node, property-name and descriptor
     * methods delegate to it.
     */
    private TimePeriodNodeBoundBeanSupport nbSupport;

    /**
     * Set in init to point at m_unitsTextField, so getColumns and setColumns size only the units
     * field.
     */
    private JnbIntegerField integerField;

    private JxComboBox timeMeasurementCombo;

    private String seconds;

    private String minutes;

    private String hours;

    private String days;

    private JnbComboBox m_typeComboBox = new JnbComboBox();

    private JPanel quotaPanel = new JPanel();

    /**
     * This text is replaced in init with the localized text from bundle key
     * JnbQuota.perLabel.text.
     */
    private JxLabel m_Label = new JxLabel("units per ");

    private JnbIntegerField m_unitsTextField = new JnbIntegerField();

    private JnbIntegerField m_timeTextField = new JnbIntegerField();

    public JnbQuota() {
        this.init();
    }

    public int getColumns() {
        return this.integerField.getColumns();
    }

    public void setColumns(int columns) {
        this.integerField.setColumns(columns);
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void disableForNotEditing(boolean disable) {
        // Enables the controls only when not told to disable and the descriptor is not read-only.
        // A read-only descriptor therefore keeps them disabled even when disable is false.
        this.setEnabled(!disable && !this.nbSupport.isDescReadOnly());
    }

    @Override
    public boolean getDisableWhenNotEditing() {
        return this.disableWhenNotEditing;
    }

    @Override
    public void setDisableWhenNotEditing(boolean disableWhenNotEditing) {
        this.disableWhenNotEditing = disableWhenNotEditing;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Node getNode() {
        return this.nbSupport.getNode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setNode(Node node) {
        this.nbSupport.setNode(node);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getNodePropertyName() {
        return this.nbSupport.getNodePropertyName();
    }

    @Override
    public void setNodePropertyName(String propertyName) {
        this.nbSupport.setNodePropertyName(propertyName);
    }

    // --- getter/setter methods =====================================

    @Override
    public Object getValue() {
        // Returns null when either field is empty, so an incomplete quota is never written as a
        // partial string.
        String u = this.m_unitsTextField.getText();
        String t = this.m_timeTextField.getText();

        if (u == null || u.length() == 0 || t == null || t.length() == 0) {
            return null;
        }

        // Maps the combo label to its unit letter. A label outside the four known ones leaves the
        // default "s".
        String type = (String) this.m_typeComboBox.getSelectedItem();
        String typeVal = "s";
        if (type.equalsIgnoreCase("sec")) {
            typeVal = "s";
        } else if (type.equalsIgnoreCase("min")) {
            typeVal = "m";
        } else if (type.equalsIgnoreCase("hour")) {
            typeVal = "h";
        } else if (type.equalsIgnoreCase("day")) {
            typeVal = "d";
        }

        // format: <time><unit letter><units>
        String val = t + typeVal + u;
        // Example: time "10", label "min" and units "5" give "10m5".
        return val;
    }

    @Override
    public void setValue(Object value) {
        int intValue = 0;

        // A null value, as passed by resetComponent, shows 0 units per 0 sec.
        if (value == null) {
            this.setVals("0", "0", "s");
            return;
        }
        // The value must be a String; any other type fails here with a ClassCastException.
        String sval = (String) value;
        int iUnit = -1;
        String item = "s";
        String units = null;
        String time = null;

        // Letters are tried in the order s, m, h, d, and the first one found splits the string
        // into the time before it and the units after it. Tracing "10m5": there is no 's', so 'm'
        // at index 2 gives time "10", units "5" and unit "m". The check iUnit > 0 needs at least
        // one character before the letter.
        iUnit = sval.indexOf('s');
        if (iUnit > 0) {
            time = sval.substring(0, iUnit);
            units = sval.substring(iUnit + 1);
        } else {
            iUnit = sval.indexOf('m');
            if (iUnit > 0) {
                item = "m";
                time = sval.substring(0, iUnit);
                units = sval.substring(iUnit + 1);
            } else {
                iUnit = sval.indexOf('h');
                if (iUnit > 0) {
                    item = "h";
                    time = sval.substring(0, iUnit);
                    units = sval.substring(iUnit + 1);
                } else {
                    iUnit = sval.indexOf('d');
                    if (iUnit > 0) {
                        item = "d";
                        time = sval.substring(0, iUnit);
                        units = sval.substring(iUnit + 1);
                    }
                }
            }
        }

        // If no letter is found after index 0, time and units stay null and setVals shows its
        // defaults of 1 unit per 10 sec.
        this.setVals(units, time, item);
    }

    @Override
    public void setPropertyDescriptor(NodePropertyDescriptor pd) {
        this.nbSupport.setPropertyDescriptor(pd);
    }

    @Override
    public NodePropertyDescriptor getPropertyDescriptor() {
        return this.nbSupport.getPropertyDescriptor();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEnabled(boolean enabled) {
        // The combo box is disabled, but the two integer fields are only made non-editable. The
        // component's own enabled flag is set last.
        this.m_typeComboBox.setEnabled(enabled);
        this.m_unitsTextField.setEditable(enabled);
        this.m_timeTextField.setEditable(enabled);
        super.setEnabled(enabled);
    }

    /** True if these fields are mandatory. */
    public boolean isMandatory() {
        // Only the units field carries the mandatory flag; the time field is never marked
        // mandatory.
        return this.m_unitsTextField.isMandatory();
    }

    /** Sets mandatory property. */
    public void setMandatory(boolean mandatory) {
        this.m_unitsTextField.setMandatory(mandatory);
    }

    private void init() {
        ResourceBundle bundle = BundleUtil.getBundle(JnbQuota.class);

        this.m_Label.setText(bundle.getString("JnbQuota.perLabel.text"));

        this.nbSupport = new TimePeriodNodeBoundBeanSupport();
        this.integerField = this.m_unitsTextField;

        // The outer layout has a single growing cell, which takes the built quota panel.
        FormLayout componentLayout = new FormLayout("fill:pref:grow", "pref");

        this.setLayout(componentLayout);
        CellConstraints cc = new CellConstraints();

        // create the form
        FormLayout quotaPanelLayout = new FormLayout("fill:pref:grow, 3dlu , pref, 3dlu, fill:pref:grow, 3dlu, pref",
                "pref, 3dlu, pref");

        // Columns 1, 3, 5 and 7 hold the units field, label, time field and combo box, separated
        // by 3dlu gaps. Only the first row is filled.
        PanelBuilder builder = new PanelBuilder(quotaPanelLayout);

        builder.add(this.m_unitsTextField, cc.xy(1, 1));
        builder.add(this.m_Label, cc.xy(3, 1));
        builder.add(this.m_timeTextField, cc.xy(5, 1));

        // Items are added before the support is registered as item listener, so no selection
        // change made while filling the list reaches it. These labels must match the ones compared
        // in getValue and setVals.
        this.m_typeComboBox.addItem("sec");
        this.m_typeComboBox.addItem("min");
        this.m_typeComboBox.addItem("hour");
        this.m_typeComboBox.addItem("day");
        this.m_typeComboBox.addItemListener(this.nbSupport);
        // Text changes in either field reach the support, which then asks for a node update.
        this.m_unitsTextField.getDocument().addDocumentListener(this.nbSupport);
        this.m_timeTextField.getDocument().addDocumentListener(this.nbSupport);

        builder.add(this.m_typeComboBox, cc.xy(7, 1));

        this.quotaPanel = builder.getPanel();

        this.add(this.quotaPanel, cc.xy(1, 1));
    }

    /**
     * Fills in defaults for missing parts (1 unit per 10 sec) and maps the unit letter back to its
     * combo label; an unknown letter shows "sec". Setting the texts and the selection fires the
     * document and item listeners, which in turn ask the support to update the node.
     */
    private void setVals(String units, String time, String timeItem) {
        if (units == null) {
            units = "1";
        }
        if (time == null) {
            time = "10";
        }
        if (timeItem == null) {
            timeItem = "s";
        }
        this.m_unitsTextField.setText(units);
        this.m_timeTextField.setText(time);
        String timeItemVal = "sec";
        if (timeItem.equalsIgnoreCase("s")) {
            timeItemVal = "sec";
        } else if (timeItem.equalsIgnoreCase("m")) {
            timeItemVal = "min";
        } else if (timeItem.equalsIgnoreCase("h")) {
            timeItemVal = "hour";
        } else if (timeItem.equalsIgnoreCase("d")) {
            timeItemVal = "day";
        }
        this.m_typeComboBox.setSelectedItem(timeItemVal);

    }

    private void selectMeasurement(int measurement) {
        switch (measurement) {
            case MEASUREMENT_MINUTE:
                this.timeMeasurementCombo.setSelectedItem(this.minutes);
                break;
            case MEASUREMENT_HOUR:
                this.timeMeasurementCombo.setSelectedItem(this.hours);
                break;
            case MEASUREMENT_DAY:
                this.timeMeasurementCombo.setSelectedItem(this.days);
                break;
            case MEASUREMENT_SECOND:
            default:
                this.timeMeasurementCombo.setSelectedItem(this.seconds);
                break;
        }
    }

    /**
     * Overrides the NodeBoundBeanSupport hooks to convert through setValue and getValue. It also
     * listens to the combo box and to both field documents.
     */
    private class TimePeriodNodeBoundBeanSupport extends NodeBoundBeanSupport implements ItemListener, DocumentListener {
        /**
         * {@inheritDoc}
         */

        @Override
        protected void propertyDescriptorChanged(NodePropertyDescriptor pd) {
            // Disables the controls when the new descriptor is read-only. Nothing here enables
            // them again.
            if (this.isDescReadOnly()) {
                JnbQuota.this.disableForNotEditing(true);
            }
        }

        /**
         * {@inheritDoc}
         */

        @Override
        protected void resetComponent() {
            // Shows 0 units per 0 sec through the null branch of setValue.
            JnbQuota.this.setValue(null);
        }

        /**
         * {@inheritDoc}
         */

        @Override
        protected void updateComponent(Node node, String nodePropName) throws Exception {
            // The raw property value goes straight to setValue, so it must be a quota String or
            // null.
            Object value = node.getProperty(nodePropName);
            JnbQuota.this.setValue(value);

        }

        /**
         * {@inheritDoc}
         */

        @Override
        protected void updateNode(Node node, String nodePropName) throws Exception {
            // Writes null when either field is empty.
            Object value = JnbQuota.this.getValue();
            node.setProperty(nodePropName, value);

        }

        /**
         * {@inheritDoc}
         */

        @Override
        public void itemStateChanged(ItemEvent e) {

            // One selection change fires both DESELECTED and SELECTED. Reacting only to SELECTED
            // updates the node once per change.
            if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
                this.callUpdateNode();
            }
        }

        /**
         * {@inheritDoc}
         */

        @Override
        public void changedUpdate(DocumentEvent e) {
            this.callUpdateNode();
        }

        /**
         * {@inheritDoc}
         */

        @Override
        public void insertUpdate(DocumentEvent e) {
            // Fires on every keystroke and on each setText from setVals.
            this.callUpdateNode();
        }

        /**
         * {@inheritDoc}
         */

        @Override
        public void removeUpdate(DocumentEvent e) {
            this.callUpdateNode();
        }

    }
}
