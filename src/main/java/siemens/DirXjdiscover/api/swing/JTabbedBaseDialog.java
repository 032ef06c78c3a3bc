/*
 * Swaps the base dialog's content panel for a tabbed pane inside initDialog, so subclasses put
 * their content into tab panels added to tabbedPane. createAndAddGeneralTabPanel builds one
 * general tab through the overridable createTabPanel and labels it from this class's resource
 * bundle. It and focusDefaultComponent both use tabbedPane, so initDialog must have run first.
 */
package siemens.DirXjdiscover.api.swing;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.border.EmptyBorder;

import siemens.DirXjdiscover.api.util.BundleUtil;

/**
 * Convenience class for dialogs containing one or more tabs.
 */
public class JTabbedBaseDialog extends JBaseDialog {

	protected JErrorTabbedPane tabbedPane;
	protected ErrorHandlerPanel generalPanel;

	public JTabbedBaseDialog() {
		super();
	}

	/**
	 * 
	 * @param owner
	 */
	public JTabbedBaseDialog(Frame owner) {
		super(owner);
	}

	/**
	 * 
	 * @param owner
	 * @param modal
	 */
	public JTabbedBaseDialog(Frame owner, boolean modal) {
		super(owner, modal);
	}

	/**
	 * 
	 * @param owner
	 */
	public JTabbedBaseDialog(Dialog owner) {
		super(owner);
	}

	/**
	 * 
	 * @param owner
	 * @param modal
	 */
	public JTabbedBaseDialog(Dialog owner, boolean modal) {
		super(owner, modal);
	}

	@Override
	protected void initComponents() {
		// this method intentionally left blank
	}

	protected ErrorHandlerPanel createTabPanel() {
		return new TabPanel();
	}

	protected void createAndAddGeneralTabPanel() {
		// Returns early once the general tab exists, so repeated calls add just one tab.
		if (generalPanel != null) {
			return;
		}

		generalPanel = createTabPanel();

		ResourceBundle bundle = BundleUtil.getBundle(JTabbedBaseDialog.class);
		tabbedPane.addTab(bundle.getString("JTabbedBaseDialog.generalPanel.text"), generalPanel);
	}

	@Override
	void initDialog() {
		super.initDialog();

		mainPanel.setBorder(new EmptyBorder(new Insets(12, 12, 12, 12)));

		tabbedPane = new JErrorTabbedPane();

		// contentPanel is cleared after removal, so subclasses must add content to tabs rather
		// than to it.
		mainPanel.remove(contentPanel);
		contentPanel = null;
		mainPanel.add(tabbedPane, BorderLayout.CENTER);
	}

	@Override
	protected void focusDefaultComponent() {
		// Moves focus to the next component after the tab pane in the traversal order.
		tabbedPane.transferFocus();
	}

	/**
	 * Tab panel to be added to a JTabbedBaseDialog.
	 */
	public static class TabPanel extends ErrorHandlerPanel {

		public TabPanel() {
			setLayout(new GridBagLayout());
			setBorder(new EmptyBorder(9, 9, 9, 9));
		}
	}
}
