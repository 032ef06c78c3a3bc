/*
 * Tree node type whose only addition to AbstractNode is a help context built from its own class.
 */
package siemens.DirXjdiscover.api.windows.nodes;

import siemens.DirXjdiscover.api.nodes.AbstractNode;
import siemens.DirXjdiscover.api.util.HelpCtx;

public class MenuBarNode extends AbstractNode {
	public MenuBarNode() {
		super();
	}
	
	@Override
	public HelpCtx getHelpCtx() {
		return new HelpCtx(MenuBarNode.class);
	}
}
