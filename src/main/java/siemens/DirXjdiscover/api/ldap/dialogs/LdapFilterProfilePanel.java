/*
 * Lets the user pick, save and delete named filter profiles for the LDAP server that is currently
 * chosen in an LdapFilterPanel. When the panel's selected filter server changes, propertyChange
 * works out the server profile name, rebuilds the combo box from LdapFilterProfileManager and
 * reapplies the remembered profile. Choosing an entry restores that profile's settings into the
 * filter panel and records its display name in Settings. SaveDialog writes the filter panel's
 * current state into a new or existing profile, and the delete button removes the selected one
 * after confirmation. One ProfileListener keeps serverProfileName and the combo box in step with
 * manager events.
 */
package siemens.DirXjdiscover.api.ldap.dialogs;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import siemens.DirXjdiscover.api.beans.JnbComboBox;
import siemens.DirXjdiscover.api.beans.JnbLabel;
import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterProfile;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterProfileEvent;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterProfileListener;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterProfileManager;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterServer;
import siemens.DirXjdiscover.api.ldap.filter.LdapSimpleFilterServer;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileEvent;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileListener;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileManager;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.swing.DisplayNameComparator;
import siemens.DirXjdiscover.api.swing.DisplayNameListCellRenderer;
import siemens.DirXjdiscover.api.swing.IconCache;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.swing.JBeanButton;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.JxComboBox;
import siemens.DirXjdiscover.api.swing.JxLabel;
import siemens.DirXjdiscover.api.swing.JxRadioButton;
import siemens.DirXjdiscover.api.swing.SortedComboBoxModel;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.Utilities;

public class LdapFilterProfilePanel extends JPanel implements PropertyChangeListener {
    
    /**
     * Key under which the display name of the chosen profile is kept in settings; propertyChange
     * reads it back to reselect that profile.
     */
    private static final String SETTING_ACTIVE_FILTER_PROFILE = "activeFilterProfile";
    
    /**
     * Filter panel whose state is saved into profiles and restored from them; its server component
     * also sends the selectedFilterServer events this panel reacts to.
     */
    private final LdapFilterPanel ldapFilterPanel;
    /**
     * Shared by the renderer and the sorted model, so the list order and the shown text both come
     * from display names, with null shown as the bundle's "none" text.
     */
    private final DisplayNameComparator profileComparator;
    /**
     * One instance receives both server-profile and filter-profile events from the two default
     * managers.
     */
    private final ProfileListener profileListener;
    /**
     * May be null; in that case the active profile is neither remembered nor restored.
     */
    private Settings settings;
    /**
     * Server profile whose filter profiles are listed and the key for every manager call; it is
     * null while no server is selected, and then the save button stays disabled.
     */
    private String serverProfileName;
    
    /**
     * initComponents must run first because it creates the combo box and buttons set up below. The
     * starting model holds only the null entry, so "none" is the only choice until a server is
     * selected.
     */
    public LdapFilterProfilePanel(LdapFilterPanel lfp) {
        ldapFilterPanel = lfp;
        initComponents();
        profileComparator = new FilterProfileComparator();
        activeProfileField.setRenderer(new DisplayNameListCellRenderer(profileComparator));
        activeProfileField.setModel(new SortedComboBoxModel(new Object[] { null}, profileComparator));
        saveButton.setEnabled(false);
        deleteButton.setEnabled(false);
        profileListener = new ProfileListener();
        LdapServerProfileManager.getDefault().addLdapServerProfileListener(profileListener);
        LdapFilterProfileManager.getDefault().addLdapFilterProfileListener(profileListener);
        lfp.getLdapServerComponent().addPropertyChangeListener("selectedFilterServer", this);
    }
    
    // PropertyChangeListener
    
