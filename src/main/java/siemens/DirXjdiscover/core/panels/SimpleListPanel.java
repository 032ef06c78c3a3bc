package siemens.DirXjdiscover.core.panels;

import java.awt.BorderLayout;

import siemens.DirXjdiscover.api.cookies.RefreshCookie;
import siemens.DirXjdiscover.api.cookies.SelectAllCookie;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.views.NodeListView;
import siemens.DirXjdiscover.api.util.cookies.Cookie;
import siemens.DirXjdiscover.api.windows.TopComponent;

/**
 * A plain list of the children of its root node, with icon and name. The root is the node named
 * by the config node's attribute "root", or, for a list that listens to another pane, the single
 * node selected there. The selected entries are the activated nodes.
 */
public class SimpleListPanel extends TopComponent
{
	private final NodeListView listView;

	private final Cookies cookies = new Cookies();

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
	public void setConfigNode(Node configNode)
	{
		super.setConfigNode(configNode);
		PanelSupport.setRootFromConfig(this, configNode);
	}

	@Override
	public void setRoot(Node root)
	{
		listView.setRoot(root);
		super.setRoot(root);
	}

	@Override
	protected void listentoChanged(TopComponent tc, Node[] nodes)
	{
		setRoot(nodes.length == 1 ? nodes[0] : null);
	}

	@Override
	public Cookie getCookie(Class cookieClass)
	{
		if (cookieClass == RefreshCookie.class || cookieClass == SelectAllCookie.class)
			return cookies;
		return super.getCookie(cookieClass);
	}

	@Override
	public void requestFocus()
	{
		listView.requestFocus();
	}

	private class Cookies implements RefreshCookie, SelectAllCookie
	{
		/**
		 * Reloads the children of the root, unless the pane this list listens to refreshes the
		 * same node as its selection.
		 */
		@Override
		public void refresh()
		{
			PanelSupport.refreshChildrenOfRoot(SimpleListPanel.this);
		}

		@Override
		public void selectAll()
		{
			listView.selectAll();
		}
	}
}
