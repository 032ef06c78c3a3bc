package siemens.DirXjdiscover.core.panels.nodes;

import siemens.DirXjdiscover.api.windows.nodes.TopComponentNode;
import siemens.DirXjdiscover.core.panels.SplitPanel;

/**
 * Config node of the profile elements "splitpane" and "splitpanel". Its top component is a SplitPanel
 * unless the element gives another componentClass.
 */
public class SplitPanelNode extends TopComponentNode
{
	public SplitPanelNode()
	{
		super(SplitPanel.class.getName());
	}
}
