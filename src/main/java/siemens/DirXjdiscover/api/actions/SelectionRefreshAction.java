package siemens.DirXjdiscover.api.actions;

import java.awt.Window;
import java.awt.event.ActionEvent;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.swing.WaitCursor;
import siemens.DirXjdiscover.api.util.actions.NodeAction;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * Refresh all selected <code>Nodes</code> and their children.
 */
public class SelectionRefreshAction extends NodeAction {

	/**
	 * Initializes the action from the bundle entries for "SelectionRefresh".
	 */
	public SelectionRefreshAction() {
		initFromBundle("SelectionRefresh");
	}

	protected boolean enable(Node[] activatedNodes)
	{
		// enabled as soon as at least one node is selected
		return activatedNodes.length > 0;
	}


	public void performAction(ActionEvent e,
							  Node[] activatedNodes)
	{
	   	// One wait cursor covers the whole loop; the returned window is needed to hide it again.
	   	Window   window = WaitCursor.show();
		for (Node node: activatedNodes) {
		  	// Each node is refreshed before its children.
		  	node.refresh();
		  	node.refreshChildren ();
	    }
		WaitCursor.hide(window);
		// run what the nodes queued for asynchronous refresh (e.g. LDAP children)
		((RefreshAction) SystemAction.getSingleton(RefreshAction.class)).executeAsync(e);
	}
}
