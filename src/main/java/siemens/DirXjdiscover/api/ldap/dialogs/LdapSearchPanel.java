/*
 * A Swing panel that lets the user build an LDAP filter, run it against the server chosen in the
 * filter panel, and browse the entries found in a table. The constructor builds the widgets, then
 * wires settings and listeners, then roots the table at an empty ServerNode. With that root in
 * place, the table columns can follow the selected server before any search runs. A search asks
 * the filter panel's server for a fresh search node, sets its base and filter properties, and
 * makes it the table root. One shared listener on that node watches its "asyncThread" and
 * "searching" properties. Through them it flips the action button between search and stop, keeps
 * isSearchRunning in step, and refreshes the count label.
 */
package siemens.DirXjdiscover.api.ldap.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import siemens.DirXjdiscover.api.ldap.ILdapServerSupportNode;
import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.LdapTableColumnConfig;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterServer;
import siemens.DirXjdiscover.api.nodes.AsyncNode;
import siemens.DirXjdiscover.api.nodes.EmptyNode;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.views.NodeTableColumn;
import siemens.DirXjdiscover.api.nodes.views.NodeTableListConfig;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.JxCheckBox;
import siemens.DirXjdiscover.api.swing.table.TableColumnConfig;
import siemens.DirXjdiscover.api.util.ErrorLogger;

public class LdapSearchPanel extends javax.swing.JPanel {

    /**
     * Name of the user settings store; the table view and the profile panel both read and write
     * it.
     */
    private static final String DEFAULT_SETTINGS_NAME = "LdapFilter";
    /**
     * Prefix for the keys under which the table view keeps its own settings in that store.
     */
    private static final String DEFAULT_SETTINGS_KEY_PREFIX = "LdapSearchPanel";

    /**
     * Creates new LdapSearchPanel
     */
    public LdapSearchPanel() {
        // Order matters: initComponents2 and setServerNode use fields such as nodeTableView,
        // filterProfilePanel and ldapFilterComponent, which only exist after initComponents.
        initComponents();
        initComponents2();
        setServerNode();
    }

    private void setServerNode() {
        // A new empty root replaces any search results; its column config is asked of the
        // currently selected server, so the table columns match that server.
        this.nodeTableView.setRoot(new ServerNode());
    }

    public siemens.DirXjdiscover.api.nodes.views.NodeTableView getSearchResultView() {
        return nodeTableView;
    }

    public LdapFilterPanel getSearchFilterComponent() {
        return this.ldapFilterComponent;
    }

    /**
     *
     * @return The selected list of nodes in the list that contains all found
     * objects.
     */
    public Node[] getSelectedNodes() {
        return this.nodeTableView.getSelectedNodes();
    }

    public void setShowAdvancedCheckBox(boolean showAdvancedCheckBox) {
        // revalidate makes the layout drop or regain the space the check box takes.
        this.advancedModeCheckBox.setVisible(showAdvancedCheckBox);
        this.revalidate();
    }

    public boolean isShowAdvancedCheckBox() {
        return advancedModeCheckBox.isVisible();
    }

