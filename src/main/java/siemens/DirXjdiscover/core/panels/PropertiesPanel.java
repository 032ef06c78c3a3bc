package siemens.DirXjdiscover.core.panels;

import java.awt.BorderLayout;

import siemens.DirXjdiscover.api.cookies.RefreshCookie;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.views.NodePropertyTableView;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.util.cookies.Cookie;

/**
 * All properties of one node in a table. The node is the one named by the config node's
 * attribute "root", or, for a pane that listens to another pane, the single node selected there.
 * The pane activates no nodes of its own.
 */
public class PropertiesPanel extends RootPanel
{
	private static final String SETTINGS_KEY_PREFIX = "properties";

	private final NodePropertyTableView propertyTableView;

	private final Cookies cookies = new Cookies();

	public PropertiesPanel()
	{
		super(TYPE_PROP);
		propertyTableView = new NodePropertyTableView();
		getContentPane().add(propertyTableView, BorderLayout.CENTER);
	}

	@Override
	protected void showRoot(Node root)
	{
		propertyTableView.setNode(root);
	}

	@Override
	public Cookie getCookie(Class cookieClass)
	{
		if (cookieClass == RefreshCookie.class)
			return cookies;
		return super.getCookie(cookieClass);
	}

	@Override
	protected void restoreState(Settings settings)
	{
		propertyTableView.setSettingsKeyPrefix(SETTINGS_KEY_PREFIX);
		propertyTableView.setSettings(settings);
	}

	private class Cookies implements RefreshCookie
	{
		/**
		 * Reloads the shown node.
		 */
		@Override
		public void refresh()
		{
			if (getRoot() != null)
				getRoot().refresh();
		}
	}
}
