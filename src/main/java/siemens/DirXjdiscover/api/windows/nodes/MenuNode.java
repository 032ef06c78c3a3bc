/*
 * Node type that adds nothing to AbstractNode except a help context created from its own class.
 */
package siemens.DirXjdiscover.api.windows.nodes;

import siemens.DirXjdiscover.api.nodes.AbstractNode;
import siemens.DirXjdiscover.api.util.HelpCtx;

public class MenuNode extends AbstractNode {
	public MenuNode() {
		super();
	}
	
	@Override
	public HelpCtx getHelpCtx() {
		return new HelpCtx(MenuNode.class);
	}
}
