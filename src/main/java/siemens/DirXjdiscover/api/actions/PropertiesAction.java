package siemens.DirXjdiscover.api.actions;

import java.awt.Window;
import java.awt.event.ActionEvent;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.customizer.NodeCustomizerDialog;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.NodeAction;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/** Display the Properties Dialog of the currently selected
 * <code>Node</code> objects.
 * @see siemens.DirXjdiscover.api.nodes.customizer.NodeCustomizerDialog
 * @see Node#getCustomizerClass
 * @see Node#EMPTY_CUSTOMIZER_CLASS
 * @see siemens.DirXjdiscover.api.util.actions.SystemAction
 */
public class PropertiesAction extends NodeAction
{
    /**
     * Initializes the action from the bundle entries for "Properties".
     */
    public PropertiesAction()
    {
        initFromBundle("Properties");
    }
    
    /**
     * Get the help context.
     * @return the help context
     */
    public HelpCtx getHelpCtx()
  {
      return new HelpCtx(PropertiesAction.class);
  }

    /**
     * Check if a custom Properties Dialog is available for the activated
     * Node and the node offers this action.
     * @param activatedNodes the activated <code>Node</code> objects
     * @return <code>true</code> if a Properties Dialog is available
     * @see Node#getCustomizerClass
     */
    protected boolean enable(Node[] activatedNodes)
    {
        // The action works on exactly one node; an empty selection or a multi-selection disables
        // it.
        if (activatedNodes.length != 1)
            return false;
        
        // This is a reference comparison with the shared marker, so a node opts out of a dialog
        // only by returning that exact constant.
        if (activatedNodes[0].getCustomizerClass() == Node.EMPTY_CUSTOMIZER_CLASS)
            return false;

        // The node must also list a PropertiesAction among its own actions. A null array, or an
        // array without one, keeps the action disabled.
        SystemAction[] actions = activatedNodes[0].getActions();
        if (actions == null)
            return false;
        
        for (int i = 0; i < actions.length; i++)
        {
            if (actions[i] instanceof PropertiesAction)
                return true;
        }
        
        return false;
    }

    /**
     * Display the Properties Dialog for the related nodes of all active Nodes.
     * @param e the activated <code>ActionEvent</code>
     * @param activatedNodes the activated <code>Node</code> objects
     */
    protected void performAction(ActionEvent e, Node[] activatedNodes)
    {
        // customize the related nodes
        Node[] nodes = new Node[activatedNodes.length];
        // The dialog edits the node returned by getRelatedNode(1) for each activated node, not the
        // activated node itself.
        for (int i = 0; i < activatedNodes.length; i++)
            nodes[i] = activatedNodes[i].getRelatedNode(1);
        
        Window owner = SystemAction.getSourceWindow(e);
        NodeCustomizerDialog dlg = NodeCustomizerDialog.newDialog(owner);
        
        dlg.setNodes(nodes);
        dlg.show();
    }
}
