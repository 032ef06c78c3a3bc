/*
 * Contract for an editor bean that edits one property value of a node, identified by a property
 * descriptor.
 */
package siemens.DirXjdiscover.api.nodes;

public abstract interface NodeEditorBean
{
  public abstract void setNode(Node paramNode);
  
  public abstract Node getNode();
  
  public abstract void setPropertyDescriptor(NodePropertyDescriptor paramNodePropertyDescriptor);
  
  public abstract NodePropertyDescriptor getPropertyDescriptor();
  
  public abstract void setValue(Object paramObject);
  
  public abstract Object getValue();
}
