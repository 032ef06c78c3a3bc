/*
 * Moves the activated nodes to the clipboard. enable requires the move bit in the nodes' source
 * actions, and performAction exports them with ACTION_MOVE.
 */
package siemens.DirXjdiscover.api.actions;

import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeTransferSupport;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.NodeAction;

public class CutAction extends NodeAction {

    public CutAction() {
        initFromBundle("Cut");
    }

    public HelpCtx getHelpCtx() {
        return new HelpCtx(CutAction.class);
    }

    /**
     * The AND keeps only ACTION_MOVE (2). ACTION_COPY_OR_MOVE (3) gives 2 and enables the action,
     * while ACTION_COPY alone (1) gives 0.
     */
    protected boolean enable(Node[] activatedNodes) {
        // test source capability
        return (NodeTransferSupport.getSourceActions(activatedNodes)
                & DnDConstants.ACTION_MOVE) != 0;
    }
    
    protected void performAction(ActionEvent e, Node[] activatedNodes) {
        // Export differs from CopyAction only in passing ACTION_MOVE instead of ACTION_COPY.
        NodeTransferSupport.exportToClipboard(activatedNodes,
                                                   DnDConstants.ACTION_MOVE);
    }
}
