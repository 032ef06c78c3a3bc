package siemens.DirXjdiscover.api.util.actions;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import javax.swing.Icon;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.profiles.Profile;
import siemens.DirXjdiscover.api.profiles.ProfileEvent;
import siemens.DirXjdiscover.api.profiles.ProfileListener;
import siemens.DirXjdiscover.api.views.ViewGroup;
import siemens.DirXjdiscover.api.views.Views;

/**
 * Base class for actions that depend on the active view group.
 * Action is only enabled when the view group has suitable
 * content.
 */
public abstract class ViewGroupAction extends SystemAction {

	static private WeakHashMap viewGroupActions;
	static private Listener listener;
	
	private ArrayList hooks;
	/**
	 * When non-null, this pins the view group used for this action instead of the currently active
	 * one.
	 */
	private ViewGroup myActivatedViewGroup; 

	/**
	 * Creates a new instance.
	 */
	public ViewGroupAction() {
		super();
		init();
	}

	/**
	 * Creates a new instance.
	 * @param name action name
	 */
	public ViewGroupAction(String name) {
		super(name);
		init();
	}

	/**
	 * Creates a new instance.
	 * @param name action name
	 * @param icon small icon to be placed on action
	 */
	public ViewGroupAction(String name, Icon icon) {
		super(name, icon);
		init();
	}
	

