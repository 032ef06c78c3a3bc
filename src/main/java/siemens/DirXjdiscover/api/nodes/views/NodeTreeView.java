/*
 * Shows a tree of Node objects in a scroll pane through a NodeTreeModel, and converts between tree
 * paths and nodes in both directions. Mouse, selection and expansion events all pass through one
 * inner Listener. Selection changes are forwarded to selectionChanged and to any registered
 * NodeSelectionListeners, after a 300 ms delay when a key press on a JTree caused them. A right
 * click on an unselected row selects that row only while its context menu is open, and a left
 * double click on leaf-like nodes runs the default action. A node listener on the root and its
 * children lets node events expand, collapse, select or deselect rows, and lets the view veto
 * unloading the children of an expanded node. expandAll works from background threads through
 * one-shot Swing timers, and collapseAll stops it through a volatile flag.
 */
package siemens.DirXjdiscover.api.nodes.views;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import siemens.DirXjdiscover.api.JavaHelp;
import siemens.DirXjdiscover.api.nodes.AsyncNode;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeAdapter;
import siemens.DirXjdiscover.api.nodes.NodeEvent;
import siemens.DirXjdiscover.api.nodes.NodeListener;
import siemens.DirXjdiscover.api.nodes.NodeOp;
import siemens.DirXjdiscover.api.nodes.NodeReorderEvent;
import siemens.DirXjdiscover.api.nodes.VetoException;
import siemens.DirXjdiscover.api.swing.JxTree;
import siemens.DirXjdiscover.api.swing.KeyboardSelector;
import siemens.DirXjdiscover.api.swing.PopupUtilities;
import siemens.DirXjdiscover.api.swing.SwingUtil;
import siemens.DirXjdiscover.api.swing.ToolTipManagerEx;
import siemens.DirXjdiscover.api.swing.WaitCursor;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.JavaVersion;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

public class NodeTreeView extends JScrollPane {
    /**
     * Lets typed text match rows by the display name of the node in each row; a row with no path,
     * or one whose value is not a Node, yields null.
     */
    private static final KeyboardSelector defaultKeyboardSelector = new KeyboardSelector() {

        @Override
        protected String getValue(Component c, int row) {
            TreePath path = ((JTree)c).getPathForRow(row);
            if (path == null) {
                return null;
            }
            Object value = path.getLastPathComponent();
            return value instanceof Node ? ((Node)value).getDisplayName() : null;
        }
    };
    /**
     * The only tree shown in the viewport; every method reads the model from it and casts it to
     * NodeTreeModel.
     */
    private final MyTree tree;
    private SystemAction defaultAction;
    /**
     * Read on each left double click in mouseReleased; when false, a double click never runs the
     * default action.
     */
    private boolean defaultActionAllowed = true;
    /**
     * Read on each right click in mouseReleased; when false, no context menu and no temporary
     * selection are made.
     */
    private boolean popupAllowed = true;
    /**
     * setRoot moves this listener from the old root to the new one, on the root itself and on its
     * children.
     */
    private final NodeListener nodeListener = new MyNodeListener();
    /**
     * Created lazily by addNodeSelectionListener; while it is null, selection changes reach only
     * selectionChanged.
     */
    private NodeSelectionSupport selectionSupport;
    private final NodeTreeTransferHandler transferHandler;
    /**
     * Set only while childrenReordered reapplies the saved selection, so valueChanged ignores
     * those changes.
     */
    private boolean suppressSelectionEvents = false;
    /**
     * Holds the last thread started by expandAll, so that collapseAll can interrupt it.
     */
    private Thread expandAllThread;
    /**
     * Volatile because expandAll and collapseAll may write it on one thread while timer callbacks
     * read it on the event dispatch thread.
     */
    private volatile boolean expandAllStopped;

    public NodeTreeView() {
        // Uses the "treePanel.background" colour by default.
        this(Boolean.valueOf(true));
    }

