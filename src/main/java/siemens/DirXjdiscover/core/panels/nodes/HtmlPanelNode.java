package siemens.DirXjdiscover.core.panels.nodes;

import siemens.DirXjdiscover.api.windows.nodes.TopComponentNode;
import siemens.DirXjdiscover.core.panels.HtmlPanel;

/**
 * Config node of the profile elements "htmlpane" and "htmlpanel". Its top component is a HtmlPanel
 * unless the element gives another componentClass.
 */
public class HtmlPanelNode extends TopComponentNode
{
	public HtmlPanelNode()
	{
		super(HtmlPanel.class.getName());
	}
}
