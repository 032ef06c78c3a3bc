/*
 * Offers an editable history combo box for an LDAP search base DN plus a "..." button that opens a
 * tree dialog to pick the DN below the selected filter server. A "selectedFilterServer" change
 * sets the server, which enables the button, switches the history settings key to one per server
 * and adds the server's default base DN to the history. A typed DN (on permanent focus loss) and a
 * DN chosen in the dialog both go through setBaseDN, which records it in the history and fires a
 * "baseDN" change. The editor flags text that is not a valid DN as an error while it is editable
 * and enabled.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import com.jgoodies.looks.plastic.PlasticTextFieldUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicComboBoxEditor;

import netscape.ldap.LDAPDN;
import netscape.ldap.util.DN;

import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.api.dialogs.NodeTreeChooserDialog;
import siemens.DirXjdiscover.api.ldap.LdapDN;
import siemens.DirXjdiscover.api.ldap.LdapServerNode;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterServer;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.swing.JBeanButton;
import siemens.DirXjdiscover.api.swing.JButtonContainer;
import siemens.DirXjdiscover.api.swing.JHistoryComboBox;
import siemens.DirXjdiscover.api.util.BundleUtil;

public class JLdapFilterBaseDN extends JButtonContainer implements PropertyChangeListener {

    public static final String PROP_BASE_DN = "baseDN";

    private JHistoryComboBox baseDNCombo;
    private JBeanButton chooseButton;

    private LdapFilterServer ldapFilterServer;
    private boolean showChooseButton = true;
    private boolean isInUpdateHistory = false;
    /**
     * First part of the settings key under which the DN history is kept.
     */
    private String settingsKeyPrefix;

    public JLdapFilterBaseDN() {
        // The components must exist before enableDefaultSettings, since its setters write to the
        // combo.
        createUIComponents();
        enableDefaultSettings();
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("selectedFilterServer".equals(evt.getPropertyName())
                && evt.getNewValue() instanceof LdapFilterServer) {
            setLdapFilterServer((LdapFilterServer) evt.getNewValue());
        }
    }

    public void setBaseDN(String baseDN) {
        // The old value is read before the combo changes so the event carries both values.
        final String oldBaseDN = (String) baseDNCombo.getSelectedItem();
        baseDNCombo.addToHistory(baseDN);
        baseDNCombo.setSelectedItem(baseDN);

        firePropertyChange(PROP_BASE_DN, oldBaseDN, baseDN);
    }

    public String getBaseDN() {
        return (String) baseDNCombo.getSelectedItem();
    }

    public void setShowChooseButton(boolean showChooseButton) {
        this.showChooseButton = showChooseButton;
        chooseButton.setVisible(showChooseButton);
        revalidate();
    }

    public boolean isShowChooseButton() {
        return showChooseButton;
    }

    public void setLdapFilterServer(LdapFilterServer ldapFilterServer) {
        this.ldapFilterServer = ldapFilterServer;
        // The key is switched before the default DN is added, so the addition happens under the
        // new server's key.
        updateBaseDNComboKey();
        updateUIComponents();
    }

    public LdapFilterServer getLdapFilterServer() {
        return ldapFilterServer;
    }

    public void setSettingsName(String settingsName) {
        baseDNCombo.setSettingsName(settingsName);
    }

    public String getSettingsName() {
        return baseDNCombo.getSettingsName();
    }
    
    public String getSettingsKeyPrefix() {
        return settingsKeyPrefix;
    }
    
    public void setSettingsKeyPrefix(String settingsKeyPrefix) {
        this.settingsKeyPrefix = settingsKeyPrefix;
        updateBaseDNComboKey();
    }
    
    public void enableDefaultSettings() {
        setSettingsName("LdapFilter");
        setSettingsKeyPrefix("JLdapBaseDN");
    }

    public boolean isEditable() {
        return baseDNCombo.isEditable();
    }
    
    public void setEditable(boolean editable) {
        baseDNCombo.setEditable(editable);
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        baseDNCombo.setEnabled(enabled);
        // The button needs a server, because the dialog builds its tree from it.
        chooseButton.setEnabled(enabled && ldapFilterServer != null);
        super.setEnabled(enabled);
    }

    protected Node getSelectedChooseNode(Node chooseRootNode, String selectedDN) //Finds the node of the selected DN below the root node
    {
        String normalizedRootDN = LDAPDN.normalize(chooseRootNode.getName());
        String normalizedSelectedDN = LDAPDN.normalize(selectedDN);

        // Both DNs are normalized so they compare by value rather than by spelling.
        int nIndex = normalizedSelectedDN.lastIndexOf(normalizedRootDN);

        //The selected DN does not belong to the root.
        if (normalizedRootDN.length() > normalizedSelectedDN.length()) {
            return chooseRootNode;
        }

        // The selected DN lies below the root only if its tail equals the root DN, ignoring case;
        // otherwise the root is returned.
        String selectionBase = normalizedSelectedDN.substring(normalizedSelectedDN.length() - normalizedRootDN.length());

        if (0 != normalizedRootDN.compareToIgnoreCase(selectionBase)) {
            return chooseRootNode;
        }

        String rDNs[] = LdapDN.getRDNs(normalizedSelectedDN);
        String dn;
        // An empty root DN has no parent, so the first level DN is just the RDN.
        String parentDN = normalizedRootDN.length() > 0 ? normalizedRootDN : null;
        Node node, nodes[];

        String parentRDNs[] = LdapDN.getRDNs(normalizedRootDN);

        if (null != parentRDNs) {
            nIndex = parentRDNs.length;
        } else {
            nIndex = 0;
        }

        node = chooseRootNode;

        if (null != rDNs) {
            // rDNs[0] is taken as the leaf, and levels below the root are walked downward. For
            // root "o=x" and selected "cn=a,ou=b,o=x", three RDNs minus one root RDN start at i=1,
            // building "ou=b,o=x", then i=0 builds "cn=a,ou=b,o=x", each matched against the
            // current node's children.
            for (int i = rDNs.length - nIndex - 1; i >= 0; i--) {
                if (node == null) {
                    break;
                }

                dn = LdapDN.makeDN(rDNs[i], parentDN);

                boolean found = false;

                nodes = node.getChildren();
                if (nodes == null) {
                    // A node without children ends the search at the root.
                    return chooseRootNode;
                }

                for (int j = 0; j < nodes.length; j++) {
                    String normalizedName = LDAPDN.normalize(nodes[j].getName());

                    if (0 == normalizedName.compareToIgnoreCase(dn)) {
                        node = nodes[j];
                        found = true;
                        break;
                    }

                    // Stays null when no child matches, so the next level breaks out and null is
                    // returned; showChooseDialog then selects nothing.
                    node = null;
                }

                parentDN = dn;
            }
        }

        return node;
    }

    private void createUIComponents() {
        this.baseDNCombo = new JHistoryComboBox();
        this.chooseButton = new JBeanButton();

        baseDNCombo.setEnableMinimumWidth(true);
        baseDNCombo.setEditor(new DNComboBoxEditor());
        // Only a permanent focus loss commits the typed text; temporary losses, such as switching
        // windows, are ignored.
        baseDNCombo.getEditor().getEditorComponent().addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent evt) {
                if (!evt.isTemporary()) {
                    final String dn = (String) baseDNCombo.getEditor().getItem();
                    setBaseDN(dn);
                }
            }

            @Override
            public void focusGained(FocusEvent evt) {
            }
        });
        add(baseDNCombo);

        chooseButton.setText("...");
        chooseButton.setVisible(showChooseButton);
        chooseButton.setEnabled(false);     // enabled if ldapFilterServer != null
        chooseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                showChooseDialog();
            }
        });
        
        addButton(chooseButton);
    }
    
    private void showChooseDialog() {
        Node rootNode, selectedNode = null;
        String dn, selectedDN, displayName = null;

        dn = ldapFilterServer.getBaseDN();
        selectedDN = (String) baseDNCombo.getSelectedItem();

        // A missing or empty server base DN gets a bundle label for the root node.
        if (dn == null || dn.length() == 0) {
            displayName = BundleUtil.getString(JLdapFilterBaseDN.class, "JLdapFilterBaseDN.root.text");
        }

        rootNode = ldapFilterServer.createChooseRootNode(dn != null ? dn : "");
        if (selectedDN != null && selectedDN.length() != 0) {
            selectedNode = getSelectedChooseNode(rootNode, selectedDN);
        }

        if (null != displayName) {
            rootNode.setDisplayName(displayName);
        }

        NodeTreeChooserDialog chooserDialog = NodeTreeChooserDialog.newDialog(this);
        chooserDialog.setRootNode(rootNode);
        // A server root node is hidden and its children get root handles; any other root is shown.
        chooserDialog.getNodeTreeView().setRootVisible(!(rootNode instanceof LdapServerNode));
        chooserDialog.getNodeTreeView().setShowsRootHandles(rootNode instanceof LdapServerNode);

        if (null != selectedNode) {
            chooserDialog.getNodeTreeView().setSelectedNodes(new Node[] { selectedNode } );
        }

        // The return status is read right after show, so this relies on show returning only once
        // the dialog closes.
        chooserDialog.show();

        //Get the selected node
        if (1 == chooserDialog.getReturnStatus()) {
            Node nodes[] = chooserDialog.getSelectedNodes();
            dn = nodes[0].getName();
            if (null != dn && DN.isDN(dn)) {
                setBaseDN(dn);
            }
        }
    }

    private void updateUIComponents() {
        // Without a server the button is disabled and the history is left as it is.
        if (null == ldapFilterServer) {
            chooseButton.setEnabled(false);
            return;
        }

        chooseButton.setEnabled(true);

        // get the default baseDN
        String baseDN = ldapFilterServer.getBaseDN();
        baseDNCombo.addToHistory(baseDN, false);
    }

    private void updateBaseDNComboKey() {
        // The key is "prefix.serverName.baseDN" with a server, else "prefix.baseDN"; with the
        // defaults and server "srv1" it is "JLdapBaseDN.srv1.baseDN".
        if (settingsKeyPrefix == null && ldapFilterServer == null) {
            return;
        }
            
        isInUpdateHistory = true;
        if (null != ldapFilterServer) {
            baseDNCombo.setSettingsKey(settingsKeyPrefix + "." + ldapFilterServer.getName() + '.' + PROP_BASE_DN);
        } else {
            baseDNCombo.setSettingsKey(settingsKeyPrefix + '.' + PROP_BASE_DN);
        }

        isInUpdateHistory = false;
    }

    /**
     * Replaces the default editor field with a DN-checking one and selects all text on each
     * setItem, so typing replaces the shown DN.
     */
    private static class DNComboBoxEditor extends BasicComboBoxEditor {

        public DNComboBoxEditor() {
            editor = new DNBorderlessTextField("", 9);
        }

        @Override
        public void setItem(Object anObject) {
            super.setItem(anObject);
            editor.selectAll();
        }
    }

    /**
     * Ignores setBorder, so outside code cannot replace the border; the constructor calls
     * super.setBorder to get past this override under the Plastic look.
     */
    private static class DNBorderlessTextField extends JnbTextField {

        public DNBorderlessTextField(String value, int columns) {
            super(value, columns);
            if (getUI() instanceof PlasticTextFieldUI) {
                super.setBorder(UIManager.getBorder("ComboBox.editorBorder"));
            }
        }

        @Override
        public void setText(final String text) {
            // Setting the same text again is skipped, so no text change notification happens; a
            // null argument never equals and is passed on.
            if (this.getText().equals(text)) {
                return;
            }

            super.setText(text);
        }

        @Override
        public void setBorder(Border aBorder) {
        }

        @Override
        protected void textChanged() {
            updateError();
        }
        
        private void updateError() {
            // Error code 2 is set when editable, enabled and the trimmed text is not a DN; a false
            // value clears it.
            getNodeBoundBeanSupport().setError(2, isEditable() && isEnabled() && !DN.isDN(getText().trim()) );
        }
    }
}
