package siemens.DirXjdiscover.api.ldap.dialogs;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import siemens.DirXjdiscover.api.ldap.LdapDN;
import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.beans.JLdapFilterAttribute;
import siemens.DirXjdiscover.api.ldap.beans.JLdapFilterBaseDN;
import siemens.DirXjdiscover.api.ldap.beans.JLdapFilterObjectClass;
import siemens.DirXjdiscover.api.ldap.beans.JLdapFilterServer;
import siemens.DirXjdiscover.api.ldap.beans.JLdapFilterType;
import siemens.DirXjdiscover.api.ldap.beans.JLdapFilterValue;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterAttribute;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterObjectClass;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterServer;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterType;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterUtil;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfile;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileEvent;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileListener;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileManager;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.swing.IconCache;
import siemens.DirXjdiscover.api.swing.JBeanButton;
import siemens.DirXjdiscover.api.swing.JButtonContainer;
import siemens.DirXjdiscover.api.swing.JxCheckBox;
import siemens.DirXjdiscover.api.swing.SwingUtil;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.Utilities;

import solutions.dirx.common.ui.themes.Theme;

/**
 * Panel handling user defined LDAP filters for LDAP server attributes.
 * 
 *  The panel can be customized in several ways:
 *   - {@link #setMultiFilterLineMode(boolean)} lets the user add and remove additional filter lines.
 *   - {@link #setOrientation(int)} defines an alternative layout corresponding to SwingConstants.VERTICAL.
 *   - {@link #setShowMultiFilterLineModeButtons(boolean)} hides the buttons where additionaly filter lines can be added or removed.
 */
@SuppressWarnings("serial")
public class LdapFilterPanel extends JPanel {

  /** Binded property indicating, if the current filter contents are valid. */
  public static final String PROP_FILTER_VALID = "filterValid";

  /** Panel can handle up to five filter lines. */
  public static final int MAX_NUMBER_FILTER_LINES = 5;

  /** Settings name for the selected server profile. */
  public static final String SETTING_SEL_SERVER_NAME = "server";
  /** Settings name for the entered base DN. */
  private static final String SETTING_SEL_BASE_DN_NAME = "baseDN";
  /** Settings name for the selected object class filter. */
  private static final String SETTING_SEL_OBJECTCLASS_NAME = "objectClass";
  /** Settings name for the selected concatenation type. */
  private static final String SETTING_SEL_CONCAT_AND = "concatAnd";
  /** Settings name for the attribute type of the range filter. */
  public static final String SETTING_SEL_ATTR_NAME = "attribute";
  /** Settings name for the selected rule type of the range filter. */
  public static final String SETTING_SEL_RULE_NAME = "type";
  /** Settings name for the selected attribute value of the range filter. */
  public static final String SETTING_SEL_ATTR_VALUE = "value";
  /** Settings name for the configuration of the advanced checkbox. */
  private static final String SETTING_SEL_ADVANCED_MODE = "advancedMode";
  /** Settings name for the selected advanced string. */
  private static final String SETTING_SEL_ADVANCED_FILTER = "advancedFilter";

  /** Settings range for all filters. */
  private static final int SETTINGS_RANGE_ALL = 0;

  /** Settings range for values belonging to filter properties. */
  protected static final int SETTING_RANGE_FILTER = 1;

  /** Default settings name from where this panel restores the settings. */
  private static final String DEFAULT_SETTINGS_NAME = "LdapFilter";
  /** Default settings key prefix under that this panel stores its settings. */
  private static final String DEFAULT_SETTINGS_KEY_PREFIX = "LdapFilterPanel";

  /** Offset yIndex in case of horizontal orientation. */
  private static final int SIMPLE_FILTER_BASE_HORIZONTAL = 3;

  /** Offset yIndex in case of vertical orientation. */
  private static final int SIMPLE_FILTER_BASE_VERTICAL = 6;

  /** Constant identifying the concatenation comboBox in the filterLabelArray. */
  private static final int CONCATENATION_COMBOBOX_INDEX = 2;

  /** Bundle for NLS support. */
   private static final ResourceBundle bundle = ResourceBundle.getBundle("siemens/DirXjdiscover/api/ldap/dialogs/Bundle");

  /**
   * Property indicating, if the filter is valid.<br>
   * A valid filter consists of a not <code>null</code> LDAP server profile.
   */
  private boolean filterValid = false;

  /** Array of filter label components. */
  private final List<JLabel> labelArray = new ArrayList<>();

  /** Array of filter Attribute components. */
  private final List<JLdapFilterAttribute> filterAttributeArray = new ArrayList<>();

  /** Array of filter Type components. */
  private final List<JLdapFilterType> filterTypeArray = new ArrayList<>();

  /** Array of filter Value components. */
  private final List<JLdapFilterValue> filterValueArray = new ArrayList<>();

  /**
   * The currently selected configuration.<br>
   * Valid values: <code>SwingConstants.HORIZONTAL</code>, <code>SwingConstants.VERTICAL</code>
   */
  private int orientation = SwingConstants.HORIZONTAL;

  /**
   * Determines the state, if the UI supports up to
   * {@link #MAX_NUMBER_FILTER_LINES} filter lines.
   */
  private boolean multiFilterLineMode = true;

  /**
   * Determines the state, where the advanced filter is shown.
   */
  private boolean advancedMode = false;

  /**
   * Listener for changes of LDAP server profiles.
   */
  private final ServerProfileListener serverProfileListener = new ServerProfileListener();


  /**
   * Determines whether the buttons of the multi filter line mode are shown.
   */
  private boolean showMultiFilterLineModeButtons = true;

  /**
   * This property defines whether the filter part defining objectClasses is ignored.<br>
   * Default: {@code false}.
   */
  private boolean ignoreObjectClassInFilter = false;

  /**
   * Holds the current advanced ldap filter.
   */
  private String advancedLdapFilter;

  // --- constructor ---

  /**
   * Creates new LdapFilterPanel.
   */
  public LdapFilterPanel() {
    initComponents();

    // Line 0 is the line built by initComponents. It is also held in fields and is never removed,
    // so every list always holds at least one entry.
    filterAttributeArray.add(ldapFilterAttribute);
    filterTypeArray.add(ldapFilterType);
    filterValueArray.add(ldapFilterValue);
    labelArray.add(simpleFilterLabel);

    // add settings properties
    ldapFilterValue.setSettingsName(DEFAULT_SETTINGS_NAME);
    // Added lines get the same settings name and key prefix in addFilterLine.
    ldapFilterValue.setSettingsKeyPrefix(DEFAULT_SETTINGS_KEY_PREFIX);

    // set components
    concatenationComboBox.addItem(bundle.getString("LdapFilterPanel.filterLabel.andText"));    // NOI18N
    concatenationComboBox.addItem(bundle.getString("LdapFilterPanel.filterLabel.orText"));   // NOI18N
    // The combo box stays hidden until a second line exists. Its first item is the AND text and
    // its second the OR text; getLdapFilter, saveState and restoreState match against these
    // strings.
    concatenationComboBox.setVisible(false);

    // Registers with the shared profile manager so that changes to the selected server's profile
    // are reapplied; see ServerProfileListener.
    registerLdapServerProfileListener();
  }

  // --- property ----------------------------------------------------------------------------------------------------

  /**
   * Returns the state of the LDAP server component.
   * @return <code>true</code> if the LDAP server component is visible, <code>false</code> otherwise.
   * @see #getLdapServerComponent()
   */
  public boolean isShowLdapServerComponent() {
    return ldapServerComponent.isVisible();
   }

  /**
   * Shows the LDAP server component.
   * @param showLdapServerComponent The boolean value.
   * @see #getLdapServerComponent()
   */
  public void setShowLdapServerComponent(boolean showLdapServerComponent) {
    // Label and component are toggled together, so no label remains without its field.
    ldapServerComponent.setVisible(showLdapServerComponent);
    serverLabel.setVisible(showLdapServerComponent);
    revalidate();
  }

