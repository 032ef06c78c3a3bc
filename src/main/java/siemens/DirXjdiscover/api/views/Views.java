package siemens.DirXjdiscover.api.views;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

import siemens.DirXjdiscover.api.nodes.AbstractNode;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.util.HelpCtx;

/**
 * Root class for the views and view groups.
 *
 */
public class Views extends AbstractNode {

	/** property name constants */
	public static final String PROP_ACTIVE_VIEW_GROUP = "activeViewGroup";
	public static final String PROP_ACTIVE_VIEW = "activeView";

	/** property to hold the active status of a node in a container */
	private static final String PROP_ACTIVE = "active";
	
	/** active view group */
	private ViewGroup activeViewGroup;

	/** active view */
	private View activeView;

	/** Listener to changes in the active child */
	private Listener listener = new Listener();

	/**
	 * Create a views folder.
	 */
	public Views() {
		// Listening on the children lets an active-view change inside the active group be mirrored
		// into this object's active view.
		addChildrenPropertyChangeListener(listener);
	}

	/**
	 * @return the initial active group or <code>null</code>
	 */
	public ViewGroup getInitialActiveViewGroup() {
		return (ViewGroup)getActiveNode(this);
	}

	/**
	 * @return the active group or <code>null</code>
	 */
	public ViewGroup getActiveViewGroup() {
		return activeViewGroup;
	}
	
	/**
	 * Sets the active view group.
	 * @param v the view group to be activated or <code>null</code> for no active group
	 * @exception PropertyVetoException if this group cannot be activated
	 */
	public void setActiveViewGroup(ViewGroup v) throws PropertyVetoException {
		if (v == this.activeViewGroup)
			return;

		// remember former active group and view
		ViewGroup oldGroup = activeViewGroup;
		View oldView = activeView;

		// compute a new active view to be set later (after assuring active view is not <code>null</code>)
		View newActiveView = null;
		// Fallback order: the group's current active view, then its child marked "active", then
		// its first child.
		if (v != null) {
			newActiveView = v.getActiveView();
			if (newActiveView == null) {
				newActiveView = v.getInitialActiveView();
				if (newActiveView == null && v.getChildCount() > 0)
					newActiveView = (View) v.getChildAt(0);
				// This is stored in the group before the group change is vetoed; at this point the
				// listener ignores it because v is not yet the active group.
				if (newActiveView != null)
					v.setActiveView(newActiveView);
			}
		}

		// first fire change event of active group
		fireVetoableChange(PROP_ACTIVE_VIEW_GROUP, oldGroup, v);

		// then fire change event of active view (which might not have been active till now)
		if (newActiveView != null && newActiveView.getParent() == null)
			newActiveView = v.getChildCount() > 0 ? (View)v.getChildAt(0) : null;
		// A chosen view without a parent is replaced by the group's first child, or null for an
		// empty group, before the view veto.
		fireVetoableChange(PROP_ACTIVE_VIEW, oldView, newActiveView);

		// basically we assume no exception has been thrown here...
		activeViewGroup = v;
		// Both fields change only after both vetoes pass; a veto leaves them unchanged, though the
		// group may already hold its new active view.
		activeView = newActiveView;
		// The group event fires before the view event, so listeners see the new group first.
		firePropertyChange(PROP_ACTIVE_VIEW_GROUP, oldGroup, activeViewGroup);
		firePropertyChange(PROP_ACTIVE_VIEW, oldView, activeView);
	}

	/**
	 * @return the active view
	 */
	public View getActiveView() {
		return activeView;
	}

	/**
	 * Sets the active view.
	 * @param v the active view which may be in a different view group (which will be activated as well)
	 * @exception PropertyVetoException if this view cannot be activated
	 */
	public void setActiveView(View v) throws PropertyVetoException {
		if (v == this.activeView)
			return;

		if (v != null) {
			// search for view group with this view as its child
			Node[] nodes = getChildren();
			for (int i = 0; i < nodes.length; ++i) {
				// The cast requires every child of this node to be a ViewGroup; if no group
				// contains v, nothing changes.
				ViewGroup group = (ViewGroup)nodes[i];
				// Setting the view in its group either reaches the listener, when the group is
				// already active, or is picked up by setActiveViewGroup through getActiveView.
				int index = group.getIndexOfChild(v);
				if (index >= 0) {
					// found it, set active in this group
					group.setActiveView(v);
					// but also be sure the active group is set accordingly
					if (group != getActiveViewGroup())
						setActiveViewGroup(group);
					break;
				}
			}
		} else {
			// deactivate both active group and active view
			ViewGroup oldGroup = activeViewGroup;
			View oldView = activeView;

			// Both vetoes are asked before either field is cleared, so a veto leaves the state
			// untouched.
			fireVetoableChange(PROP_ACTIVE_VIEW_GROUP, oldGroup, null);
			fireVetoableChange(PROP_ACTIVE_VIEW, oldView, null);

			activeViewGroup = null;
			activeView = null;

			firePropertyChange(PROP_ACTIVE_VIEW_GROUP, oldGroup, null);
			firePropertyChange(PROP_ACTIVE_VIEW, oldView, null);
		}
	}
		
	/**
	 * Returns the context for help for this object
	 */ 
	public HelpCtx getHelpCtx() {
		return new HelpCtx(siemens.DirXjdiscover.api.views.Views.class);
	}

	/**
	 * Searches for the active node in a container of nodes.
	 * 
	 * @param container node that contains other nodes
	 * @return the node in the container that is marked as "active" or
	 * 	<code>null</code> if there is none
	 */
	static Node getActiveNode(Node container) {
		// A null container yields null.
		if (container == null)
			return null;

		int count = container.getChildCount();

		// The first child marked "active" in index order wins.
		for (int i = 0; i < count; ++i) {
			Node node = container.getChildAt(i);
			if (isNodeActive(node))
				return node;
		}

		return null;
	}

	/**
	 * Checks whether the given node is marked as "active".
	 *  
	 * @return <code>true</code> if the node is marked as "active", otherwise <code>false</code>
	 */
	static boolean isNodeActive(Node node) {
		return node.getPropertyBoolean(PROP_ACTIVE); 
	}

	/**
	 * Fires a PropertyChangeEvent for the given attribute of which the value changed.
	 * Used by the inner listener.
	 * 
	 * @param propertyName The name of the attribute that changed.
	 * @param oldValue the old attribute value that changed.
	 * @param newValue the new attribute value that changed.
	 */
	private final void myFirePropertyChange(String propertyName, Object oldValue, Object newValue) {
		firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * Listens to changes of the active view in the active view group and copies
	 * it into its own active view.
	 */
	private class Listener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent ev) {
			Object src = ev.getSource();
			// Events from children that are not view groups are ignored.
			if (src instanceof ViewGroup)
			{
				String changed = ev.getPropertyName();
				// Views is interested in changes of the active child (ActiveChild == active ViewGroup)
				if (changed.equals(ViewGroup.PROP_ACTIVE_VIEW) && (src == getActiveViewGroup()))
				{
					View old = activeView;
					activeView = (View)ev.getNewValue();
					myFirePropertyChange(Views.PROP_ACTIVE_VIEW, old, activeView);
				}
			}
		}
	} // end class
}
