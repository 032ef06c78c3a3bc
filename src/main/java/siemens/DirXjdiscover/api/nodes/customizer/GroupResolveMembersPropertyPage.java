/*
 * Provides a page that lists every directory entry whose dirxMemberOf attribute names this page's
 * group. The button calls resolveMembers, which runs resolveAction through a TaskRunner.
 * resolveAction searches the whole tree under the empty base, either in pages or with repeated
 * simple searches, and wraps the collected DNs and the last error text in a Resolved. Back in
 * resolveMembers, that result fills the read-only DN list, adds a count to the label and shows any
 * error. setNodes must run first, and the node must implement both ILdapServerSupportNode and
 * LdapEntryNode because both are cast.
 */
package siemens.DirXjdiscover.api.nodes.customizer;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.border.EmptyBorder;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;

import siemens.DirXjdiscover.api.beans.JnbLabel;
import siemens.DirXjdiscover.api.ldap.ILdapServerSupportNode;
import siemens.DirXjdiscover.api.ldap.LdapConnection;
import siemens.DirXjdiscover.api.ldap.LdapDN;
import siemens.DirXjdiscover.api.ldap.LdapEntryNode;
import siemens.DirXjdiscover.api.ldap.LdapError;
import siemens.DirXjdiscover.api.ldap.LdapPagedResultsSupport;
import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapDNs;
import siemens.DirXjdiscover.api.nodes.CancelException;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.SaveFailedException;
import siemens.DirXjdiscover.api.swing.JBeanButton;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.TaskRunner;

@SuppressWarnings("serial")
public class GroupResolveMembersPropertyPage extends AdvancedNodePropertyPage {

	/**
	 * Unique identifier for serializable class
	 */
	private static final long serialVersionUID = 3595312857719634013L;
	
	/**
	 * Holds the first node given to setNodes. While it is null, the button does nothing.
	 */
	private Node node;
	
	@SuppressWarnings("unused")
	private class Resolved {
		
		public String errorMessage;
		public String[] resolvedMembers;
		
		Resolved() {
			errorMessage = null;
			resolvedMembers = null;
		}
		
		Resolved(String err, String[] resolved) {
			errorMessage = err;
			resolvedMembers = resolved;
		}
	}
	

	private String[] members = null;
	private JBeanButton resolveMemberButton;
	private JnbLabel resolvedMembersLabel;
	private JnbLdapDNs resolvedMembers;

	public GroupResolveMembersPropertyPage(NodePropertyPageDescriptor pageDesc) {
		super(pageDesc);

		initComponents();
		addGridBagLayoutFiller();
	}

	public GroupResolveMembersPropertyPage() {
		this(null);		
	}

	@Override
	public int getFlags() {
		return FLAG_NO_SCROLL_PANE;
	}

	@Override
	public HelpCtx getHelpCtx() {
		return new HelpCtx(GroupResolveMembersPropertyPage.class);
	}

	@Override
	public void setNodes(Node[] nodes) {
		super.setNodes(nodes);

		node = nodes[0];
	}

	@Override
	public void save() throws SaveFailedException, CancelException {
		super.save();
	}

	/**
	 * The list is disabled after the base call, so the base call's changes cannot leave it
	 * enabled.
	 */
	@Override
	protected void enabledChanged(boolean enabled) {
		super.enabledChanged(enabled);

		// Keeps the resolved members field non editable
		resolvedMembers.setEnabled(false);
	}

	@Override
	public String getTitle() {
		String title = BundleUtil.getString(GroupResolveMembersPropertyPage.class, "GroupResolveMembersPropertyPage.title", null);
		
		if (title != null) {
			return title;
		}
		
		// Unlike the other group page, a missing bundle title falls back to the base page's title.
		return super.getTitle();
	}

