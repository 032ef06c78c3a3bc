/*
 * Builds a modal tabbed dialog in which the user picks directory nodes, either from search results
 * or from a browsable tree, and returns the picks from whichever tab is currently selected.
 * initComponents builds both tabs and registers a tab-change listener. On each tab switch,
 * handleActivePanelChanged moves one shared node-selection listener from the old tab's view to the
 * new one and then re-evaluates the current selection. updateSelectionState keeps the boolean
 * selectionStateOK and adds or removes one error on the main panel's error manager only when that
 * flag flips, so the count never stacks. Callers can hide or re-insert the two built-in tabs or
 * add their own tabs; an added tab forwards its errors only while it is active.
 */
package siemens.DirXjdiscover.api.ldap.dialogs;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreeSelectionModel;

import siemens.DirXjdiscover.api.dialogs.NodeTreeChooserPanel;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.views.NodeSelectionEvent;
import siemens.DirXjdiscover.api.nodes.views.NodeSelectionListener;
import siemens.DirXjdiscover.api.swing.ErrorHandlerPanel;
import siemens.DirXjdiscover.api.swing.ErrorManager;
import siemens.DirXjdiscover.api.swing.JTabbedBaseDialog;

/**
 * Dialog for selecting LDAP objects. This dialog consists of two tabs for
 * selection of LDAP objects via LDAP queries and via LDAP server browsing.
 */
public class LdapChooserDialog extends JTabbedBaseDialog {

	/**
	 * A component that is not itself a window is resolved to its enclosing window. A Dialog owner
	 * gets a dialog-owned instance, and every other value, including null, goes to the Frame
	 * constructor.
	 */
	public static LdapChooserDialog newDialog(Component owner) {
		LdapChooserDialog dlg = null;
		if (null != owner && !(owner instanceof Window)) {
			owner = SwingUtilities.windowForComponent(owner);
		}
		if (owner instanceof Dialog) {
			dlg = new LdapChooserDialog((Dialog) owner);
		} else {
			dlg = new LdapChooserDialog((Frame) owner);
		}
		return dlg;
	}

	public LdapChooserDialog(Frame owner) {
		super(owner, true);
	}

	public LdapChooserDialog(Dialog owner) {
		super(owner, true);
	}

	public LdapSearchPanel getLdapSearchPanel() {
		return ldapSearchPanel;
	}

	public NodeTreeChooserPanel getNodeTreeChooserPanel() {
		return nodeTreeChooserPanel;
	}

