package siemens.DirXjdiscover.api.actions;

import java.awt.Window;
import java.awt.event.ActionEvent;

import siemens.DirXjdiscover.api.cookies.RenameCookie;
import siemens.DirXjdiscover.api.dialogs.RenameDialog;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.NodeAction;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/** Rename the currently activated <code>Node</code>.
 * <p>
 * A <code>RenameCookie</code> of the activated <code>Node</code> is used
 * if present, otherwise the node itself is renamed.
 * @see RenameCookie
 * @see Node
 * @see siemens.DirXjdiscover.api.util.actions.SystemAction
 */
public class RenameAction extends NodeAction
{
    /**
     * Initializes the action from the bundle entries for "Rename".
     */
    public RenameAction()
    {
        initFromBundle("Rename");
    }

    @Override
	public HelpCtx getHelpCtx()
  {
  		return new HelpCtx(RenameAction.class); 
  }

    /**
     * Checks if exactly one node is activated and it can be renamed.
     * @param activatedNodes the activated <code>Node</code> objects
     * @return <code>true</code> if the activated node can be renamed
     */
    protected boolean enable(Node[] activatedNodes)
    {
        // Enabled only for a single node, and canRename() decides even when the node offers a
        // RenameCookie.
        return activatedNodes.length == 1 && activatedNodes[0].canRename();
    }
    
    /**
     * Rename the activated <code>Node</code>.
     * Use an instance of the <code>RenameDialog</code> class to
     * query the new node name from the user; if the user agrees
     * to rename the <code>Node</code> it will do so via a
     * <code>RenameCookie</code> if available, otherwise via the
     * <code>Node</code> itself.
     * @param e the activated <code>ActionEvent</code>
     * @param activatedNodes the activated <code>Node</code> objects
     */
    protected void performAction(ActionEvent e,
                                 Node[] activatedNodes)
    {
        Node node = activatedNodes[0];
        // When present, the cookie supplies both the name shown in the dialog and the target of
        // the rename.
        RenameCookie renameCookie = (RenameCookie)node.getCookie(RenameCookie.class);
        String oldName = renameCookie != null?renameCookie.renameGetName():node.getName();
        
        Window owner = SystemAction.getSourceWindow(e);
        RenameDialog renameDialog = RenameDialog.newDialog(owner);
        
        // set old name to rename dialog
        renameDialog.setOldName(oldName);
        
        // show dialog, wait for user choice
        renameDialog.show();

        // do rename if user selected okay button
        if (renameDialog.getReturnStatus() == 1)
        {
            // Reached only when the dialog's return status is 1; any other status leaves the name
            // untouched. A new name equal to the old one (compared case-sensitively) causes no
            // call at all.
            String newName = renameDialog.getNewName();

            // no need for rename if name is unchanged
            if (!newName.equals(oldName))
            {
                // The new name goes to the same source the old name was read from: the cookie if
                // one was found, otherwise the node.
                if (renameCookie != null)
                    renameCookie.renameSetName(newName);
                else
                    node.setName(newName);
            }
        }
    }

}
