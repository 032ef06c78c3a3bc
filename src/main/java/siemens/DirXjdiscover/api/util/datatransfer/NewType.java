package siemens.DirXjdiscover.api.util.datatransfer;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;

/**
 * Defines a type of object that can be created.
 * It defines what happens when the user chooses
 * the action if it is present in the menu. Subclasses have to define
 * at least {@link #create}.
 */
public abstract class NewType {
    
	// hints for the priority of the new types in the
	// menu (highest value = appear first)
    public static final int SORT_PRIO_HIGH = 1000;
    /**
     * Higher values appear earlier in the menu. Normal sits between high and low, so subclasses
     * can sort before or after the default.
     */
    public static final int SORT_PRIO_NORMAL = 0;
    public static final int SORT_PRIO_LOW = -1000;
    
    /** This method is called to actually create the new object and
     * requires the subclasses to perform two tasks:
     * <OL>
     *	<LI>	Define what object will be created
     *	<LI>	Define how it will be created
     * </OL>
     * @param e the action event that happened or null
     * @exception Exception if the new object cannot be created
     */
    public abstract void create(ActionEvent e) throws java.lang.Exception;
    
    /**
     * Get the name of the item in menu.
     *
     * @return label
     */
    public String getDisplayName() {
        // The label comes from the bundle key "New" for this class.
        return BundleUtil.getString(NewType.class, "New", null /* no parameters */);
    }
    
    /** NewType returns always the default help. */
    public HelpCtx getHelpCtx() {
		return HelpCtx.DEFAULT_HELP;
	}
    
    
    /**
     * Getter for short description.
     * @return by default return null
     */
    public String getShortDescription() {
        return null;
    }

    /**
     * Getter for small icon to represent this action.
     * @return the small icon to be used to represent the action or null to use no icon
     */
    public Icon getIcon() {
        return null;
    }

    /**
     * Get the priority in the new created menu.
     *
     * @return sorting priority
     */
    public int getSortPriority() {
        // Override this with SORT_PRIO_HIGH or SORT_PRIO_LOW, or any int, to move this type
        // relative to others.
        return SORT_PRIO_NORMAL;
    }
}