	private void initComponents() {		
		
		resolveMemberButton = new JBeanButton();
		resolvedMembersLabel = new JnbLabel();
		resolvedMembers = new JnbLdapDNs();

		setBorder(new EmptyBorder(3, 3, 3, 3));
		setLayout(new GridBagLayout());

		resolveMemberButton.setToolTipText(BundleUtil.getString(GroupResolveMembersPropertyPage.class,
				"GroupResolveMembersPropertyPage.resolveMemberButton.toolTipText", null));
		resolveMemberButton.setText(BundleUtil.getString(GroupResolveMembersPropertyPage.class,
				"GroupResolveMembersPropertyPage.resolveMemberButton", null));
		resolveMemberButton.setPreferredSize(new Dimension(200, 30));
		add(resolveMemberButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0,
				0));
		// Resolution starts on the event thread through resolveMembers, which then waits for the
		// task to finish.
		resolveMemberButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ev) {
				resolveMembers();
			}
			
		});


		resolvedMembersLabel.setToolTipText(BundleUtil.getString(GroupResolveMembersPropertyPage.class, "GroupResolveMembersPropertyPage.resolvedMembers.toolTipText", null));
		resolvedMembersLabel.setText(BundleUtil.getString(GroupResolveMembersPropertyPage.class, "GroupResolveMembersPropertyPage.resolvedMembers", null));
		add(resolvedMembersLabel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));

		resolvedMembers.setPreferredSize(new Dimension(200, 100));
		// Weights of 1.0 let the resolved DN list take all spare space below its two-column label.
		add(resolvedMembers, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0,
				0));
		if (members != null) {
			resolvedMembers.setValue(members);
		}
		
	}
	
	private void resolveMembers() {
		if (node != null) {
			// Throws ClassCastException if the node does not implement ILdapServerSupportNode. A
			// null server support skips resolution entirely.
			LdapServerSupport lss = ((ILdapServerSupportNode)node).getLdapServerSupport();
			if (lss != null) {
				TaskRunner readTask = new TaskRunner("Resolving members")
				{
					@Override
					public Object run() throws Exception
					{
						return resolveAction();
					}
				};
				readTask.setProgressText("Resolving members, please wait...");
				// The task is neither interruptible nor cancelable, so a started search runs to
				// its end.
				readTask.setInterruptPolicy(false);
				readTask.setCancelable(false);

				// The wait cursor is shown only while executeLogException runs, and o receives the
				// value that resolveAction returned.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				Object o = readTask.executeLogException();

				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

				
				
				// A null result clears the list and leaves the label text as it was.
				if(o == null) {
					resolvedMembers.setValue(null);
				}
				else {
					Resolved r = (Resolved)o;
					resolvedMembers.setValue(r.resolvedMembers);

					// The label is rebuilt from the bundle text each time, so counts never pile
					// up. For example, 1 DN gives " (1 value)", 3 give " (3 values)", and a null
					// list after an exception gives " (0 values)".
					String text = BundleUtil.getString(GroupResolveMembersPropertyPage.class, "GroupResolveMembersPropertyPage.resolvedMembers", null);
					String dText = text;
					int count = r.resolvedMembers == null ? 0 : r.resolvedMembers.length;
					if(count == 1) {
						dText += " (1 value)";
					}
					else {
						dText += " (" + count + " values)";
					}
					resolvedMembersLabel.setText(dText);
					// The error dialog opens after the list is filled, so any partial result stays
					// visible behind it.
					if(r.errorMessage != null) {
						JMessageBox.showErrorDialog(this, r.errorMessage);
					}
				}
			}
		}
	}
	
	/**
	 * Runs inside the task and returns a Resolved, or null when no node is set.
	 */
	private Object resolveAction() {

		if (node != null) {
			LdapServerSupport lss = ((ILdapServerSupportNode)node).getLdapServerSupport();
			String errmessage = null;
			
			LdapConnection ldc = lss.getLdapConnection();
			lss.getLdapConnection().getLDAPConnection();
			// A value of 0 lifts the client result-count limit, the client time limit and the
			// server time limit for the searches below.
			LDAPSearchConstraints cons = ldc.getSearchConstraints();
			cons.setMaxResults(0);
			cons.setTimeLimit(0);
			cons.setServerTimeLimit(0);
			ArrayList<String> dns = new ArrayList<String>();
			try {

				String noAttrs[] = {"+LocalScope", "+CopyShallDo"};
				
				/*
				 * Switch between paged and non-paged (simple) results, depending on the
				 * page size of the connection options
				 */
				int pageSize = lss.getLdapServerProfile().getConnOptions().getPageSize();
				// A profile page size of 0 becomes 500 and a size of 200 stays 200. A negative
				// size stays negative and forces the simple search branch.
				if(pageSize == 0) {
					pageSize = 500;
				}
				// Simple searches are used when the server lacks simple paged results support or
				// the page size is negative.
				if(!lss.isSimplePagedResultsSupported() || pageSize <= 0) {
					boolean firstEntry = true;
					boolean sizeLimitExceeded = false;
					// The group DN is escaped before it goes into the filter. For example,
					// cn=a(b),o=x gives (dirxMemberOf=cn=a\28b\29,o=x).
					String filter = "(dirxMemberOf=" + escapeFilterValue(((LdapEntryNode)node).getDN()) + ")";
					String firstDN = null;
					// Each pass resets both flags. If a repeated search starts with the same first
					// entry it breaks early with sizeLimitExceeded still false, which ends the
					// do-while instead of repeating the same truncated set forever.
					do {
						firstEntry = true;
						sizeLimitExceeded = false;
						LDAPSearchResults res = ldc.search("", LDAPConnection.SCOPE_SUB, filter, noAttrs, false, cons);
						while(res.hasMoreElements()) {
							try {
								LDAPEntry entry = res.next();
								if(firstEntry) {
									// A repeated search that starts with the same entry again is stopped
									if(firstDN != null && LdapDN.equals(firstDN, entry.getDN())) {								
										try {
											// Abandoning stops the rest of the repeated result
											// set. An abandon error is ignored because the loop
											// ends anyway.
											ldc.abandon(res);
										}
										catch (LDAPException e) {
										}
										break;
									}
									firstEntry = false;
									firstDN = entry.getDN();
								}
								// Entries seen in an earlier pass are skipped by exact string
								// match, so DNs that differ only in case or spacing are both kept.
								if(!dns.contains(entry.getDN())) {
									dns.add(entry.getDN());
								}
							}
							catch (LDAPException ex) {
								// This records that a repeat is needed and reports the limit; reading
								// the current results continues.
								if(ex.getLDAPResultCode() == LDAPException.SIZE_LIMIT_EXCEEDED){
									sizeLimitExceeded = true;
									LdapError ldapError = new LdapError (ex);
									errmessage = ((LdapEntryNode)node).getDN() + ": " +
										ldapError.getErrorCode() + ", " + ldapError.getDisplayErrorMessage();
									continue;
								}
								
								// NO_SUCH_OBJECT is ignored silently. Any other error overwrites
								// errmessage, so only the last one is reported.
								if(ex.getLDAPResultCode() != LDAPException.NO_SUCH_OBJECT) {
							     LdapError ldapError = new LdapError (ex);
								 errmessage = ((LdapEntryNode)node).getDN() + ": " +
								      ldapError.getErrorCode() + ", " + ldapError.getDisplayErrorMessage();
								}
							}
						}
					} while(sizeLimitExceeded);
				}
				else {
					String rdns[] = LdapDN.getRDNs(((LdapEntryNode)node).getDN());
					String root = rdns[rdns.length - 1];
					String filter = "(dirxMemberOf=" + escapeFilterValue(((LdapEntryNode)node).getDN()) + ")";
					System.out.println("filter: " + filter);
					// Pages through the subtree under the empty base with the chosen page size.
					// Unlike the simple branch, this one does not skip duplicate DNs.
					LdapPagedResultsSupport pagedResults = new LdapPagedResultsSupport(ldc, "", LDAPConnection.SCOPE_SUB, filter, noAttrs, pageSize, false);
					while(pagedResults.hasMoreElements()) {
						try {
							LDAPEntry entry = pagedResults.next();
							dns.add(entry.getDN());

						} catch (LDAPException ex) {
							// Each failed entry overwrites errmessage, and the loop then continues
							// with hasMoreElements.
							LdapError ldapError = new LdapError (ex);
							System.out.println("Error: " + ex.getLDAPErrorMessage());
							errmessage = ((LdapEntryNode)node).getDN() + ": " +
					        ldapError.getErrorCode() + ", " + ldapError.getDisplayErrorMessage();				
						}
					}
				}
			} catch(Exception ex) {
				// Any other exception discards the DNs collected so far and reports only its
				// message.
				Resolved r = new Resolved(ex.getMessage(), null);
				return r;
			}
			
			// Converts the list to an array in search order. For example, two members give an
			// array of length 2 with errmessage still null if no error occurred.
			Resolved r = new Resolved(errmessage, dns.toArray(new String[dns.size()]));
			return r;
		}
		return null;
	}

	/**
	 * Escapes the special characters of an LDAP filter assertion value.
	 */
	private static String escapeFilterValue(String value) {
		// A null DN returns null, and the caller's filter concatenation then contains the text
		// "null".
		if (value == null) {
			return null;
		}
		// Uses the two-hex-digit escapes of LDAP string filters. For example, a*b\c becomes
		// a\2ab\5cc, and every other character is copied as it is.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '*':
				sb.append("\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
