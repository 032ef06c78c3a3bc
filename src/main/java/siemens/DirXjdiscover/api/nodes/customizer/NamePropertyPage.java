/*
 * Shows one labelled text field bound to a node property. The property name comes from the
 * descriptor's page layout object and defaults to "name". The label gets its text and mnemonic
 * from the bundle, and the title uses the base page's title before the bundle entry.
 */
package siemens.DirXjdiscover.api.nodes.customizer;

import java.awt.GridBagLayout;

import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.swing.JxLabel;
import siemens.DirXjdiscover.api.util.BundleUtil;

@SuppressWarnings("serial")
public class NamePropertyPage extends AdvancedNodePropertyPage {

	JxLabel nameLabel;
	JnbTextField nameField;

	public NamePropertyPage(NodePropertyPageDescriptor pageDesc) {
		super(pageDesc);

		setLayout(new GridBagLayout());
		nameLabel = new JxLabel();
		nameField = new JnbTextField();

		nameLabel.setTextWithMnemonic(BundleUtil.getString(NamePropertyPage.class, "NamePropertyPage.nameLabel.text"));

		String propName;
		// The page layout object is cast to String, so any other type throws ClassCastException. A
		// null descriptor or layout selects "name".
		if (pageDesc != null && pageDesc.getPageLayout() != null) {
			propName = (String)pageDesc.getPageLayout();
		}
		else {
			propName = "name";
		}
		nameField.setNodePropertyName(propName);

		// The label goes in column 0 and the field in column 1 of row 0, using the shared dialog
		// constraints.
		add(nameLabel, JBaseDialog.newLabelConstraints(0, 0));
		add(nameField, JBaseDialog.newFieldConstraints(1, 0));

		addGridBagLayoutFiller();
	}

	@Override
	public String getTitle() {
		// The base page's title takes priority, and the bundle title is used only when the base
		// page returns null.
		String title = super.getTitle();
		if (title != null) {
			return title;
		}

		return BundleUtil.getString(NamePropertyPage.class, "NamePropertyPage.title");
	}
}
