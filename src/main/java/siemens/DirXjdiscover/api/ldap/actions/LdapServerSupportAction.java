/*
 * Base for actions that work on the one LdapServerSupport shared by the selected nodes.
 * enable(Node[]) finds that support, optionally moves the server listener onto it, and defers to
 * the enable(LdapServerSupport) hook. performAction(ActionEvent, Node[]) hands the first support
 * node's support to the subclass's abstract performAction. With the listener on, connect and
 * disconnect events re-run the hook to update the enabled state.
 */
package siemens.DirXjdiscover.api.ldap.actions;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import siemens.DirXjdiscover.api.ldap.ILdapServerSupportNode;
import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.event.LdapServerEvent;
import siemens.DirXjdiscover.api.ldap.event.LdapServerListener;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.util.actions.NodeAction;

public abstract class LdapServerSupportAction extends NodeAction implements LdapServerListener
{
	//~ Constructors --------------------------------------------------------------------------------
	
	public LdapServerSupportAction(boolean enableListener)
	{
		super();
		this.enableListener = enableListener;
	}
	
	//~ Methods -------------------------------------------------------------------------------------
	
	protected boolean enable(Node[] activatedNodes)
	{
		LdapServerSupport ldapServerSupport = LdapServerSupportAction.getUniqueServerSupportFromNodes(activatedNodes);
        if (ldapServerSupport != null) {
        	handleListener(ldapServerSupport);
        	return enable(ldapServerSupport);
        }
        return false;
	}
	
	/**
	 * Wenn die Nodes LdapServerSupport anbieten, und wenn alle
	 * denselben LdapServerSupport verwenden, dann wird jener
	 * LdapServerSupport zurückgegeben. Wenn es keine LdapServerSupport oder keinen eindeutigen
	 * LdapServerSupport gibt, wird null zurückgegeben.
	 * @param nodes
	 * @return
	 */
	public static LdapServerSupport getUniqueServerSupportFromNodes(Node[] nodes)
	{
		LdapServerSupport ldapServerSupport = null;
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] instanceof ILdapServerSupportNode) {
				ILdapServerSupportNode node = (ILdapServerSupportNode)nodes[i];
				LdapServerSupport lss = node.getLdapServerSupport();
				if (ldapServerSupport == null) {
					ldapServerSupport = lss;
				}
				else if (lss != ldapServerSupport) {
					return null;
				}
			}
		}
		return ldapServerSupport;
	}

	/**
	 * The default hook accepts any support. The listener callbacks use only this hook, so
	 * node-level checks in an overridden enable(Node[]) are not repeated there.
	 */
	protected boolean enable(LdapServerSupport ldapServerSupport)
	{
		return true;
	}
	
	protected void performAction(ActionEvent e, Node[] activatedNodes)
	{
		// The first server-support node decides which support is used; if there is none, nothing
		// happens.
		for (int i = 0; i < activatedNodes.length; i++) {
			if (activatedNodes[i] instanceof ILdapServerSupportNode) {
				ILdapServerSupportNode node = (ILdapServerSupportNode)activatedNodes[i];
				LdapServerSupport ldapServerSupport = node.getLdapServerSupport();
				performAction(e, ldapServerSupport, activatedNodes);
				return;
			}
		}
	}
	
	protected abstract void performAction(ActionEvent e, LdapServerSupport ldapServerSupport, Node[] activatedNodes);

	/**
	 * Does nothing unless enabled in the constructor. When the support differs from the last one,
	 * the listener moves from the old support to the new one. A weak reference holds the last
	 * support so the action alone does not keep it reachable.
	 */
	private void handleListener(LdapServerSupport ldapServerSupport)
	{
		if (!enableListener) {
			return;
		}
		LdapServerSupport lastLss = (lastLssRef != null) ? (LdapServerSupport)lastLssRef.get() : null;
		if (lastLss != ldapServerSupport) {
			if (lastLss != null) {
				lastLss.removeLdapServerListener(this);
			}
			ldapServerSupport.addLdapServerListener(this);
			lastLssRef = new WeakReference(ldapServerSupport);
		}
	}
	
	public void ldapConnected(LdapServerEvent e)
    {
		setEnabled(enable(e.getLdapServerSupport()));
    }
	
	public void ldapDisconnected(LdapServerEvent e)
    {
		setEnabled(enable(e.getLdapServerSupport()));
    }
	
	public void ldapSchemaChanged(LdapServerEvent e)
    {
    }
	
	//~ Instance Fields -----------------------------------------------------------------------------
	
	private boolean enableListener;
	private WeakReference lastLssRef;
}
