/*
 * Lets the user pick an LDAP server profile from a sorted combo box, with a Properties button to
 * edit the selected profile and a Manage button to edit the server list. updateProfiles loads the
 * profiles of the current server group from the default LdapServerProfileManager into a new
 * SortedComboBoxModel and keeps the previous selection. Each combo action updates the tooltip and
 * the Properties enablement and fires PROP_SELECTED_SERVER_PROFILE. The two inner actions open the
 * server dialogs. Properties stores the edited profile through the manager, and Manage reloads the
 * list once its dialog's show() returns.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.ComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuListener;

import siemens.DirXjdiscover.api.beans.JnbComboBox;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapManageServersDialog;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapServerDialog;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfile;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileManager;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileProvider;
import siemens.DirXjdiscover.api.swing.DisplayNameComparator;
import siemens.DirXjdiscover.api.swing.DisplayNameListCellRenderer;
import siemens.DirXjdiscover.api.swing.IconCache;
import siemens.DirXjdiscover.api.swing.JBeanButton;
import siemens.DirXjdiscover.api.swing.JButtonContainer;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.SortedComboBoxModel;
import siemens.DirXjdiscover.api.swing.SwingUtil;
import siemens.DirXjdiscover.api.util.Utilities;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

import solutions.dirx.common.ui.themes.Theme;

@SuppressWarnings({"squid:S1192"})
public class JLdapServerProfile extends JButtonContainer
{

    // Fired with a null old value, so reselecting the same profile still notifies listeners.
    public static final String PROP_SELECTED_SERVER_PROFILE = "selectedServerProfile";

    private final PropertiesAction propertiesAction;
    private final ManageAction manageAction;
    // Shared by the sorted model for ordering and by the cell renderer for the displayed text, so
    // order and labels agree.
    private final transient DisplayNameComparator serverProfileComparator;

    // Null selects whatever profiles the manager returns for a null group.
    private String serverGroup;
    private boolean showPropertiesButton = true;
    // Both buttons start visible.
    private boolean showManageButton = true;

    private JnbComboBox serverCombo;
    private JBeanButton propertiesButton;
    private JBeanButton manageButton;

    public JLdapServerProfile()
    {
        this(null);
    }

    public JLdapServerProfile(String serverGroup)
    {
        this.serverGroup = serverGroup;

        // Profiles are ordered and shown by their extended display name, any other object by
        // toString, and null by a null name.
        serverProfileComparator = new DisplayNameComparator()
        {
            @Override
            public String getDisplayName(Object obj)
            {
                if (obj instanceof LdapServerProfile serverProfile) {
                    return serverProfile.getExtendedDisplayName();
                }
                if (obj != null) {
                    return obj.toString();
                }
                return null;
            }
        };
        // The actions must exist before createUIComponents binds them to the buttons.
        propertiesAction = new PropertiesAction();
        manageAction = new ManageAction();

        createUIComponents();

        // Needs serverCombo, so it runs only after the UI is built.
        updateProfiles();
    }

    public String getServerGroup()
    {
        return serverGroup;
    }

    public void setServerGroup(String serverGroup)
    {
        // An unchanged group returns early, so the list is not reloaded and no selection event
        // fires.
        if (Utilities.safeEquals(this.serverGroup, serverGroup)) {
            return;
        }
        this.serverGroup = serverGroup;
        updateProfiles();
    }

    private void updateProfiles()
    {
        // Read from the old model before it is replaced and set on the new one, so a reload keeps
        // the user's choice.
        LdapServerProfile selectedServerProfile = getSelectedServerProfile();
        LdapServerProfile[] serverProfiles = LdapServerProfileManager.getDefault().getServerProfiles(serverGroup);

        ComboBoxModel model = new SortedComboBoxModel(serverProfiles, serverProfileComparator);
        model.setSelectedItem(selectedServerProfile);

        serverCombo.setModel(model);

        // Properties enablement is refreshed for the selection the new model now holds.
        propertiesAction.updateEnabled();
    }

    public LdapServerProfile getSelectedServerProfile()
    {
        return (LdapServerProfile) serverCombo.getSelectedItem();
    }

    public void setSelectedServerProfile(String serverProfileName)
    {
        Object newValue = null;

        // Linear search by profile name. The name must not be null since equals is called on it,
        // and an unknown name leaves the selection unchanged.
        int nItems = serverCombo.getItemCount();

        for (int i = 0; i < nItems; i++) {
            // Each combo item is expected to be an LdapServerProfile.
            LdapServerProfile serverProfile = (LdapServerProfile) serverCombo.getItemAt(i);
            if (serverProfileName.equals(serverProfile.getName())) {
                newValue = serverProfile;
                break;
            }
        }
        
        if (null != newValue) {
            serverCombo.setSelectedItem(newValue);
        }
    }

    public void setSelectedServerProfile(LdapServerProfile serverProfile)
    {
        serverCombo.setSelectedItem(serverProfile);
    }

    public boolean isShowPropertiesButton()
    {
        return showPropertiesButton;
    }

    public void setShowPropertiesButton(boolean showPropertiesButton)
    {
        this.showPropertiesButton = showPropertiesButton;
        // revalidate lets the container lay out again after the button appears or disappears.
        propertiesButton.setVisible(showPropertiesButton);
        revalidate();
    }

    public boolean isShowManageButton()
    {
        return showManageButton;
    }

    public void setShowManageButton(boolean showManageButton)
    {
        this.showManageButton = showManageButton;
        manageButton.setVisible(showManageButton);
        revalidate();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Only the container and the combo are switched here; the buttons keep the state of their
        // actions.
        super.setEnabled(enabled);
        serverCombo.setEnabled(enabled);
    }

    public boolean isMandatory()
    {
        return serverCombo.isMandatory();
    }

    public void setMandatory(boolean mandatory)
    {
        serverCombo.setMandatory(mandatory);
    }

    public void addServerProfiles(LdapServerProfile[] serverProfiles)
    {
        for (LdapServerProfile serverProfile : serverProfiles) {
            addServerProfile(serverProfile);
        }
    }

    public void addServerProfile(LdapServerProfile serverProfile)
    {
        serverCombo.addItem(serverProfile);
    }

    public void removeServerProfile(LdapServerProfile serverProfile)
    {
        serverCombo.removeItem(serverProfile);
    }

    public void removeAllServerProfiles()
    {
        serverCombo.removeAllItems();
        // The selection is cleared explicitly after the items are removed.
        serverCombo.setSelectedItem(null);
    }

    public LdapServerProfile[] getServerProfiles()
    {
        // Builds an array snapshot of the items in combo order.
        int count = serverCombo.getItemCount();
        LdapServerProfile[] serverProfiles = new LdapServerProfile[count];
		for (int i = 0; i < count; i++)
            serverProfiles[i] = (LdapServerProfile) serverCombo.getItemAt(i);
        return serverProfiles;
    }

    public void addPopupMenuListener(PopupMenuListener l)
    {
        serverCombo.addPopupMenuListener(l);
    }

    public void removePopupMenuListener(PopupMenuListener l)
    {
        serverCombo.removePopupMenuListener(l);
    }

    private void createUIComponents()
    {
        serverCombo = new JnbComboBox();
        propertiesButton = new JBeanButton();
        manageButton = new JBeanButton();

        //======== this ========
        {
            serverCombo.setEnableMinimumWidth(true);
            // Uses the comparator's display name for the text, then adds the profile description
            // as a tooltip and an icon.
            serverCombo.setRenderer(new DisplayNameListCellRenderer(serverProfileComparator)
            {
                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index,
                        boolean isSelected, boolean cellHasFocus)
                {
                    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    if (value instanceof LdapServerProfile) {
                        LdapServerProfile serverProfile = (LdapServerProfile)value;
                        setToolTipText(serverProfile.getDescription());
                        // Non-flat themes show an SSL icon for SSL servers and no icon otherwise;
                        // flat themes show a colored square instead.
                        if(!Theme.isFlat()) {
                            setIcon(serverProfile.getServer().getSSL() ?
                            		IconCache.getIcon("siemens/DirXjdiscover/api/resources/ldap/ssl.gif") : null); //NON-NLS
                            return this;
                        }
                        String serverColor = serverProfile.getColor();
                        // A profile without a color keeps the plain label.
                        if (serverColor == null)
                            return this;
                        // draw colored rectangle
                        int squareSize = 15;
                        // A 15x15 ARGB image. Fill and outline use size - 1, so the 14-wide
                        // rounded rectangle's 1-pixel outline covers pixels 0 to 14 and stays
                        // inside the image.
                        BufferedImage img = new BufferedImage(squareSize, squareSize, BufferedImage.TYPE_INT_ARGB);
                        Graphics2D g2D = img.createGraphics();
                        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                        g2D.setColor(SwingUtil.decode(serverColor));
                        g2D.fillRoundRect(0, 0, squareSize - 1, squareSize - 1,5,5);
                        g2D.setColor(UIManager.getColor("controlShadow"));
                        g2D.drawRoundRect(0, 0, squareSize - 1, squareSize - 1,5,5);
                        // Releases the Graphics2D before the image becomes the icon.
                        g2D.dispose();
                        setIconTextGap(6);
                        setIcon(new ImageIcon(img));
                    }
                    return this;
                }
            });
            // Runs on each selection change, keeping the combo tooltip, the Properties button and
            // listeners in step.
            serverCombo.addActionListener(evt -> {
                LdapServerProfile serverProfile = getSelectedServerProfile();
                serverCombo.setToolTipText(serverProfile != null ? serverProfile.getDescription() : null);
                propertiesAction.updateEnabled();
                firePropSelectedServer();
            });
            add(serverCombo);

            //---- propertiesButton ----
            propertiesButton.setAction(propertiesAction);
            addButton(propertiesButton);

            //---- manageButton ----
            manageButton.setAction(manageAction);
            addButton(manageButton);

        }
    }

    private void firePropSelectedServer()
    {
        LdapServerProfile serverProfile = getSelectedServerProfile();
        firePropertyChange(PROP_SELECTED_SERVER_PROFILE, null, serverProfile);
    }

    private class PropertiesAction extends SystemAction
    {

        public PropertiesAction()
        {
            initFromBundle("JLdapServerProfile.PropertiesAction"); //NON-NLS
        }

        public void updateEnabled()
        {
            // Properties is available only while a profile is selected.
            setEnabled(getSelectedServerProfile() != null);
        }

        @SuppressWarnings("squid:S1604")
        @Override
        public void actionPerformed(ActionEvent e)
        {
            LdapServerProfile serverProfile = getSelectedServerProfile();
            // The dialog edits the selected profile, and the OK listener decides whether it
            // closes.
            LdapServerDialog dlg = LdapServerDialog.newDialog(JLdapServerProfile.this);
            dlg.setLdapServerProfile(serverProfile);
            dlg.setOKActionListener(new ActionListener()
            {
                @SuppressWarnings({"squid:S1604", "java:S1604"})
                @Override
                public void actionPerformed(ActionEvent evt)
                {
                    LdapServerProfile newServerProfile = dlg.getLdapServerProfile();
                    LdapServerProfileProvider provider = dlg.getProvider();

                    try {
                        // Stores with the provider chosen in the dialog. Only after a successful
                        // store is the original entry removed, re-added and reselected, and the
                        // dialog closed with 1.
                        LdapServerProfileManager.getDefault().storeServerProfile(provider, newServerProfile);
                        removeServerProfile(serverProfile);
                        addServerProfile(serverProfile);
                        setSelectedServerProfile(serverProfile);
                        dlg.doClose(1);
                    }
                    catch (IOException ex) {
                        // On IOException the dialog stays open and shows the save-failure message,
                        // so the user can correct it and retry.
                        String message = LdapServerProfileManager.buildSaveFailedMessage(newServerProfile, ex);
                        JMessageBox.showInformationDialog(dlg, message);
                    }
                }
            });
            dlg.show();
        }
    }

    private class ManageAction extends SystemAction
    {

        public ManageAction()
        {
            initFromBundle("JLdapServerProfile.ManageAction"); //NON-NLS
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            LdapManageServersDialog dlg = LdapManageServersDialog.newDialog(JLdapServerProfile.this, null);
            dlg.setServerGroup(getServerGroup());
            dlg.show();
            // The profile list for the current group is reloaded once show() returns.
            updateProfiles();
        }
    }
}
