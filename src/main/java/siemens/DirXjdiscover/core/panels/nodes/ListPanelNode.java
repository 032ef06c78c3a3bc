package siemens.DirXjdiscover.core.panels.nodes;

import siemens.DirXjdiscover.api.windows.nodes.TopComponentNode;
import siemens.DirXjdiscover.core.panels.ListPanel;

/**
 * Config node of the profile elements "listpane" and "listpanel". Its top component is a ListPanel
 * unless the element gives another componentClass.
 */
public class ListPanelNode extends TopComponentNode
{
	public ListPanelNode()
	{
		super(ListPanel.class.getName());
	}
}
