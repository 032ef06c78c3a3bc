package siemens.DirXjdiscover.api.nodes.customizer;

import siemens.DirXjdiscover.api.nodes.CancelException;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.ResetFailedException;
import siemens.DirXjdiscover.api.nodes.SaveFailedException;
import siemens.DirXjdiscover.api.util.HelpCtx;

/**
 * NodeCustomizer defines the interface required to be implemented by GUI elements
 * to be used as node customizer.
 * <p>
 * A node customizer is the GUI entity for manipulating and managing a node's data.
 */
public interface NodeCustomizer {

	/**
	 * Customizer flag indicating that the customizer is not embedded into a JScrollPane.
	 */
	public static final int FLAG_NO_SCROLL_PANE = 1;
	
	/**
	 * Customizer flag indicating that the customizer is not embedded into a JScrollPane if it is
	 * not embedded into another container.
	 */
	public static final int FLAG_NO_SCROLL_PANE_WHEN_NOT_EMBEDDED = 8;
	
	/**
	 * Customizer flag indicating that no border is put around the customizer.
	 */
	public static final int FLAG_NO_BORDER = 2;

	/**
	 * Customizer flag indicating that no title is required.
	 */
	public static final int FLAG_NO_TITLE = 4;
	
	/**
	 * Customizer flag indicating that the customizer's save button should not be disabled.
	 */
	public static final int FLAG_DO_NOT_DISABLE_SAVE_BUTTON = 16;

	/**
	 * Get the customizer flags allowing customizer implementations discriminate their features.
	 * 
	 * @return flags as supported by <code>NodeCustomizer</code>.
	 * @see #FLAG_NO_SCROLL_PANE
	 * @see #FLAG_NO_BORDER
	 * @see #FLAG_NO_TITLE
	 */
	public int getFlags();

	/**
	 * Set the context for this customizer.
	 * <p>
	 * The customizer context is an interface to the entity using this customizer.
	 * 
	 * @param context the customizer context
	 * 
	 * @see NodeCustomizerContext
	 */
	public void setContext(NodeCustomizerContext context);

	/**
	 * Get the current customizer context. 
	 * 
	 * @return the customizer context
	 * 
	 * @see #setContext(NodeCustomizerContext)
	 * @see NodeCustomizerContext
	 */
	public NodeCustomizerContext getContext();

	/**
	 * Get the multi-node support.
	 * <p>
	 * Determines whether the customizer supports customizing more than one node at once.
	 * 
	 * @return true if multi-node is supported, otherwise false
	 * 
	 * @see #setNodes(Node[])
	 */
	public boolean hasMultiNodeSupport();

	/**
	 * Set the node(s) for the customizer.
	 * 
	 * @param nodes the nodes to be customized
	 * 
	 * @see #hasMultiNodeSupport()
	 */
	public void setNodes(Node[] nodes);

	/**
	 * Return whether the customizer is displayed in read-only mode.
	 * 
	 * @return true if the customizer is in read-only mode, otherwise false
	 */
	public boolean isReadOnly();
	
	/**
	 * Return whether this customizer is editable.
	 * 
	 * @return true if customizer is editable, otherwise false
	 */
	public boolean isEditable();
	
	/**
	 * Set whether this customizer is editable.
	 * 
	 * @param editable	true to allow editing, false to prevent editing
	 */
	public void setEditable(boolean editable);

	/**
	 * Save the contents of the customizer to the data of the node.
	 * 
	 * @throws SaveFailedException
	 * @throws CancelException
	 * 
	 * @see #setNodes(Node[])
	 */
	public void save() throws SaveFailedException, CancelException;

	/**
	 * Reset the contents of the customizer from the data of the node.
	 * 
	 * @throws ResetFailedException
	 * @throws CancelException
	 * 
	 * @see #setNodes(Node[])
	 */
	public void reset() throws ResetFailedException, CancelException;

	/**
	 * Dispose the customizer and release its resources.
	 */
	public void dispose();

	/**
	 * Get the help context for this customizer.
	 * 
	 * @return the help context
	 */
	public HelpCtx getHelpCtx();
}
