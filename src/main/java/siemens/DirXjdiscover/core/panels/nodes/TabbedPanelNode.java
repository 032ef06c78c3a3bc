package siemens.DirXjdiscover.core.panels.nodes;

import siemens.DirXjdiscover.api.windows.nodes.TopComponentNode;
import siemens.DirXjdiscover.core.panels.TabbedPanel;

/**
 * Config node of the profile elements "tabbedpane" and "tabbedpanel". Its top component is a TabbedPanel
 * unless the element gives another componentClass.
 */
public class TabbedPanelNode extends TopComponentNode
{
	public TabbedPanelNode()
	{
		super(TabbedPanel.class.getName());
	}
}
