package siemens.DirXjdiscover.api.nodes;

import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * Node without properties, actions and help context and without children.
 *
 *
 */
public class EmptyNode extends Node
{
    /**
     * Creates a new EmptyNode
     */
    public EmptyNode() {
        // LEAF children make this node childless.
        super(NodeChildren.LEAF);
    }

    /**
     * Creates a new EmptyNode
     */
    protected EmptyNode(NodeChildren children) {
        super(children);
    }

    @Override
    public HelpCtx getHelpCtx() {
        // These return null, not empty values, so callers must check for null.
        return null;
    }

    @Override
    public SystemAction[] getActions() {
        return null;
    }

    @Override
    public SystemAction getDefaultAction() {
        return null;
    }

    @Override
    public Class getCustomizerClass() {
        return EMPTY_CUSTOMIZER_CLASS;
    }
}