	/**
	 * Each list mode is paired with its tree counterpart so both tabs behave alike, e.g.
	 * SINGLE_INTERVAL_SELECTION becomes CONTIGUOUS_TREE_SELECTION. Any unknown value falls back to
	 * multiple-interval and discontiguous selection.
	 */
	public void setSelectionMode(int selectionMode) {
		switch (selectionMode) {
		case ListSelectionModel.SINGLE_SELECTION:
			ldapSearchPanel.getSearchResultView().setSelectionMode(
					selectionMode);
			nodeTreeChooserPanel
					.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			break;
		case ListSelectionModel.SINGLE_INTERVAL_SELECTION:
			ldapSearchPanel.getSearchResultView().setSelectionMode(
					selectionMode);
			nodeTreeChooserPanel
					.setSelectionMode(TreeSelectionModel.CONTIGUOUS_TREE_SELECTION);
			break;
		case ListSelectionModel.MULTIPLE_INTERVAL_SELECTION:
			ldapSearchPanel.getSearchResultView().setSelectionMode(
					selectionMode);
			nodeTreeChooserPanel
					.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
			break;
		default:
			ldapSearchPanel.getSearchResultView().setSelectionMode(
					ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			nodeTreeChooserPanel
					.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
			break;
		}
	}

	/**
	 * The mode is read from the browse tab's panel, which setSelectionMode gave the tree-selection
	 * counterpart.
	 */
	public int getSelectionMode() {
		return nodeTreeChooserPanel.getSelectionMode();
	}

	/**
	 * Only the active tab's selection counts. The method returns null when no tab is selected or
	 * when a tab added through addTab is active.
	 */
	public Node[] getSelectedNodes() {
		if (null != activePanel) {
			if (activePanel.equals(searchTabPanel)) {
				return ldapSearchPanel.getSelectedNodes();
			} else if (activePanel.equals(browseTabPanel)) {
				return nodeTreeChooserPanel.getSelectedNodes();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public boolean getShowSearchTab() {
		return tabbedPane.indexOfComponent(searchTabPanel) >= 0;
	}

	/**
	 * The early return stops a repeated call from inserting the tab a second time. Index 0 keeps
	 * the search tab first.
	 */
	public void setShowSearchTab(boolean showSearchTab) {
		if (showSearchTab == getShowSearchTab()) {
			return;
		}
		if (showSearchTab) {
			ResourceBundle bundle = ResourceBundle
					.getBundle("siemens/DirXjdiscover/api/ldap/dialogs/Bundle");
			tabbedPane.insertTab(
					bundle.getString("LdapChooserDialog.searchPanel.text"),
					null, searchTabPanel, null, 0);
		} else {
			tabbedPane.remove(searchTabPanel);
		}
		// Called explicitly so that the listener and the error state follow whichever component is
		// now selected.
		handleActivePanelChanged();
	}

	public boolean getShowBrowseTab() {
		return tabbedPane.indexOfComponent(browseTabPanel) >= 0;
	}

	public void setShowBrowseTab(boolean showBrowseTab) {
		if (showBrowseTab == getShowBrowseTab()) {
			return;
		}
		if (showBrowseTab) {
			ResourceBundle bundle = ResourceBundle
					.getBundle("siemens/DirXjdiscover/api/ldap/dialogs/Bundle");
			// Index 1 places the browse tab right after the search tab.
			tabbedPane.insertTab(
					bundle.getString("LdapChooserDialog.browsePanel.text"),
					null, browseTabPanel, null, 1);
		} else {
			tabbedPane.remove(browseTabPanel);
		}
		handleActivePanelChanged();
	}

	/**
	 * The new tab starts with forwarding off; handleActivePanelChanged turns it on only while this
	 * tab is active.
	 */
	public void addTab(String title, ErrorHandlerPanel c) {
		c.getErrorManager().setForwardErrorsToParent(false);
		tabbedPane.addTab(title, c);
	}

	/**
	 * Returns the tab's wrapper panel, such as searchTabPanel, not the inner search or tree panel.
	 */
	public Component getActiveTab() {
		return activePanel;
	}

	// ------------------------------------------------------------------------

	@Override
	protected void initComponents() {
		ResourceBundle bundle = ResourceBundle
				.getBundle("siemens/DirXjdiscover/api/ldap/dialogs/Bundle");

		ldapSearchPanel = new LdapSearchPanel();
		ldapSearchPanel.setShowAdvancedCheckBox(true);
		// Makes the result view's default action fire the dialog's OK action.
		ldapSearchPanel.getSearchResultView().setDefaultAction(
				getClickOKAction());

		setSizePersistence(true);

		// dialog (this)
		setTitle(bundle.getString("LdapChooserDialog.Form.title"));

		// tabbedPane
		searchTabPanel = createTabPanel();
		searchTabPanel.add(ldapSearchPanel, new GridBagConstraints(0, 0, 1, 1,
				1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		tabbedPane.addTab(
				bundle.getString("LdapChooserDialog.searchPanel.text"),
				searchTabPanel);

		nodeTreeChooserPanel = new NodeTreeChooserPanel();
		// The tree panel's own errors stay local and are checked instead in updateSelectionState.
		nodeTreeChooserPanel.getErrorManager().setForwardErrorsToParent(false);
		nodeTreeChooserPanel.getNodeTreeView().setDefaultAction(
				getClickOKAction());
		nodeTreeChooserPanel
				.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		browseTabPanel = createTabPanel();
		browseTabPanel.add(nodeTreeChooserPanel, new GridBagConstraints(0, 0,
				1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		tabbedPane.addTab(
				bundle.getString("LdapChooserDialog.browsePanel.text"),
				browseTabPanel);
		tabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent evt) {
				handleActivePanelChanged();
			}
		});

		nodeSelectionListener = new NodeSelectionListener() {
			@Override
			public void valueChanged(NodeSelectionEvent e) {
				updateSelectionState(e.getNodes());
			}
		};
		// Starts true with no error registered; the next call sees an empty selection, flips the
		// flag to false and adds the first error.
		selectionStateOK = true;

		handleActivePanelChanged();
	}

	@Override
	protected void focusDefaultComponent() {
		ldapSearchPanel.getSearchFilterComponent().getFilterValueComponent(0)
				.requestFocus();
	}

	// ------------------------------------------------------------------------

	private void handleActivePanelChanged() {
		// The listener is detached from the previous tab before being attached to the new one, so
		// only the visible view feeds updateSelectionState.
		ErrorHandlerPanel oldActivePanel = activePanel;
		activePanel = (ErrorHandlerPanel) tabbedPane.getSelectedComponent();
		if (null != oldActivePanel) {
			if (oldActivePanel.equals(searchTabPanel)) {
				ldapSearchPanel.getSearchResultView()
						.removeNodeSelectionListener(nodeSelectionListener);
			} else if (oldActivePanel.equals(browseTabPanel)) {
				nodeTreeChooserPanel.getNodeTreeView()
						.removeNodeSelectionListener(nodeSelectionListener);
			} else {
				// An added tab that loses focus stops forwarding its errors to the dialog.
				oldActivePanel.getErrorManager().setForwardErrorsToParent(
						false);
			}
		}
		Node nodes[] = null;
		if (null == activePanel) {
			// No tab left to select from, so the selection stays empty.
		} else if (activePanel.equals(searchTabPanel)) {
			ldapSearchPanel.getSearchResultView().addNodeSelectionListener(
					nodeSelectionListener);
			nodes = ldapSearchPanel.getSearchResultView().getSelectedNodes();
		} else if (activePanel.equals(browseTabPanel)) {
			nodeTreeChooserPanel.getNodeTreeView().addNodeSelectionListener(
					nodeSelectionListener);
			nodes = nodeTreeChooserPanel.getNodeTreeView().getSelectedNodes();
		} else {
			// A one-element array holding null counts as a non-empty selection, so an added tab
			// leaves selectionStateOK true and relies on its forwarded errors.
			nodes = new Node[] { null };
			activePanel.getErrorManager().setForwardErrorsToParent(true);
		}
		updateSelectionState(nodes);
	}

	private void updateSelectionState(Node[] nodes) {
		boolean oldSelectionStateOK = selectionStateOK;
		// Examples: two nodes selected in the browse tab while the tree panel has errors gives
		// false; one search result gives true; null or an empty array gives false.
		if (null != nodes && nodes.length > 0) {
			if (activePanel.equals(browseTabPanel)) {
				if (nodeTreeChooserPanel.getErrorManager().hasErrors()) {
					selectionStateOK = false;
				} else {
					selectionStateOK = true;
				}
			} else {
				selectionStateOK = true;
			}
		} else {
			selectionStateOK = false;
		}
		// Only transitions touch the error manager, so this dialog holds at most one error there;
		// repeated empty selections do not add more.
		if (oldSelectionStateOK != selectionStateOK) {
			ErrorManager errorManager = mainPanel.getErrorManager();
			if (!selectionStateOK) {
				errorManager.addError();
			} else {
				errorManager.removeError();
			}
		}
	}

	private ErrorHandlerPanel searchTabPanel;
	private LdapSearchPanel ldapSearchPanel;
	private ErrorHandlerPanel browseTabPanel;
	private NodeTreeChooserPanel nodeTreeChooserPanel;

	/**
	 * Selected tab component as of the last handleActivePanelChanged; null when no tab is left.
	 */
	private ErrorHandlerPanel activePanel;

	private boolean selectionStateOK;

	/**
	 * A single instance, so removal by identity detaches exactly what was attached.
	 */
	private NodeSelectionListener nodeSelectionListener;
}