  /**
   * Returns the LDAP server component.<br>
   * @return The LDAP server component.
   * @see #isShowLdapServerComponent()
   * @see #setShowLdapServerComponent(boolean)
   */
  public JLdapFilterServer getLdapServerComponent() {
    return ldapServerComponent;
  }

  /**
   * Returns the state of the of the LDAP search base component.
   * @return <code>true</code> if the LDAP search base component is visible, <code>false</code> otherwise.
   * @see #getLdapSearchBaseComponent()
   */
  public boolean isShowLdapSearchBaseComponent() {
    return ldapSearchBaseComponent.isVisible();
  }

  /**
   * Shows the LDAP search base component.
   * @param showLdapSearchBaseComponent The boolean value.
   * @see #getLdapSearchBaseComponent()
   */
  public void setShowLdapSearchBaseComponent(boolean showLdapSearchBaseComponent) {
    ldapSearchBaseComponent.setVisible(showLdapSearchBaseComponent);
    searchBaseLabel.setVisible(showLdapSearchBaseComponent);
    revalidate();
  }

  /**
   * Returns the LDAP search base component.<br>
   * @return The LDAP search base component.
   * @see #isShowLdapSearchBaseComponent()
   * @see #setShowLdapSearchBaseComponent(boolean)
   */
  public JLdapFilterBaseDN getLdapSearchBaseComponent() {
    return ldapSearchBaseComponent;
  }

  /**
   * Returns the state of the LDAP filter object class component.
   * @return <code>true</code> if the LDAP filter object class component is visible, <code>false</code> otherwise.
   * @see #getLdapFilterObjectClassComponent()
   */
  public boolean isShowLdapFilterObjectClassComponent() {
    return ldapFilterObjectClassComponent.isVisible();
  }

  /**
   * Shows the LDAP filter object class component.
   * @param showLdapFilterObjectClassComponent The boolean value.
   * @see #getLdapFilterObjectClassComponent()
   */
  public void setShowLdapFilterObjectClassComponent(boolean showLdapFilterObjectClassComponent) {
    ldapFilterObjectClassComponent.setVisible(showLdapFilterObjectClassComponent);
    objectClassLabel.setVisible(showLdapFilterObjectClassComponent);
    revalidate();
  }

  /**
   * Returns the LDAP filter object class component.<br>
   * @return The LDAP filter object class component.
   * @see #isShowLdapFilterObjectClassComponent()
   * @see #setShowLdapFilterObjectClassComponent(boolean)
   */
  public JLdapFilterObjectClass getLdapFilterObjectClassComponent() {
    return ldapFilterObjectClassComponent;
  }

  /**
   * Checks, if the advanced search checkbox is visible.
   * @return {@code true} if the advanced search checkbox is visible.
   */
  public boolean isShowAdvancedCheckBox() {
    return advancedModeCheckBox.isVisible();
  }

  /**
   * Controls the advanced search checkbox's visibility.
   * @param showAdvancedCheckBox {@code true} if the advanced search checkbox should be visible.
   */
  public void setShowAdvancedCheckBox(final boolean showAdvancedCheckBox) {
    advancedModeCheckBox.setVisible(showAdvancedCheckBox);
    revalidate();
  }

  /**
   * Enables or disables the components of the panel.
   *
   * @param enabled If <code>true</code>, the components are enabled, else they are disabled.
   * @see java.awt.Component#setEnabled(boolean)
   */
  @Override
  public void setEnabled(boolean enabled) {
    contentsPanel.setEnabled(enabled);
    serverLabel.setEnabled(enabled);
    ldapServerComponent.setEnabled(enabled);
    searchBaseLabel.setEnabled(enabled);
    ldapSearchBaseComponent.setEnabled(enabled);
    objectClassLabel.setEnabled(enabled);
    ldapFilterObjectClassComponent.setEnabled(enabled);
    moreButton.setEnabled(enabled);
    fewerButton.setEnabled(enabled);
    concatenationComboBox.setEnabled(enabled);

    // The four line lists always have equal length, so the label list bounds all of them.
    for (int i = 0; i < labelArray.size(); i++) {
      labelArray.get(i).setEnabled(enabled);
      filterAttributeArray.get(i).setEnabled(enabled);
      filterTypeArray.get(i).setEnabled(enabled);
      filterValueArray.get(i).setEnabled(enabled);
    }

    super.setEnabled(enabled);
  }

  /**
   * Returns the value of the <em>filterValid</em> property.<br>
   * The <em>valid</em> property indicates, if a complete filter was entered by a user.
   * @return The value of the filterValid property.
   */
  public boolean isFilterValid() {
    return filterValid;
  }

  /**
   * Returns the current panel orientation.
   *
   * @return The current panel orientation.
   * @see javax.swing.SwingConstants#HORIZONTAL
   * @see javax.swing.SwingConstants#VERTICAL
   */
  public int getOrientation() {
    return orientation;
  }

  /**
   * Sets a specific panel orientation.
   *
   * @param orientation the desired orientation.
   * @see javax.swing.SwingConstants#HORIZONTAL
   * @see javax.swing.SwingConstants#VERTICAL
   */
  public void setOrientation(int orientation) {
    // The layout is rebuilt only on an actual change. Lines added later are placed by
    // addFilterLine for the current orientation.
    if (this.orientation != orientation) {
      this.orientation = orientation;
      updateUIComponents();
    }
  }

  /**
   * Return the state of the corresponding UI: multi filter line mode up to
   * {@link #MAX_NUMBER_FILTER_LINES} filter lines or single filter line mode.
   * @return <code>true</code>, if the UI supports up to {@link #MAX_NUMBER_FILTER_LINES}
   *         filter lines, <code>false</code> if the UI supports one filter line.
   */
  public boolean isMultiFilterLineMode() {
    return multiFilterLineMode;
  }

  /**
   * Sets the state for the corresponding UI: multi filter line mode up to
   * {@link #MAX_NUMBER_FILTER_LINES} filter lines or single filter line mode.
   *
   * @param multiFilterLineMode <code>true</code> for multi filter line mode enabled,
   *                            <code>false</code> for multi filter line mode disabled.
   */
  public void setMultiFilterLineMode(boolean multiFilterLineMode) {
    this.multiFilterLineMode = multiFilterLineMode;

    // The buttons appear only when both flags allow them. Otherwise clear() drops every line but
    // line 0 and leaves advanced mode.
    if (multiFilterLineMode && this.showMultiFilterLineModeButtons) {
      // Multi-- UI
      moreButton.setVisible(true);
      fewerButton.setVisible(true);
    } else {
      // Single-UI
      clear();

      moreButton.setVisible(false);
      fewerButton.setVisible(false);
    }
  }

  /**
   * Return the state of the currently selected filtering mode: advanced mode or not.
   * @return <code>true</code>, if the advanced filtering mode is active, <code>false</code> otherwise.
   */
  public boolean isAdvancedMode() {
    return this.advancedMode;
  }

  /**
   * Sets the state for the corresponding UI: advanced filter mode or not.
   *
   * @param advancedMode <code>true</code> for advanced filter mode enabled,
   *                     <code>false</code> for advanced filter mode disabled.
   */
  public void setAdvancedMode(boolean advancedMode) {
    // Returning early on no change means repeated calls fire no property change event.
    if (this.advancedMode == advancedMode) {
      return;
    }

    boolean oldAdvancedMode = this.advancedMode;

    this.advancedMode = advancedMode;

    // Advanced mode swaps the line components for advancedPanel. The lines keep their contents and
    // reappear unchanged when the mode is left.
    for (int i = 0; i < labelArray.size(); i++) {
      labelArray.get(i).setVisible(!advancedMode && (i != CONCATENATION_COMBOBOX_INDEX - 1));
      filterAttributeArray.get(i).setVisible(!advancedMode);
      filterTypeArray.get(i).setVisible(!advancedMode);
      filterValueArray.get(i).setVisible(!advancedMode);
    }

    // Leaving advanced mode shows the combo box again only when at least two lines exist.
    concatenationComboBox.setVisible(!advancedMode && labelArray.size() > 1);

    boolean buttonVisible = !advancedMode && multiFilterLineMode && this.showMultiFilterLineModeButtons;
    moreButton.setVisible(buttonVisible);
    fewerButton.setVisible(buttonVisible);
    advancedPanel.setVisible(advancedMode);
    advancedModeCheckBox.setSelected(advancedMode);

    firePropertyChange("advancedMode", oldAdvancedMode, advancedMode);
  }

