package siemens.DirXjdiscover.api.windows;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.IdentityHashMap;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.util.Utilities;

/**
 * Registry of all top components created by a window manager. A window manager maintains one
 * instance of this object.
 * 
 */
public final class TopComponentRegistry
{
    /** property name for activated property */
    public static final String PROP_ACTIVATED = "activated";

    /** property name for activated nodes property */
    public static final String PROP_ACTIVATED_NODES = "activatedNodes";

    /** property name for editing property */
    public static final String PROP_EDITING = "editing";

    /**
     * Support for property change listeners. All properties support event firing.
     */
    private PropertyChangeSupport propChange = new PropertyChangeSupport(this);

    /**
     * Listners to all TopComponents for changes of relevant properties
     */
    private PropertyChangeListener listener;

    /**
     * the container of the top components
     */
    private HashSet topComponents;

    /**
     * the activated view
     */
    private TopComponent activatedViewTopComponent = null;

    /**
     * the currently activated top component.
     */
    private TopComponent activatedTopComponent = null;

    /**
     * the currently activated nodes.
     */
    private Node[] activatedNodes = Node.EMPTY_ARRAY;

    /**
     * the default activated nodes.
     */
    private Node[] defaultActivatedNodes;

    /**
     * the currently editing top component.
     */
    private TopComponent editingTopComponent;

