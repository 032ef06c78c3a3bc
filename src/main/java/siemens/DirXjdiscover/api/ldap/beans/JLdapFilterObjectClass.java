/*
 * Swing component that offers the LDAP filter object classes of one filter server in a sorted
 * combo box, plus a "..." button that opens a modal dialog for building combined classes (an AND
 * or OR of several plain classes). Setting the server, either directly or through a
 * "selectedFilterServer" property change, clears the combo, loads the server's classes, restores
 * saved combines from user settings and selects the first entry. Combines are stored per server
 * name as strings of the form "names;method;displayName" and parsed back on restore. The
 * comparator sorts combines ahead of all plain classes, so combinesCount, the index of the last
 * combine, tells the renderer where to draw a separator. Each selection change is re-published as
 * the selectedFilterObjectClass property.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterAttribute;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterObjectClass;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterServer;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.swing.CheckListCellRenderer;
import siemens.DirXjdiscover.api.swing.DisplayNameComparator;
import siemens.DirXjdiscover.api.swing.DisplayNameListCellRenderer;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.swing.JBeanButton;
import siemens.DirXjdiscover.api.swing.JButtonContainer;
import siemens.DirXjdiscover.api.swing.JCheckList;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.JxButton;
import siemens.DirXjdiscover.api.swing.JxComboBox;
import siemens.DirXjdiscover.api.swing.JxLabel;
import siemens.DirXjdiscover.api.swing.JxRadioButton;
import siemens.DirXjdiscover.api.swing.ListSeparatorBorder;
import siemens.DirXjdiscover.api.swing.SortedComboBoxModel;
import siemens.DirXjdiscover.api.swing.SortedListModel;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.Utilities;

/**
 * Container of one combo box and one button; it listens for filter server changes and fires
 * selectedFilterObjectClass whenever the combo reports an action.
 */
public class JLdapFilterObjectClass extends JButtonContainer implements PropertyChangeListener {

    public static final String PROP_SELECTED_FILTER_OBJECT_CLASS = "selectedFilterObjectClass";

    private final static String KEY_PREFIX = "JLdapFilterObjectClass";
    private final static String KEY_SUFFIX = "combineObjectClass";
    /**
     * Dialog return status that combineObjectClasses treats as "delete the selected combine", kept
     * apart from status 1, which it treats as OK.
     */
    private final static int RET_DELETE = 10011967;

    /**
     * One comparator instance is shared by the sorted combo model and its renderer, so sort order
     * and displayed text come from the same display-name rules.
     */
    private final DisplayNameComparator objectClassComparator = new FilterObjectClassComparator();

    private LdapFilterServer ldapFilterServer;

    private JxComboBox objectClassCombo;
    private JBeanButton combineButton;

    private String settingsName;

    /**
     * Index of the last combine in the combo, or -1 when there is none; it is valid only because
     * combines sort to the top, and it is reset by restore, recomputed by save and incremented by
     * setSelectedFilterObjectClasses.
     */
    private int combinesCount;

    public JLdapFilterObjectClass() {

        // Sets the default settings group "LdapFilter", so combines are persisted unless
        // setSettingsName changes or clears it.
        enableDefaultSettings();

        // Create the UI components.
        createUIComponents();
    }

    /**
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only events named selectedFilterServer that carry a LdapFilterServer are handled; a null
        // new value fails instanceof, so the current server and list stay as they are.
        if ("selectedFilterServer".equals(evt.getPropertyName()) &&
                evt.getNewValue() instanceof LdapFilterServer) {
            final LdapFilterServer filterServer = (LdapFilterServer) evt.getNewValue();
            setLdapFilterServer(filterServer);
        }
    }

    public LdapFilterServer getLdapFilterServer() {
        return ldapFilterServer;
    }
    /**
     * Replacing the server rebuilds the whole list, which drops items added by hand and resets the
     * selection to the first entry.
     */
    public void setLdapFilterServer(LdapFilterServer ldapFilterServer) {
        this.ldapFilterServer = ldapFilterServer;
        updateUIComponents();
    }

    public LdapFilterObjectClass getSelectedFilterObjectClass() {
        return (LdapFilterObjectClass) objectClassCombo.getSelectedItem();
    }

    /**
     * An unknown name leaves the current selection untouched instead of clearing it.
     */
    public void setSelectedFilterObjectClass(String objectClassName) {

        final LdapFilterObjectClass newValue = findObjectClass(objectClassName);
        if (null != newValue) {
            objectClassCombo.setSelectedItem(newValue);
        }
    }

    public void setSelectedFilterObjectClass(LdapFilterObjectClass ldapFilterObjectClass) {
        objectClassCombo.setSelectedItem(ldapFilterObjectClass);
    }

