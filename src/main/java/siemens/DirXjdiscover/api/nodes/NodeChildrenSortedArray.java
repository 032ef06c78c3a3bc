/*
 * Keeps children sorted: error nodes come first, then the order of the overridable compare hook,
 * then locale collation of display names, with null names first. addNodes sorts an incoming batch
 * with precomputed collation keys and merges it into the existing list by binary search.
 * displayNameChanged moves a single renamed child back into place and fires the reorder
 * permutation on the parent. Both comparators have to agree on the same order, because the list
 * sorted by one is searched with the other.
 */
package siemens.DirXjdiscover.api.nodes;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import siemens.DirXjdiscover.api.util.Utilities;

public class NodeChildrenSortedArray
  extends NodeChildrenArray
{
  /**
   * A negative value means the plain display name is used, and any other value is passed to
   * getDisplayName as the name variant.
   */
  int displayNameType = -1;
  
  public NodeChildrenSortedArray() {}
  
  public NodeChildrenSortedArray(int displayNameType)
  {
    this();
    this.displayNameType = displayNameType;
  }
  
  public boolean addNodes(Node[] nodes)
  {
    try
    {
      List<Node> nodesList = getNodesList();
      // Notification below still receives the batch in its original order, not the sorted one.
      Node[] sortNodes = nodes.length > 1 ? sortNodes(nodes) : nodes;
      if (nodesList.isEmpty()) {
        nodesList.addAll(Arrays.asList(sortNodes));
      } else {
        NodeComparator comp = new NodeComparator();
        int fromIndex = 0;
        // The batch is already sorted, so each node can only go at or after the previous insertion
        // point, which narrows each search. Once that point passes the end, fromIndex becomes -1
        // and every remaining node is appended.
        for (Node node : sortNodes) {
          if ((fromIndex < 0) || (fromIndex >= nodesList.size()))
          {
            nodesList.add(node);
            fromIndex = -1;
          }
          else
          {
            int index = Utilities.binarySearch(nodesList, fromIndex, nodesList.size() - 1, node, comp);
            if (index < 0) {
              // A negative search result is treated as -(insertion point) - 1 and converted back.
              index = -index - 1;
            }
            nodesList.add(index, node);
            fromIndex = index + 1;
          }
        }
      }
      notifyAdd(nodes);
      return true;
    }
    catch (Exception ex)
    {
      notifyException(ex);
    }
    return false;
  }
  
  private Node[] sortNodes(Node[] nodes)
  {
    // Works on a clone so that the caller's array keeps its order.
    Node[] sortNodes = nodes.clone();
    CollationKey[] displayNameKeys = new CollationKey[sortNodes.length];
    Collator coll = Collator.getInstance();
    for (int i = 0; i < sortNodes.length; i++)
    {
      String displayName = this.displayNameType < 0 ? sortNodes[i].getDisplayName() : sortNodes[i].getDisplayName(this.displayNameType);
      // Collation keys are computed once per node, so the sort avoids repeated collator
      // comparisons.
      displayNameKeys[i] = (displayName != null ? coll.getCollationKey(displayName) : null);
    }
    Utilities.sort(sortNodes, displayNameKeys, new NodeComparator2());
    return sortNodes;
  }
  
  /**
   * Hook that is checked before display names in both comparators. It returns 0 here, so ordering
   * is by name unless a subclass overrides it.
   */
  protected int compare(Object o1, Object o2)
  {
    return 0;
  }
  
  /**
   * Ignores nodes that are not children of this list's parent.
   */
  void displayNameChanged(Node node)
  {
    if ((this.nodes == null) || (node.getParent() != getParent())) {
      return;
    }
    List<Node> nodesList = getNodesList();
    int oldIndex = nodesList.indexOf(node);
    if (oldIndex < 0) {
      return;
    }
    NodeComparator comp = new NodeComparator();
    int size = nodesList.size();
    // The node stays where it is when it still sits between its neighbours.
    if (((oldIndex == 0) || (comp.compare(nodesList.get(oldIndex - 1), node) <= 0)) && ((oldIndex == size - 1) || ((oldIndex < size - 1) && (comp.compare(node, nodesList.get(oldIndex + 1)) <= 0)))) {
      return;
    }
    nodesList.remove(oldIndex);
    int newIndex = Utilities.binarySearch(nodesList, 0, nodesList.size() - 1, node, comp);
    if (newIndex < 0) {
      newIndex = -newIndex - 1;
    }
    nodesList.add(newIndex, node);
    if (oldIndex != newIndex)
    {
      // newIndices[i] holds the old index of the node now at i. For example, with size 4, old 0
      // and new 2, the identity [0,1,2,3] becomes [1,2,3,3] after the first copy, stays [1,2,3,3]
      // after the second, and becomes [1,2,0,3] once the moved node is written in.
      int[] newIndices = new int[size];
      for (int i = 0; i < size; i++) {
        newIndices[i] = i;
      }
      System.arraycopy(newIndices, oldIndex + 1, newIndices, oldIndex, size - oldIndex - 1);
      System.arraycopy(newIndices, newIndex, newIndices, newIndex + 1, size - newIndex - 1);
      newIndices[newIndex] = oldIndex;
      
      getParent().fireChildrenReordered(newIndices);
    }
  }
  
  /**
   * Used only for the batch sort, and compares the precomputed collation keys instead of the
   * nodes' names.
   */
  final class NodeComparator2
    implements Utilities.Comparator2
  {
    NodeComparator2() {}
    
    public int compare(Object o1, Object o2, Object key1, Object key2)
    {
      if (o1 == o2) {
        return 0;
      }
      boolean b1 = o1 instanceof ErrorNode;
      boolean b2 = o2 instanceof ErrorNode;
      if (b1 != b2) {
        return b1 ? -1 : 1;
      }
      int result = NodeChildrenSortedArray.this.compare(o1, o2);
      if (result != 0) {
        return result;
      }
      if (key1 == null) {
        return -1;
      }
      if (key2 == null) {
        return 1;
      }
      return ((CollationKey)key1).compareTo((CollationKey)key2);
    }
  }
  
  /**
   * Used for binary search and neighbour checks on the live list, and compares display names with
   * a collator that it creates for its own use.
   */
  final class NodeComparator
    implements Comparator
  {
    Collator coll = Collator.getInstance();
    
    NodeComparator() {}
    
    public int compare(Object o1, Object o2)
    {
      if (o1 == o2) {
        return 0;
      }
      boolean b1 = o1 instanceof ErrorNode;
      boolean b2 = o2 instanceof ErrorNode;
      if (b1 != b2) {
        return b1 ? -1 : 1;
      }
      int result = NodeChildrenSortedArray.this.compare(o1, o2);
      if (result != 0) {
        return result;
      }
      String displayName1;
      String displayName2;
      if (NodeChildrenSortedArray.this.displayNameType < 0)
      {
        displayName1 = ((Node)o1).getDisplayName();
        displayName2 = ((Node)o2).getDisplayName();
      }
      else
      {
        displayName1 = ((Node)o1).getDisplayName(NodeChildrenSortedArray.this.displayNameType);
        displayName2 = ((Node)o2).getDisplayName(NodeChildrenSortedArray.this.displayNameType);
      }
      if (displayName1 == null) {
        return -1;
      }
      if (displayName2 == null) {
        return 1;
      }
      return this.coll.compare(displayName1, displayName2);
    }
  }
}
