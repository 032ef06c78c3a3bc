package siemens.DirXjdiscover.api.dialogs;

import siemens.DirXjdiscover.api.nodes.Node;

/**
 * Hook to enhance the validation of node selections in the 
 * <code>NodeTreeChooserDialog</code>.
 *
 */
public interface NodesAllowedHook {
  /**
   * This method is called every time the selection of the <code>NodeTree</code>
   * is changed to verify whether the <code>Node</code>s selected are suitable.
   * The method returns <code>true</code> for a suitable set of nodes.  An OK
   * button in the dialog is only enabled if the set of selected nodes are
   * all suitable.
   * 
   * @param nodes Array of <code>Node</code>s to validate
   * @return <code>true</code> if selection is OK, <code>false</code> otherwise
   */
   public boolean nodesAllowed(Node[] nodes);
   
  /**
   * This method is called after the last nodesAllowed call for which false 
   * was returned.
   * 
   * @return the reason why the passed nodes were not allowed.
   */
  public String getLastErrorMessage();

}