  /**
   * This property defines whether the filter part defining objectClasses is ignored.<br>
   * Default: {@code false}.
   * @return {@code true} if the objectClass filter part should be skipped in the calculated filter.
   */
  public boolean isIgnoreObjectClassInFilter() {
    return ignoreObjectClassInFilter;
  }

  /**
   * This property defines whether the filter part defining objectClasses is ignored.<br>
   * Default: {@code false}.
   * @param ignoreObjectClassInFilter Set to {@code true} to skip the objectClass filter part in the calculated filter.
   */
  public void setIgnoreObjectClassInFilter(final boolean ignoreObjectClassInFilter) {
    this.ignoreObjectClassInFilter = ignoreObjectClassInFilter;
  }

  /**
   * Get the state for the corresponding UI: buttons for multi filter line mode visible or not.
   *
   * @return <code>true</code>, if the UI shows the UI components for the multi filter line mode,
   *         i.e. the two buttons, <code>false</code> if the UI hides the UI components for
   *         the multi filter line mode.
   */
  public boolean isShowMultiFilterLineModeButtons() {
    return this.showMultiFilterLineModeButtons;
  }

  /**
   * Sets the state for the corresponding UI: buttons for multi filter line mode visible or not.
   *
   * @param showMultiFilterLineModeButtons <code>true</code> for buttons for multi filter line mode visible,
   *                            <code>false</code> for buttons for multi filter line mode hidden.
   */
  public void setShowMultiFilterLineModeButtons(boolean showMultiFilterLineModeButtons) {
    this.showMultiFilterLineModeButtons = showMultiFilterLineModeButtons;

    // Outside multi line mode the buttons stay hidden whatever this flag says. No lines are
    // cleared here.
    if (multiFilterLineMode) {
      if (showMultiFilterLineModeButtons) {
        // display the buttons for the multi filter line mode
        moreButton.setVisible(true);
        fewerButton.setVisible(true);
      } else {
        // hide the buttons for the multi filter line mode
        moreButton.setVisible(false);
        fewerButton.setVisible(false);
      }
    }
  }

  /**
   * Returns the chosen base DN.
   *
   * @return The chosen base DN.
   */
  public String getBaseDN() {
    return this.ldapSearchBaseComponent.getBaseDN();
  }

  /**
   * Returns the selected LDAP filter server.
   *
   * @return The selected LDAP filter server.
   */
  public LdapFilterServer getLdapFilterServer() {
    return this.ldapServerComponent.getSelectedFilterServer();
  }

  /**
   * Returns the LDAP filter for the selected LDAP server attributes.
   *
   * @return the selected LDAP filter for the selected LDAP server attributes.
   */
  public String getLdapFilter() {
    String objectClassFilter;

    // When ignoreObjectClassInFilter is set, null is passed on as the object class part;
    // advanced() relies on this to get the lines alone.
    if (!this.ignoreObjectClassInFilter) {
      // extract the objectclass filter part
      objectClassFilter = this.ldapFilterObjectClassComponent.getLdapFilter();
    } else {
      objectClassFilter = null;
    }

    // In advanced mode the line components are ignored, and the stored advanced filter is combined
    // with the object class part.
    if (this.advancedMode) {
      // return the advanced filter element
      return LdapFilterUtil.and(objectClassFilter, this.advancedLdapFilter);     
    }
    
    // build the Filter using all filter lines
    final StringBuffer buffer = new StringBuffer();
    boolean attrPart = false;

    // loop over the set filter lines and add the defined filter parts to the final filter
    for (int i = 0; i < this.filterAttributeArray.size(); i++) {
      String filter = null;

      try {
        // get the entered filter value
        String value = getFilterValue(i);

        if ((null != value) && !value.isEmpty()) {
          // The opening parenthesis and operator are written only when the first line with a
          // non-empty value is met, so empty lines add nothing. If no line is filled, the buffer
          // stays empty and only the object class part goes to LdapFilterUtil.and.
          if (!attrPart) {
            // start new concatenation
            buffer.append('(');
            
            // The operator is read by comparing the combo box selection with the localized AND
            // text; any other selection gives OR. One operator wraps all filled lines, e.g. two
            // filled lines with AND give "(&" + part1 + part2 + ")", and a single filled line is
            // still wrapped as "(&" + part + ")".
            if (bundle.getString("LdapFilterPanel.filterLabel.andText").equals(this.concatenationComboBox.getSelectedItem())) { // NOI18N
              buffer.append('&');
            } else {
              buffer.append('|');
            }
          
            attrPart = true;
          }

          // extract the selected LDAP filter attribute
          final LdapFilterAttribute selFil = this.filterAttributeArray.get(i).getSelectedFilterAttribute();

          // build the filter part for the selected rule type and value
          filter = selFil.getLdapFilter(this.filterTypeArray.get(i).getSelectedFilterType(), value);
        }
      }
      catch (Exception e) {
        // A failure while building one line is logged and that line is skipped. The operator
        // prefix may already be in the buffer, but attrPart is then true, so the closing
        // parenthesis at the end still balances it.
        ErrorLogger.exception("Cannot generate LDAP filter", e); // NOI18N
      }

      // add the current filter part to the filter result string
      if (null != filter) {
        buffer.append(filter);
      }
    }

    // finish any concatenation
    if (attrPart) {
      buffer.append(')');
    }

    // concatenate the LDAP filter for the selected attributes with the LDAP filter for the objectclass
    return LdapFilterUtil.and(objectClassFilter, buffer.toString()); 
  }

  /*
   * Get the filter value.
   */
  private String getFilterValue(int i) {
    final LdapFilterType selectedFilterType = this.filterTypeArray.get(i).getSelectedFilterType();

    if ((null != selectedFilterType) && !selectedFilterType.isValueNeeded()) {
      // return a fake value ...
      return "dummy"; // NOI18N
    }

    // return the current filter value
    return this.filterValueArray.get(i).getFilterValue();
  }