    /**
     * The flag is unboxed by the == comparison with true, so passing null throws
     * NullPointerException.
     */
    public NodeTreeView(Boolean treePanelBackground) {
        tree = new MyTree(createModel());
        tree.setBorder(new EmptyBorder(3, 3, 3, 3));
        NodeTreeCellRenderer renderer = new NodeTreeCellRenderer();
        tree.setCellRenderer(renderer);
        // A single selection by default; setSelectionMode can change this later.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        if(true == treePanelBackground)
        {
            tree.setBackground(UIManager.getColor("treePanel.background"));
            // The renderer gets the same colour, so unselected cells blend with the tree instead
            // of showing the renderer's own background.
            renderer.setBackgroundNonSelectionColor(UIManager.getColor("treePanel.background"));
        }
        // The tree is registered with both tooltip managers, so hovering over it reaches
        // MyTree.getToolTipText.
        ToolTipManager.sharedInstance().registerComponent(tree);
        ToolTipManagerEx.registerComponent(tree);
        KeyboardSelector.install(tree, defaultKeyboardSelector);
        transferHandler = new NodeTreeTransferHandler(tree);
        // One object serves as the mouse, selection and expansion listener, and also as the action
        // listener of its own selection delay timer.
        Listener listener = new Listener();
        tree.addMouseListener(listener);
        tree.addTreeSelectionListener(listener);
        tree.addTreeExpansionListener(listener);
        // remove the F2 binding from the whole input map chain
        for (InputMap map = tree.getInputMap(JComponent.WHEN_FOCUSED); map != null; map = map.getParent()) {
            map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
        }
        setViewportView(tree);
        // Uses the "table.rowHeight" setting, or 24 pixels when it is not available.
        tree.setRowHeight(SwingUtil.getFlatIntOrElse("table.rowHeight", 24));
    }

