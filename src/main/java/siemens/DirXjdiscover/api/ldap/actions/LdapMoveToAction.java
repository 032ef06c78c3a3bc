/*
 * Moves one or more selected directory entries under a destination chosen in a tree dialog, within
 * the same server. enable admits the selection only when every node is a renamable entry of one
 * writable server. performAction connects, builds the chooser's root, waits for the user's choice,
 * then passes all source DNs to an LdapTransferTask run by a TaskRunner and posts the task's
 * status text.
 */
package siemens.DirXjdiscover.api.ldap.actions;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.ldap.LdapDN;
import siemens.DirXjdiscover.api.ldap.LdapEntryNode;
import siemens.DirXjdiscover.api.ldap.LdapServerNode;
import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.LdapTransferTask;
import siemens.DirXjdiscover.api.ldap.LdapUtil;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapTreeChooserDialog;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.TaskRunner;
import siemens.DirXjdiscover.api.util.actions.NodeAction;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

public class LdapMoveToAction extends NodeAction
{
	//~ Constructors --------------------------------------------------------------------------------
	
	public LdapMoveToAction()
	{
		initFromBundle("LdapMoveToAction");
	}

	//~ Methods -------------------------------------------------------------------------------------
	
	public HelpCtx getHelpCtx()
	{
		return new HelpCtx(LdapMoveToAction.class);
	}

	/**
	 * The action is disabled by an empty selection, nodes from different servers, a read-only
	 * server, or any node that is not a renamable LdapEntryNode.
	 */
	protected boolean enable(Node[] activatedNodes)
	{
		if (activatedNodes.length < 1) {
			return false;
		}
		LdapServerSupport ldapServerSupport = LdapServerSupportAction.getUniqueServerSupportFromNodes(activatedNodes);
		if (null == ldapServerSupport) {
			return false;
		}
		if (ldapServerSupport.isReadOnly()) {
			return false;
		}
		for (int i = 0; i < activatedNodes.length; i++) {
			if (!(activatedNodes[i] instanceof LdapEntryNode) || !canMove((LdapEntryNode)activatedNodes[i])) {
				return false;
			}
		}
		return true;
	}
	
	protected void performAction(ActionEvent e, Node[] activatedNodes)
	{
		// The cast holds because enable required every node to be an LdapEntryNode of one server.
		// If connect() returns false, the action ends without showing anything.
		LdapServerSupport ldapServerSupport = ((LdapEntryNode)activatedNodes[0]).getLdapServerSupport();
		if (!ldapServerSupport.connect()) {
			return;
		}

		// Create and display the dialog
		Node rootNode;
		// Server types 1 and 2 get the whole server node as tree root; any other type gets only
		// the naming context at the server's base DN.
		final int serverType = ldapServerSupport.getLdapServerProfile().getServer().getType();
		if ((serverType == 1) || (serverType == 2)) {
			rootNode = new LdapServerNode(ldapServerSupport);
		}
		else {
			rootNode = LdapUtil.createNamingContextNode(ldapServerSupport, ldapServerSupport.getBaseDN());
		}
		ResourceBundle bundle = BundleUtil.getBundle(LdapMoveToAction.class);
		LdapTreeChooserDialog dlg = (LdapTreeChooserDialog)LdapTreeChooserDialog.newDialog(SystemAction.getSourceWindow(e));
		dlg.setTitle(bundle.getString("LdapMoveToAction.newDestinationDialog.title")); //$NON-NLS-1$
		dlg.setRootNode(rootNode);

		// With a server root, the root is hidden and its children act as top-level nodes. If there
		// is exactly one child, it is expanded.
		if (rootNode instanceof LdapServerNode) {
			dlg.getNodeTreeView().setRootVisible(false);
			dlg.getNodeTreeView().setShowsRootHandles(true);
			if (rootNode.getChildCount() == 1) {
				rootNode.getChildAt(0).fireExpandNode();
			}
			else if (rootNode.getChildCount() > 1) {
				// In höchster Ebene nur NamingContextNodes
				// Den Knoten aufklappen, in dem das Quell-DN enthalten ist.
				String sourceDN = ((LdapEntryNode)activatedNodes[0]).getDN();
				Node[] nodes = rootNode.getChildren(LdapEntryNode.class);
				for (int i = 0; i < nodes.length; i++) {
					// Only the first selected entry is matched. For example, with source
					// cn=a,o=org and top nodes o=other and o=org, only o=org is expanded.
					if (LdapDN.isDescendantOrEqual(sourceDN, ((LdapEntryNode)nodes[i]).getDN())) {
						nodes[i].fireExpandNode();
						break;
					}
				}
			}
		}
		
		dlg.show();

		// Only return status 1 starts the move; any other status ends the action with no change
		// and no status text.
		if (dlg.getReturnStatus() == 1) {
			String destination = dlg.getDestination();
			String[] sourceDNs = new String[activatedNodes.length];
			for (int i = 0; i < activatedNodes.length; i++) {
				sourceDNs[i] = ((LdapEntryNode)activatedNodes[i]).getDN();
			}
			// The same LdapServerSupport is passed as both source and target, so entries move only
			// within this server.
			LdapTransferTask moveToTask = new LdapTransferTask(2, 
			        ldapServerSupport, sourceDNs, ldapServerSupport, destination, false);
			TaskRunner moveToTaskRunner = new TaskRunner(null, null, moveToTask);
			moveToTask.setTaskRunner(moveToTaskRunner);
			try {
	            moveToTaskRunner.execute();
            }
            catch (Exception ex) {
            	// A failure from execute() is shown with its localized message; the status text is
            	// still set afterwards.
            	String message = ex.getLocalizedMessage();
            	JMessageBox.showErrorDialog(null, "Move failed: " + message);
            }

			TopManager.getDefault().setStatusText(moveToTask.getStatusText());
		}
	}

	private boolean canMove(LdapEntryNode node)
	{
		return node.canRename();
	}
}
