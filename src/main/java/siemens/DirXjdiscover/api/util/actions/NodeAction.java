package siemens.DirXjdiscover.api.util.actions;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import javax.swing.Icon;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.windows.TopComponent;

/**
 * An action that is based on the use of nodes activated
 * in the GUI (in some window system manager).
 * All instances listen on the global registry for changes of the
 * activated nodes. The key
 * point of this action is the method {@link #enable}
 * that determine if this action may be enabled or not.
 * This determination is based on the activated nodes,
 * which are currently determined by the nodes contained
 * in the activated component, currently selected
 * (on tree views for example).
 * <p>
 * The key methods of this class are {@link #enable}
 * and {@link #performAction}. Both methods
 * have the activated nodes as parameter.
 *
 */
public abstract class NodeAction extends SystemAction {

    /**
     * Weak keys, so registration does not keep an action alive. The values are always null.
     */
    private static WeakHashMap<NodeAction, Object> nodeActions;
    /**
     * One listener for all NodeActions, added to the registry once and never removed.
     */
    private static Listener listener;
    /**
     * Created lazily. Hooks are consulted in the order they were added.
     */
    private ArrayList hooks;
    /** node that when set overrides the one given by registry */
    private Node[] myActivatedNodes;
    
    /**
     * Constructor. Initializes the enabled status.
     */
    public NodeAction() {
        init();
    }
    
    /**
     * Creates a new NodeAction with specified name and null icon. 
     * @param name  action name
     */
    public NodeAction(String name) {
        super(name);
        init();
    }

    /**
     * Creates a new NodeAction with specified name and icon. 
     * @param name  action name
     * @param icon  action icon 
     */
    public NodeAction(String name, Icon icon) {
        super(name, icon);
        init();
    }
    
    private void init() {
        // attach it to a global set
        synchronized (NodeAction.class) {
            // The registry listener is added only on the first construction, under the class lock.
            if (nodeActions == null) {
                nodeActions = new WeakHashMap<NodeAction, Object>();
                listener = new Listener();
                TopComponent.getRegistry().addPropertyChangeListener(listener);
            }
            nodeActions.put (this, null);
        }
        // Runs during construction, so enable() is called before subclass fields are assigned and
        // must not rely on them.
        checkEnabled();
    }
    
    /**
     * Method to test whether the action is to be enabled or not.
     * Should be overrided by implementation. The implementation
     * should made things very fast.
     *
     * @param activatedNodes the activatedNodes from the top component
     * @return true if the action should be enabled whenever the nodes are acitvated
     */
    protected abstract boolean enable(Node[] activatedNodes);
    
    /**
     * Method invoked when the action has been invoked and
     * the action is interested in the given node.
     */
    protected abstract void performAction(ActionEvent ae, Node[] activatedNodes);
    
    /** Performs the action for acitvated nodes or globally.
   *  Client should generally not call this method.
   */
    @Override
    public void actionPerformed (ActionEvent ae) {
        if(TopManager.isTopManagerAvailable())
            TopManager.getDefault().setStatusText(null);
        
        // Hooks and performAction receive this array unchanged; the null-to-empty substitution
        // happens only inside checkEnabled.
        Node[] activatedNodes = getActivatedNodes();
        // Re-evaluated just before acting, since the selection may have changed after the last
        // registry event.
        checkEnabled(activatedNodes);
     
        // super.isEnabled avoids a second evaluation through the overriding isEnabled.
        if (!super.isEnabled()) {
            return;
        }

        // if some hooks are installed
        if (hooks != null) {
            for (int i=0; i<hooks.size(); i++) {
                NodeActionHook hook = (NodeActionHook)hooks.get(i);
                // The first interested hook that does not throw NotInterestedException handles the
                // action, and the subclass performAction is skipped.
                if (hook.isInterested(activatedNodes)) {
                    try {
                        hook.performAction(ae, activatedNodes);
                    } catch (NotInterestedException ex) {
                        continue;
                    }
                    return;
                }
            }
        }

        // default action
        performAction(ae, activatedNodes);
    }

    /** Is the action enabled?
     * <p>The <code>NodeAction</code> overrides this method to delegate the request
     * to the {@link #enable} implemented in subclasses (or to provided hooks),
     * then return the value returned by that method.
     * @return <code>true</code> if it should be
     */
    @Override
    public boolean isEnabled () {
        checkEnabled();
        return super.isEnabled();
    }
    
    /** Checks the changes in enabled state.
     * Takes the node selection and asks the subclass
     * if it accepts this action.
     */
    protected void checkEnabled () {
        Node[] activatedNodes = getActivatedNodes();
        checkEnabled(activatedNodes);
    }
        
