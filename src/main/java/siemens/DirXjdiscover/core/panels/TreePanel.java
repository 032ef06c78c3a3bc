package siemens.DirXjdiscover.core.panels;

import java.awt.BorderLayout;

import siemens.DirXjdiscover.api.cookies.RefreshCookie;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.views.NodeTreeView;
import siemens.DirXjdiscover.api.profiles.Profile;
import siemens.DirXjdiscover.api.util.cookies.Cookie;
import siemens.DirXjdiscover.api.windows.TopComponent;

/**
 * A tree of nodes. Its root is the node named by the config node's attribute "root" (a
 * '/'-separated path of node names inside the active profile, e.g. "servers/default"), else the
 * profile's servers node; the root starts selected. The selected nodes are the activated nodes.
 * A tree that listens to another pane shows the single node selected there as its root.
 */
public class TreePanel extends TopComponent
{
	private final NodeTreeView treeView;

	private final Cookies cookies = new Cookies();

	public TreePanel()
	{
		super(TYPE_TREE);
		treeView = new NodeTreeView();
		treeView.hideBorder();
		getContentPane().add(treeView, BorderLayout.CENTER);
		treeView.addNodeSelectionListener(PanelSupport.createActivatingSelectionListener(this));
	}

	@Override
	public void setConfigNode(Node configNode)
	{
		super.setConfigNode(configNode);
		Node root = PanelSupport.findRoot(configNode);
		if (root == null && configNode.getPropertyString(PanelSupport.PROP_ROOT) == null && Profile.getActive() != null)
			root = Profile.getActive().getServers();
		if (root != null)
		{
			setRoot(root);
			selectNode(root);
		}
	}

	@Override
	public void setRoot(Node root)
	{
		// The tree view takes no null root; it keeps the old one.
		if (root != null)
			treeView.setRoot(root);
		super.setRoot(root);
	}

	/**
	 * Selects the node, which must lie below the root; the tree expands and scrolls to it.
	 */
	public void selectNode(Node node)
	{
		treeView.setSelectedNodes(node != null ? new Node[] {node} : Node.EMPTY_ARRAY);
	}

	@Override
	protected void listentoChanged(TopComponent tc, Node[] nodes)
	{
		if (nodes.length == 1)
			setRoot(nodes[0]);
	}

	@Override
	public Cookie getCookie(Class cookieClass)
	{
		if (cookieClass == RefreshCookie.class)
			return cookies;
		return super.getCookie(cookieClass);
	}

	@Override
	public void requestFocus()
	{
		treeView.requestFocus();
	}

	private class Cookies implements RefreshCookie
	{
		/**
		 * Reloads the children of the selected nodes, or of the root when none is selected.
		 */
		@Override
		public void refresh()
		{
			Node[] nodes = treeView.getSelectedNodes();
			if (nodes.length == 0 && getRoot() != null)
				nodes = new Node[] {getRoot()};
			for (Node node : nodes)
				node.refreshChildren();
		}
	}
}
