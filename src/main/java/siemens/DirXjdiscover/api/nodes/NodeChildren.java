/*
 * Base class for the child list of one node, which binds children to that node and reports
 * changes. attachTo binds the instance to its parent node exactly once, sets the parent of the
 * nodes already present and then calls the attachedTo hook. Subclasses keep the actual storage
 * behind the abstract count, get, add and remove methods. They call notifyAdd and notifyRemove
 * after changing that storage, so that child nodes get or lose their parent and the parent fires a
 * sub-node change. notifyException is the shared way to report a caught failure.
 */
package siemens.DirXjdiscover.api.nodes;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.util.ErrorLogger;

public abstract class NodeChildren
{
  public static final NodeChildren LEAF = null;
  /**
   * Set once by attachTo and null until then; the notify methods skip firing parent events while
   * it is null.
   */
  private Node parent;
  
  final void attachTo(Node p)
    throws IllegalStateException
  {
    // A second attach throws, even for the same parent, so each instance serves a single node.
    if (parent != null)
      throw new IllegalStateException("An instance of NodeChildren may not be used for more than one parent node");
    parent = p;
    Node[] nodes = getNodes();
    // Children added before the attach are bound here, because notifyAdd had no parent to give
    // them when they were added.
    assignParent(nodes);
    attachedTo(parent);
  }
  
  protected void attachedTo(Node p) {}
  
  protected Node getParent()
  {
    return parent;
  }
  
  protected abstract int getNodeCount();
  
  protected abstract Node getNodeAt(int paramInt);
  
  protected abstract Node[] getNodes();
  
  protected abstract boolean addNodes(Node[] paramArrayOfNode);
  
  protected abstract boolean removeNodes(Node[] paramArrayOfNode);
  
  protected abstract void removeAllNodes();
  
  /**
   * The default refuses to reorder, and a subclass has to override this to support it.
   */
  protected void reorderNodes(Node[] reorderedNodes)
    throws IllegalStateException, IllegalArgumentException
  {
    throw new IllegalStateException("reorder not supported");
  }
  
  /**
   * Each node gets its position within the given array, which is not necessarily its position in
   * the whole child list, and then fires a parent change from null to the parent.
   */
  protected void assignParent(Node[] nodes)
    throws IllegalStateException
  {
    if (nodes == null) {
      return;
    }
    for (int i = 0; i < nodes.length; i++)
    {
      Node n = nodes[i];
      n.assignParent(parent, i);
      n.fireParentNodeChange(null, parent);
    }
  }
  
  protected void deassignParent(Node[] nodes)
    throws IllegalStateException
  {
    if (nodes == null) {
      return;
    }
    for (int i = 0; i < nodes.length; i++)
    {
      Node n = nodes[i];
      n.deassignParent(parent);
      n.fireParentNodeChange(parent, null);
    }
  }
  
  protected void notifyAdd(Node[] nodes)
    throws IllegalStateException
  {
    if (nodes == null) {
      return;
    }
    assignParent(nodes);
    if (parent != null) {
      parent.fireSubNodesChange(true, nodes, null);
    }
  }
  
  /**
   * The removed nodes lose their parent first. The parent event then gets both the removed nodes
   * and the original array taken before removal.
   */
  protected void notifyRemove(Node[] nodes, Node[] original)
    throws IllegalStateException
  {
    deassignParent(nodes);
    if (parent != null) {
      parent.fireSubNodesChange(false, nodes, original);
    }
  }
  
  /**
   * Writes the exception to the error log and also passes it to the application-wide manager for
   * user notification.
   */
  protected void notifyException(Exception ex)
  {
    ErrorLogger.exception("", ex);
    TopManager.getDefault().notifyException(ex);
  }
}
