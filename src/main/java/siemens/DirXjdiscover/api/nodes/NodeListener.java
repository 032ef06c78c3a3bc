/*
 * Listener for node events. As a property-change listener it also receives property changes. The
 * two vetoable callbacks may throw VetoException to object to unloading a node or its children.
 */
package siemens.DirXjdiscover.api.nodes;

import java.beans.PropertyChangeListener;

public abstract interface NodeListener
  extends PropertyChangeListener
{
  public abstract void childrenAdded(NodeChildrenEvent paramNodeChildrenEvent);
  
  public abstract void childrenRemoved(NodeChildrenEvent paramNodeChildrenEvent);
  
  public abstract void childrenReordered(NodeReorderEvent paramNodeReorderEvent);
  
  public abstract void nodeDestroyed(NodeEvent paramNodeEvent);
  
  public abstract void descriptorsChanged(NodeDescriptorsEvent paramNodeDescriptorsEvent);
  
  public abstract void vetoableUnload(NodeEvent paramNodeEvent)
    throws VetoException;
  
  public abstract void vetoableUnloadChildren(NodeEvent paramNodeEvent)
    throws VetoException;
  
  public abstract void expandNode(NodeEvent paramNodeEvent);
  
  public abstract void collapseNode(NodeEvent paramNodeEvent);
  
  public abstract void selectNode(NodeEvent paramNodeEvent);
  
  public abstract void deselectNode(NodeEvent paramNodeEvent);
}
