/*
 * Event that reports a change to a node's property descriptors or page descriptors, optionally
 * naming the affected descriptor and whether it was inserted, updated or deleted. The shorter
 * constructors leave the descriptor null and the change type as UPDATE.
 */
package siemens.DirXjdiscover.api.nodes;

public class NodeDescriptorsEvent
  extends NodeEvent
{
  public static final int NODE_PROPERTY_DESCRIPTORS_CHANGED = 300;
  public static final int NODE_PROPERTY_PAGE_DESCRIPTORS_CHANGED = 301;
  public static final int INSERT = 0;
  public static final int UPDATE = 1;
  public static final int DELETE = 2;
  private Object descriptor;
  private int type;
  
  public NodeDescriptorsEvent(Node node, int id)
  {
    this(node, id, null, UPDATE);
  }
  
  public NodeDescriptorsEvent(Node node, int id, Object descriptor)
  {
    this(node, id, descriptor, UPDATE);
  }
  
  public NodeDescriptorsEvent(Node node, int id, Object descriptor, int type)
  {
    super(node, id);
    this.descriptor = descriptor;
    this.type = type;
  }
  
  public Object getDescriptor()
  {
    return this.descriptor;
  }
  
  public int getType()
  {
    return this.type;
  }
}
