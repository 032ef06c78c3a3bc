package siemens.DirXjdiscover.core.panels.nodes;

import siemens.DirXjdiscover.api.windows.nodes.TopComponentNode;
import siemens.DirXjdiscover.core.panels.TitledPanel;

/**
 * Config node of the profile elements "titledpane" and "titledpanel". Its top component is a TitledPanel
 * unless the element gives another componentClass.
 */
public class TitledPanelNode extends TopComponentNode
{
	public TitledPanelNode()
	{
		super(TitledPanel.class.getName());
	}
}