    public void hideBorder() {
    	setBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own field
     * initializers have run.
     */
    protected NodeTreeModel createModel() {
        return new NodeTreeModel();
    }

    public Node getRoot() {
        NodeTreeModel model = (NodeTreeModel)tree.getModel();
        return (Node)model.getRoot();
    }

    /**
     * Does nothing for the current root. The old root is dereferenced without a null check, so the
     * model must already hold a root. The listener goes on whatever root the model reports after
     * setRoot.
     */
    public void setRoot(Node root) {
        NodeTreeModel model = (NodeTreeModel)tree.getModel();
        Node oldRoot = (Node)model.getRoot();
        if (root == oldRoot) {
            return;
        }
        oldRoot.removeNodeListener(nodeListener);
        oldRoot.removeChildrenNodeListener(nodeListener);
        model.setRoot(root);
        Node newRoot = (Node)model.getRoot();
        newRoot.addNodeListener(nodeListener);
        newRoot.addChildrenNodeListener(nodeListener);
    }

    public int getRowCount() {
        return tree.getRowCount();
    }

    /**
     * Returns Node.EMPTY_ARRAY, never null, when nothing is selected.
     */
    public Node[] getSelectedNodes() {
        return treePaths2nodes(tree.getSelectionPaths());
    }

    /**
     * The flag is raised first, so timers already queued by expandAll return without expanding
     * anything. Only then is the tree collapsed.
     */
    public void collapseAll() {
        expandAllStopped = true;
        if (expandAllThread != null) {
            expandAllThread.interrupt();
        }
        collapseAll(new TreePath(getRoot()));
    }

    /**
     * Collapses children before their parent, so a later expansion of the parent does not reopen
     * remembered inner levels. Only loaded children are visited, so collapsing never forces
     * children to load. The root itself stays expanded.
     */
    private void collapseAll(TreePath path) {
        Node node = (Node)path.getLastPathComponent();
        Node[] children = node.getLoadedChildren();
        if (children != null) {
            for (Node child : children) {
                TreePath childPath = path.pathByAddingChild(child);
                collapseAll(childPath);
            }
        }
        if (node != getRoot()) {
            tree.collapsePath(path);
        }
    }

    /**
     * Clears the stop flag and walks the tree from the root on a new thread; the walk itself is
     * handed to the event dispatch thread.
     */
    public void expandAll() {
        expandAllStopped = false;
        expandAllThread = new Thread(() -> expandAll(new TreePath(getRoot())));
        expandAllThread.start();
    }

    /**
     * Each call schedules a one-shot 1 ms Swing timer, so the expansion runs on the event dispatch
     * thread whichever thread made the call. For a root with children A and B, the root's timer
     * expands the root and schedules one timer each for A and B, which then do the same for their
     * own children.
     */
    private void expandAll(TreePath path) {
        Timer timer = new Timer(1, e -> {
            if (expandAllStopped) {
                return;
            }
            tree.expandPath(path);
            tree.repaint();
            Node node = (Node)path.getLastPathComponent();
            // While an async node is still loading, this path is retried: a new thread calls
            // expandAll again, which schedules another timer. This repeats until loading ends or
            // the stop flag is set.
            if (((node instanceof AsyncNode)) && (((AsyncNode)node).isAsyncLoadingChildren())) {
                Thread thread = new Thread(() -> expandAll(path));
                thread.start();
                return;
            }
            // Uses getChildren, unlike collapseAll, so expanding can load children that were not
            // loaded before.
            Node[] children = node.getChildren();
            if (children != null) {
                for (Node child : children) {
                    TreePath childPath = path.pathByAddingChild(child);
                    expandAll(childPath);
                }
            }
        });
        timer.setRepeats(false);
        timer.start();
    }

    /**
     * Nodes that are not reachable from the root are skipped. If none are left, the empty array
     * clears the selection. A null array throws NullPointerException.
     */
    public void setSelectedNodes(Node[] nodes) {
        NodeTreeModel model = (NodeTreeModel)tree.getModel();
        ArrayList<TreePath> pathArray = new ArrayList<>(nodes.length);
        for (int i = 0; i < nodes.length; i++) {
            Node[] path = model.getPathToRoot(nodes[i]);
            if (path != null) {
                pathArray.add(new TreePath(path));
            }
        }
        TreePath[] paths = pathArray.toArray(new TreePath[pathArray.size()]);
        tree.setSelectionPaths(paths);
        // When several paths are selected, each one is scrolled into view in turn, so the last one
        // is the one left visible.
        for (TreePath path : paths) {
            tree.scrollPathToVisible(path);
        }
    }

    public boolean isPopupAllowed() {
        return popupAllowed;
    }

    public void setPopupAllowed(boolean popupAllowed) {
        this.popupAllowed = popupAllowed;
    }

    public boolean isDefaultActionAllowed() {
        return defaultActionAllowed;
    }

    public void setDefaultActionAllowed(boolean defaultActionAllowed) {
        this.defaultActionAllowed = defaultActionAllowed;
    }

    public SystemAction getDefaultAction() {
        return defaultAction;
    }

    public void setDefaultAction(SystemAction defaultAction) {
        this.defaultAction = defaultAction;
    }

    public boolean isLargeModel() {
        return tree.isLargeModel();
    }

    public void setLargeModel(boolean largeModel) {
    }

    public boolean isRootVisible() {
        return tree.isRootVisible();
    }

    public void setRootVisible(boolean rootVisible) {
        tree.setRootVisible(rootVisible);
    }

    public void setShowsRootHandles(boolean newValue) {
        tree.setShowsRootHandles(newValue);
    }

    public boolean getShowsRootHandles() {
        return tree.getShowsRootHandles();
    }

    public void setSelectionRow(int row) {
        tree.setSelectionRow(row);
    }

    public void expandRow(int row) {
        tree.expandRow(row);
    }

    public void setSelectionMode(int mode) {
        tree.getSelectionModel().setSelectionMode(mode);
    }

    public int getSelectionMode() {
        return tree.getSelectionModel().getSelectionMode();
    }

    /**
     * Hook called on the event dispatch thread just before the selection listeners are notified;
     * the default does nothing.
     */
    protected void selectionChanged(Node[] nodes) {
    }

    /**
     * Ignores null and any node that getPathToRoot cannot place under the current root.
     */
    public void scrollNodeToVisible(Node node) {
        if (node == null) {
            return;
        }
        NodeTreeModel model = (NodeTreeModel)tree.getModel();
        Node[] path = model.getPathToRoot(node);
        if (path == null) {
            return;
        }
        tree.scrollPathToVisible(new TreePath(path));
    }

    public void scrollRowToVisible(int row) {
        tree.scrollRowToVisible(row);
    }

    public void scrollSelectionToVisible() {
        // The lead row is -1 when nothing is selected, and then nothing scrolls.
        int row = tree.getLeadSelectionRow();
        if (row >= 0) {
            scrollRowToVisible(row);
        }
    }

    @Override
    public Dimension getPreferredSize() {
        // Enforces a minimum preferred width of 200 pixels and leaves the height as it is.
        Dimension size = super.getPreferredSize();
        if (size.width < 200) {
            size.width = 200;
        }
        return size;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Both the tree and the scroll pane are switched, because mouseReleased checks isEnabled
        // on this view rather than on the tree.
        tree.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    @Override
    public void requestFocus() {
        // Forwards focus to the tree, where the key bindings and the keyboard selector are
        // installed.
        tree.requestFocus();
    }

    public final void addNodeSelectionListener(NodeSelectionListener l) {
        if (selectionSupport == null) {
            selectionSupport = new NodeSelectionSupport(this);
        }
        selectionSupport.addNodeSelectionListener(l);
    }

    public final void removeNodeSelectionListener(NodeSelectionListener l) {
        if (selectionSupport != null) {
            selectionSupport.removeNodeSelectionListener(l);
        }
    }

    /**
     * temporarySelectionState tracks a right-click selection: NONE is normal; SELECTING covers
     * setting the temporary path; SELECTED means the temporary path is shown while the menu is
     * open; FINISH covers restoring the old selection. Changes made in SELECTING and FINISH are
     * never reported to listeners.
     */
    private class Listener extends MouseAdapter implements TreeSelectionListener,
                                                           TreeExpansionListener,
                                                           ActionListener {
        private static final int TSS_NONE = 0;
        private static final int TSS_SELECTING = 1;
        private static final int TSS_SELECTED = 2;
        private static final int TSS_FINISH = 3;
        private int temporarySelectionState = 0;
        /**
         * Not null only while a keyboard-caused notification is waiting. Because a Swing Timer
         * repeats by default, actionPerformed stops it itself.
         */
        private Timer selectionDelayTimer;

        @Override
        public void valueChanged(TreeSelectionEvent ev) {
            // During a drag the transfer handler moves the selection to show the drop location, so
            // those changes are not reported.
            if (transferHandler.isDragging()) {
                return;
            }
            if (suppressSelectionEvents) {
                return;
            }
            Node[] nodes = getSelectedNodes();
            // The help context follows the first selected node even for changes that are not
            // reported, and is null when nothing is selected.
            JavaHelp.setHelpID(tree, nodes.length > 0 ? nodes[0].getHelpCtx() : null);
            if (temporarySelectionState == TSS_SELECTING) {
                return;
            }
            if (temporarySelectionState == TSS_FINISH) {
                return;
            }
            // Any further change while a temporary selection is shown ends the temporary state, so
            // finishTemporarySelection will not restore the old selection afterwards.
            if (temporarySelectionState == TSS_SELECTED) {
                temporarySelectionState = TSS_NONE;
            }
            AWTEvent currentEvent = EventQueue.getCurrentEvent();
            // Key presses on a tree are debounced: each one restarts the 300 ms timer. Three Down
            // presses 100 ms apart give a single notification, 300 ms after the last press,
            // carrying the final selection.
            if ((currentEvent instanceof KeyEvent) && (((KeyEvent)currentEvent).getSource() instanceof JTree)) {
                if (selectionDelayTimer == null) {
                    selectionDelayTimer = new Timer(300, this);
                    selectionDelayTimer.start();
                } else {
                    selectionDelayTimer.restart();
                }
            } else {
                // Mouse and programmatic changes are reported at once.
                selectionValueChanged(nodes);
            }
        }

        private void selectionValueChanged(Node[] nodes) {
            selectionChanged(nodes);
            fireSelectionValueChanged(nodes);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Stopped and dropped, so the next key press creates a fresh timer. The selection is
            // read at fire time, not taken from the event that started the timer.
            selectionDelayTimer.stop();
            selectionDelayTimer = null;
            selectionValueChanged(getSelectedNodes());
        }

        @Override
        public void treeExpanded(TreeExpansionEvent e) {
        }

        @Override
        public void treeCollapsed(TreeExpansionEvent e) {
            NodeTreeModel model = (NodeTreeModel)tree.getModel();
            model.treeCollapsed(e.getPath());
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // Right single click: this block opens the context menu. The double-click block below
            // is checked independently.
            if (     isEnabled()
                  && isPopupAllowed()
                  && SwingUtilities.isRightMouseButton(e)
                  && (e.getClickCount() == 1) ) {
                Point pt = e.getPoint();
                TreePath selPath = tree.getPathForLocation(pt.x, pt.y);
                if (selPath != null) {
                    TreePath[] oldSelection = tree.getSelectionPaths();
                    // A click on a selected row opens the menu for the whole selection. A click on
                    // an unselected row temporarily replaces the selection with that row.
                    boolean isTemporary = !tree.isPathSelected(selPath);
                    Node[] selNodes;
                    if (isTemporary) {
                        // These two assignments bracket setSelectionPath, so valueChanged skips
                        // the temporary change and then sees the state as SELECTED.
                        temporarySelectionState = TSS_SELECTING;
                        tree.setSelectionPath(selPath);
                        temporarySelectionState = TSS_SELECTED;
                        selNodes = new Node[] { treePath2node(selPath) };
                    } else {
                        selNodes = treePaths2nodes(oldSelection);
                    }
                    JPopupMenu popup = NodeOp.createContextMenu(selNodes);
                    // createContextMenu may return null. Then no menu is shown and the old
                    // selection is restored at once.
                    if (popup != null) {
                        if (isTemporary) {
                            // The old selection is restored when the menu hides, whether an item
                            // was chosen or the menu was cancelled.
                            popup.addPopupMenuListener(new PopupMenuListener() {

                                @Override
                                public void popupMenuCanceled(PopupMenuEvent e) {
                                }

                                @Override
                                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                                }

                                @Override
                                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                                    finishTemporarySelection(oldSelection);
                                }
                            });
                        }
                        PopupUtilities.showPopupOnScreen(popup, tree, pt.x, pt.y);
                    } else {
                        finishTemporarySelection(oldSelection);
                    }
                }
            }
            // Left double click: the default action runs only if every selected node counts as a
            // leaf.
            if (     isEnabled()
                  && isDefaultActionAllowed()
                  && SwingUtilities.isLeftMouseButton(e)
                  && (e.getClickCount() == 2) ) {
                TreePath[] paths = tree.getSelectionPaths();
                if (paths != null) {
                    boolean isLeaf = true;
                    TreeModel model = tree.getModel();
                    Node[] selNodes = new Node[paths.length];
                    for (int i = 0; i < paths.length; i++) {
                        selNodes[i] = treePath2node(paths[i]);
                        // A node counts as a leaf if the model says so, or if it was expanded
                        // before and has zero children. An unexpanded folder blocks the action
                        // because its children are not yet known; an expanded, empty folder does
                        // not block it.
                        if (   !model.isLeaf(selNodes[i])
                            && (   !tree.hasBeenExpanded(paths[i])
                                || (model.getChildCount(selNodes[i]) > 0))) {
                            isLeaf = false;
                        }
                    }
                    if (isLeaf) {
                        NodeOp.performDefaultAction(defaultAction, tree, selNodes);
                    }
                }
            }
        }

        /**
         * The old selection is restored only while the state is still SELECTED; FINISH hides the
         * restore from valueChanged. The state ends as NONE in every case. A null oldSelection
         * clears the selection.
         */
        private void finishTemporarySelection(TreePath[] oldSelection) {
            if (temporarySelectionState == TSS_SELECTED) {
                temporarySelectionState = TSS_FINISH;
                tree.setSelectionPaths(oldSelection);
            }
            temporarySelectionState = TSS_NONE;
        }
    }