    public void propertyChange(PropertyChangeEvent evt) {
        // The name comes from the server's LDAP server profile for a simple filter server, from
        // the server's own name for other servers, and is null when no server is selected.
        LdapFilterServer server = ldapFilterPanel.getLdapFilterServer();
        String name;
        if (server instanceof LdapSimpleFilterServer) {
            name = ((LdapSimpleFilterServer) server).getLdapServerSupport().getLdapServerProfile().getName();
        } else if (server != null) {
            name = server.getName();
        } else {
            name = null;
        }
        // An unchanged name returns early, so repeated events neither rebuild the list nor reapply
        // a profile over the user's edits.
        if (Utilities.safeEquals(serverProfileName, name)) {
            return;
        }
        serverProfileName = name;
        saveButton.setEnabled(name != null);
        // The name remembered in settings is looked up under the newly selected server, so a
        // profile is only reselected if that server has one with the same name.
        String activeProfile = settings != null ? settings.getString(SETTING_ACTIVE_FILTER_PROFILE) : null;
        LdapFilterProfile[] profiles = LdapFilterProfileManager.getDefault().getFilterProfiles(serverProfileName);
        LdapFilterProfile lfp = activeProfile != null ? LdapFilterProfileManager.getDefault().getFilterProfile(serverProfileName, activeProfile) : null;
        SortedComboBoxModel model = new SortedComboBoxModel(profiles, profileComparator);
        // The extra null entry is the "none" choice, which lets the user show no profile.
        model.addElement(null);
        model.setSelectedItem(lfp);
        activeProfileField.setModel(model);
        // The profile is applied by an explicit call here, which restores its settings into the
        // filter panel and enables the delete button.
        if (lfp != null) {
            // apply active profile
            activeProfileChanged();
        }
    }
    
    public Settings getSettings() {
        return settings;
    }
    
    public void setSettings(Settings value) {
        settings = value;
    }
    
    /**
     * Picks the SaveDialog constructor that matches the owner window's type. The dialog is modal,
     * and it stores and selects the profile itself.
     */
    private void saveProfile() {
        Window owner = JBaseDialog.ownerWindowForComponent(this);
        JBaseDialog dlg = owner instanceof Dialog ? new SaveDialog((Dialog) owner) : new SaveDialog((Frame) owner);
        dlg.show();
    }
    
    /**
     * Only the manager is told about the deletion; the combo entry goes away when the manager
     * reports it to ProfileListener.ldapFilterProfileRemoved.
     */
    private void deleteProfile() {
        LdapFilterProfile profile = getSelectedProfile();
        if (profile == null) {
            return;
        }
        String title = BundleUtil.getString(LdapFilterProfilePanel.class, "LdapFilterProfilePanel.msgTitle");
        String message = BundleUtil.getFormatedString(LdapFilterProfilePanel.class, "LdapFilterProfilePanel.msgDeleteProfile", new Object[] { profile.getDisplayName() });
        if (JMessageBox.showConfirmDialog(this, message, title, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        LdapFilterProfileManager.getDefault().deleteFilterProfile(serverProfileName, profile);
    }
    
    private LdapFilterProfile getSelectedProfile() {
        return (LdapFilterProfile) activeProfileField.getSelectedItem();
    }
    
    /**
     * Runs on every combo action, including programmatic selection, and after propertyChange.
     * Choosing "none" leaves the filter panel as it is but clears the stored name.
     */
    private void activeProfileChanged() {
        LdapFilterProfile lfp = getSelectedProfile();
        deleteButton.setEnabled(lfp != null);
        if (lfp != null) {
            ldapFilterPanel.restoreState(lfp.getSettings());
        }
        if (settings != null) {
            // The stored display name is what propertyChange later passes to getFilterProfile as
            // the lookup name.
            settings.setString(SETTING_ACTIVE_FILTER_PROFILE, lfp != null ? lfp.getDisplayName() : null);
        }
    }
    
    private void initComponents() {
        ResourceBundle bundle = ResourceBundle.getBundle("siemens.DirXjdiscover.api.ldap.dialogs.Bundle");
        JnbLabel activeProfileLabel = new JnbLabel();
        activeProfileField = new JxComboBox();
        saveButton = new JBeanButton();
        deleteButton = new JBeanButton();
        CellConstraints cc = new CellConstraints();
        
        // Column 1 stretches and is at least 50 dlu wide, while columns 3 and 5 hold the two
        // buttons at preferred size. The label spans all five columns in row 1, and the combo and
        // buttons share row 3.
        setLayout(new FormLayout(
                new ColumnSpec[] {
                    new ColumnSpec(ColumnSpec.FILL, Sizes.dluX(50), 1.0),
                    FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                    FormFactory.PREF_COLSPEC,
                    FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                    FormFactory.PREF_COLSPEC},
                new RowSpec[] {
                    new RowSpec(RowSpec.FILL, Sizes.PREFERRED, 0),
                    FormFactory.LINE_GAP_ROWSPEC,
                    new RowSpec(RowSpec.FILL, Sizes.PREFERRED, 0)
                }));
        
        activeProfileLabel.setTextWithMnemonic(bundle.getString("LdapFilterProfilePanel.activeProfileLabel.textWithMnemonic"));
        activeProfileLabel.setLabelFor(activeProfileField);
        add(activeProfileLabel, cc.xywh(1, 1, 5, 1));
        
        activeProfileField.setEnableAltMinimumWidth(true);
        activeProfileField.setMaximumRowCount(20);
        // Also fires when the selection is set in code, such as after saving in SaveDialog, so the
        // saved profile becomes the active one.
        activeProfileField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                activeProfileChanged();
            }
        });
        add(activeProfileField, cc.xy(1, 3));
        
