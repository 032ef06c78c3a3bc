/*
 * Builds the general page of a group as a two-column grid of labelled fields, with a full-width
 * members list below them, and gives each field the node property it shows. The layout is built
 * once, in the constructor; binding to the first node, enabling while editable, and saving or
 * resetting are left to the base page, which walks this page's components. Title and help context
 * fall back to or override the descriptor's values.
 */
package siemens.DirXjdiscover.api.nodes.customizer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.border.EmptyBorder;

import siemens.DirXjdiscover.api.beans.JnbLabel;
import siemens.DirXjdiscover.api.beans.JnbMultiValue;
import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;

/**
 * General page of a group with sub groups (object classes groupOfNames and
 * dirxImportGroup). Each field is bound by node property name to "ldap.cn",
 * "ldap.description" or "ldap.member"; the members imported from the sub groups
 * are shown by GroupImportedMembersPropertyPage.
 */
@SuppressWarnings("serial")
public class GroupOfNamesDynamicPropertyPage extends AdvancedNodePropertyPage {

	private JnbLabel groupLabel;
	private JnbTextField groupName;
	private JnbLabel descriptionLabel;
	private JnbTextField description;
	private JnbLabel membersLabel;
	private JnbMultiValue members;

	public GroupOfNamesDynamicPropertyPage(NodePropertyPageDescriptor pageDesc) {
		super(pageDesc);
		// Runs after the descriptor is stored, so the components already exist when the base page
		// later walks them on setNodes.
		initComponents();
	}

	public GroupOfNamesDynamicPropertyPage() {
		this(null);
	}

	@Override
	public int getFlags() {
		// Returns this flag instead of the base page's 0.
		return FLAG_NO_SCROLL_PANE;
	}

	@Override
	public HelpCtx getHelpCtx() {
		// Always this class's help context, even when a descriptor supplies its own.
		return new HelpCtx(GroupOfNamesDynamicPropertyPage.class);
	}

	@Override
	public String getTitle() {
		// The descriptor's title takes precedence over the bundle's.
		String title = super.getTitle();
		if (title != null) {
			return title;
		}

		// Reached when there is no descriptor or the descriptor's title is null.
		return BundleUtil.getString(GroupOfNamesDynamicPropertyPage.class, "GroupOfNamesDynamicPropertyPage.title", null);
	}

	private void initComponents() {
		groupLabel = new JnbLabel();
		groupName = new JnbTextField();
		descriptionLabel = new JnbLabel();
		description = new JnbTextField();
		membersLabel = new JnbLabel();
		members = new JnbMultiValue();

		setBorder(new EmptyBorder(3, 3, 3, 3));
		// Labels sit in column 0 with weightx 0 and fields in column 1 with weightx 1.0, so only
		// the fields widen with the page.
		setLayout(new GridBagLayout());

		groupLabel.setText(BundleUtil.getString(GroupOfNamesDynamicPropertyPage.class, "GroupOfNamesDynamicPropertyPage.name", null));
		add(groupLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
		add(groupName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
		groupName.setNodePropertyName("ldap.cn");

		descriptionLabel.setText(BundleUtil.getString(GroupOfNamesDynamicPropertyPage.class, "GroupOfNamesDynamicPropertyPage.description", null));
		add(descriptionLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
		add(description, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
		description.setNodePropertyName("ldap.description");

		membersLabel.setText(BundleUtil.getString(GroupOfNamesDynamicPropertyPage.class, "GroupOfNamesDynamicPropertyPage.members", null));
		// A gridwidth of 2 and fill NONE keep this label at its natural size, at the start of a
		// row of its own above the list.
		add(membersLabel, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));

		// The list takes all remaining space.
		add(members, new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
		members.setNodePropertyName("ldap.member");
	}
}