    /**
     * Linear, case-insensitive search by getName over the combo items; the first match wins and
     * null means no match.
     */
    private LdapFilterObjectClass findObjectClass(String objectClassName) {
        LdapFilterObjectClass result = null;
        final int nItems = objectClassCombo.getItemCount();
        for (int i = 0; i < nItems; i++) {
            final LdapFilterObjectClass item = (LdapFilterObjectClass)objectClassCombo.getItemAt(i);
            if (item.getName().equalsIgnoreCase(objectClassName)) {
                result = item;
                break;
            }
        }
        return result;
    }

    /**
     * Builds an OR combine from the named classes; names not found are dropped, so an array with
     * no known names yields a combine with an empty list whose getLdapFilter returns null.
     */
    public void setSelectedFilterObjectClasses(String[] objectClassNames) {

        final List<LdapFilterObjectClass> objectClasses = new ArrayList<>(objectClassNames.length);
        for (final String objectClassName : objectClassNames) {
            final LdapFilterObjectClass objectClass = findObjectClass(objectClassName);
            if (null != objectClass) {
                objectClasses.add(objectClass);
            }
        }

        final CombineFilterObjectClass filterOc = new CombineFilterObjectClass();
        filterOc.setCombinedObjectClasses(objectClasses);
        filterOc.setCombineMethod(CombineFilterObjectClass.COMBINE_METHOD_OR);
        // The sorted model places the new combine among the other combines at the top, so
        // incrementing combinesCount moves the separator down one row, for example from 1 to 2
        // when two combines were already listed.
        addFilterObjectClass(filterOc);
        combinesCount++;
        // The combine is only added here; it reaches user settings only when a later dialog action
        // calls saveCombinedObjectClasses, which writes every combine then in the combo.
        setSelectedFilterObjectClass(filterOc);
    }

    /**
     * @see java.awt.Component#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {

        // The child widgets are switched as well, because the container's own enabled state does
        // not disable them.
        objectClassCombo.setEnabled(enabled);
        combineButton.setEnabled(enabled);

        // Call super.
        super.setEnabled(enabled);
    }

    public String getSettingsName() {
        return settingsName;
    }

    /**
     * Enable a group of settings, which will store the combines of the object class.
     * @param settingsName The settings name of the combines.
     */
    public void setSettingsName(String settingsName) {
        this.settingsName = settingsName;
    }

    /**
     * Does nothing before the combo exists or when the array is null.
     */
    public void addFilterObjectClasses(LdapFilterObjectClass[] ldapFilterObjectClasses) {
        if (null!= objectClassCombo) {
            if (null != ldapFilterObjectClasses) {
                for (final LdapFilterObjectClass ldapFilterObjectClass : ldapFilterObjectClasses) {
                    addFilterObjectClass(ldapFilterObjectClass);
                }
            }
        }
    }

    public void addFilterObjectClass(LdapFilterObjectClass ldapFilterObjectClass) {
        if (objectClassCombo != null) {
            objectClassCombo.addItem(ldapFilterObjectClass);
        }
    }

    /**
     * Removing a combine this way neither updates combinesCount nor rewrites the saved settings.
     */
    public void removeFilterObjectClass(LdapFilterObjectClass ldapFilterObjectClass) {
        objectClassCombo.removeItem(ldapFilterObjectClass);
    }

    public void removeFilterObjectClass(String objectClassName) {
        final LdapFilterObjectClass ldapFilterObjectClass = findObjectClass(objectClassName);
        if (null != ldapFilterObjectClass) {
            objectClassCombo.removeItem(ldapFilterObjectClass);
        }
    }

    public void removeAllFilterObjectClasses() {
        objectClassCombo.removeAllItems();
    }

    /**
     * Copies the combo items into a new array, skipping any item that is not a
     * LdapFilterObjectClass.
     */
    public LdapFilterObjectClass[] getFilterObjectClasses() {
        final List<LdapFilterObjectClass> objectClassArray = new ArrayList<>();
        for (int i = 0; i < objectClassCombo.getItemCount(); i++) {
            if (objectClassCombo.getItemAt(i) instanceof LdapFilterObjectClass) {
                final LdapFilterObjectClass ldapFilterObjectClass = (LdapFilterObjectClass) objectClassCombo.getItemAt(i);
                objectClassArray.add(ldapFilterObjectClass);
            }
        }
        return objectClassArray.toArray(new LdapFilterObjectClass[0]);
    }

    /**
     * Delegates to the selected item, so a combine returns its composed filter; null when nothing
     * is selected.
     */
    public String getLdapFilter() {
        final LdapFilterObjectClass ldapFilterObjectClass = (LdapFilterObjectClass) objectClassCombo.getSelectedItem();
        if (ldapFilterObjectClass != null) {
            return ldapFilterObjectClass.getLdapFilter();
        }
        return null;
    }

