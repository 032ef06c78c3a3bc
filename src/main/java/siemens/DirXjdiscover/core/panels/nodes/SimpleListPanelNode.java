package siemens.DirXjdiscover.core.panels.nodes;

import siemens.DirXjdiscover.api.windows.nodes.TopComponentNode;
import siemens.DirXjdiscover.core.panels.SimpleListPanel;

/**
 * Config node of the profile elements "simplelistpane" and "simplelistpanel". Its top component is a SimpleListPanel
 * unless the element gives another componentClass.
 */
public class SimpleListPanelNode extends TopComponentNode
{
	public SimpleListPanelNode()
	{
		super(SimpleListPanel.class.getName());
	}
}
