/*
 * Deletes the activated nodes after a yes/no confirmation. enable requires a non-empty selection
 * in which each node can be destroyed and NodeOp.isIncest is false. performAction words the
 * question for one or several nodes, then destroys the nodes in selection order. After a failed
 * destroy it either informs the user or asks whether to go on, depending on whether nodes remain.
 */
package siemens.DirXjdiscover.api.actions;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import siemens.DirXjdiscover.api.nodes.CancelException;
import siemens.DirXjdiscover.api.nodes.DestroyFailedException;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeOp;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.NodeAction;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/** Action to delete nodes.
 */
public class DeleteAction extends NodeAction {

    public DeleteAction() {
        initFromBundle("Delete");
    }

    public HelpCtx getHelpCtx() {
        return new HelpCtx(DeleteAction.class);
    }

    /**
     * Returns false for an empty selection, at the first node whose canDestroy is false, or when
     * isIncest holds for the whole set.
     */
    protected boolean enable(Node[] activatedNodes) {
        if (activatedNodes.length == 0) return false;
        for (int i = 0; i < activatedNodes.length; i++) {
            // test source capability
            if (! activatedNodes[i].canDestroy()) return false;
        }
        // one node must not be the parents of other ones
        if (NodeOp.isIncest(activatedNodes)) return false;

        return true;
    }
    
    protected void performAction(ActionEvent e, Node[] activatedNodes) {
        // Returns before any dialog is shown when there is nothing to delete.
        if (activatedNodes.length == 0) return;

        ResourceBundle bundle = BundleUtil.getBundle(DeleteAction.class);
        String mesg, title;
        // A single node is named in the question through its display name as argument {0}. Several
        // nodes pass their count instead, so three nodes format Delete.QuestionM with 3.
        if (activatedNodes.length == 1) {
            mesg = MessageFormat.format(bundle.getString("Delete.Question1"),
                            new Object[] { activatedNodes[0].getDisplayName() } );
            title = bundle.getString("Delete.Question1.Title");
        }
        else {
            mesg = MessageFormat.format(bundle.getString("Delete.QuestionM"),
                            new Object[] { Integer.valueOf(activatedNodes.length) } );
            title = bundle.getString("Delete.QuestionM.Title");
        }
        Window owner = SystemAction.getSourceWindow(e);
        int answer = JMessageBox.showConfirmDialog(owner,
                            mesg, 
                            title, 
                            JMessageBox.YES_NO_OPTION | JMessageBox.DEFAULT_OPTION_2);

        // Any answer other than YES_OPTION deletes nothing.
        if (answer != JMessageBox.YES_OPTION) return;
        // Nodes are destroyed one by one in selection order. A later failure or cancel does
        // nothing to restore nodes already destroyed.
        for (int i = 0; i < activatedNodes.length; i++) {
            Node n = activatedNodes[i];
            try {
                n.destroy();
            } catch (DestroyFailedException ex) {
                Toolkit.getDefaultToolkit().beep();
                // A failure at the last node has nothing left to continue with, so it gets an
                // information dialog with Delete.Error. Earlier failures use Delete.ErrorM in an
                // OK/Cancel dialog, where anything but OK stops the remaining deletions. With
                // three nodes, a failure at index 1 asks, while a failure at index 2 only informs.
                boolean isLast = (i == (activatedNodes.length - 1));
                mesg = MessageFormat.format(
                        bundle.getString(isLast ? "Delete.Error" : "Delete.ErrorM"),
                        new Object[] { activatedNodes[i].getDisplayName(),
                                ex.getLocalizedMessage() } );
                title = bundle.getString("Delete.Error.Title");
                if (isLast) {
                    JMessageBox.showInformationDialog(owner,
                                                mesg, 
                                                title);
                }
                else {
                    int ok = JMessageBox.showOptionDialog(owner,
                                                mesg, 
                                                title, 
                                                JMessageBox.OK_CANCEL_OPTION,
                                                JMessageBox.ERROR_MESSAGE);
                    if (ok != JMessageBox.OK_OPTION)
                        return;
                }
            } catch (CancelException ex) {
                // A CancelException from destroy ends the whole loop without a message, leaving
                // the later nodes in place.
                return;
            }
        } 
    }

}