    private void createUIComponents() {

        // Create the object class combo.
        objectClassCombo = new JxComboBox();
        objectClassCombo.setEnableMinimumWidth(true);
        objectClassCombo.setMaximumRowCount(16);
        // The sorted model keeps items ordered by objectClassComparator on insertion, which puts
        // combines before plain classes.
        objectClassCombo.setModel(new SortedComboBoxModel(objectClassComparator));
        objectClassCombo.setRenderer(new CombineListCellRenderer(objectClassComparator));

        // firePropertyChange is given null as the old value, so listeners are told even when the
        // same item is chosen again.
        objectClassCombo.addActionListener((ActionEvent evt) -> {
            firePropSelectedFilterObjectClass();
        });
        // A combine shows its spelled-out expression as the combo tooltip; selecting a plain class
        // clears the tooltip.
        objectClassCombo.addItemListener(e -> {
            if (ItemEvent.SELECTED == e.getStateChange()) {
                final Object item = e.getItem();
                if (item instanceof CombineFilterObjectClass) {
                    final CombineFilterObjectClass combineFilterObjectClass = (CombineFilterObjectClass) item;
                    objectClassCombo.setToolTipText(combineFilterObjectClass.getToolTipText());
                } else {
                    objectClassCombo.setToolTipText(null);
                }
            }
        });

        add(objectClassCombo);

        // Create the combine button.
        combineButton = new JBeanButton();
        combineButton.setText("...");

        combineButton.addActionListener((ActionEvent evt) -> {
            combineObjectClasses();
        });

        addButton(combineButton);
    }

    /**
     * Order matters: the combo is cleared, the server's plain classes are loaded, then combines
     * are restored, because restoring resolves stored names against the plain classes already in
     * the combo.
     */
    private void updateUIComponents() {
        if (null == objectClassCombo) {
            // UI components not yet created.
            return;
        }
        objectClassCombo.removeAllItems();
        if (ldapFilterServer != null) {
            final LdapFilterObjectClass[] objectClassArray = ldapFilterServer.getFilterObjectClasses();
            addFilterObjectClasses(objectClassArray);
        }

        restoreCombinedObjectClasses();

        // After sorting, index 0 is the first combine if any exist, otherwise the first plain
        // class; an empty list gets a null selection.
        if (objectClassCombo.getItemCount() > 0) {
            objectClassCombo.setSelectedIndex(0);
        } else {
            objectClassCombo.setSelectedItem(null);
        }
    }

    private void firePropSelectedFilterObjectClass() {
        final LdapFilterObjectClass ldapFilterObjectClass = getSelectedFilterObjectClass();
        firePropertyChange(PROP_SELECTED_FILTER_OBJECT_CLASS, null, ldapFilterObjectClass);
    }

    /**
     * Offers the plain classes (no combines, and none whose display name starts with "(") for
     * combining, passes the selected combine for editing or null for a new one, and applies the
     * dialog result to the combo.
     */
    private void combineObjectClasses() {

        final List<LdapFilterObjectClass> availableObjectClasses = new ArrayList<>();
        for (int i = 0; i < objectClassCombo.getItemCount(); i++) {
            final Object item = objectClassCombo.getItemAt(i);
            if (! (item instanceof CombineFilterObjectClass) && (item instanceof LdapFilterObjectClass)) {
                final LdapFilterObjectClass ldapFilterObjectClass = (LdapFilterObjectClass) item;
                if (! ldapFilterObjectClass.getDisplayName().startsWith("(")) {
                    availableObjectClasses.add(ldapFilterObjectClass);
                }
            }
        }

        LdapFilterObjectClass selectedCombine = (LdapFilterObjectClass) objectClassCombo.getSelectedItem();
        // A plain class as the selection means there is nothing to edit, so the dialog opens in
        // new mode with the edit option disabled.
        if (! (selectedCombine instanceof CombineFilterObjectClass)) {
            selectedCombine = null;
        }

        final CombineDialog dlg = CombineDialog.newDialog(this);
        dlg.setCombine(availableObjectClasses, (CombineFilterObjectClass)selectedCombine);
        dlg.show();
        // Status 1 is handled as OK; in edit mode the old combine is removed first, and the
        // dialog's object (the same instance changed in place, or null) is re-added so the sorted
        // model places it again.
        if (1 == dlg.getReturnStatus()) {
            if (! dlg.isNewCombine()) {
                objectClassCombo.removeItem(selectedCombine);
            }

            final Object newCombine = dlg.getCombine();
            // The dialog returns null when fewer than two classes were checked, so an edited
            // combine is removed and nothing new is added.
            if (null != newCombine) {
                objectClassCombo.addItem(newCombine);
                objectClassCombo.setSelectedItem(newCombine);
            }
            saveCombinedObjectClasses();
        } else if (RET_DELETE == dlg.getReturnStatus()) {
            objectClassCombo.removeItem(selectedCombine);
            saveCombinedObjectClasses();
        }
    }

    private void enableDefaultSettings() {
        setSettingsName("LdapFilter");
    }

