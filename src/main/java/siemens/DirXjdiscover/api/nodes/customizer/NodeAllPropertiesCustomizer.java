/*
 * Fills the customizer with a single property table that shows the node's properties. The table
 * gets the user's general settings and the key prefix "AllProperties", and it fills the whole
 * BorderLayout area.
 */
package siemens.DirXjdiscover.api.nodes.customizer;

import java.awt.BorderLayout;

import siemens.DirXjdiscover.api.beans.JnbNodePropertyTable;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.util.HelpCtx;

@SuppressWarnings("serial")
public class NodeAllPropertiesCustomizer extends AdvancedNodeCustomizer {

	private JnbNodePropertyTable propertyTableView;

	public NodeAllPropertiesCustomizer() {
		setLayout(new BorderLayout());

		propertyTableView = new JnbNodePropertyTable();
		propertyTableView.setSettings(SettingsManager.getUserGeneralSettings());
		// NodeAllPropertiesPPage uses the same prefix with the same settings object, so both
		// tables use the same settings keys.
		propertyTableView.setSettingsKeyPrefix("AllProperties");
		add(propertyTableView);
	}

	@Override
	public int getFlags() {
		// Asks the host not to wrap the table in a JScrollPane.
		return FLAG_NO_SCROLL_PANE;
	}

	@Override
	public HelpCtx getHelpCtx() {
		return new HelpCtx(NodeAllPropertiesCustomizer.class);
	}
}
