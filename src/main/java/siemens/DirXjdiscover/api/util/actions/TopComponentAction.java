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
import siemens.DirXjdiscover.api.windows.TopComponent;

/**
 * TopComponent action is an action that requires an activated TopComponent
 * to know what to act upon.
 *
 */
public abstract class TopComponentAction extends SystemAction {

    /** Maintains all TopComponentActions. Weak. */
    private static WeakHashMap<TopComponentAction, Object> topComponentActions;

    /** The activation listener */
    private static Listener listener;

    /** Hooks */
    private ArrayList hooks;
    
    /** Context TopComponent */
    private TopComponent myActivated;

    /** Create a new action. */
    public TopComponentAction () {
        super();
        init();
    }

    /** Create a new action with a name.
     * @param name the name
     */
    public TopComponentAction (String name) {
        super(name);
        init();
    }

    /** Create a new action with a name and icon.
     * @param name the name
     * @param icon the icon
     */
    public TopComponentAction (String name, Icon icon) {
        super(name, icon);
        init();
    }

    private void init() {
        // The first instance creates the shared weak registry and registers one listener with the
        // TopComponent registry, and that listener is never removed. Weak keys let actions that
        // nothing else references be collected.
        synchronized (TopComponentAction.class) {
          if (topComponentActions == null) {
            topComponentActions = new WeakHashMap<>();
            listener = new Listener();
            TopComponent.getRegistry().addPropertyChangeListener(listener);
          }
          topComponentActions.put(this, null);
        }
        // This runs inside the superclass constructor of every subclass, so enable() is called
        // before subclass fields are initialized and must cope with their default values.
        checkEnabled();
    }

    /** Determine whether the action is enabled depending on the current
     * TopComponent activated.
     * 
     * @param activated currently activated TopComponent
     * @return true; if the action should be enabled
     */
    protected abstract boolean enable (TopComponent activated);

    /** Perform the action on a TopComponent.
     * @param e original action event
     * @param activated the activated TopComponent
     */
    protected abstract void performAction (ActionEvent e, TopComponent activated);

    /** Performs the action through the first interested hook, or through
     * {@link #performAction(ActionEvent, TopComponent)} if no hook handles it.
     */
    public void actionPerformed (ActionEvent e) {
      TopManager.getDefault().setStatusText(null);
      TopComponent activated = getActivated();
      // The enabled state is recomputed against the current component, since it may have changed
      // since the presenter was shown. An action that is now disabled does nothing.
      checkEnabled(activated);
      if (!super.isEnabled()) return;

      if (hooks != null) {
        for (int i = 0; i < hooks.size(); i++) {
          TopComponentActionHook hook = (TopComponentActionHook) hooks.get(i);
          // Hooks are tried in the order they were added. The first interested hook that does not
          // throw NotInterestedException handles the call; otherwise performAction runs.
          if (hook.isInterested(activated)) {
            try {
              hook.performAction(e, activated);
              return;
            } catch (NotInterestedException ex) {
              // go on
            }
          }
        }
      }
      performAction(e, activated);
    }
    
    public boolean isEnabled() {
      // The state is recomputed on every query, so calling this can fire an "enabled" change as a
      // side effect.
      checkEnabled();
      return super.isEnabled();
    }

    /** Test state of enable status and compute new one set it if needed. */
    private void checkEnabled() {
      checkEnabled(getActivated());
    }
    
    private void checkEnabled(TopComponent activated) {
      boolean hooked = false;
      boolean enabled = false;
      if (hooks != null) {
        for (int i = 0; i < hooks.size(); i++) {
          TopComponentActionHook hook = (TopComponentActionHook) hooks.get(i);
          if (hook.isInterested(activated)) {
            try {
              enabled = hook.enable(activated);
              hooked = true;
              break;
            } catch (NotInterestedException ex) {
              // go on
            }
          }
        }
      }
      if (!hooked) {
        enabled = enable(activated);
      }
      
      // Trigger these values only if needed
      if (enabled != super.isEnabled()) {
        setEnabled(enabled);
      }
    }
    