    /**
     * Rebuilds combines from the user settings key "JLdapFilterObjectClass.<server
     * name>.combineObjectClass"; combinesCount starts at -1 and grows by one per combine added,
     * ending at the index of the last combine.
     */
    private void restoreCombinedObjectClasses() {

        combinesCount = -1;
        if (null != settingsName && null != ldapFilterServer) {
            final Settings settings = SettingsManager.getUserSettings(settingsName, true);
            final String[] combinedObjectClasses = settings.getStringArray(KEY_PREFIX + "." + ldapFilterServer.getName() + "." + KEY_SUFFIX);
            // No stored array means no combines; combinesCount stays -1 and no separator is drawn.
            if (null == combinedObjectClasses) {
                return;
            }

            // Maps exact (case-sensitive) names of the plain classes now in the combo, so stored
            // base class names can be resolved.
            final Map<String,LdapFilterObjectClass> availableObjectClasses = new HashMap<>();
            for (int i = 0; i < objectClassCombo.getItemCount(); i++) {
                final Object item = objectClassCombo.getItemAt(i);
                if (! (item instanceof CombineFilterObjectClass) && (item instanceof LdapFilterObjectClass)) {
                    final LdapFilterObjectClass ldapFilterObjectClass = (LdapFilterObjectClass) item;
                    availableObjectClasses.put(ldapFilterObjectClass.getName(), ldapFilterObjectClass);
                }
            }

            for (final String combinedObjectClass : combinedObjectClasses) {
                boolean baseClassIsHidden = false;
                // An entry like "person,user;1;Staff" splits into base names "person,user", method
                // 1 and display name "Staff"; the display name part is optional.
                final String[] currentCombine = Utilities.string2array(combinedObjectClass, ";");

                // Create the new object class.
                final CombineFilterObjectClass newFilterObjectClass = new CombineFilterObjectClass();

                // Convert the base classes to objects classes.
                final String[] baseClasses = Utilities.string2array(currentCombine[0], ",");
                final List<LdapFilterObjectClass> baseClassesList = new ArrayList<>();

                for (final String aClass : baseClasses) {
                    final LdapFilterObjectClass baseClass = availableObjectClasses.get(aClass);
                    // If any base class is not offered by the current server, the whole combine is
                    // skipped instead of being restored with fewer members.
                    if (null == baseClass) {
                        baseClassIsHidden = true;
                        break;
                    } else {
                        baseClassesList.add(baseClass);
                    }
                }
                if (! baseClassIsHidden) {
                    // Add the new combined object class.
                    newFilterObjectClass.setCombinedObjectClasses(baseClassesList);
                    // The method part must be an integer; it is the COMBINE_METHOD value written
                    // by toString.
                    newFilterObjectClass.setCombineMethod(Integer.parseInt(currentCombine[1]));
                    if (currentCombine.length > 2 && ! currentCombine[2].isEmpty()) {
                        newFilterObjectClass.setDisplayName(currentCombine[2]);
                    }
                    objectClassCombo.addItem(newFilterObjectClass);

                    // We have to remember the number of combines.
                    combinesCount++;
                }
            }
        }
    }

    /**
     * Writes every combine found in the combo, in combo order, using
     * CombineFilterObjectClass.toString, so each entry can be parsed back by
     * restoreCombinedObjectClasses; nothing is saved without a settings name and a server.
     */
    private void saveCombinedObjectClasses() {

        if (null != settingsName && null != ldapFilterServer) {

            final Settings settings = SettingsManager.getUserSettings(settingsName, true);

            final List<String> combineObjectClasses = new ArrayList<>();
            for (int i = 0; i < objectClassCombo.getItemCount(); i++) {
                final Object item = objectClassCombo.getItemAt(i);
                if (item instanceof CombineFilterObjectClass) {
                    final CombineFilterObjectClass combineFilterObjectClass = (CombineFilterObjectClass) item;
                    combineObjectClasses.add(combineFilterObjectClass.toString());
                }
            }

            // We have to remember the number of combines.
            combinesCount = combineObjectClasses.size() - 1;

            // Set the settings.
            settings.setStringArray(KEY_PREFIX + "." + ldapFilterServer.getName() + "." + KEY_SUFFIX, combineObjectClasses.toArray(new String[0]));
            // flush writes the changed settings out, so the combines survive the session.
            settings.flush();
        }
    }

