/*
 * Builds a property page for a group entry with three editable fields, each bound to a node
 * property by name: the group name to "ldap.cn", the description to "ldap.description" and a
 * multi-value list to "ldap.dirxMemberUrl". The constructor creates and lays out the components,
 * then adds the layout filler. save and enabledChanged only delegate to the base page, so reading
 * and writing the values is left to the base page through those property names.
 */
package siemens.DirXjdiscover.api.nodes.customizer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.border.EmptyBorder;

import siemens.DirXjdiscover.api.beans.JnbLabel;
import siemens.DirXjdiscover.api.beans.JnbMultiValue;
import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapDNs;
import siemens.DirXjdiscover.api.nodes.CancelException;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.SaveFailedException;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;

@SuppressWarnings("serial")
public class GroupOfUrlPropertyPage extends AdvancedNodePropertyPage {

	/**
	 * Unique identifier for serializable class
	 */
	private static final long serialVersionUID = 3595312857719634013L;
	private Node node;

	private JnbLabel membersLabel;
	private JnbLdapDNs members;
	private JnbLabel urlLabel;
	private JnbMultiValue url;
	private JnbLabel groupLabel;
	private JnbLabel descriptionLabel;
	private JnbTextField groupName;
	private JnbTextField description;

	/**
	 * initComponents runs before addGridBagLayoutFiller so that the filler is added after every
	 * field row.
	 */
	public GroupOfUrlPropertyPage(NodePropertyPageDescriptor pageDesc) {
		super(pageDesc);
		initComponents();
		addGridBagLayoutFiller();
	}

	/**
	 * Passes a null descriptor to the main constructor, which builds the same components.
	 */
	public GroupOfUrlPropertyPage() {
		this(null);
	}

	@Override
	public int getFlags() {
		// FLAG_NO_SCROLL_PANE is the NodeCustomizer flag telling the host not to wrap this page in
		// a JScrollPane.
		return FLAG_NO_SCROLL_PANE;
	}

	@Override
	public HelpCtx getHelpCtx() {
		return new HelpCtx(GroupOfUrlPropertyPage.class);
	}

	/**
	 * The base page gets the whole array first. Only the first node is kept, so an empty array
	 * throws ArrayIndexOutOfBoundsException here.
	 */
	@Override
	public void setNodes(Node[] nodes) {
		super.setNodes(nodes);

		node = nodes[0];
	}

	@Override
	public void save() throws SaveFailedException, CancelException {
		super.save();
	}

	@Override
	protected void enabledChanged(boolean enabled) {
		super.enabledChanged(enabled);
	}

	@Override
	public String getTitle() {
		// The bundle lookup is given a null default, so a missing key yields null and the fixed
		// English title below is used.
		String title = BundleUtil.getString(GroupOfUrlPropertyPage.class, "GroupOfUrlPropertyPage.title", null);
		
		if (title != null) {
			return title;
		}
		
		return "new General page";
	}

	private void initComponents() {		
		
		membersLabel = new JnbLabel();
		members = new JnbLdapDNs();
		urlLabel = new JnbLabel();
		url = new JnbMultiValue();
		groupLabel = new JnbLabel();
		descriptionLabel = new JnbLabel();
		groupName = new JnbTextField();
		description = new JnbTextField();

		// Grid layout: rows 0 and 1 put a label in column 0 and its text field in column 1, row 2
		// holds only the URL label, and row 3 holds the URL list across both columns.
		setBorder(new EmptyBorder(3, 3, 3, 3));
		setLayout(new GridBagLayout());

		groupLabel.setText(BundleUtil.getString(GroupOfUrlPropertyPage.class, "GroupOfUrlPropertyPage.name", null));
		add(groupLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));

		add(groupName, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0,
				0));
		// The field shows and edits the node's "ldap.cn" property.
		groupName.setNodePropertyName("ldap.cn");

		descriptionLabel.setText(BundleUtil.getString(GroupOfUrlPropertyPage.class, "GroupOfUrlPropertyPage.description", null));
		add(descriptionLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));

		add(description, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0,
				0));
		description.setNodePropertyName("ldap.description");

		urlLabel.setToolTipText(BundleUtil.getString(GroupOfUrlPropertyPage.class, "GroupOfUrlPropertyPage.url.toolTipText",
				null));
		urlLabel.setText(BundleUtil.getString(GroupOfUrlPropertyPage.class, "GroupOfUrlPropertyPage.url", null));
		// The URL label uses LINE_START with fill NONE, unlike the name and description labels, so
		// it keeps its natural size at the start of the row.
		add(urlLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0,
				0));

		// A gridheight of 0 equals GridBagConstraints.REMAINDER, which makes the list the last
		// cell in its column; weights of 1.0 give it all spare width and height.
		add(url, new GridBagConstraints(0, 3, 2, 0, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0,
				0));
		url.setNodePropertyName("ldap.dirxMemberUrl");

	}
	
}
