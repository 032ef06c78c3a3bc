package siemens.DirXjdiscover.api.ldap.beans;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.Serializable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import siemens.DirXjdiscover.api.ldap.filter.LdapFilterAttribute;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterType;
import siemens.DirXjdiscover.api.util.ErrorLogger;

/**
 * A simple filter for a single LDAP attribute.
 */
public class LdapSimpleFilter extends JPanel implements Serializable {

    /**
     * Default settings name and key prefix. Both are stored by the value component, not by this
     * panel.
     */
    private final static String DEFAULT_SETTINGS_NAME       = "LdapFilter";
    private final static String DEFAULT_SETTINGS_KEY_PREFIX = "LdapSimpleFilter";

    /**
     * Gap in pixels around the middle component; see updateUIComponents.
     */
    private int     spacing         = 6;
    private int     orientation     = SwingConstants.HORIZONTAL;
    private boolean showAttribute   = true;
    private boolean showType        = true;
    private boolean showValue       = true;

    private JLdapFilterAttribute attributes;
    private JLdapFilterType      types;
    private JLdapFilterValue     values;

    /**
     * Creates a new instance of <code>LdapSimpleFilter</code>.
     */
    public LdapSimpleFilter() {
        // The parts must exist before the settings setters below, which delegate to values.
        attributes = new JLdapFilterAttribute();
        types      = new JLdapFilterType();
        values     = new JLdapFilterValue();

        setSettingsName(DEFAULT_SETTINGS_NAME);
        setSettingsKeyPrefix(DEFAULT_SETTINGS_KEY_PREFIX);

        // updateUIComponents casts the layout to GridBagLayout, so it has to stay a GridBagLayout.
        this.setLayout(new java.awt.GridBagLayout());
        // The type and value components are informed of every attribute property change.
        attributes.addPropertyChangeListener(types);
        attributes.addPropertyChangeListener(values);
        // Components are added without constraints; updateUIComponents places them afterwards.
        this.add(attributes);
        this.add(types);
        this.add(values);

        updateUIComponents();
    }

    /**
     * Enable/disable UI components.
     * @param b flag (<code>true</code> is enabled)
     */
    public void setEnabled(boolean b) {
        // The parts are switched along with the panel, which Swing does not do on its own.
        attributes.setEnabled(b);
        types.setEnabled(b);
        values.setEnabled(b);

        super.setEnabled(b);
    }

    /**
     * Set the orientation of the simple filter.
     * @param orientation either <code>javax.swing.SwingConstants.HORIZONTAL</code> or
     *                    <code>javax.swing.SwingConstants.VERTICAL</code>
     */
    public void setOrientation(int orientation) {
        // Any value other than VERTICAL is laid out horizontally. The layout is rebuilt only when
        // the value actually changes.
        if (this.orientation != orientation) {
            this.orientation = orientation;
            updateUIComponents();
        }
    }

    /**
     * Return the current orientation of the simple filter.
     * @return the current orientation (either <code>javax.swing.SwingConstants.HORIZONTAL</code> or
     *         <code>javax.swing.SwingConstants.VERTICAL</code>)
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * Set the space between the different parts if the simple filter.
     * @param spacing the space between UI components
     */
    public void setSpacing(int spacing) {
        // The layout is rebuilt only when the value actually changes.
        if (this.spacing != spacing) {
            this.spacing = spacing;
            updateUIComponents();
        }
    }

    /**
     * Return the current space between the UI components.
     * @return the current space.
     */
    public int getSpacing() {
        return spacing;
    }

    /**
     * Set whether the different parts of the simple filter are shown or not.
     * @param show <code>true</code> if the attribute selection should be shown or
     *             <code>false</code> otherwise
     */
    public void setShowAttribute(boolean show) {
        // The layout is rebuilt even when the value is unchanged.
        this.showAttribute = show;
        updateUIComponents();
    }

