package siemens.DirXjdiscover.core.panels.nodes;

import siemens.DirXjdiscover.api.windows.nodes.TopComponentNode;
import siemens.DirXjdiscover.core.panels.PropertiesPanel;

/**
 * Config node of the profile elements "propertiespane" and "propertiespanel". Its top component is a PropertiesPanel
 * unless the element gives another componentClass.
 */
public class PropertiesPanelNode extends TopComponentNode
{
	public PropertiesPanelNode()
	{
		super(PropertiesPanel.class.getName());
	}
}
