package siemens.DirXjdiscover.api.nodes;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import siemens.DirXjdiscover.api.util.actions.ActionGroup;
import siemens.DirXjdiscover.api.util.datatransfer.ExClipboard;
import siemens.DirXjdiscover.api.util.datatransfer.MultiTransferable;

/**
 * Support for transferring/exporting/importing Node objects through a clipboard.
 * Actions are encoded as 1 (copy), 2 (move) or 3 (copy or move).
 *
 */
public class NodeTransferSupport {
    /**
     * Shared by every export: created on the first successful export and reused afterwards, so
     * losing clipboard ownership always runs the same cut-flag reset.
     */
    private static ClipboardOwner nodeOwner = null;


    /**
     * Sets the specified set of nodes to the clipboard.
     * This method is useful for performing a "Cut" or "Copy" action for
     * a node.
     *
     * @param nodes array of nodes to put on the clipboard
     * @param action 1 (copy), 2 (move), or a combination of both
     * @see ExClipboard
     */
    public static void exportToClipboard(Node[] nodes, int action) {
        boolean exportSuccess = false;
        Transferable t = null;

        {
            // The effective action is what every node allows ANDed with what was requested. For
            // example, nodes allowing 3 with a request of 2 give 2, and nodes allowing only 2 with
            // a request of 1 give 0, so nothing is exported.
            int clipboardAction = getSourceActions(nodes) & action;

            if (clipboardAction != 0) {
                // A null result (empty array, a node without a handler, mismatched multi flavors,
                // or a handler returning null) leaves the clipboard untouched.
                t = createTransferable(nodes, clipboardAction);

                if (t != null) {
                    if (nodeOwner == null) {
                        // losing clipboard ownership clears the cut marks
                        nodeOwner = (clipboard, contents) -> {
                            Node.resetAllCutFlags();
                        };
                    }

                    // Reset explicitly because a standard Clipboard does not notify an owner that
                    // replaces its own contents with the same owner instance.
                    Node.resetAllCutFlags();
                    Clipboard clipboard = ExClipboard.getDefault();
                    clipboard.setContents(t, nodeOwner);
                    exportSuccess = true;
                }
            }

            // Handlers always hear the outcome. A failed export reports null data and action 0.
            if (exportSuccess) {
                exportDone(nodes, t, clipboardAction, true);
            } else {
                exportDone(nodes, null, 0, true);
            }
        }
    }


    /**
     * Asks for the supported source actions on the given array of nodes.
     * If the returned actions are non empty, the {@link #createTransferable(Node[])} can be called
     * to obtain the transferable for them.
     *
     * @param nodes the nodes to query
     * @return set of supported actions (e.g 3 for copy or move) or zero if none
     */
    public static int getSourceActions(Node[] nodes) {
        // An empty selection, or one for which isIncest holds, supports no action.
        if ((nodes.length == 0) || (NodeOp.isIncest(nodes)))
            return 0;

        // copy or move
        int actions = 3;

        for (Node node : nodes) {
            NodeTransferHandler th = node.getTransferHandler();

            // A single node without a handler disables the transfer for the whole selection.
            if (th == null)
                return 0;

            actions &= th.getSourceActions(node);
            if (actions == 0)
                return 0;
        }

        // Several nodes can only travel together when every handler reports the same non-null
        // multi flavor, because they are wrapped into one MultiTransferable under that flavor.
        if (nodes.length > 1) {
            NodeTransferHandler th = nodes[0].getTransferHandler();
            DataFlavor multiFlavor = th.getMultiFlavor(nodes[0]);
            if (multiFlavor == null)
                return 0;

            for (int i = 1; i < nodes.length; ++i) {
                th = nodes[i].getTransferHandler();
                if (!multiFlavor.equals(th.getMultiFlavor(nodes[i])))
                    return 0;
            }
        }

        return actions;
    }


