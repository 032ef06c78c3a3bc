/*
 * Shows the same all-properties table as NodeAllPropertiesCustomizer, but as a property page built
 * from a descriptor. The title, tooltip and help context each use the base page's value first and
 * fall back to this class's bundle entries or class-based help only when that value is null.
 */
package siemens.DirXjdiscover.api.nodes.customizer;

import java.awt.BorderLayout;

import siemens.DirXjdiscover.api.beans.JnbNodePropertyTable;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;

@SuppressWarnings("serial")
public class NodeAllPropertiesPPage extends AdvancedNodePropertyPage {

	private JnbNodePropertyTable propertyTableView;

	public NodeAllPropertiesPPage(NodePropertyPageDescriptor pageDesc) {
		super(pageDesc);

		setLayout(new BorderLayout());

		propertyTableView = new JnbNodePropertyTable();
		propertyTableView.setSettings(SettingsManager.getUserGeneralSettings());
		// The "AllProperties" prefix matches NodeAllPropertiesCustomizer, so both share the same
		// keys in the user's general settings.
		propertyTableView.setSettingsKeyPrefix("AllProperties");
		add(propertyTableView);
	}

	@Override
	public int getFlags() {
		return FLAG_NO_SCROLL_PANE;
	}

	@Override
	public String getTitle() {
		String title = super.getTitle();
		if (title != null) {
			return title;
		}

		// The null default means a missing bundle key gives a null title.
		return BundleUtil.getString(NodeAllPropertiesPPage.class, "NodeAllPropertiesPPage.title", null);
	}

	@Override
	public String getToolTipText() {
		String toolTipText = super.getToolTipText();
		if (toolTipText != null) {
			return toolTipText;
		}

		// Falls back to the bundle tooltip, which is null when the key is missing.
		return BundleUtil.getString(NodeAllPropertiesPPage.class, "NodeAllPropertiesPPage.toolTipText", null);
	}

	@Override
	public HelpCtx getHelpCtx() {
		// The base page's help context wins, and class-based help is built only when it returns
		// null.
		HelpCtx helpCtx = super.getHelpCtx();
		if (helpCtx != null) {
			return helpCtx;
		}

		return new HelpCtx(NodeAllPropertiesPPage.class);
	}
}
