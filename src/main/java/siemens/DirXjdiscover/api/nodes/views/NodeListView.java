package siemens.DirXjdiscover.api.nodes.views;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import siemens.DirXjdiscover.api.JavaHelp;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeOp;
import siemens.DirXjdiscover.api.swing.JxList;
import siemens.DirXjdiscover.api.swing.KeyboardSelector;
import siemens.DirXjdiscover.api.swing.PopupUtilities;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * A component that displays a list of nodes.
 */
public class NodeListView extends JComponent {
    /**
     * Type-ahead matches typed keys against each node's display name. Elements that are not nodes
     * give null and are not matched by name.
     */
    private static KeyboardSelector defaultKeyboardSelector = new KeyboardSelector() {
        protected String getValue(Component c, int row) {
            Object value = ((JList)c).getModel().getElementAt(row);
            return value instanceof Node ? ((Node)value).getDisplayName() : null;
        }
    };

    private final JScrollPane scrollPane;
    private final NodeErrorView errorView;
    private final JxList list;
    private final transient Listener listener;
    private final transient NodeListTransferHandler transferHandler;

    private SystemAction defaultAction;
    private boolean defaultActionAllowed = true;
    private boolean popupAllowed = true;
    private transient NodeSelectionSupport selectionSupport;

    /**
     * Creates an empty <code>NodeListView</code>.
     */
    public NodeListView() {
        setLayout(new BorderLayout());
        // createModel runs inside this constructor, before a subclass's own fields are
        // initialized, so an override must not rely on them.
        list = new JxList(createModel());
        list.setCellRenderer(new NodeListCellRenderer());
        scrollPane = new JScrollPane(list);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        add(scrollPane, BorderLayout.CENTER);
        errorView = new NodeErrorView();
        add(errorView, BorderLayout.SOUTH);
        ToolTipManager.sharedInstance().registerComponent(list);
        KeyboardSelector.install(list, defaultKeyboardSelector);
        transferHandler = new NodeListTransferHandler(list);
        listener = new Listener();
        list.addMouseListener(listener);
        list.addListSelectionListener(listener);
        // The data listener is attached to the model created here, so the error view follows only
        // that model's changes.
        list.getModel().addListDataListener(listener);
    }

    /**
     * Hides the border of the scroll pane and separates the error view with a line.
     */
    public void hideBorder() {
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        errorView.setBorder(new MatteBorder(1, 0, 0, 0, UIManager.getColor("controlShadow")));
    }

    /**
     * Creates the list model.
     */
    protected NodeListModel createModel() {
        return new NodeListModel();
    }

    /**
     * Gets the root node.
     */
    public Node getRoot() {
        NodeListModel model = (NodeListModel)list.getModel();
        return model.getRoot();
    }

    /**
     * Sets the root node.
     */
    public void setRoot(Node root) {
        NodeListModel model = (NodeListModel)list.getModel();
        // The root is compared by identity, so setting the same root again does not reset the
        // model.
        if (root != model.getRoot()) {
            model.setRoot(root);
        }
    }

    /**
     * Gets underlying list.
     */
    public JList getJList() {
        return list;
    }

    /**
     * Checks if popup menu is allowed.
     */
    public boolean isPopupAllowed() {
        return popupAllowed;
    }

    /**
     * Enables popup menu.
     */
    public void setPopupAllowed(boolean popupAllowed) {
        this.popupAllowed = popupAllowed;
    }

    /**
     * Checks if default action when mouse is double clicked is allowed.
     */
    public boolean isDefaultActionAllowed() {
        return defaultActionAllowed;
    }

    /**
     * Allow default action.
     */
    public void setDefaultActionAllowed(boolean defaultActionAllowed) {
        this.defaultActionAllowed = defaultActionAllowed;
    }

    /**
     * Gets default action.
     */
    public SystemAction getDefaultAction() {
        return defaultAction;
    }

    /**
     * Sets default action.
     */
    public void setDefaultAction(SystemAction defaultAction) {
        this.defaultAction = defaultAction;
    }

