package siemens.DirXjdiscover.api.nodes.customizer;

import javax.swing.Icon;

import siemens.DirXjdiscover.api.nodes.CancelException;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.ResetFailedException;
import siemens.DirXjdiscover.api.nodes.SaveFailedException;
import siemens.DirXjdiscover.api.util.HelpCtx;

/**
 * A property page for manipulating attributes of one or more
 * stored objects.
 * <p>
 * <i>Implementing classes should provide a constructor taking a
 * {@link NodePropertyPageDescriptor} as argument; otherwise a
 * constructor without arguments is used.</i>
 *
 */
public interface NodePropertyPage
{
    /**
     * If set, the page is not put into a <code>JScrollPane</code>
     * by the customizer.
     */
    int FLAG_NO_SCROLL_PANE = 1;

    /**
     * If set, the page is not surrounded by an empty border
     * by the customizer.
     */
    int FLAG_NO_BORDER = 2;

    /**
     * If set, the page is responsible to show a title field.
     */
    int FLAG_NO_TITLE = 4;

    /**
     * If set, the page is only put into a <code>JScrollPane</code>
     * when the customizer is embedded.
     *
     * @see #FLAG_NO_SCROLL_PANE
     */
    int FLAG_NO_SCROLL_PANE_WHEN_NOT_EMBEDDED = 8;

    /**
     * If set, the customizer to which this property page instance
     * belongs does not disable save button when another property sheet
     * is selected.
     */
    int FLAG_DO_NOT_DISABLE_SAVE_BUTTON = 16;

    /**
     * Returns an OR crossed value of parameters independant from an actual
     * node. It is a bug if this changes during the lifetime of this
     * property page.
     * E.g. returns FLAG_NO_SCROLL_PANE.
     *
     * @return the flags
     */
    int getFlags ();

    /**
     * Associates the property page with its context.
     *
     * @param context the context
     */
    void setContext (NodePropertyPageContext context);

    /**
     * Returns the context of this property page. This information
     * can be used to determine the parent of dialogs which the page
     * invokes and actions the page performs.
     *
     * @return the <code>NodePropertyPageContext</code> instance
     *  for this page
     */
    NodePropertyPageContext getContext ();

    /**
     * Returns whether this page provides multi node selection
     * support.
     *
     * @return <code>true</code>, if the page supports multi
     *  node selection; <code>false</code> otherwise
     */
    boolean hasMultiNodeSupport ();

    /**
     * Sets the Nodes this page should display.
     *
     * @param nodes the nodes
     */
        void setNodes (Node[] nodes);

        /**
         * Gets the property page's title.
         *
         * @return the title
         */
        String getTitle ();

        /**
     * Gets the property page's title icon.
     *
     * @return the title icon, or <code>null</code> if no
     *  such icon exists
     */
    Icon getIcon ();

        /**
         * Returns the description of the given title in the property page's title as
         * a tool tip.
         *
     * @return the tool tip, or <code>null</code> if no
     *  such tool tip exists
     */
    String getToolTipText ();

    /**
     * Returns if the property page is read-only or not.
     *
     * @return <code>true</code> if the page is read-only,
     *  <code>false</code> otherwise
     */
    boolean isReadOnly ();

    /**
     * Returns if this property page is editable.
     *
     * @return <code>true</code> if it is, <code>false</code> if it isn't
     */
    boolean isEditable ();

    /**
     * Tells the property page if it should be editable or not.
     *
     * @param editable indicates value to set
     */
    void setEditable (boolean editable);

    /**
     * Called when the page becomes the active page.
     */
    void activate ();

    /**
     * Called when the page is no longer the active page.
     */
    void deactivate ();

    /**
     * Saves the page's fields data to the underlying objects.
     *
     * @throws SaveFailedException if the save failed
     * @throws CancelException if the user cancelled the save
     */
    void save ()
        throws SaveFailedException, CancelException;

    /**
     * Resets the page's fields.
     *
     * @throws ResetFailedException if the reset failed
     * @throws CancelException if allowed to cancel the reset but user selected cancel
     */
    void reset ()
        throws ResetFailedException, CancelException;

    /**
     * Notification that the page is not going to be used any more and can
     * clean up its stuff.
     *
     */
    void dispose ();

    /**
     * Return help context for this page.
     * @return the help context or <code>null</code>
     */
    HelpCtx getHelpCtx ();
}
