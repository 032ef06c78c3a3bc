/*
 * Opens an LDAP search window preset to the server and, when available, the DN of the single
 * selected node. performAction picks the window type from where the action was invoked: inside a
 * dialog it creates an LdapSearchDialog owned by that dialog; elsewhere it creates a standalone
 * LdapSearchFrame. Both wrap an LdapSearchPanel with the server chooser shown and the advanced
 * check box on. Both get setSelectedServer and setBaseDN before show().
 */
package siemens.DirXjdiscover.api.ldap.actions;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import siemens.DirXjdiscover.api.ldap.ILdapDNNode;
import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapFilterPanel;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapSearchPanel;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.swing.JBaseFrame;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;

public class LdapSearchAction extends LdapServerSupportAction
{
	//~ Constructors --------------------------------------------------------------------------------
	
	public LdapSearchAction()
	{
		super(false);
		initFromBundle("LdapSearchAction");
	}
	
	//~ Methods -------------------------------------------------------------------------------------
	
	public HelpCtx getHelpCtx()
	{
		return new HelpCtx(LdapSearchAction.class);
	}

	/**
	 * Only a single selected node is allowed; the check that the nodes share one server support is
	 * left to the base class.
	 */
	protected boolean enable(Node[] activatedNodes)
	{
		if (activatedNodes.length != 1) {
			return false;
		}
		return super.enable(activatedNodes);
	}
	
	protected void performAction(ActionEvent e, LdapServerSupport ldapServerSupport, Node[] activatedNodes)
	{
		ResourceBundle bundle = BundleUtil.getBundle(LdapSearchAction.class);

		// Get DN (if any)
		String baseDN = null;
		// Since enable allows one node, this loop checks just that node. If it is not an
		// ILdapDNNode, baseDN stays null and is passed on as null.
		for (int i = 0; i < activatedNodes.length; i++) {
			if (activatedNodes[i] instanceof ILdapDNNode) {
				baseDN = ((ILdapDNNode)activatedNodes[i]).getDN();
				break;
			}
		}
        
		// Create and display the dialog
		Window parent = this.getSourceWindow(e);
		// A dialog parent gets an owned dialog. From a frame, or when no source window is found, a
		// separate frame opens.
		if ((null != parent) && (parent instanceof Dialog)) {
			LdapSearchDialog ldapSearchDialog = new LdapSearchDialog((Dialog)parent);
			ldapSearchDialog.setTitle(bundle.getString("LdapSearchAction.ldapSearchFrame.title")); //$NON-NLS-1$
			ldapSearchDialog.setSelectedServer(ldapServerSupport);
			ldapSearchDialog.setBaseDN(baseDN);
			ldapSearchDialog.show();
		}
		else {
			LdapSearchFrame ldapSearchFrame = new LdapSearchFrame();
			ldapSearchFrame.setTitle(bundle.getString("LdapSearchAction.ldapSearchFrame.title")); //$NON-NLS-1$
			ldapSearchFrame.setSelectedServer(ldapServerSupport);
			ldapSearchFrame.setBaseDN(baseDN);
			ldapSearchFrame.show();
		}
	}
	
	//~ Inner Classes -------------------------------------------------------------------------------
	
	private static class LdapSearchFrame extends JBaseFrame
	{
		/**
		 * Created by the field initializer, which runs before the constructor body, so the panel
		 * exists when the constructor configures it.
		 */
		LdapSearchPanel ldapSearchPanel = new LdapSearchPanel();
		
		public LdapSearchFrame()
		{
			ldapSearchPanel.getSearchFilterComponent().getLdapServerComponent().addAllServerProfiles();
			ldapSearchPanel.getSearchFilterComponent().setShowLdapServerComponent(true);
			ldapSearchPanel.setShowAdvancedCheckBox(true);
			getContentPane().add(ldapSearchPanel);
			// Closing the frame, by the window control or by Escape anywhere inside the content
			// pane, disposes it rather than hiding it.
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			((JComponent)getContentPane()).registerKeyboardAction(new ActionListener() {
					public void actionPerformed(ActionEvent e)
	                {
						dispose();
	                }
			},
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			// pack() sizes the frame from its content only when getBoundsRestored() returns false;
			// otherwise the current bounds are kept.
			if (!getBoundsRestored()) {
				pack();
			}
		}
		
		public void setSelectedServer(LdapServerSupport ldapServerSupport)
		{
			// Any chooser entry under this profile's name is removed before the support's filter
			// server is added and selected, so the selection lands on this server's own filter
			// server.
			LdapFilterPanel ldapFilterComponent = ldapSearchPanel.getSearchFilterComponent();
			ldapFilterComponent.getLdapServerComponent().removeFilterServer(ldapServerSupport.getLdapServerProfile().getName());
			ldapFilterComponent.getLdapServerComponent().addFilterServer(ldapServerSupport.getFilterServer());
			ldapFilterComponent.getLdapServerComponent().setSelectedServer(ldapServerSupport.getFilterServer());
		}
		
		public void setBaseDN(String baseDN)
		{
			ldapSearchPanel.getSearchFilterComponent().getLdapSearchBaseComponent().setBaseDN(baseDN);
		}       
	}
	
	/**
	 * JDialog for the Search panel.
	 */
	private static class LdapSearchDialog extends JBaseDialog
	{
		/**
		 * Assigned in initComponents, not at declaration; the constructor body uses it right after
		 * super(owner, true), so it must be set by then.
		 */
		LdapSearchPanel ldapSearchPanel;
		
		LdapSearchDialog(Dialog owner)
		{
			super(owner, true);
			ldapSearchPanel.getSearchFilterComponent().getLdapServerComponent().addAllServerProfiles();
			ldapSearchPanel.getSearchFilterComponent().setShowLdapServerComponent(true);
			ldapSearchPanel.setShowAdvancedCheckBox(true);
		}
		
		public void setSelectedServer(LdapServerSupport ldapServerSupport)
		{
			LdapFilterPanel ldapFilterComponent = ldapSearchPanel.getSearchFilterComponent();
			ldapFilterComponent.getLdapServerComponent().removeFilterServer(ldapServerSupport.getLdapServerProfile().getName());
			ldapFilterComponent.getLdapServerComponent().addFilterServer(ldapServerSupport.getFilterServer());
			ldapFilterComponent.getLdapServerComponent().setSelectedServer(ldapServerSupport.getFilterServer());
		}
		
		public void setBaseDN(String baseDN)
		{
			ldapSearchPanel.getSearchFilterComponent().getLdapSearchBaseComponent().setBaseDN(baseDN);
		}       
		
		protected void initComponents()
		{
			ldapSearchPanel = new LdapSearchPanel();
			// Anchor 10 and fill 1 are GridBagConstraints.CENTER and BOTH, so the panel fills the
			// content area. The button row is then cut down to the close button alone.
			contentPanel.add(ldapSearchPanel, new GridBagConstraints(0, 0, 1, 1, 0.1D, 0.1D, 10, 1, DEFAULT_INSETS, 0, 0));
			buttonPanel.removeAll();
			buttonPanel.add(closeButton);
		}
	}
}
