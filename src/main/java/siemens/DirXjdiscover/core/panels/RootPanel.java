package siemens.DirXjdiscover.core.panels;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.windows.TopComponent;

/**
 * A pane that shows one root node: the node named by the config node's attribute "root", or, for
 * a pane that listens to another pane, the single node selected there (none if several are).
 */
public abstract class RootPanel extends TopComponent
{
	protected RootPanel(int type)
	{
		super(type);
	}

	/**
	 * Shows the root in the pane's view; null shows none.
	 */
	protected abstract void showRoot(Node root);

	@Override
	public void setConfigNode(Node configNode)
	{
		super.setConfigNode(configNode);
		PanelSupport.setRootFromConfig(this, configNode);
	}

	@Override
	public void setRoot(Node root)
	{
		showRoot(root);
		super.setRoot(root);
	}

	@Override
	protected void listentoChanged(TopComponent tc, Node[] nodes)
	{
		setRoot(nodes.length == 1 ? nodes[0] : null);
	}
}
