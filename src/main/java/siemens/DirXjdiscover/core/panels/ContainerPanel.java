package siemens.DirXjdiscover.core.panels;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.DirXjdiscover.api.windows.TopComponentContainer;
import siemens.DirXjdiscover.api.windows.nodes.TopComponentNode;

/**
 * A pane that holds other panes, built from the TopComponentNode children of its config node and
 * placed with their layoutConstraints. All children are visible at once, so selecting a child
 * only remembers it; a container that shows one child at a time overrides the selection.
 */
public abstract class ContainerPanel extends TopComponent implements TopComponentContainer
{
	private TopComponent selectedTopComponent;

	protected ContainerPanel(int type)
	{
		super(type, false);
	}

	@Override
	public void setConfigNode(Node configNode)
	{
		// The child panes are built before init runs, because init recurses into them, and before
		// the own state is restored, so state such as a divider location or tab applies to them.
		createTopComponents(configNode);
		super.setConfigNode(configNode);
	}

	/**
	 * Returns the remembered selected child if it is still in the container, else the first
	 * child; null if the container is empty.
	 */
	@Override
	public TopComponent getSelectedTopComponent()
	{
		if (containsTopComponent(selectedTopComponent))
			return selectedTopComponent;
		TopComponent[] tcs = getTopComponents();
		return tcs.length > 0 ? tcs[0] : null;
	}

	@Override
	public void setSelectedTopComponent(TopComponent component)
	{
		if (!containsTopComponent(component))
			throw new IllegalArgumentException("not a child of this pane");
		selectedTopComponent = component;
	}

	/**
	 * Forgets the selection if it is the component, which is being removed.
	 */
	protected void forgetSelection(TopComponent component)
	{
		if (selectedTopComponent == component)
			selectedTopComponent = null;
	}

	/**
	 * Creates a top component for each TopComponentNode child of the config node and adds it with
	 * the child's layoutConstraints. A pane that cannot be placed is logged and left out.
	 */
	private void createTopComponents(Node configNode)
	{
		Node[] nodes = configNode.getChildren(TopComponentNode.class);
		if (nodes == null)
			return;
		for (Node node : nodes)
		{
			String constraints = ((TopComponentNode) node).getLayoutConstraints();
			TopComponent tc = TopComponent.createFromNode(node);
			if (!addTopComponent(tc, constraints))
				ErrorLogger.config("Pane \"" + node.getName() + "\" cannot be placed with layoutConstraints \""
						+ constraints + "\" in pane \"" + configNode.getName() + "\".");
		}
	}
}
