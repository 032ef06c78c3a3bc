/*
 * Supplies an empty body for each NodeListener callback, so a subclass such as
 * NodeBoundBeanSupport overrides only the events it needs, here just propertyChange.
 */
package siemens.DirXjdiscover.api.nodes;

import java.beans.PropertyChangeEvent;

/**
 * Adapter for {@link NodeListener}.
 *
 */
public abstract class NodeAdapter implements NodeListener
{
    public void propertyChange(PropertyChangeEvent ev) {}

    public void childrenAdded(NodeChildrenEvent ev) {}

    public void childrenRemoved(NodeChildrenEvent ev) {}

    public void childrenReordered(NodeReorderEvent ev) {}

    public void nodeDestroyed(NodeEvent ev) {}

    public void descriptorsChanged(NodeDescriptorsEvent ev) {}

    /**
     * Neither vetoable method throws here, so by default no VetoException is raised; a subclass
     * that must object overrides it and throws.
     */
    public void vetoableUnload(NodeEvent ev) throws VetoException {}

    public void vetoableUnloadChildren(NodeEvent ev) throws VetoException {}

    public void expandNode(NodeEvent ev) {}

    public void collapseNode(NodeEvent ev) {}

    public void selectNode(NodeEvent ev) {}

    public void deselectNode(NodeEvent ev) {}

}