    /**
     * Gets index of node in list.
     */
    public int getIndexOfNode(Node node) {
        ListModel model = list.getModel();
        for (int i = 0, size = model.getSize(); i < size; ++i) {
            // Compares by identity, not equals, and returns the first match or -1 if the node is
            // absent.
            if (model.getElementAt(i) == node) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Ensures that the index is visible.
     *
     * @param index the index
     */
    public void ensureIndexIsVisible(int index) {
        list.ensureIndexIsVisible(index);
    }

    /**
     * Gets total number of nodes in list.
     */
    public int getNodeCount() {
        return list.getModel().getSize();
    }

    /**
     * Gets number of selected nodes in list.
     */
    public int getSelectedNodeCount() {
        return list.getSelectedIndices().length;
    }

    /**
     * Gets selected nodes.
     */
    public Node[] getSelectedNodes() {
        List<Node> selValues = list.getSelectedValuesList();
        return selValues.toArray(Node.EMPTY_ARRAY);
    }

    /**
     * Sets selected nodes. Clears the selection before setting the new values.
     */
    public void setSelectedNodes(Node[] nodes) {
        int[] indices = NodeListUtil.nodes2indices((NodeListModel)list.getModel(), nodes);
        // While adjusting, valueChanged ignores the intermediate events. Clearing the flag then
        // delivers one final event for the whole new selection, not one per index.
        list.setValueIsAdjusting(true);
        list.clearSelection();
        for (int i = 0; i < indices.length; ++i) {
            list.addSelectionInterval(indices[i], indices[i]);
        }
        list.setValueIsAdjusting(false);
        // Scrolls only to the first selected index. An empty or unmatched array leaves the
        // selection cleared and does not scroll.
        if (indices.length > 0) {
            list.ensureIndexIsVisible(indices[0]);
        }
    }

    /**
     * Checks if specified index is selected.
     */
    public boolean isSelectedIndex(int index) {
        return list.isSelectedIndex(index);
    }

    /**
     * Checks if selection is empty.
     */
    public boolean isSelectionEmpty() {
        return list.isSelectionEmpty();
    }

    /**
     * Selects all nodes in the list.
     */
    public void selectAll() {
        int size = list.getModel().getSize();
        // An empty model has nothing to select, so the selection is left untouched.
        if (size > 0) {
            list.setSelectionInterval(0, size - 1);
        }
    }

    /**
     * Clears selection.
     */
    public void clearSelection() {
        list.clearSelection();
    }

    /**
     * Gets selected indices.
     */
    public int[] getSelectedIndices() {
        return list.getSelectedIndices();
    }

    /**
     * Sets selected indices.
     */
    public void setSelectedIndices(int[] indices) {
        list.setSelectedIndices(indices);
    }

    /**
     * Sets selected index.
     */
    public void setSelectedIndex(int index) {
        list.setSelectedIndex(index);
    }

    /**
     * Gets current selection mode.
     */
    public int getSelectionMode() {
        return list.getSelectionMode();
    }

    /**
     * Sets selection mode.
     */
    public void setSelectionMode(int selectionMode) {
        list.setSelectionMode(selectionMode);
    }

    /**
     * Called when selection has changed.
     */
    protected void selectionChanged(Node[] nodes) {
    }

    /**
     * Requests focus for the list.
     */
    public void requestFocus() {
        list.requestFocus();
    }

    /**
     * Enables list.
     */
    public void setEnabled(boolean enabled) {
        // Both the list and this component are disabled, because the mouse handling checks this
        // component's isEnabled, not the list's.
        list.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    /**
     * Gets horizontal scroll bar policy.
     */
    public int getHorizontalScrollBarPolicy() {
        return scrollPane.getHorizontalScrollBarPolicy();
    }

    /**
     * Sets horizontal scroll bar policy.
     */
    public void setHorizontalScrollBarPolicy(int policy) {
        scrollPane.setHorizontalScrollBarPolicy(policy);
    }

    /**
     * Adds node selection listener.
     */
    public final void addNodeSelectionListener(NodeSelectionListener l) {
        // The support object is created only when the first listener is added. Until then
        // selection events go nowhere.
        if (selectionSupport == null) {
            selectionSupport = new NodeSelectionSupport(this);
        }
        selectionSupport.addNodeSelectionListener(l);
    }

    /**
     * Removes node selection listener.
     */
    public final void removeNodeSelectionListener(NodeSelectionListener l) {
        if (selectionSupport != null) {
            selectionSupport.removeNodeSelectionListener(l);
        }
    }

    /**
     * Fires node selection event.
     */
    private void fireSelectionValueChanged(Node[] nodes) {
        if (selectionSupport != null) {
            selectionSupport.fireSelectionValueChanged(nodes);
        }
    }

    private void updateErrorView() {
        errorView.setErrorNodes(getRoot());
    }

    private class Listener extends MouseAdapter implements ListSelectionListener,
        ListDataListener,
        ActionListener {

        /**
         * Tracks a selection made only to show a context menu on an unselected row. NONE means
         * normal processing. SELECTING means the temporary selection is being applied. SELECTED
         * means the temporary selection is active. FINISH means the old selection is being
         * restored.
         */
        private static final int TSS_NONE = 0;
        private static final int TSS_SELECTING = 1;
        private static final int TSS_SELECTED = 2;
        private static final int TSS_FINISH = 3;

        private int temporarySelectionState = TSS_NONE;
        private Timer selectionDelayTimer;

        public void valueChanged(ListSelectionEvent e) {
            // The transfer handler clears the selection and reuses it as the drop indicator while
            // dragging. Those changes must not reach selection listeners.
            if (transferHandler.isDragging()) {
                return;
            }
            if (e.getValueIsAdjusting()) {
                return;
            }

            Node[] nodes = getSelectedNodes();
            // The help ID follows the first selected node. It is set before the temporary-state
            // checks, so it also follows a selection made only for the popup.
            JavaHelp.setHelpID(list, nodes.length > 0 ? nodes[0].getHelpCtx()
                        : null);

            // In SELECTED state, any other selection change cancels the later restore. The state
            // becomes NONE, and finishTemporarySelection then skips restoring.
            if (temporarySelectionState == TSS_SELECTING) {
                // first time processing a selection event when selecting temporarily for popup menu
                return;
            } else if (temporarySelectionState == TSS_FINISH) {
                // we restore the selection to back to what it was before the last selection event
                // so we don't want this to trigger a new event
                return;
            } else if (temporarySelectionState == TSS_SELECTED) {
                // next time we can reset to none, and fall through to normal processing,
                // since this selection changed is really a restore to what it was before
                // the temporary selection made for popup menu
                temporarySelectionState = TSS_NONE;
            }

            // Selection changes caused by key strokes are not processed immediately.
            // Holding a key down generates a flood of selection changes, so processing
            // waits until no further selection change comes within the timer delay.
            AWTEvent currentEvent = EventQueue.getCurrentEvent();
            // With a 300 ms delay, each further key-driven change restarts the countdown.
            // Listeners run once, 300 ms after the last change.
            if (currentEvent instanceof KeyEvent && currentEvent.getSource() instanceof JList) {
                if (selectionDelayTimer == null) {
                    selectionDelayTimer = new Timer(300, this);
                    selectionDelayTimer.start();
                } else {
                    selectionDelayTimer.restart();
                }
                return; // not processed yet
            }

            selectionValueChanged(nodes);
        }

        private void selectionValueChanged(Node[] nodes) {
            selectionChanged(nodes);
            fireSelectionValueChanged(nodes);
        }

        public void actionPerformed(ActionEvent e) {
            // the delay timer has fired, so the selection change generated before
            // can be processed now
            selectionDelayTimer.stop();
            // Swing timers repeat by default. Stopping the timer and dropping it means the next
            // key-driven change starts a fresh one.
            selectionDelayTimer = null;
            // Reads the selection now rather than reusing the nodes from the first event, since
            // several changes may have happened during the delay.
            selectionValueChanged(getSelectedNodes());
        }

        public void intervalAdded(ListDataEvent e) {
            updateErrorView();
        }

        public void intervalRemoved(ListDataEvent e) {
            updateErrorView();
        }

        public void contentsChanged(ListDataEvent e) {
            updateErrorView();
        }

        public void mouseReleased(MouseEvent e) {
            // Only a single right-button release opens the menu. A click outside any row gives -1
            // and shows nothing.
            if (isEnabled() && isPopupAllowed() && SwingUtilities.isRightMouseButton(e) && e.getClickCount() == 1) {
                requestFocus();
                Point pt = e.getPoint();
                int clickedRow = list.locationToIndex(pt);
                if (clickedRow != -1) {
                    final int[] oldSelection = list.getSelectedIndices();
                    // Right-clicking an already selected row keeps the whole selection for the
                    // menu. Only an unselected row gets selected temporarily.
                    boolean isTemporary = !list.isSelectedIndex(clickedRow);
                    if (isTemporary) {
                        // row has not been selected
                        // so set state that indicates we temporarily
                        // select this row for popup
                        temporarySelectionState = TSS_SELECTING;
                        // setSelectedIndex notifies listeners synchronously. SELECTING must be set
                        // before it so the event is swallowed, and SELECTED right after it.
                        list.setSelectedIndex(clickedRow);
                        temporarySelectionState = TSS_SELECTED;
                    }
                    Node[] selNodes = getSelectedNodes();
                    JPopupMenu popup = NodeOp.createContextMenu(selNodes);
                    if (popup != null) {
                        if (isTemporary) {
                            // establish a popup menu listener that will tell us to
                            // restore the former selection when the menu is hidden
                            popup.addPopupMenuListener(new PopupMenuListener() {
                                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                                }

                                // The restore runs whenever the menu hides, so popupMenuCanceled
                                // needs no action of its own.
                                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                                    finishTemporarySelection(oldSelection);
                                }

                                public void popupMenuCanceled(PopupMenuEvent e) {
                                }
                            });
                        }
                        PopupUtilities.showPopupOnScreen(popup, list, pt.x, pt.y);
                    } else {
                        // Without a menu the old selection is restored at once. For a row that was
                        // already selected, the state is NONE and nothing is restored.
                        finishTemporarySelection(oldSelection);
                    }
                }
            }
            // The first click of a double click has already selected the row, so the default
            // action gets the current selection.
            if (isEnabled() && isDefaultActionAllowed() && SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                Node[] selNodes = getSelectedNodes();
                NodeOp.performDefaultAction(defaultAction, list, selNodes);
            }
        }

        private void finishTemporarySelection(int[] oldSelection) {
            if (temporarySelectionState == TSS_SELECTED) {
                temporarySelectionState = TSS_FINISH;
                list.setSelectedIndices(oldSelection);
            }
            temporarySelectionState = TSS_NONE;
        }
    }

    private class NodeListTransferHandler extends NodeViewTransferHandler {
        private final JList list;
        private int[] dragSelectedRows;
        private int[] dropSelectedRows;

        public NodeListTransferHandler(JList list) {
            super(list);
            this.list = list;
        }

        protected Node[] getSelectedNodes() {
            return NodeListView.this.getSelectedNodes();
        }

        protected Node[] getDragSourceNodes(Point p) {
            int row = list.locationToIndex(p);

            // A drag only starts on a selected row. Pressing elsewhere gives no nodes to drag.
            return row >= 0 && list.isSelectedIndex(row)
                   ? NodeListView.this.getSelectedNodes() : Node.EMPTY_ARRAY;
        }

        /**
         * The selection is cleared so it can show the drop target row during the drag.
         * restoreDragState puts back the rows saved here.
         */
        protected void saveDragState() {
            dragSelectedRows = list.getSelectedIndices();
            list.clearSelection();
        }

        protected void restoreDragState() {
            list.setSelectedIndices(dragSelectedRows);
        }

        protected void saveDropState() {
            dropSelectedRows = list.getSelectedIndices();
        }

        protected void restoreDropState() {
            list.setSelectedIndices(dropSelectedRows);
        }

        protected void updateDropInsertionLocation(Point p) {
            if (p != null) {
                int row = list.locationToIndex(p);
                if (row >= 0) {
                    // The selection serves as the drop indicator: one row under the pointer, or
                    // none outside the rows.
                    list.setSelectionInterval(row, row);
                } else {
                    list.clearSelection();
                }
            } else {
                list.clearSelection();
            }
        }

        protected Node getDropTargetNode(Point p) {
            int row = list.locationToIndex(p);
            // Assumes every model element is a Node.
            return row >= 0 ? (Node)list.getModel().getElementAt(row) : null;
        }
    }
}
