package siemens.DirXjdiscover.api.nodes;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;

import javax.swing.Icon;

import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.util.cookies.Cookie;
import siemens.DirXjdiscover.api.util.datatransfer.NewType;

/**
 * A representation forwarder.
 *
 * A <code>ProxyNode</code> is a {@link Node} that forwards all events from an original
 * node and also forwards any calls from its to the original node. This way it
 * presents itself as the original node, despite being a different object in memory.
 *
 */
public class ProxyNode extends Node {
    /** Original node. */
    private Node original;

    /** Listener to originals node changes. */
    private NodeListener nodeListener;

    /** Listener to changes in originals node properties. */
    private PropertyChangeListener propListener;


    /**
     * Default constructor.
     *
     * @param original original node to attach to
     *
     * @exception IllegalStateException declared for subclasses and callers
     */
    public ProxyNode(Node original) throws IllegalStateException {
        // LEAF only satisfies the superclass; the constructor replaces it at once with the
        // original's children object.
        super(NodeChildren.LEAF);

        // Every getter, setter and action below delegates to this node, which is assigned only
        // here. The proxy keeps no node state of its own.
        this.original = original;

        // get <B>same</B> list of children
        setInternalChildren(original.getInternalChildren());

        // The adapters hold the proxy weakly, so the original's listener lists do not keep it
        // reachable. After collection the adapters stay registered but do nothing.
        nodeListener = new NodeAdapter(this);
        propListener = new PropertyChangeAdapter(this);

        original.addNodeListener(nodeListener);
        original.addPropertyChangeListener(propListener);
        // The same two adapters are registered for the original's children, so children events
        // reach the proxy through the same callbacks.
        original.addChildrenNodeListener(nodeListener);
        original.addChildrenPropertyChangeListener(propListener);
    }


    /**
     * Getter for the name of the node.
     * @return name of the node as a string
     */
    public String getName() {
        return original.getName();
    }


    /**
     * Setter for the name of the node.
     * @param s string to set as name
     */
    public void setName(String s) {
        // Writes through to the original, so every view of that node sees the change.
        original.setName(s);
    }


    /**
     * Getter for substitutable display name for this node. It should be used
     * to display the name to the end user.
     * @return the display name of the node
     */
    public String getDisplayName() {
        return original.getDisplayName();
    }


    /**
     * Getter for substitutable display name of the given type for this node.
     * @return the display name of the node
     */
    public String getDisplayName(int type) {
        return original.getDisplayName(type);
    }


    /**
     * Setter for display name.
     * @param s string as display name
     */
    public void setDisplayName(String s) {
        original.setDisplayName(s);
    }


    /**
     * Getter for short description of the node.
     * @return short description associated with the node
     */
    public String getShortDescription() {
        return original.getShortDescription();
    }


    /**
     * Setter for short description.
     *
     * @param s the new description
     */
    public void setShortDescription(String s) {
        original.setShortDescription(s);
    }


    /**
     * Get an icon.
     *
     * @param iconKind kind of the icon
     * @return icon to use to represent the node
     */
    public Icon getIcon(int iconKind) {
        return original.getIcon(iconKind);
    }


    /**
     * Returns help context (see {@link siemens.DirXjdiscover.api.util.HelpCtx}) for the node.
     * @return help context for this node
     */
    public HelpCtx getHelpCtx() {
        return original.getHelpCtx();
    }


    /**
     * Getter for info if the node can be renamed.
     * @return <CODE>true</CODE> if the node can be renamed
     */
    public boolean canRename() {
        return original.canRename();
    }


    /**
     * Getter for info if the node can be destroyed.
     * @return <CODE>true</CODE> if the node can be destroyed
     */
    public boolean canDestroy() {
        return original.canDestroy();
    }


    /**
     * Destroys the original node.
     *
     * @exception DestroyFailedException is throwed when the destroy fails
     * @exception CancelException if the destroy is cancelled
     */
    public void destroy() throws DestroyFailedException, CancelException {
        // Destroys the original itself, not just this proxy, which affects every other view of it.
        original.destroy();
    }


    /**
     * Getter for a Node that represents this node in other context.
     * @return the node that represents this node or <CODE>null</CODE>
     *   if there is no such node
     */
    public Node getRelatedNode(int relationType) {
        return original.getRelatedNode(relationType);
    }


