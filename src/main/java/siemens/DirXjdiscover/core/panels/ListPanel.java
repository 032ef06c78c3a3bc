package siemens.DirXjdiscover.core.panels;

import java.awt.BorderLayout;

import siemens.DirXjdiscover.api.cookies.RefreshCookie;
import siemens.DirXjdiscover.api.cookies.SelectAllCookie;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.views.NodeTableListConfig;
import siemens.DirXjdiscover.api.nodes.views.NodeTableView;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.util.cookies.Cookie;
import siemens.DirXjdiscover.api.windows.TopComponent;

/**
 * A table of the children of its root node. The columns come from the config node's child
 * "listconfig" (read by NodeTableView), which also gives the autoResizeMode; column widths, order
 * and sorting are kept in the settings. The root is the node named by the attribute "root", or,
 * for a list that listens to another pane, the single node selected there. The selected rows are
 * the activated nodes.
 */
public class ListPanel extends TopComponent
{
	private static final String SETTINGS_KEY_PREFIX = "table";

	private final NodeTableView tableView;

	private final Cookies cookies = new Cookies();

	public ListPanel()
	{
		super(TYPE_LIST);
		tableView = new NodeTableView();
		tableView.hideBorder();
		getContentPane().add(tableView, BorderLayout.CENTER);
		tableView.addNodeSelectionListener(PanelSupport.createActivatingSelectionListener(this));
	}

	@Override
	public void setConfigNode(Node configNode)
	{
		// The list config must be known before the first root is set.
		tableView.setConfigNode(configNode);
		Node listConfig = configNode.getChild("listconfig");
		if (listConfig instanceof NodeTableListConfig)
			tableView.setAutoResizeMode(((NodeTableListConfig) listConfig).getAutoResizeMode());
		super.setConfigNode(configNode);
		PanelSupport.setRootFromConfig(this, configNode);
	}

	@Override
	public void setRoot(Node root)
	{
		tableView.setRoot(root);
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
	protected void restoreState(Settings settings)
	{
		// The table writes its column state into these settings as it changes, and TopComponent
		// stores them when the pane is removed.
		tableView.setSettingsKeyPrefix(SETTINGS_KEY_PREFIX);
		tableView.setSettings(settings);
	}

	@Override
	public void requestFocus()
	{
		tableView.requestFocus();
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
			PanelSupport.refreshChildrenOfRoot(ListPanel.this);
		}

		@Override
		public void selectAll()
		{
			tableView.selectAll();
		}
	}
}
