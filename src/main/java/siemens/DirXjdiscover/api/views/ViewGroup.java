package siemens.DirXjdiscover.api.views;

import java.awt.Color;
import java.beans.PropertyVetoException;

import siemens.DirXjdiscover.api.nodes.AbstractNode;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * Root class for the view group hierarchy. 
 *
 */
public class ViewGroup extends AbstractNode {

	/** property name constants */
	public static final String PROP_ACTIVE_VIEW = "activeView";
	public static final String PROP_TITLE_BACKGROUND = "titleBackground";

	/** active view in this view group */
	private View activeView;

	/** background color for this group's views' window title */
	private Color titleBackground;

	/**
	 * @return the initial active view for this group
	 */
	public View getInitialActiveView() {
		// This is the first child marked "active" in child order, or null if none is; the cast
		// requires every such child to be a View.
		return (View)Views.getActiveNode(this);
	}

	public View getActiveView() {
		return activeView;
	}
	
	/**
	 * Sets the active view in this view group.
	 * @param v the new active view or <code>null</code> for no active view
	 * @exception PropertyVetoException if this view cannot be activated
	 */
	public void setActiveView(View v) throws PropertyVetoException {
		// The same reference, including null to null, returns early, so no veto or change event
		// fires for a no-op.
		if (v == this.activeView)
			return;
		// The veto is asked before the field changes; a PropertyVetoException leaves activeView
		// unchanged and fires no change event.
		fireVetoableChange(PROP_ACTIVE_VIEW, activeView, v);
		View old = activeView;
		activeView = v;
		firePropertyChange(PROP_ACTIVE_VIEW, old, activeView);
	}

	/**
	 * Returns an array of actions for this object.
	 */
	protected SystemAction[] createActions() {
		// Null means this group contributes no actions of its own.
		return null;
	}

	/**
	 * Returns the context for help for this object
	 */ 
	public HelpCtx getHelpCtx() {
		return new HelpCtx(siemens.DirXjdiscover.api.views.ViewGroup.class);
	}

	/**
	 * Returns the currently used title background of the views' windows in this group
	 * 
	 * @return color of title background or <code>null</code> to use default
	 */
	public Color getTitleBackground() {
		return this.titleBackground;
	}
	
	/**
	 * Sets the title background for the views' windows in this group
	 * 
	 * @param clr color of title background or <code>null</code> to use default
	 */
	public void setTitleBackground(Color clr) {
		Color old = titleBackground;
		titleBackground = clr;
		firePropertyChange(PROP_TITLE_BACKGROUND, old, titleBackground);
	}
	
}
