package siemens.DirXjdiscover.api.nodes;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import siemens.DirXjdiscover.api.util.actions.ActionGroup;

/**
 * Base class for interpreting Drag&Drop and clipboard operations on nodes. The default
 * implementation supports no transfer at all.
 *
 * @see java.awt.dnd.DropTarget
 */
public abstract class NodeTransferHandler {

	/**
	 * No transfer action.
	 */
	public static final int NONE = 0;

	/**
	 * Copy action.
	 */
	public static final int COPY = 1;

	/**
	 * Move action.
	 */
	public static final int MOVE = 2;

	/**
	 * Copy or move action.
	 */
	public static final int COPY_OR_MOVE = 3;

	/**
	 * Returns a mask of flags describing operations supported when DnD'ing this node.
	 * By default returns NONE.
	 */
	public int getSourceActions(Node source) {
		// The result is a mask of NONE, COPY and MOVE, where COPY_OR_MOVE is COPY | MOVE (1 | 2 =
		// 3). NONE offers no transfer.
		return NONE;
	}

	/**
	 * Gets the DataFlavor which is used to identify a multiple node selection in
	 * Transferable.getTransferDataFlavors().
	 */
	public DataFlavor getMultiFlavor(Node source) {
		// Null means no flavor is offered for a multiple node selection.
		return null;
	}

	/**
	 * Gets a Transferable object representing a drag&drop transfer of this node.
	 *
	 * @param source the node for which this operation takes place
	 * @return a Transferable object representing the copied data or <CODE>null</CODE> if a
	 * Transferable could not be constructed
	 * @see java.awt.dnd.DnDConstants
	 */
	public Transferable createTransferable(Node source) {
		// By default no Transferable is built, so this node exports nothing.
		return null;
	}

	/**
	 * Called when an export operation is completed (either was moved or copied).
	 *
	 * @param clipboard whether the operation was a part of a clipboard manipulation (cut, copy,
	 * paste)
	 */
	public void exportDone(Node source, Transferable t, int action, boolean clipboard) {
	}

	/**
	 * Should this node accept such transferrable as an import (into its subnodes).
	 *
	 * @param target the node to import into
	 * @param transferFlavors types which are provided by the transferable
	 * @param action the COPY or MOVE action
	 * @return true if this node allows an import
	 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors
	 * @see java.awt.dnd.DnDConstants
	 */
	public boolean canImport(Node target, DataFlavor[] transferFlavors, int action) {
		// Every import is refused by default. importData also returns false, so a subclass
		// overrides both together.
		return false;
	}

	/**
	 * Called when the given Transferable should be imported into this node.
	 *
	 * @param target the node to import into
	 * @param t the Transferable
	 * @param action the COPY or MOVE action
	 * @return true if the import of <CODE>t</CODE> succeeded
	 * @see java.awt.dnd.DnDConstants
	 */
	public boolean importData(Node target, Transferable t, int action) {
		return false;
	}

	/**
	 * Gets a list of actions to be used in menu displayed to the user to select drop actions from.
	 *
	 * @param target the drop target node
	 * @param t the Transferable
	 * @return an ActionGroup containing the resulting actions or null if an empty list or list
	 * containing the just default action should be used
	 */
	public ActionGroup getDropActions(Node target, Transferable t) {
		// Null tells the caller to use an empty list or just the default action.
		return null;
	}

}