    /**
     * Check if the attribute selection is shown.
     * @return <code>true</code> if the attribute selection is shown or
     *          <code>false</code> otherwise
     */
    public boolean isShowAttribute() {
        return showAttribute;
    }

    /**
     * Set whether the different parts of the simple filter are shown or not.
     * @param show <code>true</code> if the type selection should be shown or
     *             <code>false</code> otherwise
     */
    public void setShowType(boolean show) {
        this.showType = show;
        updateUIComponents();
    }

    /**
     * Check if the type selection is shown.
     * @return <code>true</code> if the type selection is shown or
     *          <code>false</code> otherwise
     */
    public boolean isShowType() {
        return showType;
    }

    /**
     * Set whether the different parts of the simple filter are shown or not.
     * @param show <code>true</code> if the value selection should be shown or
     *             <code>false</code> otherwise
     */
    public void setShowValue(boolean show) {
        this.showValue = show;
        updateUIComponents();
    }

    /**
     * Check if the value selection is shown.
     * @return <code>true</code> if the value selection is shown or
     *          <code>false</code> otherwise
     */
    public boolean isShowValue() {
        return showValue;
    }

    /**
     * Add a filter attribute to the list of selectable filter attributes.
     * @param filterAttribute a filter attribute
     */
    public void addFilterAttribute(LdapFilterAttribute filterAttribute) {
        attributes.addFilterAttribute(filterAttribute);
    }

    /**
     * Remove a filter attribute from the list of selectable filter attributes.
     * @param filterAttribute a filter attribute
     */
    public void removeFilterAttribute(LdapFilterAttribute filterAttribute) {
        attributes.removeFilterAttribute(filterAttribute);
    }

    /**
     * Remove all filter attributes from the list of selectable filter attributes.
     */
    public void removeAllFilterAttributes() {
        attributes.removeAllFilterAttributes();
    }

    /**
     * Get the set of all currently available filter attributes.
     * @return array of all currently available filter attributes
     */
    public LdapFilterAttribute[] getFilterAttributes() {
        return attributes.getFilterAttributes();
    }

    /**
     * Get the currently selected filter attribute.
     * @return the current filter attribute
     */
    public LdapFilterAttribute getSelectedFilterAttribute() {
        return attributes.getSelectedFilterAttribute();
    }

    /**
     * Set the currently selected filter attribute.
     * @param filterAttribute the LdapFilterAttribute
     */
    public void setSelectedFilterAttribute(LdapFilterAttribute filterAttribute) {
        attributes.setSelectedFilterAttribute(filterAttribute);
    }

    /**
     * Set the currently selected LDAP attribute by name.
     * @param name the ldap attribute name
     */
    public void setSelectedFilterAttribute(String name) {
        attributes.setSelectedFilterAttribute(name);
    }

    /**
     * Get the currently selected filter type.
     * @return the current filter type
     */
    public LdapFilterType getSelectedFilterType() {
        return types.getSelectedFilterType();
    }

    /**
     * Set the currently selected filter type.
     * @param type a filter ytpe
     */
    public void setSelectedFilterType(LdapFilterType type) {
        types.setSelectedFilterType(type);
    }

    /**
     * Set the currently selected filter type.
     * @param filterType a filter type name
     */
    public void setSelectedFilterType(String filterType) {
        types.setSelectedFilterType(filterType);
    }

    /**
     * Get the currently selected filter value.
     * @return the current filter value
     */
    public String getFilterValue() {
        return values.getFilterValue();
    }

    /**
     * Set the current filter value.
     * @param filterValue the current filter value
     */
    public void setFilterValue(String filterValue) {
        values.setFilterValue(filterValue);
    }

