/*
 * Shows one LDAP entry's imported-member attribute, read-only, in a multi-value list on a property
 * page. Values are read only when the button is pressed, since activate does not read them. A
 * press runs resolveAction inside a TaskRunner, which issues a base-scope search on the node's DN.
 * The resulting Resolved fills the list, is cached in members for reset, and adds a value count to
 * the label. setNodes ties the page to the first node and its property-change listener. The node
 * must be both an ILdapServerSupportNode and an LdapEntryNode.
 */
package siemens.DirXjdiscover.api.nodes.customizer;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.border.EmptyBorder;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;

import siemens.DirXjdiscover.api.beans.JnbLabel;
import siemens.DirXjdiscover.api.beans.JnbMultiValue;
import siemens.DirXjdiscover.api.ldap.ILdapServerSupportNode;
import siemens.DirXjdiscover.api.ldap.LdapConnection;
import siemens.DirXjdiscover.api.ldap.LdapDN;
import siemens.DirXjdiscover.api.ldap.LdapEntryNode;
import siemens.DirXjdiscover.api.ldap.LdapError;
import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.nodes.CancelException;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.ResetFailedException;
import siemens.DirXjdiscover.api.nodes.SaveFailedException;
import siemens.DirXjdiscover.api.swing.JBeanButton;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.TaskRunner;

public class GroupImportedMembersPropertyPage extends AdvancedNodePropertyPage implements PropertyChangeListener {

	private static final long serialVersionUID = 3595312857719634013L;
	/**
	 * First node from setNodes; while it is null, propertyChange and both resolve methods return
	 * without effect.
	 */
	private Node node;

	/**
	 * Passes resolveAction's result to resolveMembers: error text and the read values, each
	 * possibly null.
	 */
	private class Resolved {
		public String errorMessage;
		public String [] resolvedMembers;  
		
		Resolved() {
			errorMessage = null;
			resolvedMembers = null;
		}
		Resolved(String err, String [] resolved) {
			this.errorMessage = err;
			this.resolvedMembers = resolved;
		}
	}
	
	/**
	 * Most recent non-null values shown; reset restores them, so before the first successful read
	 * it restores null.
	 */
	private String [] members = null;
		

	public GroupImportedMembersPropertyPage(NodePropertyPageDescriptor pageDesc) {
		super(pageDesc);
		initComponents();
		addGridBagLayoutFiller();
	}

	
	public GroupImportedMembersPropertyPage() {
		this(null);
	}


	public int getFlags() {
		return 1;
	}
	
	public HelpCtx getHelpCtx() {
		return new HelpCtx(GroupImportedMembersPropertyPage.class);
	}


	/**
	 * Uses nodes[0] only, so an empty array throws ArrayIndexOutOfBoundsException and a null first
	 * element a NullPointerException. The listener is taken off the earlier node first so only one
	 * node is heard.
	 */
	public void setNodes(Node [] nodes)
	{
		super.setNodes(nodes);

		if (node != null) node.removePropertyChangeListener(this);
		node = nodes[0];
		node.addPropertyChangeListener(this);
	}


