package siemens.DirXjdiscover.core.panels;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.views.NodeSelectionEvent;
import siemens.DirXjdiscover.api.nodes.views.NodeSelectionListener;
import siemens.DirXjdiscover.api.profiles.Profile;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.DirXjdiscover.api.windows.TopComponentContainer;

/**
 * What the panes of this package share: finding the node named by a "root" attribute, making a
 * view's selection the activated nodes and moving a pane out of its old container.
 */
final class PanelSupport
{
	/** Config node attribute: '/'-separated path of node names inside the active profile. */
	static final String PROP_ROOT = "root";

	private PanelSupport()
	{}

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
	 * Removes the component from the container it is in, if that is another container than the
	 * one it moves to.
	 */
	static void removeFromOldContainer(TopComponentContainer newContainer, TopComponent component)
	{
		TopComponentContainer oldContainer = component.getParentTopComponentContainer();
		if (oldContainer != null && oldContainer != newContainer)
			oldContainer.removeTopComponent(component);
	}
}