    /**
     * Generate the LDAP filter for the current filter values and types.
     * @return the generated LDAP filter
     */
    public String getLdapFilter() {
        try {
            LdapFilterAttribute selFil = this.getSelectedFilterAttribute();

            // The filter text comes from the selected attribute, using the current type and value.
            return selFil.getLdapFilter(getSelectedFilterType(), values.getFilterValue());

        } catch (IllegalArgumentException e) {
            //throw back exception
            throw e;
        } catch (Exception e) {
            // Errors other than IllegalArgumentException, including those from having no selected
            // attribute, are logged and an empty filter is returned.
            ErrorLogger.exception("Cannot generate LDAP filter", e);
        }

        return "";
    }

    /**
     * Get the name of the key used to store the various attributes of the simple filter.
     * @return the name of the settings
     */
    public String getSettingsName() {
        // Settings name and prefix live only in the value component.
        return values.getSettingsName();
    }

    /**
     * Set the name of the key used to store the various attributes of the simple filter.
     * @param settingsName the name of the settings
     */
    public void setSettingsName(String settingsName) {
        values.setSettingsName(settingsName);
    }

    /**
     * Get the prefix of all keys used to store the various attributes of the simple filter.
     * @return the key prefix
     */
    public String getSettingsKeyPrefix() {
        return values.getSettingsKeyPrefix();
    }

    /**
     * Set the prefix of all keys used to store the various attributes of the simple filter.
     * @param prefix the key prefix
     */
    public void setSettingsKeyPrefix(String prefix) {
        values.setSettingsKeyPrefix(prefix);
    }

    /* ================================================================ */

    private int columns     = 0;
    /**
     * Cached width of one column in pixels; 0 means not measured yet.
     */
    private int columnWidth = 0;

    public int getColumns() {
        return columns;
    }

    /**
     * No relayout is requested; the new width applies at the next layout pass.
     */
    public void setColumns(int columns) {
        this.columns = columns;
    }

    /**
     * The preferred size of the component.
     * @return the preferred size
     */
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        // With 0 columns the natural width is kept. Otherwise, for example, 20 columns with an 'm'
        // 8 pixels wide give a width of 160; the height is never changed.
        if (columns != 0) {
            size.width = columns * getColumnWidth();
        }
        return size;
    }

    private int getColumnWidth() {
        if (columnWidth == 0) {
            // Measured once with the font current at the first call and kept afterwards.
            FontMetrics metrics = getFontMetrics(getFont());
            columnWidth = metrics.charWidth('m');
        }
        return columnWidth;
    }


    /* ================================================================ */

    private void updateUIComponents() {
        // Hidden parts take no space in the GridBagLayout.
        attributes.setVisible(showAttribute);
        types.setVisible(showType);
        values.setVisible(showValue);

        // When the type is hidden, the value moves into the middle slot, so the spacing separates
        // attribute and value instead of surrounding an invisible type.
        JComponent second = showType ? types : values;
        JComponent third  = showType ? values : types;

        GridBagLayout layout = (GridBagLayout) this.getLayout();

        // Vertical: one column, all parts stretched to full width, with the spacing above and
        // below the middle part.
        if (orientation == SwingConstants.VERTICAL) {
            layout.setConstraints(attributes,
                                  new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                                         GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                         new Insets(0, 0, 0, 0), 0, 0));
            layout.setConstraints(second,
                                  new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                                                         GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                         new Insets(spacing, 0, spacing, 0), 0, 0));
            layout.setConstraints(third,
                                  new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
                                                         GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                         new Insets(0, 0, 0, 0), 0, 0));
        } else {
            // Horizontal: one row with the spacing left and right of the middle part. Only the
            // third part has weight, so it takes up all extra width.
            layout.setConstraints(attributes,
                                  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                         GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                         new Insets(0, 0, 0, 0), 0, 0));
            layout.setConstraints(second,
                                  new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                                         GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                         new Insets(0, spacing, 0, spacing), 0, 0));
            layout.setConstraints(third,
                                  new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
                                                         GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                         new Insets(0, 0, 0, 0), 0, 0));
        }

        // Constraints changed after the components were added, so the panel must be laid out
        // again.
        revalidate();
    }
}
