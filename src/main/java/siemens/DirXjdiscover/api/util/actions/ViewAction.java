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
import siemens.DirXjdiscover.api.views.View;
import siemens.DirXjdiscover.api.views.Views;

/**
 * Base class for actions that depend on the active view.
 * Action is only enabled when the view has suitable
 * content.
 */
public abstract class ViewAction extends SystemAction {

	/**
	 * Used as a weak set: keys are the live actions and values are always null, so an action that
	 * is no longer referenced drops out and is not kept alive here.
	 */
	static private WeakHashMap viewActions;
	static private Listener listener;

	private ArrayList hooks;

	/**
	 * Creates a new instance.
	 */
	public ViewAction() {
		super();
		init();
	}

	/**
	 * Creates a new instance.
	 * @param name action name
	 */
	public ViewAction(String name) {
		super(name);
		init();
	}

	/**
	 * Creates a new instance.
	 * @param name action name
	 * @param icon small icon to be placed on action
	 */
	public ViewAction(String name, Icon icon) {
		super(name, icon);
		init();
	}
	

	/**
	 * Initialization.
	 */
	private void init() {
		// The first action constructed registers one shared listener under the class lock. Later
		// profiles are picked up through profileOpened.
		synchronized (ViewAction.class) {
			if (viewActions == null) {
				viewActions = new WeakHashMap();
				listener = new Listener();
				TopManager.getDefault().getProfileManager().addProfileListener(listener);
				Profile profile = TopManager.getDefault().getProfileManager().getActiveProfile();
				if (profile != null) {
					profile.addChildrenPropertyChangeListener(listener);
				}
			}
			viewActions.put(this, null);
		}
		// Runs outside the lock because subclass and hook code may call back into the action.
		checkEnabled();
	}
	
	
	/**
	 * Specifies the conditions under which this action is enabled.
	 * @param view The activated view
	 * @return true if this action should be enabled in the given activated view.
	 */
	protected abstract boolean enable(View view);

	/**
	 * Performs the action.
	 * @param e  the currently occuring event
	 * @param view The activated view
	 */
	protected abstract void performAction(ActionEvent e, View view);

	
	/**
	 * {@inheritDoc}
	 */
	public void actionPerformed(ActionEvent e) {
		// The enabled state is recomputed before running, so a state left over from an earlier
		// view change cannot trigger the action.
		TopManager.getDefault().setStatusText(null);
		View activated = getActiveView();
		checkEnabled(activated);
		if (!super.isEnabled()) {
			return;
		}

		// The first interested hook that does not throw NotInterestedException handles the action.
		// If none does, the subclass's performAction runs.
		if (hooks != null) {
			for (int i = 0; i < hooks.size(); i++) {
				ViewActionHook hook = (ViewActionHook)hooks.get(i);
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
		checkEnabled(getActiveView());
	}

	/**
	 * This uses the same hook order as actionPerformed. activated may be null when there is no
	 * active profile or views object, so enable must accept null.
	 */
	private void checkEnabled(View activated) {
		boolean hooked = false;
		boolean enabled = false;
		if (hooks != null) {
			for (int i = 0; i < hooks.size(); i++) {
				ViewActionHook hook = (ViewActionHook)hooks.get(i);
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
		List viewActionList;
		synchronized (ViewAction.class) {
			// The keys are copied under the lock so that the enable callbacks below run without
			// holding it.
			viewActionList = new ArrayList(viewActions.keySet());
		}
		View activated = getActiveView();
		for (Iterator it = viewActionList.iterator(); it.hasNext();) {
			((ViewAction)it.next()).checkEnabled(activated);
		}
	}
	
	private static View getActiveView() {
		Profile profile = TopManager.getDefault().getProfileManager().getActiveProfile();
		if (profile == null) {
			return null;
		}
		Views views = profile.getViews();
		if (views == null) {
			return null;
		}
		return views.getActiveView();
	}
	
	
	/**
	 * Allows to execute custom code for a particular {@link View} instance.
	 * @param hook hook
	 */
	public void addViewActionHook(ViewActionHook hook) {
		if (hooks == null) {
			hooks = new ArrayList();
		}
		hooks.add(hook);
	}
	
	
	/**
	 * Removed a hook added by {@link #addViewActionHook}.
	 * @param hook hook
	 */
	public void removeViewActionHook(ViewActionHook hook) {
		if (hooks == null) {
			return;
		}
		hooks.remove(hook);
	}
	
	
	private static final class Listener implements ProfileListener, PropertyChangeListener, Runnable {
		public Listener() {
		}
	
		public void profileOpened(ProfileEvent e) {
			e.getProfile().addChildrenPropertyChangeListener(ViewAction.listener);
			checkEnabledAll();
		}
		public void profileClosed(ProfileEvent e) {
			e.getProfile().removeChildrenPropertyChangeListener(ViewAction.listener);
		}
		public void propertyChange(PropertyChangeEvent e) {
			if ("activeView".equals(e.getPropertyName())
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