    /**
     * Compares by display name: a LdapFilterObjectClass supplies getDisplayName, any other
     * non-null object its toString, and null stays null.
     */
    private static class FilterObjectClassComparator extends DisplayNameComparator {
        /**
         * @see siemens.DirXjdiscover.api.swing.DisplayNameComparator#getDisplayName(java.lang.Object)
         */
        @Override
        public String getDisplayName(Object obj) {
            String result = null;
            if (obj instanceof LdapFilterObjectClass) {
                LdapFilterObjectClass ldapFilterObjectClass = (LdapFilterObjectClass) obj;
                result = ldapFilterObjectClass.getDisplayName();
            } else if (obj != null) {
                result = obj.toString();
            }
            return result;
        }
        /**
         * @see siemens.DirXjdiscover.api.swing.DisplayNameComparator#getToolTipText(java.lang.Object)
         */
        @Override
        public String getToolTipText(Object obj) {
            String toolTipText = null;
            if (obj instanceof CombineFilterObjectClass) {
                CombineFilterObjectClass combineFilterObjectClass = (CombineFilterObjectClass) obj;
                toolTipText = combineFilterObjectClass.getToolTipText();
            } else {
                toolTipText = super.getToolTipText(obj);
            }
            return toolTipText;
        }
        /**
         * @see Comparator#compare(Object, Object)
         */
        @Override
        public int compare(Object o1, Object o2) {
            if (o1 instanceof CombineFilterObjectClass && !(o2 instanceof CombineFilterObjectClass)) {
                // CombineFilterObjectClass is smaller as all others.
                return -1;
            }
            if (!(o1 instanceof CombineFilterObjectClass) && o2 instanceof CombineFilterObjectClass) {
                // All others are higher than CombineFilterObjectClass.
                return 1;
            }
            return super.compare(o1, o2);
        }
    }

    /**
     * Modal dialog that edits or creates a combine: a check list of plain classes, an AND/OR
     * choice, an optional display name, edit/new radio buttons and a delete button; setCombine
     * relies on the widgets built in initComponents.
     */
    private static class CombineDialog extends JBaseDialog {

        private JScrollPane filterObjectClassesScrollPane;
        private JCheckList filterObjectClassesList;
        private JPanel combinePanel;
        private JxLabel combineLabel;
        private ButtonGroup combineButtonGroup;
        private JxRadioButton combineAndButton;
        private JxRadioButton combineOrButton;
        private JxLabel nameLabel;
        private JnbTextField nameTextField;
        private JxButton deleteButton;
        private JPanel changePanel;
        private ButtonGroup changeButtonGroup;
        private JxRadioButton editButton;
        private JxRadioButton newButton;

        private CombineFilterObjectClass combineObjectClass;

        /**
         * Index of the last row that was checked when the dialog was filled, or -1 in new mode;
         * the check list renderer draws a separator below that row.
         */
        private int combinedObjectClassesCount;

        private CheckedFilterObjectClassComparator ocComparator;

        /**
         * Names of the classes in the combine being edited; CheckedFilterObjectClassComparator
         * reads it, so it must be filled before a sorted list model is built.
         */
        private Set<String> selectedObjectClasses;

        /**
         * Constructor for modal CombineDialog.
         */
        public CombineDialog(Frame owner) {
            super(owner, true);
        }

        /**
         * Constructor for modal CombineDialog.
         */
        public CombineDialog(Dialog owner) {
            super(owner, true);
        }

        /**
         * Finds the window that owns the component and picks the constructor matching its type;
         * any owner that is not a Dialog is cast to Frame.
         */
        public static CombineDialog newDialog(Component owner) {

            owner = ownerWindowForComponent(owner);

            if (owner instanceof Dialog) {
                final Dialog dialog = (Dialog) owner;
                return new CombineDialog(dialog);
            } else {
                final Frame frame = (Frame) owner;
                return new CombineDialog(frame);
            }
        }

        /**
         * Null means new mode: delete and edit are disabled and nothing is checked; otherwise the
         * combine's classes are checked, sorted to the top, and its method and display name are
         * shown.
         */
        public void setCombine(List<LdapFilterObjectClass> availableObjectClasses, CombineFilterObjectClass combineObjectClass) {

            // A fresh empty set in new mode makes the comparator fall back to plain display-name
            // order.
            selectedObjectClasses = new HashSet<>();
            if (null == combineObjectClass) {

                newButton.setSelected(true);
                deleteButton.setEnabled(false);

                filterObjectClassesList.setModel(new SortedListModel(availableObjectClasses.toArray(), ocComparator));
                combinedObjectClassesCount = -1;

                editButton.setEnabled(false);

            } else {

                editButton.setSelected(true);
                this.combineObjectClass = combineObjectClass;

                final List<LdapFilterObjectClass> combinedObjectClasses = combineObjectClass.getCombinedObjectClasses();

                // The checked classes sort first, so a combine of three classes puts them at rows
                // 0 to 2 and the separator goes under row 2.
                combinedObjectClassesCount = combinedObjectClasses.size() - 1;

                for (LdapFilterObjectClass combinedObjectClass : combinedObjectClasses) {
                    selectedObjectClasses.add(combinedObjectClass.getName());
                }

                // The model is built only after selectedObjectClasses is filled, so its sort
                // already places the combined classes first.
                final SortedListModel model = new SortedListModel(availableObjectClasses.toArray(), ocComparator);
                filterObjectClassesList.setModel(model);

                for (int index = 0; index < model.size(); index++) {
                    final LdapFilterObjectClass modelFilterObjectClass = (LdapFilterObjectClass) model.get(index);
                    if (selectedObjectClasses.contains(modelFilterObjectClass.getName())) {
                        filterObjectClassesList.addCheckSelectionInterval(index, index);
                    }
                }

                if (CombineFilterObjectClass.COMBINE_METHOD_OR == combineObjectClass.getCombineMethod()) {
                    combineOrButton.setSelected(true);
                } else {
                    combineAndButton.setSelected(true);
                }

                // The field is read directly, so the name box stays empty when the combine only
                // has its generated expression as display name.
                if (null != combineObjectClass.displayName) {
                    nameTextField.setText(combineObjectClass.getDisplayName());
                }
            }
        }