        saveButton.setIcon(IconCache.getIcon("/siemens/DirXjdiscover/api/resources/beans/export.gif"));
        saveButton.setToolTipText(bundle.getString("LdapFilterProfilePanel.saveButton.toolTipText"));
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveProfile();
            }
        });
        add(saveButton, cc.xy(3, 3));
        
        deleteButton.setIcon(IconCache.getIcon("/siemens/DirXjdiscover/api/resources/beans/delete.gif"));
        deleteButton.setToolTipText(bundle.getString("LdapFilterProfilePanel.deleteButton.toolTipText"));
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteProfile();
            }
        });
        add(deleteButton, cc.xy(5, 3));
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JxComboBox activeProfileField;
    private JBeanButton deleteButton;
    private JBeanButton saveButton;
    // End of variables declaration//GEN-END:variables
    
    private static class FilterProfileComparator extends DisplayNameComparator {
        /**
         * Text shown for the null entry, read from the bundle once per comparator instance.
         */
        private final String none = BundleUtil.getString(LdapFilterProfilePanel.class, "LdapFilterProfilePanel.none");
        
        public String getDisplayName(Object obj) {
            // Uses a profile's display name, toString for any other non-null object, and the
            // "none" text for null.
            return obj instanceof LdapFilterProfile ? ((LdapFilterProfile) obj).getDisplayName() : obj != null ? obj.toString() : none;
        }
    }
    
    /**
     * Three of the six callbacks do work; added/removed server profiles and changed filter
     * profiles are ignored.
     */
    private class ProfileListener implements LdapServerProfileListener, LdapFilterProfileListener {
        
        public void ldapServerProfileAdded(LdapServerProfileEvent e) {
        }
        
        public void ldapServerProfileRemoved(LdapServerProfileEvent e) {
        }
        
        /**
         * When the server profile being shown is renamed, the field follows the new name so later
         * manager calls use it. A null old name means there was no rename, and the event is
         * ignored.
         */
        public void ldapServerProfileChanged(LdapServerProfileEvent e) {
            String oldName = e.getOldServerProfileName();
            if (oldName == null) {
                return;
            }
            if (Utilities.safeEquals(serverProfileName, oldName)) {
                serverProfileName = e.getLdapServerProfile().getName();
            }
        }
        
        public void ldapFilterProfileAdded(LdapFilterProfileEvent e) {
            // Events for other server profiles are ignored, so the list only holds profiles of the
            // current server.
            if (Utilities.safeEquals(serverProfileName, e.getServerProfileName())) {
                activeProfileField.addItem(e.getLdapFilterProfile());
            }
        }
        
        public void ldapFilterProfileRemoved(LdapFilterProfileEvent e) {
            if (Utilities.safeEquals(serverProfileName, e.getServerProfileName())) {
                activeProfileField.removeItem(e.getLdapFilterProfile());
            }
        }
        
        public void ldapFilterProfileChanged(LdapFilterProfileEvent e) {
        }
    }
    
    /**
     * Modal dialog that saves the filter panel's state under a new name or over an existing
     * profile of the current server.
     */
    private class SaveDialog extends JBaseDialog {
        private JxLabel nameLabel;
        private JnbTextField nameField;
        private JnbComboBox existingNameField;
        private JxRadioButton newProfileRadioButton;
        private JxRadioButton existingProfileRadioButton;
        
        private SaveDialog(Frame owner) {
            super(owner);
        }
        private SaveDialog(Dialog owner) {
            super(owner);
        }
        
        /**
         * Relies on initComponents having already created existingNameField. The existing profile
         * that is active in the panel is preselected, and when the server has no profiles the
         * "existing" option is disabled.
         */
        protected void dialogInit() {
            super.dialogInit();
            FilterProfileComparator comparator = new FilterProfileComparator();
            existingNameField.setRenderer(new DisplayNameListCellRenderer(comparator));
            LdapFilterProfile[] profiles = LdapFilterProfileManager.getDefault().getFilterProfiles(serverProfileName);
            SortedComboBoxModel model = new SortedComboBoxModel(profiles, comparator);
            model.setSelectedItem(getSelectedProfile());
            existingNameField.setModel(model);
            if (profiles.length == 0) {
                existingProfileRadioButton.setEnabled(false);
            }
        }
        
        /**
         * The text field and the combo share one cell; only the visible one is made mandatory.
         */
        private void saveGroupChanged() {
            boolean b = newProfileRadioButton.isSelected();
            nameField.setMandatory(b);
            nameField.setVisible(b);
            existingNameField.setVisible(!b);
            existingNameField.setMandatory(!b);
        }
        
        /**
         * A new name that already exists for the server shows a message, returns focus to the
         * field and keeps the dialog open. Otherwise the profile is filled, stored and selected in
         * the main combo, and the base class finishes the OK handling.
         */
        protected void okButtonActionPerformed(ActionEvent e) {
            LdapFilterProfile lfp;
            if (newProfileRadioButton.isSelected()) {
                String name = nameField.getText();
                if (LdapFilterProfileManager.getDefault().getFilterProfile(serverProfileName, name) != null) {
                    JMessageBox.showInformationDialog(this, BundleUtil.getFormatedString(LdapFilterProfilePanel.class, "LdapFilterProfilePanel.msgProfileExists", new Object[] { name }), getTitle());
                    nameField.requestFocusInWindow();
                    return;
                }
                lfp = new LdapFilterProfile();
                lfp.setDisplayName(name);
            } else {
                lfp = (LdapFilterProfile) existingNameField.getSelectedItem();
            }
            // The state is saved before storeFilterProfile so that the stored profile carries the
            // current filter.
            ldapFilterPanel.saveState(lfp.getSettings());
            LdapFilterProfileManager.getDefault().storeFilterProfile(serverProfileName, lfp);
            activeProfileField.setSelectedItem(lfp);
            super.okButtonActionPerformed(e);
        }
        
        protected void initComponents() {
            ResourceBundle bundle = ResourceBundle.getBundle("siemens.DirXjdiscover.api.ldap.dialogs.Bundle");
            nameLabel = new JxLabel();
            nameField = new JnbTextField();
            existingNameField = new JnbComboBox();
            newProfileRadioButton = new JxRadioButton();
            existingProfileRadioButton = new JxRadioButton();
            CellConstraints cc = new CellConstraints();
            
            setTitle(bundle.getString("LdapFilterProfilePanel.searchDialog.title"));
            setModal(true);
            
            Container contentPanel = getContentPanel();
            // The label column is at least 30 dlu wide and the field column stretches. Row 1 holds
            // the name input, row 2 is a paragraph gap, and rows 3 and 4 hold the two radio
            // buttons.
            contentPanel.setLayout(new FormLayout(
                    new ColumnSpec[] {
                        new ColumnSpec("max(default;30dlu)"),
                        FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                        new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1)},
                    new RowSpec[] {
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.PARAGRAPH_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC
                    }));
            
            nameLabel.setTextWithMnemonic(bundle.getString("LdapFilterProfilePanel.nameLabel.textWithMnemonic"));
            nameLabel.setLabelFor(nameField);
            contentPanel.add(nameLabel, cc.xy(1, 1));
            
            nameField.setColumns(25);
            nameField.setMandatory(true);
            contentPanel.add(nameField, cc.xy(3, 1));
            
            // Starts hidden to match the default new-profile selection made below.
            existingNameField.setVisible(false);
            existingNameField.setMaximumRowCount(20);
            contentPanel.add(existingNameField, cc.xy(3, 1));
            
            newProfileRadioButton.setTextWithMnemonic(bundle.getString("LdapFilterProfilePanel.newProfileRadioButton.textWithMnemonic"));
            newProfileRadioButton.setSelected(true);
            newProfileRadioButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    saveGroupChanged();
                }
            });
            contentPanel.add(newProfileRadioButton, cc.xywh(3, 3, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));
            
            existingProfileRadioButton.setTextWithMnemonic(bundle.getString("LdapFilterProfilePanel.existingProfileRadioButton.textWithMnemonic"));
            existingProfileRadioButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    saveGroupChanged();
                }
            });
            contentPanel.add(existingProfileRadioButton, cc.xywh(3, 4, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));
            
            // Sizing and positioning come after every component is added, so the packed size fits
            // them all.
            pack();
            setLocationRelativeTo(getOwner());
            
            // The group makes the two radio buttons mutually exclusive; both buttons call
            // saveGroupChanged to swap the visible input.
            ButtonGroup saveButtonGroup = new ButtonGroup();
            saveButtonGroup.add(newProfileRadioButton);
            saveButtonGroup.add(existingProfileRadioButton);
        }
    }
}