    /**
     * Creates a new top component registry.
     */
    TopComponentRegistry()
    {
        super();
        topComponents = new HashSet();

        // One listener is shared by every registered component. Node changes from components that
        // are not active are ignored, and an "activatedView" event from any component switches the
        // view.
        listener = new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent e)
            {
                String propertyName = e.getPropertyName();
                if (PROP_ACTIVATED_NODES.equals(propertyName)) {
                    // Only the active component's selection reaches the registry. Other components
                    // may change their nodes without firing PROP_ACTIVATED_NODES here.
                    if (e.getSource() == getActivated())
                        setActivatedNodes((Node[]) e.getNewValue());
                } else if ("activatedView".equals(e.getPropertyName()))
                    setActivatedView((TopComponent) e.getNewValue());
            }
        };
    }

    /**
     * Gets all top components currently registered.
     * 
     * @return
     */
    TopComponent[] getTopComponents()
    {
        // This returns a snapshot, so callers may iterate while components are added or removed.
        // HashSet gives no fixed order.
        return (TopComponent[]) topComponents.toArray(new TopComponent[topComponents.size()]);
    }

    /**
     * Gets the currently activated view.
     * 
     * @return
     */
    public TopComponent getActivatedView()
    {
        return activatedViewTopComponent;
    }

    /**
     * Sets the currently activated view.
     * 
     * @param tc
     */
    void setActivatedView(TopComponent tc)
    {
        // The same instance returns early before the type check, so null to null is accepted.
        if (tc == activatedViewTopComponent)
            return;

        // Null fails instanceof, so clearing the view throws unless it is already null. View
        // changes fire no property event.
        if (!(tc instanceof TopComponentContainer))
            throw new IllegalArgumentException("view top component does not implement TopComponentContainer");

        activatedViewTopComponent = tc;
    }

    /**
     * Gets the currently active top component if any.
     * 
     * @return
     */
    public TopComponent getActivated()
    {
        return activatedTopComponent;
    }

    /**
     * Sets the currently active top component.
     * 
     * @param tc
     */
    void setActivated(TopComponent tc)
    {
        if (tc == activatedTopComponent)
            return;

        // Components that were never registered are ignored without error. Null is allowed and
        // deactivates the current one.
        if (tc != null && !topComponents.contains(tc))
            return;

        // The field is updated before the old and new components are notified, so their callbacks
        // already see the new active component. The order is: deactivate old, activate new, fire
        // PROP_ACTIVATED, then recompute the nodes.
        TopComponent oldActivatedTopComponent = activatedTopComponent;
        activatedTopComponent = tc;

        if (oldActivatedTopComponent != null)
            oldActivatedTopComponent.setActivated(false);

        if (activatedTopComponent != null)
            activatedTopComponent.setActivated(true);

        propChange.firePropertyChange(PROP_ACTIVATED, oldActivatedTopComponent, activatedTopComponent);

        // This recomputes the nodes from the new component, falling back to the default node when
        // it reports none.
        setActivatedNodes(getActivatedNodes());
    }

    /**
     * Return the currently activated nodes. Returns an empty array if no nodes are activated and any
     * topcomponent is active. Never returns null.
     * 
     * @return
     */
    public final Node[] getActivatedNodes()
    {
        Node[] nodes = activatedTopComponent != null ? activatedTopComponent.getActivatedNodes()
                : Node.EMPTY_ARRAY;
        // The default replaces only an empty selection, never a non-empty one.
        return (nodes.length == 0 && defaultActivatedNodes != null) ? defaultActivatedNodes : nodes;
    }

    /**
     * Updates the currently activated nodes. Typically this is called when the selected nodes of the
     * currently selected node view changes. Apply the default activated node, if an empty array is
     * passed and if any defaultActivatedNode was set via
     * {@link #setDefaultActivatedNode(siemens.DirXjdiscover.api.nodes.Node)}.
     */
    private final void setActivatedNodes(Node[] nodes)
    {
        // Null is treated like an empty selection, so the stored value is never null.
        if (nodes == null)
            nodes = Node.EMPTY_ARRAY;
        if (nodes.length == 0 && defaultActivatedNodes != null)
            nodes = defaultActivatedNodes;

        // No event fires when Utilities.arrayEquals reports the old and new arrays equal.
        if (Utilities.arrayEquals(activatedNodes, nodes))
            return;

        Node[] oldActivatedNodes = activatedNodes;
        activatedNodes = nodes;

        propChange.firePropertyChange(PROP_ACTIVATED_NODES, oldActivatedNodes, activatedNodes);
    }

    /**
     * Gets the default activated node. If no nodes are currently activated, the returned
     * node is used by {@link #getActivatedNodes()} and returned via property change event.
     * 
     * @return
     */
    public final Node getDefaultActivatedNode()
    {
        // When non-null, the array always holds exactly one node (see setDefaultActivatedNode).
        return (defaultActivatedNodes != null) ? defaultActivatedNodes[0] : null;
    }

    /**
     * Sets the default activated node. If null then no default activated node will be set.
     * 
     * @param defaultActivatedNode
     */
    public final void setDefaultActivatedNode(Node defaultActivatedNode)
    {
        // This is an identity comparison. Passing null while no default is set does nothing.
        if (defaultActivatedNode == getDefaultActivatedNode())
            return;

        defaultActivatedNodes = (defaultActivatedNode != null) ? new Node[] {defaultActivatedNode} : null;

        // Recomputing here lets a new or removed default take effect at once when nothing is
        // selected.
        setActivatedNodes(getActivatedNodes()); // update activated nodes
    }

    /**
     * Get the current editing top component. if any
     * 
     * @return this TopComponent if the top component is currently in=editing mode
     */
    public TopComponent getEditingTopComponent()
    {
        return editingTopComponent;
    }

    /**
     * Set the editing top component or set it to null if no top component is currently in editing mode.
     * 
     * @param editingTopComponent the top component which is about to change the editing mode
     */
    void setEditingTopComponent(TopComponent editingTopComponent)
    {
        // There is no early return: passing the current value again reapplies the disabling.
        // PropertyChangeSupport skips the event only when old and new are equal and non-null.
        TopComponent oldEditingTopComponent  = this.editingTopComponent;
        this.editingTopComponent = editingTopComponent;

        // Used as an identity set, so a root container shared by several components is toggled
        // only once. The values are unused.
        IdentityHashMap<TopComponentContainer, Object> roots = new IdentityHashMap<>();
        // Setting an editing component disables every other one. Null re-enables them all.
        boolean disabled = editingTopComponent != null;
        TopComponent[] tcs = getTopComponents();

        for (TopComponent tc : tcs) {
            if (tc == editingTopComponent)
                continue;
            TopComponentContainer root = tc.getRootTopComponentContainer();
            if (root != null) {
                if (!roots.containsKey(root)) {
                    // Every root container must also be a TopComponent, or the casts below throw
                    // ClassCastException.
                    roots.put(root, null);
                    ((TopComponent) root).setDisabledForEditing(disabled);
                    ((TopComponent) root).setDisabledForEditingOnChildren(disabled);
                }
            } else {
                // Components without a root container are toggled one by one.
                tc.setDisabledForEditing(disabled);
            }
        }
        propChange.firePropertyChange(PROP_EDITING, oldEditingTopComponent, editingTopComponent);
    }

    /**
     * Returns a runnable that asks the editing TopComponent whether it can stop editing
     * 
     * @return the runnable for the current editing TopComponent
     */
    public Runnable getCanStopEditingRunnable()
    {
        // The editing component is looked up when the runnable runs, not when it is created.
        return new Runnable()
        {
            @Override
            public void run()
            {
                TopComponent editingTC = getEditingTopComponent();
                if (editingTC != null)
                    editingTC.canStopEditing();
            }
        };
    }

    /**
     * Subscribe on this instance using the given property change subscriber.
     * 
     * @param l @nullAllowed Objects to consider.
     * @see #removePropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void addPropertyChangeListener(PropertyChangeListener l)
    {
        propChange.addPropertyChangeListener(l);
    }

    /**
     * Unsubscribe given listener.
     * 
     * @param l @nullAllowed Object to unsubscribe.
     * @see #addPropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void removePropertyChangeListener(PropertyChangeListener l)
    {
        propChange.removePropertyChangeListener(l);
    }

    /**
     * Add a top component to the registry.
     */
    void addTopComponent(TopComponent tc)
    {
        topComponents.add(tc);
        tc.addPropertyChangeListener(PROP_ACTIVATED_NODES, listener);
        tc.addPropertyChangeListener("activatedView", listener);
    }

    /**
     * Remove a top component from the registry and deactivate.
     */
    void removeTopComponent(TopComponent tc)
    {
        // Listeners are detached before deactivation. Removing the active component fires
        // PROP_ACTIVATED and possibly PROP_ACTIVATED_NODES.
        topComponents.remove(tc);
        tc.removePropertyChangeListener(PROP_ACTIVATED_NODES, listener);
        tc.removePropertyChangeListener("activatedView", listener);
        if (tc == activatedTopComponent)
            setActivated(null);
    }
}