	/**
	 * Initialization.
	 */
	private void init() {
		// The first action constructed registers one shared listener under the class lock. Later
		// profiles are picked up through profileOpened.
		synchronized (ViewGroupAction.class) {
			if (viewGroupActions == null) {
				viewGroupActions = new WeakHashMap();
				listener = new Listener();
				TopManager.getDefault().getProfileManager().addProfileListener(listener);
				Profile profile = TopManager.getDefault().getProfileManager().getActiveProfile();
				if (profile != null) {
					profile.addChildrenPropertyChangeListener(listener);
				}
			}
			// Used as a weak set: keys are live actions and values are always null, so
			// unreferenced actions drop out.
			viewGroupActions.put(this, null);
		}
		checkEnabled();
	}
	
	
	abstract protected boolean enable(ViewGroup viewGroup);
	abstract protected void performAction(ActionEvent e, ViewGroup viewGroup);

	
	/**
	 * {@inheritDoc}
	 */
	public void actionPerformed(ActionEvent e) {
		// The enabled state is recomputed against the pinned or active group before running, so a
		// stale state cannot trigger the action.
		TopManager.getDefault().setStatusText(null);
		ViewGroup activated = getActiveViewGroup();
		checkEnabled(activated);
		if (!super.isEnabled()) {
			return;
		}
		// The first interested hook that does not throw NotInterestedException handles the action.
		// Otherwise the subclass's performAction runs.
		if (hooks != null) {
			for (int i = 0; i < hooks.size(); i++) {
				ViewGroupActionHook hook = (ViewGroupActionHook)hooks.get(i);
				if (hook.isInterested(activated)) {
					try {
						hook.performAction(e, activated);
						return;
					} catch (NotInterestedException ex) {
						// that's ok
					}
				}
			}
		}
		performAction(e, activated);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isEnabled() {
		checkEnabled();
		return super.isEnabled();
	}

	private void checkEnabled() {
		checkEnabled(getActiveViewGroup());
	}

	private void checkEnabled(ViewGroup activated) {
		boolean hooked = false;
		boolean enabled = false;
		if (hooks != null) {
			for (int i = 0; i < hooks.size(); i++) {
				ViewGroupActionHook hook = (ViewGroupActionHook)hooks.get(i);
				if (hook.isInterested(activated)) {
					try {
						enabled = hook.enable(activated);
						hooked = true;
						break;
					} catch (NotInterestedException ex) {
						// that's ok - continue with the other hooks
					}
				}
			}
		}
		if (!hooked) {
			enabled = enable(activated);
		}
		// setEnabled is called only when the value changes.
		if (enabled != super.isEnabled()) {
			setEnabled(enabled);
		}
	}
	
	
	private static void checkEnabledAll() {
		List viewGroupActionList;
		synchronized (ViewGroupAction.class) {
			viewGroupActionList = new ArrayList(viewGroupActions.keySet());
		}
		// This ignores any pin, because it reflects the global active group.
		ViewGroup activated = getGlobalActiveViewGroup();
		for (Iterator it = viewGroupActionList.iterator(); it.hasNext();) {
			ViewGroupAction action = (ViewGroupAction)it.next();
			// Pinned actions are skipped, so global view group changes do not override the group
			// set through setActiveViewGroup.
			if (action.myActivatedViewGroup == null) {
				action.checkEnabled(activated);
			}
		}
	}
	
	private static ViewGroup getGlobalActiveViewGroup() {
		Profile profile = TopManager.getDefault().getProfileManager().getActiveProfile();
		if (profile == null) {
			return null;
		}
		Views views = profile.getViews();
		if (views == null) {
			return null;
		}
		return views.getActiveViewGroup();
	}


	/**
	 * Returns the viewGroup which was activated when the action was invoked. If this was
	 * not explicidly set, returns the currently activated view group.
	 * @return viewGroup or null
	 */
	public final ViewGroup getActiveViewGroup() {
		if (myActivatedViewGroup != null) {
			return myActivatedViewGroup;
		}
		return getGlobalActiveViewGroup();
	}
	
	
	/**
	 * Configures the action to consider the specified viewGroup as the activated viewGroup instead of
	 * the currently activated one when doing work in {@link #performAction} and {@link #enable}.
	 * @param viewGroup viewGroup to be set as the activated viewGroup
	 */
	public final void setActiveViewGroup(ViewGroup viewGroup) {
		// Passing null removes the pin, and the action follows the current active view group
		// again.
		myActivatedViewGroup = viewGroup;
		checkEnabled();
	}
	

	/**
	 * Clones the object.
	 * @return copy of the object
	 */
	public Object clone() {
		ViewGroupAction action = null;
		try {
			action = (ViewGroupAction)super.clone();
			// Clearing AbstractAction's changeSupport keeps the clone from notifying the
			// original's property listeners.
			action.changeSupport = null;
			if (action.hooks != null) {
				action.hooks = new ArrayList(action.hooks);
			}
		} catch (CloneNotSupportedException ex) {
			// ignore this
		}
		// Returns null if cloning is not supported.
		return action;
	}
	
	
	/**
	 * Allows to execute custom code for a particular {@link ViewGroup} instance.
	 * @param hook hook
	 */
	public void addViewGroupActionHook(ViewGroupActionHook hook) {
		if (hooks == null) {
			hooks = new ArrayList();
		}
		hooks.add(hook);
	}
	

	/**
	 * Removed a hook added by {@link #addViewGroupActionHook}.
	 * @param hook hook
	 */
	public void removeViewGroupActionHook(ViewGroupActionHook hook) {
		if (hooks == null) {
			return;
		}
		hooks.remove(hook);
	}

	
	private static final class Listener implements ProfileListener, PropertyChangeListener, Runnable {
		public Listener() {
		}
	
		public void profileOpened(ProfileEvent e) {
			e.getProfile().addChildrenPropertyChangeListener(ViewGroupAction.listener);
			checkEnabledAll();
		}
		public void profileClosed(ProfileEvent e) {
			e.getProfile().removeChildrenPropertyChangeListener(ViewGroupAction.listener);
		}
		public void propertyChange(PropertyChangeEvent e) {
			if ("activeViewGroup".equals(e.getPropertyName())
				&& e.getSource() instanceof Views
			) {
				// This defers the recheck to the event dispatch thread. The Listener is itself the
				// Runnable.
				EventQueue.invokeLater(this);
			}
		}
		public void run() {
			checkEnabledAll();
		}
	}

}