        public LdapFilterObjectClass getCombine() {
            return combineObjectClass;
        }

        /**
         * Tells the caller whether to keep the edited combine or add the result alongside it.
         */
        public boolean isNewCombine() {
            return newButton.isSelected();
        }

        @Override
        protected void initComponents() {
            filterObjectClassesScrollPane = new JScrollPane();
            filterObjectClassesList = new JCheckList();
            combinePanel = new JPanel();
            combineLabel = new JxLabel();
            combineButtonGroup = new ButtonGroup();
            combineAndButton = new JxRadioButton();
            combineOrButton = new JxRadioButton();
            nameLabel = new JxLabel();
            nameTextField = new JnbTextField();
            deleteButton = new JxButton();
            changePanel = new JPanel();
            changeButtonGroup = new ButtonGroup();
            editButton = new JxRadioButton();
            newButton = new JxRadioButton();
            ocComparator = new CheckedFilterObjectClassComparator();

            changePanel.setLayout(new GridBagLayout());

            changeButtonGroup.add(editButton);
            editButton.setTextWithMnemonic(BundleUtil.getString(JLdapFilterObjectClass.class, "JLdapFilterObjectClass.combineDialog.editButton.text"));
            // The dialog title follows the edit/new radio choice.
            editButton.addChangeListener(e -> {
                if (editButton.isSelected()) {
                    setTitle(BundleUtil.getString(JLdapFilterObjectClass.class, "JLdapFilterObjectClass.combineDialog.title.edit"));
                }
            });
            // Edit is the initial choice; setCombine switches to new when there is no combine to
            // edit.
            editButton.setSelected(true);

            changePanel.add(editButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    DEFAULT_INSETS, 0, 0));

            changeButtonGroup.add(newButton);
            newButton.addChangeListener(e -> {
                if (newButton.isSelected()) {
                    setTitle(BundleUtil.getString(JLdapFilterObjectClass.class, "JLdapFilterObjectClass.combineDialog.title.new"));
                }
            });
            newButton.setTextWithMnemonic(BundleUtil.getString(JLdapFilterObjectClass.class, "JLdapFilterObjectClass.combineDialog.newButton.text"));
            changePanel.add(newButton, new GridBagConstraints(1, 0, 1, 1, 0.1, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    DEFAULT_INSETS, 0, 0));
            contentPanel.add(changePanel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(3, 0, 3, 3), 0, 0));

