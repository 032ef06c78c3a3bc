/*
 * Node type whose only addition to AbstractNode is a help context built from its own class.
 */
package siemens.DirXjdiscover.api.windows.nodes;

import siemens.DirXjdiscover.api.nodes.AbstractNode;
import siemens.DirXjdiscover.api.util.HelpCtx;

public class ToolBarItemNode extends AbstractNode {
	public ToolBarItemNode() {
		super();
	}
	
	@Override
	public HelpCtx getHelpCtx() {
		return new HelpCtx(ToolBarItemNode.class);
	}
}