    /**
     * Adapts the generic drag-and-drop support to the tree. A drag clears the selection and
     * restores it afterwards. While a drop hovers, the selection follows the closest row to mark
     * the insertion point, and is put back afterwards.
     */
    private class NodeTreeTransferHandler extends NodeViewTransferHandler {

        private JTree tree;
        /**
         * Selections are saved as row indices and reapplied by index.
         */
        private int[] dragSelectedRows;
        private int[] dropSelectedRows;
        /**
         * Records whether the press event was consumed; only then does the release perform the
         * selection.
         */
        private boolean selectOnMouseRelease;

        public NodeTreeTransferHandler(JTree tree) {
            super(tree);
            this.tree = tree;
        }

        @Override
        protected Node[] getSelectedNodes() {
            return treePaths2nodes(tree.getSelectionPaths());
        }

        @Override
        protected Node[] getDragSourceNodes(Point p) {
            TreePath path = tree.getPathForLocation(p.x, p.y);
            if (path == null) {
                return Node.EMPTY_ARRAY;
            }
            if (!tree.isPathSelected(path)) {
                return new Node[] { treePath2node(path) };
            }
            return treePaths2nodes(tree.getSelectionPaths());
        }

        @Override
        protected void saveDragState() {
            dragSelectedRows = tree.getSelectionRows();
            tree.clearSelection();
        }

