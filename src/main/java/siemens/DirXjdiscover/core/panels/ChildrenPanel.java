package siemens.DirXjdiscover.core.panels;

import java.util.Arrays;

import siemens.DirXjdiscover.api.cookies.RefreshCookie;
import siemens.DirXjdiscover.api.cookies.SelectAllCookie;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.util.cookies.Cookie;
import siemens.DirXjdiscover.api.windows.TopComponent;

/**
 * A RootPanel that lists the children of its root. The selected children are the activated
 * nodes; Refresh reloads the children and Select All selects them all.
 */
public abstract class ChildrenPanel extends RootPanel
{
	private final Cookies cookies = new Cookies();

	protected ChildrenPanel(int type)
	{
		super(type);
	}

	/**
	 * Selects all children shown in the pane's view.
	 */
	protected abstract void selectAllChildren();

	@Override
	public Cookie getCookie(Class cookieClass)
	{
		if (cookieClass == RefreshCookie.class || cookieClass == SelectAllCookie.class)
			return cookies;
		return super.getCookie(cookieClass);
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
			Node root = getRoot();
			if (root == null)
				return;
			TopComponent tc = getLastListentoTopComponent();
			if (tc != null && tc.getCookie(RefreshCookie.class) != null
					&& Arrays.asList(tc.getActivatedNodes()).contains(root))
				return;
			root.refreshChildren();
		}

		@Override
		public void selectAll()
		{
			selectAllChildren();
		}
	}
}
