package siemens.DirXjdiscover.core.panels;

import java.awt.BorderLayout;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.views.NodeTableListConfig;
import siemens.DirXjdiscover.api.nodes.views.NodeTableView;
import siemens.DirXjdiscover.api.settings.Settings;

/**
 * A table of the children of its root node. The columns come from the config node's child
 * "listconfig" (read by NodeTableView), which also gives the autoResizeMode; column widths, order
 * and sorting are kept in the settings. The root is the node named by the attribute "root", or,
 * for a list that listens to another pane, the single node selected there. The selected rows are
 * the activated nodes.
 */
public class ListPanel extends ChildrenPanel
{
	private static final String SETTINGS_KEY_PREFIX = "table";

	private final NodeTableView tableView;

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
	}

	@Override
	protected void showRoot(Node root)
	{
		tableView.setRoot(root);
	}

	@Override
	protected void selectAllChildren()
	{
		tableView.selectAll();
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
}
