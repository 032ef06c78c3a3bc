/*
 * Pastes the shared clipboard's contents into one activated node. A listener registered in the
 * constructor reruns checkEnabled on each clipboard change, so enabling follows the current
 * clipboard flavors. performAction imports the transferable with the action that
 * NodeTransferSupport derives from it.
 */
package siemens.DirXjdiscover.api.actions;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeTransferSupport;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.NodeAction;
import siemens.DirXjdiscover.api.util.datatransfer.ClipboardEvent;
import siemens.DirXjdiscover.api.util.datatransfer.ClipboardListener;
import siemens.DirXjdiscover.api.util.datatransfer.ExClipboard;

/** Action to paste data objects from clipboard.
 */
public class PasteAction extends NodeAction {

    /**
     * One static ExClipboard serves all instances, and each constructed PasteAction adds another
     * listener to it.
     */
    private static ExClipboard clipboard = ExClipboard.getDefault();

    public PasteAction() {
        initFromBundle("Paste");

        clipboard.addClipboardListener(new ClipboardListener() {
            public void clipboardChanged(ClipboardEvent e) {
                PasteAction.this.checkEnabled();
            }
        });
    }

    public HelpCtx getHelpCtx() {
        return new HelpCtx(PasteAction.class);
    }

    //
    // Perform the action
    //

    protected boolean enable(Node[] activatedNodes) {
        if (activatedNodes.length != 1)
            return false;
        DataFlavor[] flavors = clipboard.getAvailableDataFlavors();
        // No flavors means nothing to paste. Otherwise canImport decides, using the action read
        // from the clipboard.
        if (flavors.length == 0)
            return false;
        return NodeTransferSupport.canImport(activatedNodes[0],
                                                  flavors,
                                                  NodeTransferSupport.getActionFromClipboard(clipboard));
    }
    
    protected void performAction(ActionEvent e, Node[] activatedNodes) {
        if (activatedNodes.length != 1)
            return;
        Transferable t = clipboard.getContents(null);
        // getContents may return null, in which case nothing is imported.
        if (t == null) return;
        NodeTransferSupport.importData(activatedNodes[0], t,
                                            NodeTransferSupport.getActionFromTransferable(t));
    }
}