        @Override
        protected void restoreDragState() {
            if ((dragSelectedRows != null) && (dragSelectedRows.length != 0)) {
                tree.setSelectionRows(dragSelectedRows);
            } else {
                tree.clearSelection();
            }
            dragSelectedRows = null;
        }

        @Override
        protected void saveDropState() {
            dropSelectedRows = tree.getSelectionRows();
        }

        @Override
        protected void restoreDropState() {
            if ((dropSelectedRows != null) && (dropSelectedRows.length != 0)) {
                tree.setSelectionRows(dropSelectedRows);
            } else {
                tree.clearSelection();
            }
            dropSelectedRows = null;
        }

        @Override
        protected void updateDropInsertionLocation(Point p) {
            // A null point, or a tree with no rows, clears the selection.
            if (p != null) {
                TreePath path = tree.getClosestPathForLocation(p.x, p.y);
                if (path != null) {
                    tree.setSelectionPath(path);
                } else {
                    tree.clearSelection();
                }
            } else {
                tree.clearSelection();
            }
        }

        @Override
        protected Node getDropTargetNode(Point p) {
            // Uses the closest row, so a point below the last row targets the last row. The result
            // is null only when the tree has no rows.
            TreePath path = tree.getClosestPathForLocation(p.x, p.y);
            return path != null ? treePath2node(path) : null;
        }