  /**
   * Add a new filter line.
   *
   * @return the number of the filter line/index of the new filter line; return <code>-1</code>,
   *         if a filter line couldn't been added.
   */
  public int addFilterLine() {
    // check if we support the multi filter line mode
    // and if the number of filter lines has reached the threshold
    if (!multiFilterLineMode || MAX_NUMBER_FILTER_LINES == labelArray.size()) {
      return -1;
    }

    // get the current label according to the concatenation ComboBox
    final String labelText = (String) concatenationComboBox.getSelectedItem();

    // A new line takes the currently selected AND/OR text, the same text
    // concatenationComboBoxActionPerformed sets on existing lines.
    final JLabel label = new JLabel(labelText);
    final JLdapFilterAttribute newFilterAttribute = new JLdapFilterAttribute();
    final JLdapFilterType newFilterType = new JLdapFilterType();
    final JLdapFilterValue newFilterValue = new JLdapFilterValue();

    // Added lines are wired to each other directly: attribute changes reach type and value, and
    // type changes reach value. Line 0 gets the same forwarding through this panel's handler
    // methods.
    newFilterAttribute.addPropertyChangeListener(newFilterType);
    newFilterAttribute.addPropertyChangeListener(newFilterValue);
    newFilterType.addPropertyChangeListener(newFilterValue);

    // add settings properties
    newFilterValue.setSettingsName(DEFAULT_SETTINGS_NAME);
    newFilterValue.setSettingsKeyPrefix(DEFAULT_SETTINGS_KEY_PREFIX);

    // register already added action listener
    for (int i = 0; (null != actionListeners) && (i < actionListeners.size()); i++) {
      newFilterValue.addActionListener(actionListeners.get(i));
    }

    // update the filter attributes with the current LDAP filter object class
    final LdapFilterObjectClass ldapFilterObjectClass = this.ldapFilterObjectClassComponent.getSelectedFilterObjectClass();

    if (null != ldapFilterObjectClass) {
      final LdapFilterAttribute[] filterAttributes = ldapFilterObjectClass.getFilterAttributes();
      
      // add a filter attribute for all available LDAP filter attributes
      for (int i = 0; (null != filterAttributes) && (i < filterAttributes.length); i++) {
        newFilterAttribute.addFilterAttribute(filterAttributes[i]);
      }

      // select the default filter attribute of the LDAP filter object class
      newFilterAttribute.setSelectedFilterAttribute(ldapFilterObjectClass.getDefaultFilterAttribute());
    }

    final Insets insets = new Insets(3, 3, 3, 3);

    // layout components
    if (orientation == SwingConstants.VERTICAL) {
      // every filter lines occupies 4 rows and starts below the two row filter base area
      final int yIndex = SIMPLE_FILTER_BASE_VERTICAL + labelArray.size() * 4;

      contentsPanel.add(label, new GridBagConstraints(0, yIndex, 2, 1, 0.0, 0.0,
                                                      GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
      contentsPanel.add(newFilterAttribute, new GridBagConstraints(0, yIndex+1, 2, 1, 0.0, 0.0,
                                                                   GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));
      contentsPanel.add(newFilterType, new GridBagConstraints(0, yIndex+2, 2, 1, 0.0, 0.0,
                                                              GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));
      contentsPanel.add(newFilterValue, new GridBagConstraints(0, yIndex+3, 2, 1, 0.0, 0.0,
                                                               GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));
    } else {
      // every filter line occupies one row starting below the one row filter base area
      final int yIndex = SIMPLE_FILTER_BASE_HORIZONTAL + labelArray.size();

      contentsPanel.add(label, new GridBagConstraints(0, yIndex, 2, 1, 0.0, 0.0,
                                                      GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));
      contentsPanel.add(newFilterAttribute, new GridBagConstraints(2, yIndex, 1, 1, 0.0, 0.0,
                                                                   GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));
      contentsPanel.add(newFilterType, new GridBagConstraints(3, yIndex, 1, 1, 0.0, 0.0,
                                                              GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));
      contentsPanel.add(newFilterValue, new GridBagConstraints(4, yIndex, 1, 1, 1.0, 0.0,
                                                               GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));
    }

    // The four lists are appended together, so index i names the same line in each. setEnabled,
    // setAdvancedMode and getLdapFilter index them in parallel.
    labelArray.add(label);
    filterAttributeArray.add(newFilterAttribute);
    filterTypeArray.add(newFilterType);
    filterValueArray.add(newFilterValue);

    // first additional filter part -> display the concatenation ComboBox
    // the ComboBox is located at the position of the first additional filter line's label
    if (CONCATENATION_COMBOBOX_INDEX == labelArray.size()) {
      final GridBagLayout layout = (GridBagLayout) contentsPanel.getLayout();

      if (orientation == SwingConstants.HORIZONTAL) {
        // The combo box takes over the hidden label cell of line 1: row 4 =
        // SIMPLE_FILTER_BASE_HORIZONTAL + 1.
        layout.setConstraints(concatenationComboBox, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0,
                                                                            GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));
      } else {
        // In vertical layout, row 10 is line 1's label row: SIMPLE_FILTER_BASE_VERTICAL + 1 * 4 =
        // 10.
        layout.setConstraints(concatenationComboBox, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0,
                                                                            GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
      }

      concatenationComboBox.setVisible(true);

      // The second line's label is hidden, because the combo box occupies its cell.
      label.setVisible(false);
    }

    // Set multi filter line mode buttons
    if (labelArray.size() >= MAX_NUMBER_FILTER_LINES) {
      // The more button is disabled at the maximum; removeFilterLine enables it again.
      moreButton.setEnabled(false);
    }

    // With at least two lines, one can be removed again.
    fewerButton.setEnabled(true);

    revalidate();

    // return the number of the filter line/index of the new filter line
    return labelArray.size() - 1;
  }

  /**
   * Remove the last filter line.
   */
  public void removeFilterLine() {
    // more than one filter line?
    if (1 == labelArray.size()) {
      return;
    }

    // Only the last line is removed. Line 0 is kept, so with a single line the call does nothing.
    int compIndex = labelArray.size() - 1;

    contentsPanel.remove(labelArray.get(compIndex));
    contentsPanel.remove(filterAttributeArray.get(compIndex));
    contentsPanel.remove(filterTypeArray.get(compIndex));
    contentsPanel.remove(filterValueArray.get(compIndex));

    labelArray.remove(compIndex);
    filterAttributeArray.remove(compIndex);
    filterTypeArray.remove(compIndex);
    filterValueArray.remove(compIndex);

    // supports additional filter line?
    if (labelArray.size() < MAX_NUMBER_FILTER_LINES) {
      moreButton.setEnabled(true);
    }

    // more than one filter line?
    if (labelArray.size() < 2) {
      fewerButton.setEnabled(false);
      concatenationComboBox.setVisible(false);
    }

    revalidate();
  }

  /**
   * Reset all modified filter settings.
   */
  public void clear() {
    // Leaving advanced mode first makes the line components visible again. advancedLdapFilter
    // itself is kept.
    setAdvancedMode(false);
    
    // Extra lines are removed from the end so that the remaining indices stay valid. Line 0 stays
    // and only its value is reset; its attribute and type are kept.
    for (int i = labelArray.size() - 1; i >= 1; i--) {
      contentsPanel.remove(labelArray.get(i));
      contentsPanel.remove(filterAttributeArray.get(i));
      contentsPanel.remove(filterTypeArray.get(i));
      contentsPanel.remove(filterValueArray.get(i));

      labelArray.remove(i);
      filterAttributeArray.remove(i);
      filterTypeArray.remove(i);
      filterValueArray.remove(i);
    }

    fewerButton.setEnabled(false);
    moreButton.setEnabled(true);

    concatenationComboBox.setVisible(false);
    ldapFilterValue.setFilterValue(null);

    revalidate();
  }

  /**
   * Displays the advanced filter expression dialog.
   */
  public void advanced() {
    final LdapFilterServer server = this.ldapServerComponent.getSelectedFilterServer();
    // Without LdapServerSupport no dialog is shown and nothing changes.
    final LdapServerSupport lss = (server != null) ? server.getLdapServerSupport() : null;

    if (lss == null) {
      // cannot do anything as filter server does not support anything...
      return;
    }
    
    final String currentLdapFilter;

    // we possibly need to fetch a filter from the user-visible filter panel
    if (this.advancedMode) {
      // advanced mode is currently active -- continue with that one.
      currentLdapFilter = this.advancedLdapFilter;
    } else {
      // calculate filter from user-visible filter panel, but ignoring optional object class part
      final boolean oldIsIgnoreOC = isIgnoreObjectClassInFilter();

      // The object class part is suppressed for this one call only, so the dialog receives just
      // the attribute lines. The previous flag is restored right afterwards, so later callers of
      // getLdapFilter see no change.
      setIgnoreObjectClassInFilter(true);
      currentLdapFilter = getLdapFilter();
      setIgnoreObjectClassInFilter(oldIsIgnoreOC);
    }

    final LdapFilterAdvancedDialog dlg = LdapFilterAdvancedDialog.newDialog(this);

    dlg.setLdapServerSupport(lss);
    dlg.setLdapValue(currentLdapFilter);
    dlg.show();

    // Only return status 1 accepts the dialog. Any other status leaves the mode, the advanced
    // filter and the preview untouched.
    if (dlg.getReturnStatus() != 1) {
      // user cancelled -- keep current settings
      return;
    }

    // Advanced mode is switched on before the new filter is stored. Listeners of the
    // "advancedMode" property change therefore still see the previous advanced filter.
    setAdvancedMode(true);

    this.advancedLdapFilter = dlg.getLdapValue();
    this.advancedFilterPreview.setLdapValue(this.advancedLdapFilter);
  }

  /**
   * Return the number of filter lines in the panel.
   *
   * @return the number of filter lines in the panel.
   */
  public int getFilterLineCount() {
    return filterAttributeArray.size();
  }

  /**
   * Returns the Filter attribute component of the specific line.<br>
   * Lines are numbered starting at the original line at zero and counting upwards,
   * i.e. the first added filter line has the index 1.
   * @param index The index of the filter line, where the Filter attribute component should be retrieved.
   * @return Returns the Filter attribute component.
   * @throws IndexOutOfBoundsException if the index is out of range.
  */
  public JLdapFilterAttribute getFilterAttributeComponent(int index) throws IndexOutOfBoundsException {
    return filterAttributeArray.get(index);
  }

  /**
   * Returns the Filter type component of the specific line.<br>
   * Lines are numbered starting at the original line at zero and counting upwards,
   * i.e. the first added filter line has the index 1.
   * @param index The index of the filter line, where the Filter type component should be retrieved.
   * @return Returns the Filter type component.
   * @throws IndexOutOfBoundsException if the index is out of range.
  */
  public JLdapFilterType getFilterTypeComponent(int index) throws IndexOutOfBoundsException {
    return filterTypeArray.get(index);
  }

  /**
   * Returns the Filter value component of the specific line.<br>
   * Lines are numbered starting at the original line at zero and counting upwards,
   * i.e. the first added filter line has the index 1.
   * @param index The index of the filter line, where the Filter value component should be retrieved.
   * @return Returns the Filter value component.
   * @throws IndexOutOfBoundsException if the index is out of range.
  */
  public JLdapFilterValue getFilterValueComponent(int index) throws IndexOutOfBoundsException {
    return filterValueArray.get(index);
  }

  /**
   * Selects the filter server with the passed name in the LDAP server component.
   *
   * @param serverName The server name to select.
   */
  public void setSelectedServer(String serverName) {
    this.ldapServerComponent.setSelectedFilterServer(serverName);
  }

  // --- methods ----------------------------------------------------------------------------------------------------

  /**
   * Adds an ActionListener.
   * <p>The ActionListener will receive an ActionEvent
   * if the user has changed the content of the filter value components.
   *
   * @param listener The ActionListener to add
   */
  public synchronized void addActionListener( ActionListener listener ) {
    // Copy on write: each change replaces the list with a new one, so code iterating the previous
    // list, as addFilterLine does, is not disturbed. A listener already present is not stored
    // twice.
    List<ActionListener> v = (actionListeners == null) ? new Vector<>(2) : new Vector<>(actionListeners);
    if (!v.contains( listener )) {
      v.add(listener);
      actionListeners = v;
    }

    // The listener is applied to existing lines at once. Lines added later get it in
    // addFilterLine.
    for (JLdapFilterValue jLdapFilterValue : this.filterValueArray) {
      jLdapFilterValue.addActionListener(listener);
    }
  }

  /**
   * Removes an ActionListener.
   * @param listener The ActionListener to remove
   */
  public synchronized void removeActionListener( ActionListener listener ) {
    // A listener is removed from the stored list only if it is present. It is taken off the
    // existing value components in either case.
    if (actionListeners != null && actionListeners.contains(listener)) {
      List<ActionListener> v = new Vector<>(actionListeners);
      v.remove( listener );
      actionListeners = v;
    }

    for (JLdapFilterValue jLdapFilterValue : this.filterValueArray) {
      jLdapFilterValue.removeActionListener(listener);
    }
  }

  /**
   * Gets the settings state of the LDAP filter panel.
   *
   * @param settings The needed <code>Settings</code> instance.
   */
  public void restoreState(Settings settings) {
    restoreState(settings, SETTINGS_RANGE_ALL);
  }

  /**
   * Saves the settings state of the LDAP filter panel.
   *
   * @param settings The needed <code>Settings</code> instance.
   */
  public void saveState(Settings settings) {
    saveState(settings, SETTINGS_RANGE_ALL);
  }

  /**
   * Create JButton instance for the <em>more</em> line push button.
   *
   * @return the new JButton.
   */
  public JButton createMoreButton() {
    JButton newMoreButton = new JBeanButton();
    // A separate icon is used when SwingUtil.isForegroundLight reports a light foreground.
    if (SwingUtil.isForegroundLight(newMoreButton)) {
      newMoreButton.setIcon(IconCache.getIcon("siemens/DirXjdiscover/api/resources/ldap/morew.gif"));    // NOI18N
    } else {
      newMoreButton.setIcon(IconCache.getIcon("siemens/DirXjdiscover/api/resources/ldap/more.gif"));    // NOI18N
    }
    newMoreButton.setToolTipText(bundle.getString("LdapFilterPanel.moreButton.toolTipText")); // NOI18N

    return newMoreButton;
  }

  /**
   * Create JButton instance for the <em>fewer</em> line push button.
   *
   * @return the new JButton.
   */
  public JButton createFewerButton() {
    JButton newFewerButton = new JBeanButton();
    if (SwingUtil.isForegroundLight(newFewerButton)) {
      newFewerButton.setIcon(IconCache.getIcon("siemens/DirXjdiscover/api/resources/ldap/fewerw.gif")); // NOI18N
    } else {
      newFewerButton.setIcon(IconCache.getIcon("siemens/DirXjdiscover/api/resources/ldap/fewer.gif")); // NOI18N
    }
    newFewerButton.setToolTipText(bundle.getString("LdapFilterPanel.fewerButton.toolTipText"));  // NOI18N

    return newFewerButton;
  }

  /**
   * Create the JxCheckBox instance used to indicate the advanced filter mode or not.
   *
   * @return the new JxCheckBox.
   */
  public JxCheckBox createAdvancedModeCheckBox() {
    final JxCheckBox newAdvancedModeCheckBox = new JxCheckBox();
    
    newAdvancedModeCheckBox.setText(bundle.getString("LdapFilterPanel.advancedModeCheckBox.text")); // NOI18N
    // Hidden until setShowAdvancedCheckBox(true) is called.
    newAdvancedModeCheckBox.setVisible(false);

    newAdvancedModeCheckBox.addActionListener( (e) -> {
      if (newAdvancedModeCheckBox.isSelected()) {
        advanced();
        
        // advanced() returns without entering advanced mode when the dialog is not accepted or the
        // server has no LdapServerSupport. The checkbox is unselected again so that it matches the
        // mode.
        if (! isAdvancedMode()) {
          // prevent selecting immediately if advanced() cancelled
          newAdvancedModeCheckBox.setSelected(false);
        }
      } else {
        // Deselecting toggles the mode instead of forcing it to false. setAdvancedMode also sets
        // the checkbox selection, so both stay in step.
        setAdvancedMode(! isAdvancedMode());
      }
    });

    return newAdvancedModeCheckBox;
  }

  /**
   * Sets the settings state of the LDAP filter panel.
   *
   * @param settings The needed <code>Settings</code> instance.
   * @param settingsRange The range of settings, which should be restored.
   */
  protected void restoreState(Settings settings, int settingsRange) {
    // SETTING_RANGE_FILTER skips server and base DN and restores only the filter part. Order
    // matters: the server comes first, because its change is forwarded to the base DN and object
    // class components. The object class follows, because it fills the attribute lists of the
    // lines added below. Advanced mode comes last, so restored lines end up hidden behind it.
    if (SETTINGS_RANGE_ALL == settingsRange) {
      // LDAP server attribute name
      ldapServerComponent.setSelectedFilterServer(settings.getString(SETTING_SEL_SERVER_NAME));

      String oldBaseDN = settings.getString(SETTING_SEL_BASE_DN_NAME);
      // The stored base DN is reused only when LdapDN.isDescendant accepts it against the restored
      // server's base DN. Otherwise the server's own base DN is set, so a base DN stored for
      // another server tree is not kept.
      if ((null != oldBaseDN) && LdapDN.isDescendant(oldBaseDN, ldapServerComponent.getSelectedFilterServer().getBaseDN())) {
        ldapSearchBaseComponent.setBaseDN(oldBaseDN);
      } else {
        ldapSearchBaseComponent.setBaseDN(ldapServerComponent.getSelectedFilterServer().getBaseDN());
      }
    }

    // LDAP filter object class
    ldapFilterObjectClassComponent.setSelectedFilterObjectClass(settings.getString(SETTING_SEL_OBJECTCLASS_NAME));

    // concatenate state of two filter lines
    boolean andSelected = settings.getBoolean(SETTING_SEL_CONCAT_AND, true);

    String labelText;
    // Without a stored value, AND is assumed.
    if (andSelected) {
      labelText = bundle.getString("LdapFilterPanel.filterLabel.andText"); // NOI18N
    } else {
      labelText = bundle.getString("LdapFilterPanel.filterLabel.orText"); // NOI18N
    }

    concatenationComboBox.setSelectedItem(labelText);

    // LDAP server attribute, LDAP rule type, and LDAP attribute value/filter
    String[] attributeArray = settings.getStringArrayWithNull(SETTING_SEL_ATTR_NAME);
    String[] typeArray = settings.getStringArrayWithNull(SETTING_SEL_RULE_NAME);
    String[] valueArray = settings.getStringArrayWithNull(SETTING_SEL_ATTR_VALUE);

    setAdvancedMode(false);

    // add new filter lines if necessary
    for (int i = 0; (attributeArray != null) && (i < attributeArray.length); i++) {
      // Lines are added until there is one per stored attribute entry or no more can be added.
      // addFilterLine fills their attribute lists from the object class restored above.
      if ((i >= getFilterLineCount()) && (addFilterLine() < 0)) {
        break;
      }

      filterAttributeArray.get(i).setSelectedFilterAttribute(attributeArray[i]);
      // The type and value arrays are indexed by the attribute array's positions, and saveState
      // always writes all three with the same length. A missing or shorter value array leaves the
      // value null.
      filterTypeArray.get(i).setSelectedFilterType(typeArray[i]);

      // set the filter value
      String filterValue = null;
      if ((null != valueArray) && (valueArray.length > i)) {
        filterValue = valueArray[i];
      }

      filterValueArray.get(i).setFilterValue(filterValue);
    }

    // remove not necessary filter lines
    for (int i = getFilterLineCount(); (attributeArray != null) && (i > attributeArray.length); i--) {
      removeFilterLine();
    }
    
    // handle advanced mode and filter (mode is false by default)
    setAdvancedMode(settings.getBoolean(SETTING_SEL_ADVANCED_MODE, false));
    // The advanced filter is applied after the mode, so the mode change event carries the filter
    // the panel held before.
    this.advancedLdapFilter = settings.getString(SETTING_SEL_ADVANCED_FILTER);
    this.advancedFilterPreview.setLdapValue(this.advancedLdapFilter);
  }

  /**
   * Saves the settings state of the LDAP filter panel.
   *
   * @param settings The needed <code>Settings</code> instance.
   * @param settingsRange The range of settings, which should be saved.
   */
  protected void saveState(Settings settings, int settingsRange) {
    if (SETTINGS_RANGE_ALL == settingsRange) {
      // LDAP server attribute name
      LdapFilterServer ldapFilterServer = ldapServerComponent.getSelectedFilterServer();
      // Without a selected server the key is not written at all.
      if (null != ldapFilterServer) {
        settings.setString(SETTING_SEL_SERVER_NAME, ldapFilterServer.getName());
      }

      settings.setString(SETTING_SEL_BASE_DN_NAME, ldapSearchBaseComponent.getBaseDN());
    }

    // LDAP filter object class
    LdapFilterObjectClass ldapFilterObjectClass = ldapFilterObjectClassComponent.getSelectedFilterObjectClass();
    // Without a selected object class the key is not written at all.
    if (null != ldapFilterObjectClass) {
      settings.setString(SETTING_SEL_OBJECTCLASS_NAME, ldapFilterObjectClass.getName());
    }

    // concatenate state of two filter lines
    settings.setBoolean(SETTING_SEL_CONCAT_AND, bundle.getString("LdapFilterPanel.filterLabel.andText").equals(concatenationComboBox.getSelectedItem())); // NOI18N
    
    // LDAP server attribute, LDAP rule type, and LDAP attribute value/filter
    String[] attributeArray = new String[filterAttributeArray.size()];
    String[] typeArray = new String[attributeArray.length];
    String[] valueArray = new String[attributeArray.length];

    for (int i = 0; i < filterAttributeArray.size(); i++) {
      LdapFilterAttribute filterAttribute = filterAttributeArray.get(i).getSelectedFilterAttribute();
      // An unselected attribute or type is stored as a null entry, and restoreState reads it back
      // through getStringArrayWithNull.
      if (null != filterAttribute) {
        attributeArray[i] = filterAttribute.getName();
      }

      LdapFilterType filterType = filterTypeArray.get(i).getSelectedFilterType();
      if (null != filterType) {
        typeArray[i] = filterType.getName();
      }

      valueArray[i] = filterValueArray.get(i).getFilterValue();
    }

    settings.setStringArray(SETTING_SEL_ATTR_NAME, attributeArray);
    settings.setStringArray(SETTING_SEL_RULE_NAME, typeArray);
    settings.setStringArray(SETTING_SEL_ATTR_VALUE, valueArray);
    
    // handle advanced mode and filter
    settings.setBoolean(SETTING_SEL_ADVANCED_MODE, this.advancedMode, false);
    settings.setString(SETTING_SEL_ADVANCED_FILTER, this.advancedLdapFilter);
  }


  /**
   * Thread safe list of registered ActionListeners.
   */
  private transient List<ActionListener> actionListeners;


  /**
   * This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
    java.awt.GridBagConstraints gridBagConstraints;

    contentsPanel = new javax.swing.JPanel();
    serverLabel = new siemens.DirXjdiscover.api.beans.JnbLabel();
    ldapServerComponent = new siemens.DirXjdiscover.api.ldap.beans.JLdapFilterServer();
    searchBaseLabel = new siemens.DirXjdiscover.api.beans.JnbLabel();
    ldapSearchBaseComponent = new siemens.DirXjdiscover.api.ldap.beans.JLdapFilterBaseDN();
    objectClassLabel = new siemens.DirXjdiscover.api.beans.JnbLabel();
    ldapFilterObjectClassComponent = new siemens.DirXjdiscover.api.ldap.beans.JLdapFilterObjectClass();
    simpleFilterPanel = new javax.swing.JPanel();
    simpleFilterLabel = new javax.swing.JLabel();
    ldapFilterAttribute = new siemens.DirXjdiscover.api.ldap.beans.JLdapFilterAttribute();
    ldapFilterType = new siemens.DirXjdiscover.api.ldap.beans.JLdapFilterType();
    ldapFilterValue = new siemens.DirXjdiscover.api.ldap.beans.JLdapFilterValue();
    moreButton = createMoreButton();
    fewerButton = createFewerButton();
    concatenationComboBox = new siemens.DirXjdiscover.api.beans.JnbComboBox();

    setLayout(new java.awt.GridBagLayout());

    contentsPanel.setLayout(new java.awt.GridBagLayout());
    if (Theme.isFlat()) {
      contentsPanel.setBackground(UIManager.getColor("treePanel.background"));
    }

    serverLabel.setText(bundle.getString("LdapFilterPanel.serverLabel.text"));    // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
    gridBagConstraints.gridwidth = 2;
    contentsPanel.add(serverLabel, gridBagConstraints);

    ldapServerComponent.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
      public void propertyChange(java.beans.PropertyChangeEvent evt) {
        ldapServerComponentPropertyChange(evt);
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
    contentsPanel.add(ldapServerComponent, gridBagConstraints);

    searchBaseLabel.setText(bundle.getString("LdapFilterPanel.searchBaseLabel.text"));    // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
    gridBagConstraints.gridwidth = 2;
    contentsPanel.add(searchBaseLabel, gridBagConstraints);

    ldapSearchBaseComponent.setEditable(true);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
    contentsPanel.add(ldapSearchBaseComponent, gridBagConstraints);

    objectClassLabel.setText(bundle.getString("LdapFilterPanel.objectClassLabel.text"));    // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
    gridBagConstraints.gridwidth = 2;
    contentsPanel.add(objectClassLabel, gridBagConstraints);

    ldapFilterObjectClassComponent.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
      public void propertyChange(java.beans.PropertyChangeEvent evt) {
        ldapFilterObjectClassComponentPropertyChange(evt);
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
    contentsPanel.add(ldapFilterObjectClassComponent, gridBagConstraints);

    simpleFilterPanel.setLayout(new java.awt.GridBagLayout());

    simpleFilterLabel.setText(bundle.getString("LdapFilterPanel.simpleFilterLabel.text"));    // NOI18N
    simpleFilterPanel.add(simpleFilterLabel, new java.awt.GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));

    // Row 3 = SIMPLE_FILTER_BASE_HORIZONTAL. Server, search base and object class take rows 0 to 2
    // above it.
    contentsPanel.add(simpleFilterPanel, new java.awt.GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(3, 3, 3, 3), 0, 0));

    ldapFilterAttribute.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
      public void propertyChange(java.beans.PropertyChangeEvent evt) {
        ldapFilterAttributePropertyChange(evt);
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 0.3;
    gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
    contentsPanel.add(ldapFilterAttribute, gridBagConstraints);

    ldapFilterType.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
      public void propertyChange(java.beans.PropertyChangeEvent evt) {
        ldapFilterTypePropertyChange(evt);
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 0.2;
    gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
    contentsPanel.add(ldapFilterType, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
    contentsPanel.add(ldapFilterValue, gridBagConstraints);

    moreButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        moreButtonActionPerformed(evt);
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    // Row 30 keeps the buttons below the last possible filter line, which is row 7 horizontally
    // and row 25 vertically.
    gridBagConstraints.gridy = 30;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
    contentsPanel.add(moreButton, gridBagConstraints);

    fewerButton.setEnabled(false);
    fewerButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        fewerButtonActionPerformed(evt);
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 30;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
    contentsPanel.add(fewerButton, gridBagConstraints);

    concatenationComboBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        concatenationComboBoxActionPerformed(evt);
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
    gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
    // Row 4 is the second line's label cell; the combo box covers it once that line exists.
    contentsPanel.add(concatenationComboBox, gridBagConstraints);

    advancedFilterPreview = new siemens.DirXjdiscover.api.ldap.beans.JLdapFilterPreview();
    advancedFilterButton = new siemens.DirXjdiscover.api.swing.JBeanButton();
    advancedFilterButton.setText("...");
    advancedFilterButton.addActionListener( (ActionEvent ev) -> {
      advanced();
    });

    advancedPanel = new JButtonContainer();
    advancedPanel.setVisible(false);
    advancedPanel.add(advancedFilterPreview);
    advancedPanel.addButton(advancedFilterButton);

        // Rows 100 and 101 keep the advanced panel and checkbox below everything else, however
        // many lines exist.
        contentsPanel.add(advancedPanel, new GridBagConstraints(0, 100, 5, 1, 0.0, 0.0,
      GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));

    advancedModeCheckBox = createAdvancedModeCheckBox();
    contentsPanel.add(advancedModeCheckBox, new GridBagConstraints(0, 101, 5, 1, 0.0, 0.0,
      GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
    add(contentsPanel, gridBagConstraints);

  }//GEN-END:initComponents

  private void ldapFilterTypePropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_ldapFilterTypePropertyChange
    ldapFilterValue.propertyChange(evt);
  }//GEN-LAST:event_ldapFilterTypePropertyChange

  private void concatenationComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_concatenationComboBoxActionPerformed
    String labelText = (String) concatenationComboBox.getSelectedItem();

    // Line 0 shows the simple filter label and line 1's label is covered by the combo box. Only
    // labels from index 2 onwards carry the AND/OR text.
    for (int i = CONCATENATION_COMBOBOX_INDEX; i < labelArray.size(); i++) {
      labelArray.get(i).setText(labelText);
    }
  }//GEN-LAST:event_concatenationComboBoxActionPerformed

  private void ldapFilterAttributePropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_ldapFilterAttributePropertyChange
    // Line 0's attribute changes reach its value and type components through this handler. Added
    // lines are wired directly in addFilterLine.
    ldapFilterValue.propertyChange(evt);
    ldapFilterType.propertyChange(evt);
  }//GEN-LAST:event_ldapFilterAttributePropertyChange

  private void ldapFilterObjectClassComponentPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_ldapFilterObjectClassComponentPropertyChange
    // Only object class selection changes reach the line attribute components, and every line
    // receives them, including added ones.
    if (evt.getPropertyName().equals("selectedFilterObjectClass")) {
      for (JLdapFilterAttribute filterAttribute : filterAttributeArray) {
        filterAttribute.propertyChange(evt);
      }
    }
  }//GEN-LAST:event_ldapFilterObjectClassComponentPropertyChange

  private void fewerButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_fewerButtonActionPerformed
    removeFilterLine();
  }//GEN-LAST:event_fewerButtonActionPerformed

  private void moreButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_moreButtonActionPerformed
    addFilterLine();
  }//GEN-LAST:event_moreButtonActionPerformed

  private void ldapServerComponentPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_ldapServerComponentPropertyChange
    // Every event from the server component is forwarded to the base DN and object class
    // components, not only selection changes.
    ldapSearchBaseComponent.propertyChange(evt);
    ldapFilterObjectClassComponent.propertyChange(evt);

    if ("selectedFilterServer".equals(evt.getPropertyName())) {
      // basic filter features of LDAP server profile available?
      boolean oldFilterValid = filterValid;
      // The panel counts as valid only while the new selection is an LdapFilterServer. A null
      // selection makes it invalid, and PROP_FILTER_VALID listeners are told of the change.
      filterValid = (evt.getNewValue() instanceof LdapFilterServer);

      firePropertyChange(LdapFilterPanel.PROP_FILTER_VALID, oldFilterValid, filterValid);
    }
  }//GEN-LAST:event_ldapServerComponentPropertyChange


  /**
   * Update the positions of the UI components after the orientation changes.
   */
  private void updateUIComponents() {
    final GridBagLayout layout = (GridBagLayout) contentsPanel.getLayout();
    final Insets insets = new Insets(3, 3, 3, 3);

    if (orientation == SwingConstants.VERTICAL) {
      // constraints for the vertical orientation
      layout.setConstraints(serverLabel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
                                                                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

      layout.setConstraints(ldapServerComponent, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
                                                                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));

      layout.setConstraints(searchBaseLabel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
                                                                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

      layout.setConstraints(ldapSearchBaseComponent, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
                                                                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));

      layout.setConstraints(objectClassLabel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
                                                                     GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

      layout.setConstraints(ldapFilterObjectClassComponent, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
                                                                                   GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));

      layout.setConstraints(advancedPanel, new GridBagConstraints(0,100, 1, 1, 1.0, 0.0,
                                                                  GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));
      layout.setConstraints(advancedModeCheckBox, new GridBagConstraints(0, 101, 1, 1, 1.0, 0.0,
                                                                         GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));

      if (Theme.isFlat()) {
        simpleFilterPanel.setBackground(UIManager.getColor("treePanel.background"));
      }
      layout.setConstraints(simpleFilterPanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
                                                                      GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));

      final GridBagLayout simpleFilterPanelLayout = (GridBagLayout) simpleFilterPanel.getLayout();
      simpleFilterPanelLayout.setConstraints(simpleFilterLabel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
                                                                                       GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

      // move the multiple filter line mode buttons into the simple filter panel
      contentsPanel.remove(moreButton);
      simpleFilterPanel.add(moreButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                                               GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 3, 0, 3), 0, 0));

      contentsPanel.remove(fewerButton);
      simpleFilterPanel.add(fewerButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                                                                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
    } else {
      // restore constraints for default orientation
      layout.setConstraints(serverLabel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 2, 1, 0.0, 0.0,
                                                                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

      layout.setConstraints(ldapServerComponent, new GridBagConstraints(2, GridBagConstraints.RELATIVE, 3, 1, 1.0, 0.0,
                                                                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));

      layout.setConstraints(searchBaseLabel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 2, 1, 0.0, 0.0,
                                                                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

      layout.setConstraints(ldapSearchBaseComponent, new GridBagConstraints(2, GridBagConstraints.RELATIVE, 3, 1, 1.0, 0.0,
                                                                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));

      layout.setConstraints(objectClassLabel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 2, 1, 0.0, 0.0,
                                                                     GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

      layout.setConstraints(ldapFilterObjectClassComponent, new GridBagConstraints(2, GridBagConstraints.RELATIVE, 3, 1, 1.0, 0.0,
                                                                                   GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));

      layout.setConstraints(advancedPanel, new GridBagConstraints(0,100, 5, 1, 1.0, 0.0,
                                                                  GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));
      layout.setConstraints(advancedModeCheckBox, new GridBagConstraints(0, 101, 5, 1, 1.0, 0.0,
                                                                         GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));

      layout.setConstraints(simpleFilterPanel, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
                                                                      GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

      // move the multiple filter line mode buttons back into the contents panel
      simpleFilterPanel.remove(moreButton);
      contentsPanel.add(moreButton, new GridBagConstraints(0, 30, 1, 1, 0.0, 0.0,
                                                           GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));

      simpleFilterPanel.remove(fewerButton);
      contentsPanel.add(fewerButton, new GridBagConstraints(1, 30, 1, 1, 0.0, 0.0,
                                                            GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
    }

    // The same row arithmetic as addFilterLine: horizontal row 3 + i, vertical rows 6 + 4 * i to 9
    // + 4 * i.
    for (int i = 0; i < labelArray.size(); i++) {
      if (orientation == SwingConstants.VERTICAL) {
        // every filter lines occupies 4 rows and starts below the two row filter base area
        final int yIndex = SIMPLE_FILTER_BASE_VERTICAL + i * 4;

        layout.setConstraints(labelArray.get(i), new GridBagConstraints(0, yIndex, 3, 1, 0.0, 0.0,
                                                                        GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        layout.setConstraints(filterAttributeArray.get(i), new GridBagConstraints(0, yIndex+1, 3, 1, 0.0, 0.0,
                                                                                 GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        layout.setConstraints(filterTypeArray.get(i), new GridBagConstraints(0, yIndex+2, 3, 1, 0.0, 0.0,
                                                                             GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        layout.setConstraints(filterValueArray.get(i), new GridBagConstraints(0, yIndex+3, 3, 1, 0.0, 0.0,
                                                                              GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));
      } else {
        // every filter line occupies one row starting below the one row filter base area
        final int yIndex = SIMPLE_FILTER_BASE_HORIZONTAL + i;

        layout.setConstraints(labelArray.get(i), new GridBagConstraints(0, yIndex, 2, 1, 0.0, 0.0,
                                                                        GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));
        layout.setConstraints(filterAttributeArray.get(i), new GridBagConstraints(2, yIndex, 1, 1, 0.0, 0.0,
                                                                                 GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        layout.setConstraints(filterTypeArray.get(i), new GridBagConstraints(3, yIndex, 1, 1, 0.0, 0.0,
                                                                             GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        layout.setConstraints(filterValueArray.get(i), new GridBagConstraints(4, yIndex, 1, 1, 1.0, 0.0,
                                                                              GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets, 0, 0));
      }
    }

    // move the concatenation ComboBox to the original position of it's second associated filter label
    if (orientation == SwingConstants.HORIZONTAL) {
      // row 4 - this row is the original location for additional filter lines
      layout.setConstraints(concatenationComboBox, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
                                                                          GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));
    } else {
      layout.setConstraints(concatenationComboBox, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0,
                                                                          GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));
    }
  }

  private void registerLdapServerProfileListener() {
    LdapServerProfileManager manager = LdapServerProfileManager.getDefault();

    manager.addLdapServerProfileListener(serverProfileListener);
  }


  private class ServerProfileListener implements LdapServerProfileListener {

    @Override
    public void ldapServerProfileAdded(LdapServerProfileEvent e) {
      // do nothing
    }

    @Override
    public void ldapServerProfileRemoved(LdapServerProfileEvent e) {
      // do nothing
    }

    @Override
    public void ldapServerProfileChanged(LdapServerProfileEvent e) {
      LdapServerProfile ldapServerProfile = e.getLdapServerProfile();
      LdapFilterServer filterServer = ldapServerComponent.getSelectedFilterServer();

      String filterServerName = (filterServer != null) ? filterServer.getName() : null;

      // Only a change to the profile selected in this panel is acted on. Added and removed
      // profiles are ignored.
      if (Utilities.safeEquals(ldapServerProfile.getName(), filterServerName)) {
        LdapFilterObjectClass selectedObjectClass = ldapFilterObjectClassComponent.getSelectedFilterObjectClass();
        String selectedBaseDN = ldapSearchBaseComponent.getBaseDN();

        // The selected server is set again by its own name after its profile changed. That
        // selection is forwarded to the base DN and object class components through
        // ldapServerComponentPropertyChange, which is why their values are captured first and put
        // back afterwards.
        ldapServerComponent.setSelectedFilterServer( ldapServerComponent.getSelectedFilterServer().getName() );

        if (selectedObjectClass != null) {
          ldapFilterObjectClassComponent.setSelectedFilterObjectClass( selectedObjectClass.getName() );
        }

        ldapSearchBaseComponent.setBaseDN(selectedBaseDN);
      }
    }
  }
  
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JLabel simpleFilterLabel;
  private siemens.DirXjdiscover.api.beans.JnbLabel searchBaseLabel;
  private siemens.DirXjdiscover.api.swing.JBeanButton advancedFilterButton;
  private javax.swing.JButton moreButton;
  private siemens.DirXjdiscover.api.beans.JnbComboBox concatenationComboBox;
  private siemens.DirXjdiscover.api.beans.JnbLabel objectClassLabel;
  private siemens.DirXjdiscover.api.ldap.beans.JLdapFilterObjectClass ldapFilterObjectClassComponent;
  private siemens.DirXjdiscover.api.ldap.beans.JLdapFilterServer ldapServerComponent;
  private siemens.DirXjdiscover.api.ldap.beans.JLdapFilterValue ldapFilterValue;
  private siemens.DirXjdiscover.api.ldap.beans.JLdapFilterType ldapFilterType;
  private siemens.DirXjdiscover.api.ldap.beans.JLdapFilterPreview advancedFilterPreview;
  private siemens.DirXjdiscover.api.beans.JnbLabel serverLabel;
  private siemens.DirXjdiscover.api.swing.JButtonContainer advancedPanel;
  private javax.swing.JPanel contentsPanel;
  private javax.swing.JButton fewerButton;
  private siemens.DirXjdiscover.api.swing.JxCheckBox advancedModeCheckBox;
  private siemens.DirXjdiscover.api.ldap.beans.JLdapFilterAttribute ldapFilterAttribute;
  private siemens.DirXjdiscover.api.ldap.beans.JLdapFilterBaseDN ldapSearchBaseComponent;
  private javax.swing.JPanel simpleFilterPanel;
  // End of variables declaration//GEN-END:variables

}