    private static void checkEnabledAll() {
      List<TopComponentAction> topComponentActionList;
      synchronized (TopComponentAction.class) {
        // The list is copied under the lock and iterated outside it, so enable() and
        // enabled-change listeners run without holding the class lock.
        topComponentActionList = new ArrayList<TopComponentAction>(topComponentActions.keySet());
      }
      TopComponent activated = TopComponent.getRegistry().getActivated();
      for (TopComponentAction action : topComponentActionList) {
        // Actions whose context contains the activated component follow it. An action pinned to
        // another component keeps it. Only unpinned actions are recomputed against the global one.
        if (action.isInContext(action.getContext())) {
          action.setActivated(activated);
        } else {
          if (action.myActivated == null) {
            action.checkEnabled(activated);
          }
        }
      }
    }
    
    public final TopComponent getActivated () {
      // A pinned component, set through setContext or setActivated, takes precedence over the
      // registry's.
      if (myActivated != null) {
        return myActivated;
      }
      return TopComponent.getRegistry().getActivated();
    }
    
    public final void setActivated (TopComponent tc) {
      myActivated = tc;
      checkEnabled(myActivated);
    }

    /** Clone this action with the same action behavior.
     */
    public Object clone() {
        TopComponentAction action = null;
        try {
            action = (TopComponentAction)super.clone();
            // The clone starts without the original's property change support, so listeners on the
            // original do not see its changes. It is a shallow copy, so the hooks list and the
            // pinned component are the same objects as in the original.
            action.changeSupport = null;
            synchronized (TopComponentAction.class) {
              topComponentActions.put(action, null);
            }
        }
        catch (CloneNotSupportedException e) {
        }
        return action;
    }
        /** Sets context for action. This method should be called immediately
     * after {@link #getSingleton}.
     *
     * @param context the parameter to set
     */
    void setContext(Object context) {
      // The superclass context is set first. A context containing the activated component pins
      // that component, any other TopComponent pins itself, and anything else unpins so the
      // registry decides.
      super.setContext(context);
      if (isInContext(context)) {
        setActivated(TopComponent.getRegistry().getActivated());
      } else if ((context != null) && (context instanceof TopComponent)) {
        setActivated((TopComponent)context);
      } else {
        setActivated(null);
      }
    }
      
  /**
   * Checks if the activated TopComponent is the <code>context</code> or descends from it.
   *
   * @param context the context.
   * @return <code>true</code> if the activated TopComponent descends from the context.
   */
  private boolean isInContext(Object context) {
    return (context != null) && (context instanceof TopComponent)
       && TopComponent.getRegistry().getActivated() != null
          && TopComponent.isDescendingFrom(TopComponent.getRegistry().getActivated() , (TopComponent)context);
  }

    /** Adds TopComponentActionHook.
     * @param hook added TopComponentActionHook.
     */
    public void addTopComponentActionHook(TopComponentActionHook hook) {
      if (hooks == null) {
        hooks = new ArrayList();
      }
      // Duplicates are allowed, and the order of addition is the order in which hooks are tried.
      hooks.add(hook);
    }
    
    /** Removes TopComponentActionHook.
     * @param hook removed TopComponentActionHook.
     */
    public void removeTopComponentActionHook(TopComponentActionHook hook) {
      if (hooks == null) return;
      hooks.remove(hook);
    }
    
    /** Activated TopComponent listener */
    private static final class Listener implements PropertyChangeListener, Runnable {
        
    	@Override
        public void propertyChange(final PropertyChangeEvent e) {
          if ("activated".equals(e.getPropertyName())) {
            // The work is deferred to the event dispatch thread. Each "activated" change queues a
            // full pass over all actions.
            EventQueue.invokeLater(this);
          }
        }
        
        /** Updates state of all TopComponentActions */
        @Override
		public void run() {
        	checkEnabledAll();
        }
    }
}
