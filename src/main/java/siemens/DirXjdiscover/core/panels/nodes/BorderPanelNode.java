package siemens.DirXjdiscover.core.panels.nodes;

import siemens.DirXjdiscover.api.windows.nodes.TopComponentNode;
import siemens.DirXjdiscover.core.panels.BorderPanel;

/**
 * Config node of the profile elements "borderpane" and "borderpanel". Its top component is a BorderPanel
 * unless the element gives another componentClass.
 */
public class BorderPanelNode extends TopComponentNode
{
	public BorderPanelNode()
	{
		super(BorderPanel.class.getName());
	}
}
