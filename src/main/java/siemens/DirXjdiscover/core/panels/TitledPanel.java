package siemens.DirXjdiscover.core.panels;

import siemens.DirXjdiscover.api.nodes.Node;

/**
 * A BorderPanel that always shows its title bar (the displayName of its config node), with the
 * pane's toolbar if the config node has one.
 */
public class TitledPanel extends BorderPanel
{
	public TitledPanel()
	{
		super(TYPE_TITLED);
	}

	@Override
	public void setConfigNode(Node configNode)
	{
		// The title bar must exist before super.setConfigNode adds a toolbar to it.
		setTitleVisible(true);
		super.setConfigNode(configNode);
	}
}
