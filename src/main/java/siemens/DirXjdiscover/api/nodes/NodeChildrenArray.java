/*
 * Keeps a node's children in a list that is created lazily, and turns each change into
 * parent-binding and notification through the inherited notify methods. Failures inside the list
 * operations are caught and reported through notifyException rather than thrown, and the method
 * then returns null or false. getNodesList is the shared accessor that creates the list on first
 * use, and subclasses use it to store children in their own order.
 */
package siemens.DirXjdiscover.api.nodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NodeChildrenArray
  extends NodeChildren
{
  /**
   * Stays null until the first add or reorder, so "never used" and "emptied" differ: getNodes
   * returns null for the first and an empty array for the second.
   */
  protected List<Node> nodes;
  
  public int getNodeCount()
  {
    return this.nodes == null ? 0 : getNodesList().size();
  }
  
  public Node getNodeAt(int index)
  {
    if (this.nodes == null) {
      return null;
    }
    try
    {
      return getNodesList().get(index);
    }
    catch (Exception ex)
    {
      notifyException(ex);
    }
    return null;
  }
  
  public Node[] getNodes()
  {
    if (this.nodes == null) {
      return null;
    }
    try
    {
      Node[] result = getNodesList().toArray(Node.EMPTY_ARRAY);
      return result;
    }
    catch (Exception ex)
    {
      notifyException(ex);
    }
    return null;
  }
  
  public boolean addNodes(Node[] nodes)
  {
    try
    {
      List<Node> nodesArray = getNodesList();
      // A null argument makes Arrays.asList throw, which is caught below and turns into a false
      // result.
      nodesArray.addAll(Arrays.asList(nodes));
      notifyAdd(nodes);
      return true;
    }
    catch (Exception ex)
    {
      notifyException(ex);
    }
    return false;
  }
  
  public boolean removeNodes(Node[] nodes)
  {
    try
    {
      // The snapshot has to be taken before removal so that notifyRemove can pass the pre-removal
      // order along.
      Node[] oldNodes = getNodes();
      getNodesList().removeAll(Arrays.asList(nodes));
      notifyRemove(nodes, oldNodes);
      return true;
    }
    catch (Exception ex)
    {
      notifyException(ex);
    }
    return false;
  }
  
  protected void removeAllNodes()
  {
    // Returns early so that clearing an empty or unused list fires no event.
    if ((this.nodes == null) || (this.nodes.isEmpty())) {
      return;
    }
    try
    {
      Node[] oldNodes = getNodes();
      getNodesList().clear();
      notifyRemove(oldNodes, oldNodes);
    }
    catch (Exception ex)
    {
      notifyException(ex);
    }
  }
  
  protected void reorderNodes(Node[] reorderedNodes)
    throws IllegalStateException, IllegalArgumentException
  {
    // Builds newIndices so that entry i is the new position of the node that was at old position
    // i, with nodes matched by identity. For example, old [A,B,C] and reordered [C,A,B] give
    // [1,2,0]. A node missing from reorderedNodes throws before the list is touched.
    Node[] oldNodes = getNodes();
    if (oldNodes.length != reorderedNodes.length) {
      throw new IllegalArgumentException("Size of reorderedNodes is not equal to current number of nodes.");
    }
    int[] newIndices = new int[oldNodes.length];
    Arrays.fill(newIndices, -1);
    for (int i = 0; i < oldNodes.length; i++) {
      if (oldNodes[i] != reorderedNodes[i])
      {
        Node oldNode = oldNodes[i];
        for (int j = 0; j < reorderedNodes.length; j++) {
          if (oldNode == reorderedNodes[j])
          {
            newIndices[i] = j;
            break;
          }
        }
        if (newIndices[i] < 0) {
          throw new IllegalArgumentException("A original node is not in reorderedNodes.");
        }
      }
      else
      {
        newIndices[i] = i;
      }
    }
    List<Node> nodesList = getNodesList();
    for (int i = 0; i < reorderedNodes.length; i++) {
      // Only slots whose node changed are overwritten, and because every old node was found, the
      // list ends up equal to reorderedNodes.
      if (newIndices[i] != i) {
        nodesList.set(i, reorderedNodes[i]);
      }
    }
    if (getParent() != null) {
      getParent().fireChildrenReordered(newIndices);
    }
  }
  
  final List<Node> getNodesList()
  {
    if (this.nodes == null) {
      this.nodes = new ArrayList();
    }
    return this.nodes;
  }
}
