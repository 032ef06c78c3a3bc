package siemens.DirXjdiscover.core.panels;

import javax.swing.JList;

import siemens.DirXjdiscover.api.nodes.views.NodeIconView;

/**
 * The children of its root node as large icons with their names, in rows that wrap. Otherwise
 * like SimpleListPanel.
 */
public class IconPanel extends SimpleListPanel
{
	public IconPanel()
	{
		super(TYPE_ICON, new NodeIconView());
		JList list = getListView().getJList();
		list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		list.setVisibleRowCount(-1);
	}
}
