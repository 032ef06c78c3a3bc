package siemens.DirXjdiscover.core.panels;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.profiles.Profile;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.DirXjdiscover.api.windows.TopComponentContainer;
import siemens.DirXjdiscover.api.windows.nodes.TopComponentNode;

/**
 * What the panes of this package share: building child panes from the config node and finding
 * the node named by a "root" attribute.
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
}
