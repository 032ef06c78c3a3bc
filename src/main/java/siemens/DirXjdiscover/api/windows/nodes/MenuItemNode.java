package siemens.DirXjdiscover.api.windows.nodes;

import siemens.DirXjdiscover.api.nodes.AbstractNode;
import siemens.DirXjdiscover.api.util.HelpCtx;

/**
 * Node of a "menuitem" element of a menu definition. The reader stores the element's attributes
 * as properties; the menu managers read the property "action" (an action class name or
 * "separator"). Keyed by MenuItemNode.class, so subclasses share this help context.
 */
public class MenuItemNode extends AbstractNode {
	public MenuItemNode() {
		super();
	}
	
	@Override
	public HelpCtx getHelpCtx() {
		return new HelpCtx(MenuItemNode.class);
	}
}