            filterObjectClassesScrollPane.setViewportView(filterObjectClassesList);
            filterObjectClassesList.setCellRenderer(new CheckListCellRenderer(ocComparator) {
                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    Border border = null;
                    // The separator position is fixed when the dialog is filled and does not
                    // follow checks made later.
                    if (index == combinedObjectClassesCount) {
                        border = ListSeparatorBorder.createBlackListSeparatorBorder();
                    }
                    ((JComponent) c).setBorder(border);
                    return c;
                }
            });
            contentPanel.add(filterObjectClassesScrollPane, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    DEFAULT_INSETS, 0, 0));

            combineLabel.setTextWithMnemonic(BundleUtil.getString(JLdapFilterObjectClass.class, "JLdapFilterObjectClass.combineDialog.combineLabel.text"));
            combinePanel.add(combineLabel);

            combineButtonGroup.add(combineAndButton);
            // AND is the default combine method until setCombine selects OR for an OR combine.
            combineAndButton.setSelected(true);
            combineAndButton.setTextWithMnemonic(BundleUtil.getString(JLdapFilterObjectClass.class, "JLdapFilterObjectClass.combineDialog.combineAndButton.text"));
            combinePanel.add(combineAndButton);

            combineButtonGroup.add(combineOrButton);
            combineOrButton.setTextWithMnemonic(BundleUtil.getString(JLdapFilterObjectClass.class, "JLdapFilterObjectClass.combineDialog.combineOrButton.text"));
            combinePanel.add(combineOrButton);
            contentPanel.add(combinePanel, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(3, 0, 3, 3), 0, 0));

            nameLabel.setTextWithMnemonic(BundleUtil.getString(JLdapFilterObjectClass.class, "JLdapFilterObjectClass.combineDialog.nameLabel.text"));
            nameLabel.setLabelFor(nameTextField);
            contentPanel.add(nameLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    DEFAULT_INSETS, 0, 0));
            contentPanel.add(nameTextField, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    DEFAULT_INSETS, 0, 0));

            deleteButton.setTextWithMnemonic(BundleUtil.getString(JLdapFilterObjectClass.class, "JLdapFilterObjectClass.combineDialog.deleteButton.text"));
            deleteButton.addActionListener(e -> deleteCombine());
            buttonPanel.add(deleteButton);

            setHelpCtx(new HelpCtx(CombineDialog.class));
            setSizePersistence(true);

        }

        /**
         * @see siemens.DirXjdiscover.api.swing.JBaseDialog#okButtonActionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        protected void okButtonActionPerformed(ActionEvent e) {
            final Object[] selection = filterObjectClassesList.getCheckSelectedValues();
            if (null != selection && selection.length > 1) {
                // New mode always creates a new object; edit mode changes the existing combine in
                // place, which is why the caller removes and re-adds it.
                if (null == combineObjectClass || newButton.isSelected()) {
                    combineObjectClass = new CombineFilterObjectClass();
                }
                final List<LdapFilterObjectClass> selectedItems = new ArrayList<>(selection.length);
                for (final Object selectedObject : selection) {
                    if (selectedObject instanceof LdapFilterObjectClass) {
                        final LdapFilterObjectClass ldapFilterObjectClass = (LdapFilterObjectClass) selectedObject;
                        selectedItems.add(ldapFilterObjectClass);
                    }
                }
                combineObjectClass.setCombinedObjectClasses(selectedItems);

                // An empty name stores null, so getDisplayName falls back to the generated
                // expression text.
                if (null != nameTextField.getText() && ! nameTextField.getText().isEmpty()) {
                    combineObjectClass.setDisplayName(nameTextField.getText());
                } else {
                    combineObjectClass.setDisplayName(null);
                }

                if (combineOrButton.isSelected()) {
                    combineObjectClass.setCombineMethod(CombineFilterObjectClass.COMBINE_METHOD_OR);
                } else {
                    combineObjectClass.setCombineMethod(CombineFilterObjectClass.COMBINE_METHOD_AND);
                }
            } else {
                combineObjectClass = null;
            }
            super.okButtonActionPerformed(e);
        }

        /**
         * After the user confirms, the result is cleared and the dialog closes with RET_DELETE,
         * which the caller handles by removing the selected combine.
         */
        private void deleteCombine() {

            final String text = BundleUtil.getString(JLdapFilterObjectClass.class, "JLdapFilterObjectClass.combineDialog.deleteConfirm.text");
            if (JMessageBox.YES_OPTION == JMessageBox.showConfirmDialog(this, text, null, JMessageBox.YES_NO_OPTION)) {
                combineObjectClass = null;
                editButton.setSelected(true);
                doClose(RET_DELETE);
            }
        }

        /**
         * Non-static so it can read the dialog's selectedObjectClasses: classes in the edited
         * combine sort ahead of the others, and pairs in the same group fall back to display-name
         * order.
         */
        private class CheckedFilterObjectClassComparator extends FilterObjectClassComparator {

            /**
             * @see Comparator#compare(Object, Object)
             */
            @Override
            public int compare(Object o1, Object o2) {
                if (o1 instanceof LdapFilterObjectClass && o2 instanceof LdapFilterObjectClass) {

                    final LdapFilterObjectClass filterObjectClass1 = (LdapFilterObjectClass) o1;
                    final LdapFilterObjectClass filterObjectClass2 = (LdapFilterObjectClass) o2;

                    if (selectedObjectClasses.contains(filterObjectClass1.getName()) && !selectedObjectClasses.contains(filterObjectClass2.getName())) {
                        return -1;
                    }

                    if (selectedObjectClasses.contains(filterObjectClass2.getName()) && !selectedObjectClasses.contains(filterObjectClass1.getName())) {
                        return 1;
                    }
                }
                return super.compare(o1, o2);
            }
        }
    }

    /**
     * LdapFilterObjectClass made of other object classes joined by AND or OR; its name, tooltip,
     * filter and attributes are all derived from the member list.
     */
    private static class CombineFilterObjectClass implements LdapFilterObjectClass {

        public final static int COMBINE_METHOD_AND = 0;
        public final static int COMBINE_METHOD_OR = 1;

        private int combineMethod;
        private List<LdapFilterObjectClass> combinedObjectClasses;
        private String displayName;

        /**
         * Cached comma-joined member names, cleared whenever the member list is replaced.
         */
        private String name;

        /**
         * @see LdapFilterObjectClass#getName()
         */
        @Override
        public String getName() {
            // Build the object class name from the combined object classes.
            if (null == name && null != combinedObjectClasses) {
                final StringBuffer nameBuf = new StringBuffer();
                for (int i = 0; i < combinedObjectClasses.size(); i++) {
                    final LdapFilterObjectClass selectedItem = combinedObjectClasses.get(i);
                    if (i > 0) {
                        nameBuf.append(",");
                    }
                    nameBuf.append(selectedItem.getName());
                }
                name = nameBuf.toString();
            }
            return name;
        }

        /**
         * @see LdapFilterObjectClass#getDisplayName()
         */
        @Override
        public String getDisplayName() {
            // Without a custom name the display name is the tooltip expression, for example
            // "person and user" with the bundle's connector word.
            if (null!= displayName) {
                // If there is a special display name, use it.
                return displayName;
            }
            return getToolTipText();
        }

        @Override
        public LdapFilterAttribute[] getFilterAttributes() {
            // Union of the members' attributes, duplicates removed by equals, kept in first-seen
            // order.
            final List<LdapFilterAttribute> filterAttributes = new ArrayList<>();
            if (null != combinedObjectClasses) {
                for (final LdapFilterObjectClass filterObjectClass : combinedObjectClasses) {
                    final LdapFilterAttribute[] filterAttribute = filterObjectClass.getFilterAttributes();
                    for (final LdapFilterAttribute ldapFilterAttribute : filterAttribute) {
                        if (! filterAttributes.contains(ldapFilterAttribute)) {
                            filterAttributes.add(ldapFilterAttribute);
                        }
                    }
                }
            }
            return filterAttributes.toArray(new LdapFilterAttribute[0]);
        }

        @Override
        public LdapFilterAttribute getDefaultFilterAttribute() {
            // A combine has no default attribute, so callers must handle null here.
            return null;
        }

        @Override
        public String getLdapFilter() {
            // With OR and members whose filters are "(objectClass=person)" and
            // "(objectClass=user)" the result is "(|(objectClass=person)(objectClass=user))"; a
            // null or empty member list gives null.
            String filter = null;
            if (null != combinedObjectClasses && ! combinedObjectClasses.isEmpty()) {
                final StringBuffer buffer = new StringBuffer();
                buffer.append('(');
                // Any method value other than COMBINE_METHOD_OR produces an AND filter.
                if (COMBINE_METHOD_OR == combineMethod) {
                    buffer.append('|');
                } else {
                    buffer.append('&');
                }
                for (final LdapFilterObjectClass filterObjectClass : combinedObjectClasses) {
                    buffer.append(filterObjectClass.getLdapFilter());
                }
                buffer.append(')');
                filter = buffer.toString();
            }
            return filter;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public int getCombineMethod() {
            return combineMethod;
        }

        public void setCombineMethod(int combineMethod) {
            this.combineMethod = combineMethod;
        }

        public List<LdapFilterObjectClass> getCombinedObjectClasses() {
            return combinedObjectClasses;
        }

        public void setCombinedObjectClasses(List<LdapFilterObjectClass> combinedObjectClasses) {
            this.combinedObjectClasses = combinedObjectClasses;
            name = null;
        }

        /**
         * Get the tooltip text of this object class.
         * @return The tooltip text.
         */
        public String getToolTipText() {

            String combineText;
            // Splits the cached comma-joined name back into member names, then puts the localized
            // connector between each pair; AND selects the "and" text and every other value the
            // "or" text.
            final String[] names = Utilities.string2array(getName(), ",");
            if (COMBINE_METHOD_AND == combineMethod) {
                combineText = BundleUtil.getString(JLdapFilterObjectClass.class, "JLdapFilterObjectClass.combineFilterObjectClass.and.text");
            } else {
                combineText = BundleUtil.getString(JLdapFilterObjectClass.class, "JLdapFilterObjectClass.combineFilterObjectClass.or.text");
            }
            final StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < names.length; i++) {
                if (i > 0) {
                    buffer.append(" ");
                    buffer.append(combineText);
                    buffer.append(" ");
                }
                buffer.append(names[i]);
            }
            return buffer.toString();
        }

        /**
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            // Persistence format parsed by restoreCombinedObjectClasses: "person,user;1;Staff", or
            // "person,user;1;" when there is no custom display name.
            final StringBuffer buffer = new StringBuffer();
            // The base classes are stored in a comma separated list.
            buffer.append(getName());
            // Distinguish the combine method.
            buffer.append(";");
            buffer.append(combineMethod);
            // Add the display name.
            buffer.append(";");
            if (null != displayName && ! displayName.isEmpty()) {
                buffer.append(displayName);
            }
            return buffer.toString();
        }
    }

    /**
     * Non-static so it can read combinesCount of the enclosing component, drawing a separator
     * under the last combine in the popup list.
     */
    private class CombineListCellRenderer extends DisplayNameListCellRenderer {

        /**
         * Constructor of CombineListCellRenderer.
         */
        public CombineListCellRenderer(DisplayNameComparator comparator) {
            super(comparator);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            // The reused renderer component gets a null border on every other row, so a separator
            // never carries over to the wrong row.
            Border border = null;
            // The combinesCount > -1 test keeps index -1, used when rendering the combo's
            // selected-value area, from matching when there are no combines.
            if (index == combinesCount && combinesCount > -1) {
                border = ListSeparatorBorder.createBlackListSeparatorBorder();
            }
            ((JComponent) c).setBorder(border);

            return c;
        }
    }
}
