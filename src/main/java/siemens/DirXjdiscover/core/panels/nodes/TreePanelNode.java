package siemens.DirXjdiscover.core.panels.nodes;

import siemens.DirXjdiscover.api.windows.nodes.TopComponentNode;
import siemens.DirXjdiscover.core.panels.TreePanel;

/**
 * Config node of the profile elements "treepane" and "treepanel". Its top component is a TreePanel
 * unless the element gives another componentClass.
 */
public class TreePanelNode extends TopComponentNode
{
	public TreePanelNode()
	{
		super(TreePanel.class.getName());
	}
}