    /**
     * Creates a transferable containing the given array of nodes.
     *
     * @param nodes array of nodes to put on the new transferable
     */
    public static Transferable createTransferable(Node[] nodes) {
        // Action 1 means no action wrapper, so this returns the plain node transferable.
        return createTransferable(nodes, 1);
    }


    /**
     * Creates a transferable containing the given array of nodes.
     *
     * @param nodes  array of nodes to put on the new transferable
     * @param action 1 (copy), 2 (move), or a combination of both
     */
    private static Transferable createTransferable(Node[] nodes, int action) {
        // Callers must handle null; an empty array never produces a transferable.
        if (nodes.length == 0)
            return null;

        DataFlavor multiFlavor = null;

        Transferable[] ts = new Transferable[nodes.length];
        for (int i = 0; i < nodes.length; ++i) {
            Node node = nodes[i];
            NodeTransferHandler th = node.getTransferHandler();
            if (th == null)
                return null;

            DataFlavor mf = th.getMultiFlavor(node);
            // Rechecks the multi-flavor rule of getSourceActions, since the public overload can be
            // called without it. A single node may have a null multi flavor.
            if (i == 0) {
                multiFlavor = mf;
            } else if (multiFlavor == null || !multiFlavor.equals(mf)) {
                return null;
            }

            ts[i] = th.createTransferable(node);
            if (ts[i] == null) {
                return null;
            }
        }

        // A single node's own transferable is returned directly, with no MultiTransferable around
        // it.
        Transferable t = ts.length > 1 ? new MultiTransferable(multiFlavor, ts) : ts[0];
        // Readers treat a missing action as copy, so only other actions (2 or 3) are recorded in a
        // wrapper.
        if (action != 1) {
            t = new TransferableWithAction(t, action);
        }

        return t;
    }


    /**
     * Notifies the given array of Nodes that an export operation has
     * finished. Nodes without a transfer handler are skipped.
     *
     * @param nodes     array of nodes we're interested in
     * @param data      the exported transferable or null
     * @param action    the performed action or 0
     * @param clipboard true if the export went to the clipboard
     */
    public static void exportDone(Node[] nodes, Transferable data, int action, boolean clipboard) {
        for (Node node : nodes) {
            NodeTransferHandler th = node.getTransferHandler();
            if (th != null)
                th.exportDone(node, data, action, clipboard);
        }
    }


    /**
     * Checks whether the target node will accept the specified drop/paste transferable.
     *
     * @param target         node to examine
     * @param transferFlavors drag&drop data types
     * @param action         the action (see above)
     */
    public static boolean canImport(Node target, DataFlavor[] transferFlavors, int action) {
        NodeTransferHandler th = target.getTransferHandler();
        if (th == null)
            return false;

        return th.canImport(target, transferFlavors, action);
    }


    /**
     * Tries to apply a drop/paste operation from the provided transferable to the target node.
     *
     * @param target for which node should be the operation done
     * @param t      source transferable
     * @param action the action (see above)
     * @return true for sucessfull drop operation
     */
    public static boolean importData(Node target, Transferable t, int action) {
        NodeTransferHandler th = target.getTransferHandler();
        if (th == null)
            return false;

        // Checks against the transferable's actual flavors, so importData is never reached with
        // data the handler rejects.
        if (!th.canImport(target, t.getTransferDataFlavors(), action))
            return false;

        return th.importData(target, t, action);
    }


    /**
     * Asks for get drop actions.
     *
     * @param target for which node should be the operation done
     * @param t      source transferable
     * @return the drop actions or null if the target has no transfer handler
     */
    public static ActionGroup getDropActions(Node target, Transferable t) {
        NodeTransferHandler th = target.getTransferHandler();
        if (th == null)
            return null;

        return th.getDropActions(target, t);
    }


