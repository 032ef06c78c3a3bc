/*
 * Copies the activated nodes to the clipboard. enable checks whether NodeTransferSupport reports
 * copy among the nodes' source actions, and performAction exports them with that same copy action.
 */
package siemens.DirXjdiscover.api.actions;

import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeTransferSupport;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.NodeAction;

/** Action to copy selected nodes to clipboard.
 */
public class CopyAction extends NodeAction {

    public CopyAction() {
        initFromBundle("Copy");
    }

    public HelpCtx getHelpCtx() {
        return new HelpCtx(CopyAction.class);
    }

    /**
     * The source actions form a DnDConstants bit mask, and the AND keeps only the copy bit. A mask
     * of ACTION_COPY_OR_MOVE (3) enables the action, while ACTION_MOVE alone (2) gives 2 & 1 = 0
     * and disables it.
     */
    protected boolean enable(Node[] activatedNodes) {
        // test source capability
        return (NodeTransferSupport.getSourceActions(activatedNodes)
                & DnDConstants.ACTION_COPY) != 0;
    }
    
    protected void performAction(ActionEvent e, Node[] activatedNodes) {
        NodeTransferSupport.exportToClipboard(activatedNodes, DnDConstants.ACTION_COPY);
    }
}