    private void initComponents() {
        buttonGroup1 = new javax.swing.ButtonGroup();
        contentsPanel = new javax.swing.JPanel();
        resultLabel = new javax.swing.JLabel();
        countLabel = new javax.swing.JLabel();
        selectedLabel = new javax.swing.JLabel();
        nodeTableView = new siemens.DirXjdiscover.api.nodes.views.NodeTableView();
        searchActionButton = new siemens.DirXjdiscover.api.swing.JxButton();
        ldapFilterComponent = new LdapFilterPanel();
        clearButton = new siemens.DirXjdiscover.api.swing.JxButton();
        // These three controls are made by the filter panel, so they act on it, but this panel
        // places them in its own grid at columns 4 and 5.
        moreButton = ldapFilterComponent.createMoreButton();
        fewerButton = ldapFilterComponent.createFewerButton();
        advancedModeCheckBox = ldapFilterComponent.createAdvancedModeCheckBox();

        setLayout(new java.awt.GridBagLayout());

        contentsPanel.setLayout(new java.awt.GridBagLayout());

        resultLabel.setText(bundle.getString("LdapSearchPanel.resultLabel.text")); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // The result, count and selected labels share row 14, just above the table on row 15; the
        // filter and its buttons use rows 0 to 4.
        gridBagConstraints.gridy = 14;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        contentsPanel.add(resultLabel, gridBagConstraints);

        countLabel.setText(bundle.getString("LdapSearchPanel.countLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        contentsPanel.add(countLabel, gridBagConstraints);

        selectedLabel.setText(bundle.getString("LdapSearchPanel.selectedLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.gridwidth = 2;
        contentsPanel.add(selectedLabel, gridBagConstraints);

        nodeTableView.addNodeSelectionListener(new siemens.DirXjdiscover.api.nodes.views.NodeSelectionListener() {
            public void valueChanged(siemens.DirXjdiscover.api.nodes.views.NodeSelectionEvent evt) {
                nodeTableViewValueChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 15;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        contentsPanel.add(nodeTableView, gridBagConstraints);

        // The filter panel's own multi-line mode buttons are turned off.
        ldapFilterComponent.setShowMultiFilterLineModeButtons(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.gridheight = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        contentsPanel.add(ldapFilterComponent, gridBagConstraints);

        searchActionButton.setText(bundle.getString("LdapSearchPanel.searchActionButton.searchText")); // NOI18N
        // Starts disabled; initComponents2 then sets it from isFilterValid and keeps it in step
        // through the "filterValid" property.
        searchActionButton.setEnabled(false);
        searchActionButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                handleSearchAction();
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.gridwidth = 2;
        contentsPanel.add(searchActionButton, gridBagConstraints);

        clearButton.setText(bundle.getString("LdapSearchPanel.clearButton.text")); // NOI18N
        clearButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.gridwidth = 2;
        contentsPanel.add(clearButton, gridBagConstraints);

        moreButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ldapFilterComponent.addFilterLine();
                // The line count is read after adding. For example, going from 4 to 5 lines
                // enables fewer and disables more, which caps the filter at 5 lines.
                int filterLineCount = ldapFilterComponent.getFilterLineCount();
                if (1 < filterLineCount) {
                    fewerButton.setEnabled(true);
                }
                if (filterLineCount >= 5)
                {
                    moreButton.setEnabled(false);
                }
            }
        });
        contentsPanel.add(moreButton, new java.awt.GridBagConstraints(4, 2, 1, 1, 0, 0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(3, 3, 3, 3), 0, 0));

        // Starts disabled and is only enabled by the more handler once there are at least 2 lines.
        fewerButton.setEnabled(false);
        fewerButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ldapFilterComponent.removeFilterLine();
                // The line count is read after removing. For example, going from 5 to 4 lines
                // re-enables more, and going from 2 to 1 disables fewer.
                int filterLineCount = ldapFilterComponent.getFilterLineCount();
                if (filterLineCount <= 1) {
                    fewerButton.setEnabled(false);
                }
                if (filterLineCount < 5)
                {
                    moreButton.setEnabled(true);
                }
            }
        });
        contentsPanel.add(fewerButton, new java.awt.GridBagConstraints(5, 2, 1, 1, 0, 0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(3, 3, 3, 3), 0, 0));

        contentsPanel.add(advancedModeCheckBox, new java.awt.GridBagConstraints(4, 3, 2, 1, 0, 0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.NONE, new java.awt.Insets(3, 3, 3, 3), 0, 0));
        // The saved search profiles of the selected server, below the advanced check box.
        filterProfilePanel = new LdapFilterProfilePanel(ldapFilterComponent);
        contentsPanel.add(filterProfilePanel, new java.awt.GridBagConstraints(4, 4, 2, 1, 0, 0, java.awt.GridBagConstraints.NORTHWEST, java.awt.GridBagConstraints.HORIZONTAL, new java.awt.Insets(3, 3, 3, 3), 0, 0));
        // the more/fewer buttons are only shown outside the advanced mode
        ldapFilterComponent.addPropertyChangeListener("advancedMode", new java.beans.PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent e) {
                // The current mode is read from the filter panel rather than from the event, and
                // both buttons are hidden together in advanced mode.
                boolean advancedMode = ldapFilterComponent.isAdvancedMode();
                moreButton.setVisible(!advancedMode);
                fewerButton.setVisible(!advancedMode);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        add(contentsPanel, gridBagConstraints1);

    }

    /**
     * Clears the filter and empties the current search node. The count label is then recomputed
     * from the table root, and the more and fewer buttons are reset to their state for a single
     * line.
     */
    private void clearButtonActionPerformed(java.awt.event.ActionEvent evt) {
        ldapFilterComponent.clear();
        // searchNode is null until the first search has run.
        if (null != searchNode) {
            searchNode.removeAllChildren();
        }
        searchCompleted();
        moreButton.setEnabled(true);
        fewerButton.setEnabled(false);
    }

    private void nodeTableViewValueChanged(siemens.DirXjdiscover.api.nodes.views.NodeSelectionEvent evt) {
        nodeSelectionChanged(evt);
    }

    /**
     * Acts as a toggle: with no search running it starts one; otherwise it stops the running one.
     */
    private void handleSearchAction() {
        if (!isSearchRunning) {
            search();
        } else {
            // The text and flag are reset at once rather than waiting for the node to report that
            // its "asyncThread" is gone.
            setSearchActionButtonText(false);
            isSearchRunning = false;
            this.stopSearch();
        }

    }

    /**
     * true shows the stop text and false the search text, both read from the bundle.
     */
    private void setSearchActionButtonText(boolean isSearching) {
        if (isSearching) {
            searchActionButton.setText(bundle.getString("LdapSearchPanel.searchActionButton.stopText"));
        } else {
            searchActionButton.setText(bundle.getString("LdapSearchPanel.searchActionButton.searchText"));
        }

    }

    private void search() {

        Node newSearchNode = null;
        LdapFilterServer ldapFilterServer = this.ldapFilterComponent.getLdapFilterServer();
        // Each search gets a new node from the selected filter server; the previous node stays
        // untouched until it is replaced below.
        newSearchNode = ldapFilterServer.createSearchNode();
        if (newSearchNode instanceof ILdapServerSupportNode) {
            LdapServerSupport lss = ((ILdapServerSupportNode) newSearchNode).getLdapServerSupport();

            // If the connection fails, the method returns before any panel state changes, so
            // earlier results and the button stay as they were.
            if (!lss.connect()) {
                return;
            }
        }

        // Allows exactly one "nothing found" dialog for this search; the listener clears it after
        // showing the dialog.
        showNothingFoundMessage = true;

        searchActionButton.setEnabled(false);
        // Painting the button right away makes the disabled state visible while the rest of this
        // method still holds the event thread.
        searchActionButton.update(searchActionButton.getGraphics());

        // The shared listener is removed from the old node so that events from an earlier search
        // can't change the button or labels.
        if (null != searchNode && null != this.propertyChangeListener) {
            searchNode.removePropertyChangeListener(this.propertyChangeListener);
        }
        searchNode = newSearchNode;

        String ldapFilter = ldapFilterComponent.getLdapFilter();

        // If setting the properties fails, the error is only logged and the search goes on with
        // whatever the node holds.
        try {
            searchNode.setProperty("searchBase", ldapFilterComponent.getBaseDN());
            searchNode.setProperty("searchFilter", ldapFilter);
        } catch (Exception ex) {
            ErrorLogger.exception("Can not set search Properties in LdapSearchPanel.search()", ex);
        }
        if (null == this.propertyChangeListener) {
            // Created once and reused for every search node; it reads the field searchNode, so it
            // always refers to the newest node.
            this.propertyChangeListener = new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent evt) {
                    if ("asyncThread".equals(evt.getPropertyName())) {
                        // A non-null "asyncThread" means loading is in progress. While loading,
                        // the button stays usable only for an AsyncNode, because stopSearch can
                        // only stop such a node.
                        isSearchRunning = (null != evt.getNewValue());
                        setSearchActionButtonText(isSearchRunning);
                        if (isSearchRunning) {
                            searchActionButton.setEnabled(searchNode instanceof AsyncNode);
                        } else {
                            searchActionButton.setEnabled(true);
                        }
                        clearButton.setEnabled(!isSearchRunning);
                        // When loading ends, the count label is refreshed from the table root.
                        if (!isSearchRunning) {
                            searchCompleted();
                        }
                    }

                    if ("searching".equals(evt.getPropertyName()) && evt.getNewValue().equals(Boolean.FALSE)) {
                        // When "searching" turns false and the node has no children, the
                        // information dialog is shown once for this search.
                        if (0 == searchNode.getChildCount() && showNothingFoundMessage) {
                            showNothingFoundMessage = false;
                            JMessageBox.showInformationDialog(LdapSearchPanel.this, bundle.getString("LdapSearchPanel.message.afterSearch.nothing"));
                        }
                    }
                }
            };
        }
        searchNode.addPropertyChangeListener(this.propertyChangeListener);
        // Making the node the table root is what fills the table. searchCompleted then shows the
        // count known so far, which later "asyncThread" events update.
        nodeTableView.setRoot(searchNode);
        searchCompleted();
        // Re-enabled here after the setup, though the listener may change it again once loading
        // reports in.
        searchActionButton.setEnabled(true);
    }

    private void stopSearch() {
        // Only an AsyncNode can stop loading its children; for any other node this does nothing.
        if (searchNode instanceof AsyncNode) {
            ((AsyncNode) searchNode).stopAsyncLoadingChildren();
        }
    }

    private void nodeSelectionChanged(siemens.DirXjdiscover.api.nodes.views.NodeSelectionEvent e) {
        Node[] nodes = e.getNodes();
        String selected = bundle.getString("LdapSearchPanel.selectedLabel.text");
        // The bundle text is a MessageFormat pattern; for example, 3 selected nodes pass 3 as
        // argument {0}.
        selectedLabel.setText(MessageFormat.format(selected, nodes.length));
    }

    private void searchCompleted() {
        Node root = nodeTableView.getRoot();
        // Counts the direct children of the table root, or 0 when there is no root, so it also
        // works while the ServerNode placeholder is shown.
        int count = (null != root) ? nodeTableView.getRoot().getChildCount() : 0;
        String completeCount = bundle.getString("LdapSearchPanel.countLabel.text");
        countLabel.setText(MessageFormat.format(completeCount, count));
    }

    private void initComponents2() {
        nodeTableView.setSettings(SettingsManager.getUserSettings(DEFAULT_SETTINGS_NAME, true));
        nodeTableView.setSettingsKeyPrefix(DEFAULT_SETTINGS_KEY_PREFIX);
        // The profile panel shares the same settings store as the table view.
        filterProfilePanel.setSettings(SettingsManager.getUserSettings(DEFAULT_SETTINGS_NAME, true));
        // The default list shows display name, phone and mail columns; it reaches the view through
        // the config node below.
        NodeTableListConfig listConfig = new NodeTableListConfig();
        listConfig.setName("listconfig");
        listConfig.addColumn(new NodeTableColumn("displayName", "Name"));
        listConfig.addColumn(new NodeTableColumn("ldap.telephoneNumber", "Phone"));
        listConfig.addColumn(new NodeTableColumn("ldap.mail", "Email"));

        // add to config Node
        Node configNode = new Node();
        configNode.addChild(listConfig);
        nodeTableView.setConfigNode(configNode);
        String text = bundle.getString("LdapSearchPanel.selectedLabel.text");
        // Both labels start out formatted with 0 before any selection or search.
        selectedLabel.setText(MessageFormat.format(text, 0));
        text = bundle.getString("LdapSearchPanel.countLabel.text");
        countLabel.setText(MessageFormat.format(text, 0));
        // The search button follows the filter's validity whenever the filter panel reports a
        // change in it; values that are not Boolean are ignored.
        this.ldapFilterComponent.addPropertyChangeListener("filterValid", new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getNewValue() instanceof Boolean) {
                    searchActionButton.setEnabled((Boolean) evt.getNewValue());
                }
            }
        });
        // This syncs the button once at start, since the listener above only fires on later
        // changes.
        searchActionButton.setEnabled(ldapFilterComponent.isFilterValid());

        // An action fired by the filter panel starts a search directly, but only while the filter
        // is valid.
        this.ldapFilterComponent.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                if (ldapFilterComponent.isFilterValid()) {
                    search();
                }
            }
        });

        // The server chooser is hidden, yet its selection events below still reset the table.
        this.ldapFilterComponent.setShowLdapServerComponent(false);

        this.ldapFilterComponent.getLdapServerComponent().addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                // Choosing another server puts a fresh ServerNode at the table root, so the old
                // results leave the table; searchNode itself is kept.
                if (evt.getPropertyName().equals("selectedFilterServer")) {
                    setServerNode();
                }
            }
        });
    }

    private javax.swing.ButtonGroup buttonGroup1;
    private siemens.DirXjdiscover.api.swing.JxButton clearButton;
    private javax.swing.JPanel contentsPanel;
    private javax.swing.JLabel countLabel;
    private LdapFilterPanel ldapFilterComponent;
    private javax.swing.JLabel resultLabel;
    private javax.swing.JLabel selectedLabel;
    private javax.swing.JButton fewerButton;
    private javax.swing.JButton moreButton;
    private JxCheckBox advancedModeCheckBox;
    private LdapFilterProfilePanel filterProfilePanel;
    private siemens.DirXjdiscover.api.nodes.views.NodeTableView nodeTableView;
    private siemens.DirXjdiscover.api.swing.JxButton searchActionButton;
    private static final ResourceBundle bundle = ResourceBundle.getBundle("siemens/DirXjdiscover/api/ldap/dialogs/Bundle"); // NOI18N
    /**
     * The node of the latest search. It is null before the first search and is replaced on each
     * new search.
     */
    private Node searchNode;
    /**
     * Created lazily by the first search and then moved from node to node.
     */
    private PropertyChangeListener propertyChangeListener;
    /**
     * Set from the "asyncThread" events and cleared by the stop branch of handleSearchAction.
     */
    private boolean isSearchRunning = false;
    /**
     * Reset to true per search, so the empty-result dialog appears at most once per search.
     */
    private boolean showNothingFoundMessage = false;

    /**
     * Placeholder root for the table: it has no entries, but it supplies the LDAP support and
     * columns of the server chosen in the filter panel.
     */
    private class ServerNode extends EmptyNode implements ILdapServerSupportNode {

        public LdapServerSupport getLdapServerSupport() {
            // Looked up on every call, so it always reflects the current server selection; it
            // returns null when no server is selected.
            LdapFilterServer selectedServer = ldapFilterComponent.getLdapFilterServer();
            if (null != selectedServer) {
                return LdapServerSupport.getLdapServerSupportFirstProfileThenServer(selectedServer.getName());
            }
            return null;
        }

        @Override
        public TableColumnConfig getTableColumnConfig() {
            // Column layout depends on the server's LDAP support, which is null when no server is
            // selected.
            return LdapTableColumnConfig.getLdapTableColumnConfig(getLdapServerSupport());
        }
    }
}
