package siemens.DirXjdiscover.api.views;

import java.awt.Color;
import java.beans.IntrospectionException;

import javax.swing.Icon;

import siemens.DirXjdiscover.api.nodes.AbstractNode;
import siemens.DirXjdiscover.api.swing.IconCache;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * Root class for the views hierarchy. 
 *
 */
public class View extends AbstractNode {

	/** property name constant */
	public static final String PROP_PERMANENT = "permanent";
	/** property name constant */
	public static final String PROP_TITLE_BACKGROUND = "titleBackground";

	/** <code>true</code> if this View is "permanent", i.e. cannot be removed ever */ 
	private boolean permanent = false;

	/** background color for this view's window title */
	private Color titleBackground;

	/**
	 * Returns the icon for this view, falling back to the default icon of the given kind.
	 * @param iconKind the kind of icon requested
	 * @return an image icon
	 */
	public Icon getIcon(int iconKind) {
		// The node's own icon wins; the default for the same kind is used only when the node has
		// none.
		Icon icon = super.getIcon(iconKind);
		if (icon == null) {
			icon = IconCache.getDefaultIcon(iconKind);
		}
		return icon;
	}

	/**
	 * Returns an array of actions for this object.
	 */
	public SystemAction[] getActions() {
		// Returns null rather than an empty array, so a plain view offers no actions of its own.
		return null;
	}

	/**
	 * Returns the context for help for this object
	 */ 
	public HelpCtx getHelpCtx() {
		return new HelpCtx(siemens.DirXjdiscover.api.views.View.class);
	}

	/**
	* Returns <code>true</code> if this view is "permanent", i.e. it cannot be removed ever.
	*
	* @return the permanent status for this view
	*/
	public boolean isPermanent() {
		return permanent;
	}
	
	/**
	* Sets this view to be "permanent", i.e. it cannot be removed ever.
	*
	* @param permanent <code>true</code> if this view is permanent or
	*                  <code>false</code> if it can be removed
	*/
	public void setPermanent(boolean permanent) {
		// The old value is captured before assignment so the event carries both the previous and
		// the new state.
		boolean old = this.permanent;
		this.permanent = permanent;
		firePropertyChange(PROP_PERMANENT, old, permanent);
	}

	/**
	 * Returns the currently used title background of the view's window
	 * 
	 * @return color of title background or <code>null</code> to use default
	 */
	public Color getTitleBackground() {
		return titleBackground;
	}
	
	/**
	 * Sets the title background for the view's window
	 * 
	 * @param clr color of title background or <code>null</code> to use default
	 */
	public void setTitleBackground(Color clr) {
		Color old = titleBackground;
		titleBackground = clr;
		// A null colour is a valid value and means the default title background.
		firePropertyChange(PROP_TITLE_BACKGROUND, old, titleBackground);
	}

	/** Initializes static property descriptors */
	protected void initStaticPropertyDescriptors()
		throws IntrospectionException
	{
		super.initStaticPropertyDescriptors();

		// Only the permanent flag is published as a static property; the title background is not.
		addNewStaticPropertyDescriptor(PROP_PERMANENT);
	}
	
}