        @Override
        protected void handleMousePressed(MouseEvent e) {
            selectOnMouseRelease = e.isConsumed();
        }

        @Override
        protected void handleMouseReleased(MouseEvent e) {
            if (JavaVersion.getVersion() < JavaVersion.JAVA_1_6) {
                return;
            }
            if (!selectOnMouseRelease) {
                return;
            }

            JTree tree = (JTree)e.getSource();
            if (!tree.hasFocus() && tree.isRequestFocusEnabled()) {
                tree.requestFocus();
            }

            int x = e.getX();
            int y = e.getY();
            TreePath path = tree.getClosestPathForLocation(x, y);
            if (path == null) {
                return;
            }
            Rectangle bounds = tree.getPathBounds(path);
            // The closest path may lie above the click. A release below the bottom of the last row
            // selects nothing.
            if (y >= bounds.y + bounds.height) {
                return;
            }
            if (SwingUtilities.isLeftMouseButton(e)) {
                // A left click on the expand handle toggles it, even though the selection check
                // below may then return.
                checkForClickInExpandControl(tree, path, x, y);
            }
            // Only a click inside the row's horizontal bounds selects the row.
            if ((x < bounds.x) || (x >= bounds.x + bounds.width)) {
                return;
            }

            selectPathForEvent(tree, path, e);
        }

        private void selectPathForEvent(JTree tree, TreePath path, MouseEvent e) {
            try {
                BasicTreeUI ui = (BasicTreeUI)tree.getUI();
                // Reflection reaches a protected BasicTreeUI method. A look and feel whose UI is
                // not a BasicTreeUI fails the cast, and that exception is logged like any other
                // reflective failure instead of being thrown.
                Method m = BasicTreeUI.class.getDeclaredMethod("selectPathForEvent", TreePath.class, MouseEvent.class);
                m.setAccessible(true);
                m.invoke(ui, path, e);
            } catch (Exception ex) {
                ErrorLogger.exception("Failed to invoke BasicTreeUI.selectPathForEvent()", ex);
            }
        }

        private void checkForClickInExpandControl(JTree tree, TreePath path, int mouseX, int mouseY) {
            try {
                BasicTreeUI ui = (BasicTreeUI)tree.getUI();
                // Works like selectPathForEvent: protected method, reached reflectively, with
                // failures only logged.
                Method m = BasicTreeUI.class.getDeclaredMethod("checkForClickInExpandControl",
                                                               new Class[] { TreePath.class, int.class, int.class });
                m.setAccessible(true);
                m.invoke(ui, path, mouseX, mouseY);
            } catch (Exception ex) {
                ErrorLogger.exception("Failed to invoke BasicTreeUI.checkForClickInExpandControl()", ex);
            }
        }
    }

    private static class MyBasicTreeUI extends BasicTreeUI {

        @Override
        public void selectPathForEvent(TreePath path, MouseEvent event) {
            super.selectPathForEvent(path, event);
        }

        @Override
        protected void checkForClickInExpandControl(TreePath path, int mouseX, int mouseY) {
            super.checkForClickInExpandControl(path, mouseX, mouseY);
        }
    }

