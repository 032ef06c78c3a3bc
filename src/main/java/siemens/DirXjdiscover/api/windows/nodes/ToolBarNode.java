/*
 * Node type that adds only a help context, built from its own class, to AbstractNode.
 */
package siemens.DirXjdiscover.api.windows.nodes;

import siemens.DirXjdiscover.api.nodes.AbstractNode;
import siemens.DirXjdiscover.api.util.HelpCtx;

public class ToolBarNode extends AbstractNode {
	public ToolBarNode() {
		super();
	}
	
	@Override
	public HelpCtx getHelpCtx() {
		return new HelpCtx(ToolBarNode.class);
	}
}
