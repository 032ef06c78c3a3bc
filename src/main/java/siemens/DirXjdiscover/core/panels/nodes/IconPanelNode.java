package siemens.DirXjdiscover.core.panels.nodes;

import siemens.DirXjdiscover.api.windows.nodes.TopComponentNode;
import siemens.DirXjdiscover.core.panels.IconPanel;

/**
 * Config node of the profile elements "iconpane" and "iconpanel". Its top component is a IconPanel
 * unless the element gives another componentClass.
 */
public class IconPanelNode extends TopComponentNode
{
	public IconPanelNode()
	{
		super(IconPanel.class.getName());
	}
}
