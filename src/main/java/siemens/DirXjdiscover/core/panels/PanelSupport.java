package siemens.DirXjdiscover.core.panels;

import java.util.Arrays;

import siemens.DirXjdiscover.api.cookies.RefreshCookie;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.views.NodeSelectionEvent;
import siemens.DirXjdiscover.api.nodes.views.NodeSelectionListener;
import siemens.DirXjdiscover.api.profiles.Profile;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.DirXjdiscover.api.windows.TopComponentContainer;
import siemens.DirXjdiscover.api.windows.nodes.TopComponentNode;

/**
 * What the panes of this package share: building and placing child panes, finding the node named
 * by a "root" attribute, making a view's selection the activated nodes and refreshing a list's
 * root.
 */
final class PanelSupport
{
	/** Config node attribute: '/'-separated path of node names inside the active profile. */
	static final String PROP_ROOT = "root";

	private PanelSupport()
	{}

	/**
	 * Creates a top component for each TopComponentNode child of the config node and adds it with
	 * the child's layoutConstraints. A pane that cannot be placed is logged and left out.
	 */
	static void createTopComponents(TopComponentContainer tcc, Node configNode)
	{
		Node[] nodes = configNode.getChildren(TopComponentNode.class);
		if (nodes == null)
			return;
		for (Node node : nodes)
		{
			String constraints = ((TopComponentNode) node).getLayoutConstraints();
			TopComponent tc = TopComponent.createFromNode(node);
			if (!tcc.addTopComponent(tc, constraints))
				ErrorLogger.config("Pane \"" + node.getName() + "\" cannot be placed with layoutConstraints \""
						+ constraints + "\" in pane \"" + configNode.getName() + "\".");
		}
	}

	/**
	 * Returns the node the config node's "root" attribute names, e.g. "servers/default" for the
	 * child "default" of the profile's child "servers"; null if the attribute is missing or a name
	 * is not found (logged).
	 */
	static Node findRoot(Node configNode)
	{
		String path = configNode.getPropertyString(PROP_ROOT);
		if (path == null || path.trim().length() == 0)
			return null;
		Node node = Profile.getActive();
		for (String name : path.trim().split("/"))
		{
			if (node == null)
				break;
			if (name.length() > 0)
				node = node.getChild(name);
		}
		if (node == null)
			ErrorLogger.config("Root \"" + path + "\" of pane \"" + configNode.getName()
					+ "\" not found in the active profile.");
		return node;
	}

	/**
	 * Sets the node the config node's "root" attribute names as root of the pane; a missing or
	 * unknown root leaves the pane's root as it is.
	 */
	static void setRootFromConfig(TopComponent pane, Node configNode)
	{
		Node root = findRoot(configNode);
		if (root != null)
			pane.setRoot(root);
	}

	/**
	 * Returns a listener that makes the nodes selected in a view the activated nodes of the pane.
	 */
	static NodeSelectionListener createActivatingSelectionListener(final TopComponent pane)
	{
		return new NodeSelectionListener()
		{
			@Override
			public void valueChanged(NodeSelectionEvent ev)
			{
				pane.setActivatedNodes(ev.getNodes());
			}
		};
	}

	/**
	 * Reloads the children of the pane's root, unless the pane it listens to refreshes the same
	 * node as its selection.
	 */
	static void refreshChildrenOfRoot(TopComponent pane)
	{
		Node root = pane.getRoot();
		if (root == null)
			return;
		TopComponent tc = pane.getLastListentoTopComponent();
		if (tc != null && tc.getCookie(RefreshCookie.class) != null
				&& Arrays.asList(tc.getActivatedNodes()).contains(root))
			return;
		root.refreshChildren();
	}

	/**
	 * Removes the component from the container it is in, if that is another container than the
	 * one it moves to.
	 */
	static void removeFromOldContainer(TopComponentContainer newContainer, TopComponent component)
	{
		TopComponentContainer oldContainer = component.getParentTopComponentContainer();
		if (oldContainer != null && oldContainer != newContainer)
			oldContainer.removeTopComponent(component);
	}

	/**
	 * Returns the remembered selected child if it is still in the container, else the first child;
	 * null if the container is empty. For containers that show all children at once.
	 */
	static TopComponent getSelectedOrFirstTopComponent(TopComponentContainer container, TopComponent selected)
	{
		if (container.containsTopComponent(selected))
			return selected;
		TopComponent[] tcs = container.getTopComponents();
		return tcs.length > 0 ? tcs[0] : null;
	}
}
