package siemens.DirXjdiscover.core.panels;

import java.awt.BorderLayout;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.views.NodeListView;

/**
 * A plain list of the children of its root node, with icon and name. The root is the node named
 * by the config node's attribute "root", or, for a list that listens to another pane, the single
 * node selected there. The selected entries are the activated nodes.
 */
public class SimpleListPanel extends ChildrenPanel
{
	private final NodeListView listView;

	public SimpleListPanel()
	{
		this(TYPE_LIST, new NodeListView());
	}

	protected SimpleListPanel(int type, NodeListView listView)
	{
		super(type);
		this.listView = listView;
		listView.hideBorder();
		getContentPane().add(listView, BorderLayout.CENTER);
		listView.addNodeSelectionListener(PanelSupport.createActivatingSelectionListener(this));
	}

	protected NodeListView getListView()
	{
		return listView;
	}

	@Override
	protected void showRoot(Node root)
	{
		listView.setRoot(root);
	}

	@Override
	protected void selectAllChildren()
	{
		listView.selectAll();
	}

	@Override
	public void requestFocus()
	{
		listView.requestFocus();
	}
}