    private void checkEnabled(Node[] activatedNodes) {
        // enable() and the hooks never see null.
        if (activatedNodes == null) {
            activatedNodes = Node.EMPTY_ARRAY;
        }

        boolean hooked = false;
        boolean enabled = false;

        // if some hooks are installed
        if (hooks != null) {
            for (int i=0; i<hooks.size(); i++) {
                NodeActionHook hook = (NodeActionHook)hooks.get(i);
                if (hook.isInterested(activatedNodes)) {
                    try {
                        enabled = hook.enable(activatedNodes);
                        hooked = true;
                        break;
                    } catch (NotInterestedException ex) {
                        continue;
                    }
                }
            }
        }
        
        // The subclass decides only when no interested hook claimed the request.
        if (!hooked) {
            // default action
            enabled = enable(activatedNodes);
        }

        // Called only on a real change, so no redundant enabled-state changes are made.
        if (enabled != super.isEnabled()) {
            setEnabled(enabled);
        }
    }
        
    /** Check all registered NodeActions. */
    private static void checkEnabledAll() {
        List<NodeAction> nodeActionList;
        // copy the list and keep only hard references in it
        synchronized (NodeAction.class) {
            // The copy holds strong references, so no action is collected during the loop, and the
            // map is never iterated outside the lock.
            nodeActionList = new ArrayList<NodeAction>(nodeActions.keySet());
        }

        Node nodes[] = TopComponent.getRegistry().getActivatedNodes();
        for (NodeAction action: nodeActionList) {
            // Actions whose context contains the activated component take the registry nodes as
            // their override. Actions without an override follow the registry. Actions with an
            // override from another context are left unchanged.
            if(action.isInContext(action.getContext())) {
              action.setActivatedNodes(nodes);
            } else if(action.myActivatedNodes == null) {
              action.checkEnabled(nodes);
            }
        }
    } 
    
    /** get acitvated nodes */ 
    public final Node[] getActivatedNodes() {
      // An override wins even when it is an empty array; only null falls back to the registry.
      if(myActivatedNodes != null)
          return myActivatedNodes;
      return TopComponent.getRegistry().getActivatedNodes();
    }
    
    /** Set acitvated nodes that override the ones of the registry */
    public final void setActivatedNodes(Node[] nodes) {
      myActivatedNodes = nodes;
      checkEnabled(myActivatedNodes);
    }
    
    /** Clones this action.
     * @return the clone
     */
    @Override
    public Object clone () {
        NodeAction action = null;
        try{
          // clone bypasses the constructors, so the copy is not registered in nodeActions and gets
          // no registry updates. The hooks list is shared with the original.
          action = (NodeAction) super.clone();
          // The clone does not share the original's changeSupport object.
          action.changeSupport = null;
        } catch(CloneNotSupportedException ex) {}
        // Returns null if cloning is not supported.
        return action;
    }


    // we overide setContext method here in order to
    // detect the setContext action in parent (from superclass
    // SystemAction) and change the activated nodes
    // witch the context
    @Override
    void setContext (Object context) {
      super.setContext(context);
      if(isInContext(context)) {
        setActivatedNodes(TopComponent.getRegistry().getActivatedNodes());
      } else {
        if(context != null && context instanceof TopComponent) {
          setActivatedNodes(((TopComponent)context).getActivatedNodes());
        } else {
          // null removes the override, so the registry nodes apply again.
          setActivatedNodes(null);
        }
      }
    
    }
    
    // tests if this action is in context of a top component
    // that is being activated
    private boolean isInContext(Object context) {
      // True only when the context is a TopComponent and the activated component descends from it.
      return context != null
        && context instanceof TopComponent
        && TopComponent.getRegistry().getActivated() != null
        && TopComponent.isDescendingFrom(TopComponent.getRegistry().getActivated(),
                                         (TopComponent) context);
    }
    
    /** Add new hook to this action. */
    public void addNodeActionHook(NodeActionHook hook) {
        if (hooks == null) hooks = new ArrayList();
        hooks.add(hook);
    }

    /** Remove a hook from this action. */
    public void removeNodeActionHook(NodeActionHook hook) {
        if (hooks == null) return;
        hooks.remove(hook);
    }

    
    private static final class Listener implements PropertyChangeListener, Runnable {
        
        /** Fired when anything in the registry changes.
         * We only listen to activated nodes changes.
         */
        @Override
        public void propertyChange (final PropertyChangeEvent ev) {
            // Only activated-node changes matter. invokeLater runs the re-check on the event
            // thread after the registry has finished firing.
            if ("activatedNodes".equals(ev.getPropertyName())) { // NOI18N
                // processed later in the event queue
                EventQueue.invokeLater (this);
            }
        }

        @Override
        public void run() {
            checkEnabledAll();
        } 
    }
}