    /**
     * Searches for the action in the transferable.
     *
     * @param t a transferable
     * @return the stored action, or 1 (copy) if none can be read
     */
    public static int getActionFromTransferable(Transferable t) {
        // A direct wrapper is read without a flavor lookup. Any other transferable, such as one
        // handed back by a clipboard, is queried through actionFlavor.
        if (t instanceof TransferableWithAction) {
            return ((TransferableWithAction) t).getAction();
        } else {
            if (t.isDataFlavorSupported(TransferableWithAction.actionFlavor)) {
                try {
                    // A read or cast failure falls through to copy.
                    return (Integer) t.getTransferData(TransferableWithAction.actionFlavor);
                } catch (Exception ex) {
                }
            }

            return 1;
        }
    }


    /**
     * Searches for the action from the clipboard.
     *
     * @param clipboard a clipboard
     * @return the stored action, or 1 (copy) if none can be read
     */
    public static int getActionFromClipboard(ExClipboard clipboard) {
        if (clipboard.isDataFlavorAvailable(TransferableWithAction.actionFlavor)) {
            try {
                // A read or cast failure falls through to copy, as in getActionFromTransferable.
                return (Integer) clipboard.getData(TransferableWithAction.actionFlavor);
            } catch (Exception ex) {
            }
        }

        return 1;
    }


    /**
     * Transferable with an action data type.
     */
    private static class TransferableWithAction implements Transferable {
        /** Flavor for the action. */
        private static final DataFlavor actionFlavor
                = new DataFlavor(
                "application/x-dirxjdiscover-transfer-action; class="
                        + Integer.class.getName(), "Transfer action");

        /** Transferable we're delegating the requests to. */
        private final Transferable transferable;

        /** Action (either COPY or MOVE). */
        private int action;


        /**
         * Creates new transferable around the specified one and with given action.
         * @param transferable delegate
         * @param action 1 (copy), 2 (move), or a combination of both
         */
        public TransferableWithAction(Transferable transferable, int action) {
            this.transferable = transferable;
            this.action = action;
        }


        /**
         * Creates new transferable around the specified one and with the copy action.
         * @param transferable delegate
         */
        public TransferableWithAction(Transferable transferable) {
            this(transferable, 1);
        }


        /**
         * Get the action.
         * @return 1 (copy), 2 (move), or a combination of both
         */
        public int getAction() {
            return action;
        }


        /**
         * Set new action.
         * @param action 2 for move, anything else is stored as 1 (copy)
         */
        public void setAction(int action) {
            // Normalises the value, unlike the constructor: setAction(3) stores 1, while the
            // constructor keeps 3.
            this.action = (action == 2 ? 2 : 1);
        }


        /**
         * Supported data flavors.
         * @return data flavors
         */
        public DataFlavor[] getTransferDataFlavors() {
            DataFlavor[] flavors = transferable.getTransferDataFlavors();
            // The action flavor is listed only for non-copy actions. For example, a delegate with
            // 2 flavors and action 2 yields 3 flavors, with actionFlavor last.
            if (action != 1) {
                DataFlavor[] flavors2 = new DataFlavor[flavors.length + 1];
                System.arraycopy(flavors, 0, flavors2, 0, flavors.length);
                flavors2[flavors2.length - 1] = actionFlavor;
                return flavors2;
            } else {
                return flavors;
            }
        }


        /**
         * Test the given flavor.
         * @param flavor the flavor
         * @return <code>true</code> for the action flavor or a flavor supported by the delegate
         */
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            // Reports actionFlavor as supported even for action 1, where getTransferDataFlavors
            // omits it; getTransferData still answers it.
            if (flavor.equals(actionFlavor)) {
                return true;
            } else {
                return transferable.isDataFlavorSupported(flavor);
            }
        }


        /**
         * Fetch the data.
         * @param flavor the flavor
         * @throws UnsupportedFlavorException
         * @throws IOException
         */
        public Object getTransferData(DataFlavor flavor)
                throws UnsupportedFlavorException, IOException {
            if (flavor.equals(actionFlavor)) {
                // Autoboxed to Integer, matching the flavor's class and the casts in the getters.
                return action;
            } else {
                return transferable.getTransferData(flavor);
            }
        }
    }
}