    /**
     * Checks whether the node does not allow any children.
     * @return true if node does not allow any children
     */
    public boolean isLeaf() {
        return original.isLeaf();
    }


    /**
     * Getter for property of a node.
     * @param propName name of the property
     * @return properties or <CODE>null</CODE> if there is no such property
     */
    public Object getProperty(String propName) {
        return original.getProperty(propName);
    }


    /**
     * Sets new value of property of a node.
     * @param propName name of property to set
     * @param propValue new value of the property
     * @throws UnknownPropertyException if there is no such property in the node
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     */
    public void setProperty(String propName, Object propValue) throws UnknownPropertyException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        original.setProperty(propName, propValue);
    }


    /**
     * Getter for property descriptors.
     *
     * @return array of descriptors
     */
    public NodePropertyDescriptor[] getPropertyDescriptors() {
        return original.getPropertyDescriptors();
    }


    /**
     * Getter for a descriptor for a particular
     * property.
     *
     * @param propName the name of the property
     *
     * @return descriptor for the property or if there is not descriptor for the property
     * null is returned.
     */
    public NodePropertyDescriptor getPropertyDescriptor(String propName) {
        return original.getPropertyDescriptor(propName);
    }


    /**
     * Refreshes the original node.
     */
    public void refresh() {
        original.refresh();
    }


    /**
     * Refreshes the children of the original node.
     */
    public void refreshChildren() {
        original.refreshChildren();
    }


    /**
     * Get an array of create new actions for this node.
     * @return an array of create new actions or null if the node does not allow any new
     *         creation
     */
    public NewType[] getNewTypes() {
        return original.getNewTypes();
    }


    /**
     * Get an array of actions to show when the node is in a given context.
     * @return an array of actions or null if the node does not allow any actions
     */
    public SystemAction[] getActions() {
        return original.getActions();
    }


    /**
     * Create the actions for this node by asking the original node.
     *
     * @return the actions.
     */
    protected SystemAction[] createActions() {
        // Reachable because ProxyNode and Node share a package, which allows the protected call on
        // another instance.
        return original.createActions();
    }


    /**
     * Get default action for this node.
     * @return an action that shall be invoked as default for this node
     *  or <CODE>null</CODE> if there should be none
     */
    public SystemAction getDefaultAction() {
        return original.getDefaultAction();
    }


    /**
     * Getter for cookie.
     *
     * @param cookieClass requested type
     * @return instance of the cookie or <code>null</code> in the Node does not support the cookie
     */
    public Cookie getCookie(Class cookieClass) {
        // Returns the original's cookie, so callers working through the proxy and through the
        // original share the same cookie.
        return original.getCookie(cookieClass);
    }


    /**
     * Getter for customizer class of the node.
     *
     * @return the class to be used as a customizer or null
     *         if this node does not have one attached
     */
    public Class getCustomizerClass() {
        return original.getCustomizerClass();
    }


    /**
     * Getter for property sheet.
     *
     * @return the property sheet classes for this node
     */
    public Class[] getPropertyPageClasses() {
        return original.getPropertyPageClasses();
    }


    /**
     * Listener to originals node changes.
     */
    private static class NodeAdapter implements NodeListener {
        /** Owner of this listener, held weakly so the proxy can be collected. */
        private WeakReference proxyRef;


        public NodeAdapter(ProxyNode proxy) {
            proxyRef = new WeakReference(proxy);
        }


        /**
         * Fired when a property is changed.
         */
        public void propertyChange(PropertyChangeEvent e) {
            // The proxy may already be collected; the event is then dropped.
            ProxyNode proxy = (ProxyNode) proxyRef.get();
            if (proxy == null) return;
            // NodeListener.class separates this path from PropertyChangeAdapter, which passes
            // PropertyChangeListener.class for the same kind of event.
            proxy.internalFireClsPropertyChange(
                e, NodeListener.class, e.getPropertyName(), e.getOldValue(), e.getNewValue()
            );
        }


        /**
         * Called when new subnodes have been added.
         */
        public void childrenAdded(NodeChildrenEvent e) {
            ProxyNode proxy = (ProxyNode) proxyRef.get();
            if (proxy == null) return;
            // true marks an addition and false a removal; the delta and starting index pass
            // through unchanged.
            proxy.internalFireSubNodesChange(e, true, e.getDelta(), e.getFrom());
        }


        /**
         * Called when new subnodes have been removed.
         */
        public void childrenRemoved(NodeChildrenEvent e) {
            ProxyNode proxy = (ProxyNode) proxyRef.get();
            if (proxy == null) return;
            proxy.internalFireSubNodesChange(e, false, e.getDelta(), e.getFrom());
        }


        /**
         * Fired when the set of children is reordered.
         */
        public void childrenReordered(NodeReorderEvent e) {
            ProxyNode proxy = (ProxyNode) proxyRef.get();
            if (proxy == null) return;
            proxy.internalFireChildrenReordered(e, e.getPermutation());
        }


        /**
         * Called when a node is deleted.
         */
        public void nodeDestroyed(NodeEvent e) {
            ProxyNode proxy = (ProxyNode) proxyRef.get();
            if (proxy == null) return;
            // Each callback forwards with its own event code; a new callback needs a code distinct
            // from these.
            proxy.internalFireNodeEvent(NodeEvent.NODE_DESTROYED, e);
        }


        /**
         * Called when nodes descriptor is changed.
         */
        public void descriptorsChanged(NodeDescriptorsEvent e) {
            ProxyNode proxy = (ProxyNode) proxyRef.get();
            if (proxy == null) return;
            proxy.internalFireDescriptorsChanged(e, e.getID(), e.getDescriptor(), e.getType());
        }


        /**
         * Called when a node is about to be deleted.
         */
        public void vetoableUnload(NodeEvent e) throws VetoException {
            ProxyNode proxy = (ProxyNode) proxyRef.get();
            if (proxy == null) return;
            // A VetoException from this call is not caught here and reaches the original's firing
            // code. A collected proxy never vetoes.
            proxy.internalFireVetoableNodeEvent(NodeEvent.NODE_VETOABLE_UNLOAD, e);
        }


        /**
         * Called when children are about to be deleted.
         */
        public void vetoableUnloadChildren(NodeEvent e) throws VetoException {
            ProxyNode proxy = (ProxyNode) proxyRef.get();
            if (proxy == null) return;
            proxy.internalFireVetoableNodeEvent(NodeEvent.NODE_VETOABLE_UNLOAD_CHILDREN, e);
        }


        /**
         * Expand the node.
         */
        public void expandNode(NodeEvent e) {
            ProxyNode proxy = (ProxyNode) proxyRef.get();
            if (proxy == null) return;
            proxy.internalFireNodeEvent(NodeEvent.NODE_EXPAND_NODE, e);
        }


        /**
         * Collapse the node.
         */
        public void collapseNode(NodeEvent e) {
            ProxyNode proxy = (ProxyNode) proxyRef.get();
            if (proxy == null) return;
            proxy.internalFireNodeEvent(NodeEvent.NODE_COLLAPSE_NODE, e);
        }


        /**
         * Select the node.
         */
        public void selectNode(NodeEvent e) {
            ProxyNode proxy = (ProxyNode) proxyRef.get();
            if (proxy == null) return;
            proxy.internalFireNodeEvent(NodeEvent.NODE_SELECT_NODE, e);
        }


        /**
         * Deselect the node.
         */
        public void deselectNode(NodeEvent e) {
            ProxyNode proxy = (ProxyNode) proxyRef.get();
            if (proxy == null) return;
            proxy.internalFireNodeEvent(NodeEvent.NODE_DESELECT_NODE, e);
        }
    }


    /**
     * Listener to changes on original node properties.
     */
    private static class PropertyChangeAdapter implements PropertyChangeListener {
        /** Owner of this listener, held weakly so the proxy can be collected. */
        private WeakReference proxyRef;


        public PropertyChangeAdapter(ProxyNode proxy) {
            proxyRef = new WeakReference(proxy);
        }


        /**
         * Fired when a property is changed.
         */
        public void propertyChange(PropertyChangeEvent e) {
            // A collected proxy drops the event; otherwise it is re-fired for the proxy's
            // property-change listeners.
            ProxyNode proxy = (ProxyNode) proxyRef.get();
            if (proxy == null) return;
            proxy.internalFireClsPropertyChange(
                e, PropertyChangeListener.class, e.getPropertyName(), e.getOldValue(), e.getNewValue()
            );
        }
    }
}
