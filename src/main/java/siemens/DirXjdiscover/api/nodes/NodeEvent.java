/*
 * Base event that carries the source node and a numeric event id. The constants cover destruction,
 * vetoable unloads, expand, collapse, select and deselect. The descendant checks delegate to
 * NodeOp with this event's node as the ancestor argument.
 */
package siemens.DirXjdiscover.api.nodes;

import java.util.EventObject;

public class NodeEvent
  extends EventObject
{
  public static final int NODE_DESTROYED = 100;
  public static final int NODE_VETOABLE_UNLOAD_CHILDREN = 101;
  public static final int NODE_VETOABLE_UNLOAD = 102;
  public static final int NODE_EXPAND_NODE = 103;
  public static final int NODE_COLLAPSE_NODE = 104;
  public static final int NODE_SELECT_NODE = 105;
  public static final int NODE_DESELECT_NODE = 106;
  protected int id;
  
  public NodeEvent(Node node, int id)
  {
    super(node);
    this.id = id;
  }
  
  public int getID()
  {
    return this.id;
  }
  
  public final Node getNode()
  {
    return (Node)getSource();
  }
  
  public boolean isDescendant(Node n)
  {
    return NodeOp.isDescendant(getNode(), n);
  }
  
  public boolean isEqualOrDescendant(Node n)
  {
    Node node = getNode();
    return (node == n) || (NodeOp.isDescendant(node, n));
  }
}
