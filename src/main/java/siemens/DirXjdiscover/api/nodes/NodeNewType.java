package siemens.DirXjdiscover.api.nodes;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.Icon;

import siemens.DirXjdiscover.api.dialogs.NameDialog;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.util.datatransfer.NewType;

/**
 * A NewType that asks for a name and adds a new instance of a node class to a parent node.
 */
public class NodeNewType extends NewType {
	protected Node parent;

	protected Class nodeClass;

	protected String displayName;

	protected String shortDescription;

	protected Icon icon;

	/**
	 * The two constructors without a priority parameter leave this at 0.
	 */
	protected int sortPriority = 0;

	public NodeNewType(Node parent, Class nodeClass, String displayName, String shortDescription,
					   Icon icon, int sortPriority) {
		this.parent = parent;
		this.nodeClass = nodeClass;
		this.displayName = displayName;
		this.shortDescription = shortDescription;
		this.icon = icon;
		this.sortPriority = sortPriority;
	}

	/**
	 * Leaves sortPriority at 0.
	 */
	public NodeNewType(Node parent, Class nodeClass, String displayName, String shortDescription,
					   Icon icon) {
		this.parent = parent;
		this.nodeClass = nodeClass;
		this.displayName = displayName;
		this.shortDescription = shortDescription;
		this.icon = icon;
	}

	/**
	 * Leaves shortDescription null and sortPriority at 0.
	 */
	public NodeNewType(Node parent, Class nodeClass, String displayName, Icon icon) {
		this.parent = parent;
		this.nodeClass = nodeClass;
		this.displayName = displayName;
		this.icon = icon;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String getShortDescription() {
		return shortDescription;
	}

	@Override
	public Icon getIcon() {
		return icon;
	}

	@Override
	public int getSortPriority() {
		return sortPriority;
	}

	/**
	 * Shows a name dialog and, if confirmed, creates the new node and adds it to the parent.
	 *
	 * @param e the triggering event, used to find the owner window
	 * @exception Exception if the node could not be created
	 */
	@Override
	public void create(ActionEvent e) throws Exception {
		Window owner = SystemAction.getSourceWindow(e);
		NameDialog dlg = NameDialog.newDialog(owner);
		String title = BundleUtil.getString(NodeNewType.class, "New", null);
		title += " " + displayName;
		dlg.setTitle(title);
		dlg.show();
		// 1 means the dialog was confirmed
		if (dlg.getReturnStatus() == 1) {
			preCreateNotify();
			// nodeClass must be a Node subclass with an accessible no-argument constructor.
			// Otherwise this throws after preCreateNotify has already run, and nothing is added to
			// the parent.
			Node newNode = (Node)nodeClass.newInstance();
			newNode.setName(dlg.getNameString());
			parent.addChild(newNode);
			postCreateNotify(newNode);
		}
	}

	/**
	 * Called before the new node is created.
	 */
	protected void preCreateNotify() {}

	/**
	 * Called after the new node has been added to the parent.
	 *
	 * @param newNode the created node
	 */
	protected void postCreateNotify(Node newNode) {}

}