	/**
	 * <code>PropertyChangeListener</code> of nodes
	 * 
	 */
	public void propertyChange(final PropertyChangeEvent e) {
		if (node == null) return;
		String propName = e.getPropertyName();
		// A null property name means an unspecified change under the JavaBeans rules, so it is
		// treated like a change of the list's bound property.
		if (propName == null || propName.equalsIgnoreCase(importedMembers.getNodePropertyName()))
		{
			// Deferred to the AWT event thread so that widget updates stay on it.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					updateDefaults();
				}
			});
		}			
	}


	public String getTitle() {
		// A null bundle lookup for the title key falls back to the superclass title.
		String title = BundleUtil.getString(	GroupImportedMembersPropertyPage.class, "GroupImportedMembersPropertyPage.title", null);
		if (title != null) return title;
		return super.getTitle();
	}



	
	private void updateDefaults()
	{
	
	}
	
	
	

	/**
	 * Unlike the button, activation reads nothing, so the list stays as it was until the button is
	 * pressed.
	 */
	public void activate() {
		super.activate();
	}
	

	public void save() throws SaveFailedException, CancelException {
		super.save();
	}


	/**
	 * Refills the list from the cached members after the superclass reset, without a server round
	 * trip.
	 */
	public void reset() throws ResetFailedException, CancelException {
		super.reset();
		importedMembers.setValue( members);
	}


	/**
	 * The list is kept disabled whatever state is passed in, so nothing on this page can be
	 * edited.
	 */
	protected void enabledChanged(boolean enabled)
	{
		super.enabledChanged(enabled);
		importedMembers.setEnabled(false);
	}




	//------------------------- Initialization stuff ----------------------


	private JBeanButton resolveMemberButton;
	private JnbLabel importedMembersLabel;
	private JnbMultiValue importedMembers;

	/**
	 * Grid layout: button in row 0, label in row 1 and list in row 2; label and list span two
	 * columns, and the list takes all extra space.
	 */
	private void initComponents()
	{
		resolveMemberButton = new JBeanButton();
		importedMembersLabel = new JnbLabel();
		importedMembers = new JnbMultiValue();

		setBorder(new EmptyBorder(3, 3, 3, 3));
		setLayout(new GridBagLayout());

		// ---- resolveMemberButton ----
		resolveMemberButton.setToolTipText(BundleUtil.getString(	GroupImportedMembersPropertyPage.class,
				"GroupImportedMembersPropertyPage.resolveMemberButton.toolTipText", null));
		resolveMemberButton.setText(BundleUtil.getString(	GroupImportedMembersPropertyPage.class,
				"GroupImportedMembersPropertyPage.resolveMemberButton", null));
		resolveMemberButton.setPreferredSize(new Dimension(200, 30));
		add(resolveMemberButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(3, 3, 3, 3), 0, 0));
		resolveMemberButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				resolveMembers();
			}
		});
		
		
		importedMembersLabel.setToolTipText(BundleUtil.getString(	GroupImportedMembersPropertyPage.class, "GroupImportedMembersPropertyPage.importedMembers.toolTipText", null));
		importedMembersLabel.setText("Imported Members:");
		importedMembersLabel.setText(BundleUtil.getString(	GroupImportedMembersPropertyPage.class, "GroupImportedMembersPropertyPage.importedMembers", null));
		add(importedMembersLabel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(3, 3, 3, 3), 0, 0));

		importedMembers.setPreferredSize(new Dimension(200,100));
		add(importedMembers, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(3, 3, 3, 3), 0, 0));
		// propertyChange matches event names against this property name.
		importedMembers.setNodePropertyName("ldap.dirxmember");

	}






	/**
	 * Runs resolveAction as a task that cannot be cancelled or interrupted and waits for the
	 * result under a wait cursor. A null result clears the list. A non-null value array is shown,
	 * cached and counted in the label: two values give the bundle text plus " (2 values)", one
	 * gives " (1 value)". Error text is shown in a dialog afterwards.
	 */
	private void resolveMembers()
	{
		if (node != null)
		{
			// A node that is not an ILdapServerSupportNode throws ClassCastException; a null
			// server support leaves the page as it was.
			LdapServerSupport lss = ((ILdapServerSupportNode) node).getLdapServerSupport();
			if (lss != null)
			{
				TaskRunner readTask = new TaskRunner("Imported group hierarchy") {
					public Object run() throws Exception {
						return resolveAction();
					}
				};
				readTask.setProgressText("Evaluating imported group hierarchy, please wait...");
				readTask.setInterruptPolicy(false);
				readTask.setCancelable(false);
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				Object o = readTask.executeLogException();
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				if (o == null) {
					importedMembers.setValue(null);
				} else {
					Resolved r = (Resolved) o ;
					
					importedMembers.setValue(r.resolvedMembers );
					if (r.resolvedMembers != null) {
						members = r.resolvedMembers;
						String text =  BundleUtil.getString(	GroupImportedMembersPropertyPage.class, "GroupImportedMembersPropertyPage.importedMembers", null);	
						
						String dText = text;
						if (r.resolvedMembers.length == 1) {
							dText += " (1 value)";
						} else {
							dText += " ("+r.resolvedMembers.length+" values)";
					
						}
						importedMembersLabel.setText(dText);
					}
					
					
					if (r.errorMessage != null) JMessageBox.showErrorDialog(GroupImportedMembersPropertyPage.this, r.errorMessage);
				}
			}			
		}
	}
	

	
	
	
	
	
	/**
	 * Returns the values of the first returned entry that has the attribute. NO_SUCH_OBJECT is
	 * skipped, and other LDAP errors are stored as DN, code and text while reading continues. Any
	 * other exception returns a Resolved with only the error. If no entry has the attribute, the
	 * result is an empty array with any stored error; null is returned only without a node.
	 */
	private Object resolveAction()
	{
		if (node != null)
		{
			LdapServerSupport lss = ((ILdapServerSupportNode) node).getLdapServerSupport();
			LdapConnection ldc = lss.getLdapConnection();
			lss.getLdapConnection().getLDAPConnection();
			// Zero for the result count and for the client and server time limits lifts each of
			// those limits in this LDAP SDK.
			LDAPSearchConstraints cons = ldc.getSearchConstraints();
			cons.setMaxResults(0);
			cons.setTimeLimit(0);
			cons.setServerTimeLimit(0);
			ArrayList<String> dns = new ArrayList<String>();
			String errmessage = null;
			try
			{
				String [] noAttrs = new String[] { "dirxmember" };

				// workaround to resolve multiple entries with the same rdn
				boolean firstEntry = true;
				String firstDN = null;
				boolean sizeLimitExceeded = false;
				// Repeats the search after a size-limit error. firstDN survives across passes
				// while firstEntry is reset, so a retry whose first entry matches the first pass's
				// DN is abandoned.
				do
				{
					firstEntry = true;
					sizeLimitExceeded = false;
					LDAPSearchResults res = ldc.search(((LdapEntryNode)node).getDN(), LDAPConnection.SCOPE_BASE, null, noAttrs, false, cons);
					while (res.hasMoreElements()) {
						try {
							LDAPEntry entry = res.next();
							if (firstEntry)
							{
								if (firstDN != null && LdapDN.equals(firstDN, entry.getDN()))
								{
									// duplicate entry, we can stop processing
									try { ldc.abandon(res); } catch (LDAPException e) { }
									// sizeLimitExceeded is false at this point, so leaving the
									// inner loop also ends the do-while.
									break;	// this will exit the inner while
								}
								// first dn for this rdn
								firstEntry = false;
								firstDN = entry.getDN();
							}

							LDAPAttribute a = entry.getAttribute("dirxmember");
							// The first entry holding the attribute returns immediately with any
							// error recorded before it.
							if (a != null) {
								String[] vals = a.getStringValueArray();
								Resolved r = new Resolved(errmessage, vals);
								return r;
							}

						} catch (LDAPException ex) {
							// A size-limit error only flags a retry, which starts once the current
							// results are used up.
							if (ex.getLDAPResultCode() == LDAPException.SIZE_LIMIT_EXCEEDED)
							{
								sizeLimitExceeded = true;
							}
							else
							{
								if (ex.getLDAPResultCode() != LDAPException.NO_SUCH_OBJECT)
								{
									LdapError ldapError = new LdapError(ex);
									errmessage = ((LdapEntryNode)node).getDN() + ": " + ldapError.getErrorCode() + ", " + ldapError.getDisplayErrorMessage();
								}
							}
						}
					}
				} while (sizeLimitExceeded);

			}
			catch (Exception ex) {
				// Printed to standard output and returned with the node's DN as its prefix for the
				// dialog.
				System.out.println("Error: " + ex.getMessage());
				errmessage = ((LdapEntryNode)node).getDN() + ": " + ex.getMessage();
				Resolved r = new Resolved(errmessage, null);
				return r;
			}

			Resolved r = new Resolved(errmessage, dns.toArray(new String[dns.size()]));
			return r;

		}
		return null;
	}
	

}