    /**
     * Each handler maps the event's node to a path with getPathToRoot and does nothing for nodes
     * not placed under the current root.
     */
    private class MyNodeListener extends NodeAdapter {

        @Override
        public void vetoableUnloadChildren(NodeEvent e) throws VetoException {
            Node[] path = ((NodeTreeModel)tree.getModel()).getPathToRoot(e.getNode());
            if (   (path != null)
                && tree.isExpanded(new TreePath(path))) {
                throw new VetoException();
            }
        }
        
        @Override
        public void expandNode(NodeEvent e) {
            Node[] path = ((NodeTreeModel)tree.getModel()).getPathToRoot(e.getNode());
            if (path != null) {
                tree.expandPath(new TreePath(path));
            }
        }
        
        @Override
        public void collapseNode(NodeEvent e) {
            Node[] path = ((NodeTreeModel)tree.getModel()).getPathToRoot(e.getNode());
            if (path != null) {
                TreePath collapsePath = new TreePath(path);
                // Selected descendants are dropped before collapsing; with false the node itself
                // keeps its selection state.
                tree.removeDescendantSelectedPaths(collapsePath, false);
                tree.collapsePath(collapsePath);
            }
        }
        
        @Override
        public void selectNode(NodeEvent e) {
            // Replaces the whole selection with this one node and scrolls it into view.
            setSelectedNodes(new Node[] { e.getNode() });
        }

        @Override
        public void deselectNode(NodeEvent e) {
            Node[] path = ((NodeTreeModel)tree.getModel()).getPathToRoot(e.getNode());
            if (path != null) {
                tree.removeSelectionPath(new TreePath(path));
            }
        }

        @Override
        public void childrenReordered(NodeReorderEvent e) {
            // nodeStructureChanged resets the selection inside the subtree. The saved paths are
            // reapplied while events are suppressed, so listeners see no change. The previous flag
            // value is restored, which keeps nested calls correct.
            boolean oldSuppressSelectionEvents = suppressSelectionEvents;
            suppressSelectionEvents = true;
            TreePath[] sel = tree.getSelectionPaths();
            NodeTreeModel model = (NodeTreeModel)tree.getModel();
            model.nodeStructureChanged(e.getNode());
            if (sel != null) {
                tree.setSelectionPaths(sel);
            }
            suppressSelectionEvents = oldSuppressSelectionEvents;
        }
    }

    /**
     * removeDescendantSelectedPaths is overridden only to make it public, so
     * MyNodeListener.collapseNode can call it.
     */
    private static class MyTree extends JxTree {
        
        public MyTree(TreeModel model) {
            super(model);
        }
        
        @Override
        public boolean removeDescendantSelectedPaths(TreePath path, boolean includePath) {
            return super.removeDescendantSelectedPaths(path, includePath);
        }
        
        @Override
        protected void setExpandedState(TreePath path, boolean state) {
            try {
                if (state) {
                    WaitCursor.show(this);
                }
                super.setExpandedState(path, state);
            } finally {
                if (state) {
                    WaitCursor.hide(this);
                }
            }
        }

        @Override
        public String getToolTipText(MouseEvent event) {
            NodeTreeCellRenderer renderer = (NodeTreeCellRenderer)getCellRenderer();
            boolean oldUpdateToolTip = renderer.isUpdateToolTip();
            renderer.setUpdateToolTip(true);
            String toolTipText = super.getToolTipText(event);
            renderer.setUpdateToolTip(oldUpdateToolTip);
            return toolTipText;
        }
    }

    /**
     * Does nothing until a selection listener has been added.
     */
    private final void fireSelectionValueChanged(Node[] nodes) {
        if (selectionSupport != null) {
            selectionSupport.fireSelectionValueChanged(nodes);
        }
    }

    /**
     * Null or empty input yields the shared Node.EMPTY_ARRAY; otherwise the result holds one node
     * per path, in the same order.
     */
    private static Node[] treePaths2nodes(TreePath[] paths) {
        if (paths == null || paths.length == 0) {
            return Node.EMPTY_ARRAY;
        }
        Node[] nodes = new Node[paths.length];
        for (int i = 0; i < paths.length; i++) {
            nodes[i] = treePath2node(paths[i]);
        }
        return nodes;
    }

    private static Node treePath2node(TreePath path) {
        // Every path component is expected to be a Node; anything else throws ClassCastException.
        return (Node)path.getLastPathComponent();
    }
}
