/*
 * Shows a root node's child nodes as rows of a Swing table and reports selection changes to
 * registered listeners. Rows pass through three model layers before display: NodeTableModel holds
 * the nodes, ErrorFilterModel filters ErrorNode rows plus any rows picked by the shouldFilterRow
 * hook, and NodeTableSorter orders what remains. A single Listener handles selection events,
 * right-click context menus with optional temporary selection, double-click default actions,
 * column changes and model changes that refresh the error strip. A transfer handler saves and
 * restores the selection around drag and drop. Column setup is chosen on each setRoot, so
 * setConfigNode must come before setRoot for the config node's columns to apply.
 */
package siemens.DirXjdiscover.api.nodes.views;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import siemens.DirXjdiscover.api.JavaHelp;
import siemens.DirXjdiscover.api.nodes.ErrorNode;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeOp;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.swing.IconCache;
import siemens.DirXjdiscover.api.swing.JxTable;
import siemens.DirXjdiscover.api.swing.KeyboardSelector;
import siemens.DirXjdiscover.api.swing.PopupUtilities;
import siemens.DirXjdiscover.api.swing.WaitCursor;
import siemens.DirXjdiscover.api.swing.table.TableColumnConfig;
import siemens.DirXjdiscover.api.swing.table.TableColumnEx;
import siemens.DirXjdiscover.api.swing.table.TableColumnModelEx;
import siemens.DirXjdiscover.api.swing.table.TableFilterModel;
import siemens.DirXjdiscover.api.swing.table.TableSortOptions;
import siemens.DirXjdiscover.api.util.JavaVersion;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

public class NodeTableView extends JComponent
{
    private final JScrollPane scrollPane;
    private final NodeErrorView errorView;
    private final JxTable table;
    private final JLabel noResultsLabel;

    private final NodeTableModel nodeModel;
    private final NodeTableSorter nodeSorter;
    private final Listener listener;
    private final NodeTableTransferHandler transferHandler;

    /**
     * Middle layer of the model chain: wraps nodeModel and is itself wrapped by nodeSorter.
     */
    private ErrorFilterModel errorFilterModel;

    /**
     * Column config and column model built from the config node's "listconfig" child; reset on
     * every setConfigNode and used by initColumnConfig only when the root supplies neither its own
     * config nor a "listConfig" property.
     */
    private TableColumnConfig listConfigColumnConfig;
    private TableColumnModelEx listConfigColumnModel;

    /**
     * When true, a right-click on an unselected row selects it only while its popup is open, and
     * key-driven selection changes are reported after a 300 ms pause.
     */
    private boolean temporarySelectionEnabled = false;
    private boolean popupAllowed = true;
    private boolean defaultActionAllowed = true;

    private SystemAction defaultAction;

    private NodeSelectionSupport selectionSupport;


    /**
     * Table whose tooltips come from a NodeTableCellRenderer: the renderer's updateToolTip flag is
     * switched on only for the duration of the super call and then restored, so rendering for
     * painting keeps its earlier setting.
     */
    private static class MyTable extends JxTable
    {
        @Override
        public String getToolTipText(MouseEvent event)
        {
            Point pt = event.getPoint();
            int hitColumnIndex = columnAtPoint(pt);
            int hitRowIndex = rowAtPoint(pt);
            if (hitColumnIndex >= 0 && hitRowIndex >= 0)
            {
                TableCellRenderer cellRenderer = getCellRenderer(hitRowIndex, hitColumnIndex);
                if (cellRenderer instanceof NodeTableCellRenderer)
                {
                    NodeTableCellRenderer renderer = (NodeTableCellRenderer) cellRenderer;
                    boolean oldUpdateToolTip = renderer.isUpdateToolTip();
                    renderer.setUpdateToolTip(true);
                    String toolTipText = super.getToolTipText(event);
                    renderer.setUpdateToolTip(oldUpdateToolTip);
                    return toolTipText;
                }
            }
            return super.getToolTipText(event);
        }
    }

    /**
     * Rows for which shouldFilterRow returns true are the ones the filter acts on: every
     * ErrorNode, plus whatever the view's shouldFilterRow hook selects; the sort options are
     * forwarded unchanged so the sorter above sees the node model's sorting rules.
     */
    private static class ErrorFilterModel extends TableFilterModel
        implements NodeListUtilModel, TableSortOptions
    {
        private final NodeTableModel nodeModel;
        private final NodeTableView tableView;

        public ErrorFilterModel(NodeTableModel nodeModel, NodeTableView tableView)
        {
            super(nodeModel);

            this.nodeModel = nodeModel;
            this.tableView = tableView;

            if (nodeModel == null)
                throw new IllegalArgumentException("Model is not an instance of NodeListUtilModel");
        }

        @Override
        protected boolean shouldFilterRow(int modelRowIndex)
        {
            Node node = nodeModel.getNodeAt(modelRowIndex);
            return node instanceof ErrorNode || tableView.shouldFilterRow(modelRowIndex, node);
        }

        @Override
        public int getNodeCount()
        {
            return nodeModel.getNodeCount();
        }

        /**
         * The index is in filtered-row space and is converted to the underlying model index before
         * the lookup.
         */
        @Override
        public Node getNodeAt(int index)
        {
            return nodeModel.getNodeAt(convertRowIndexToModel(index));
        }

        @Override
        public boolean isSortable()
        {
            return nodeModel.isSortable();
        }

        @Override
        public boolean isColumnSortable(int columnIndex)
        {
            return nodeModel.isColumnSortable(columnIndex);
        }

        @Override
        public Comparator getColumnComparator(int columnIndex)
        {
            return nodeModel.getColumnComparator(columnIndex);
        }

        @Override
        public int[] getSortColumns()
        {
            return nodeModel.getSortColumns();
        }

        @Override
        public boolean[] getSortAscendings()
        {
            return nodeModel.getSortAscendings();
        }
    }

    /**
     * One object serves as mouse listener, selection listener, column-identifier listener, model
     * listener and the action listener of the selection delay timer.
     */
    private class Listener extends MouseAdapter
        implements ListSelectionListener, ActionListener, PropertyChangeListener, TableModelListener
    {
        /**
         * NONE is normal; SELECTING covers the programmatic selection of a right-clicked row;
         * SELECTED means that temporary selection is in place while its popup is shown; FINISH
         * covers restoring the old selection. Events in SELECTING and FINISH are swallowed, so
         * listeners never see the temporary selection or its undoing.
         */
        private static final int TSS_NONE = 0;
        private static final int TSS_SELECTING = 1;
        private static final int TSS_SELECTED = 2;
        private static final int TSS_FINISH = 3;

        private int temporarySelectionState = TSS_NONE;
        private javax.swing.Timer selectionDelayTimer;


        @Override
        public void valueChanged(ListSelectionEvent e)
        {
            // During a drag the transfer handler clears the selection and moves it to the hovered
            // drop row, so those changes are not reported.
            if (transferHandler.isDragging()) return;
            // setSelectedRows and handleMouseReleased wrap their changes in adjusting mode, so
            // only the final non-adjusting event gets through.
            if (e.getValueIsAdjusting()) return;

            Node[] nodes = getSelectedNodes();

            // The help context follows the first selected node, and is updated before the
            // temporary-selection check, so it also changes while a popup is open.
            JavaHelp.setHelpID(table, (nodes.length > 0) ? nodes[0].getHelpCtx() : null);

            if (temporarySelectionState == TSS_SELECTING || temporarySelectionState == TSS_FINISH) return;
            // Any real selection change after a temporary one ends the temporary state, so
            // finishTemporarySelection will then keep the user's new selection instead of
            // restoring the old one.
            if (temporarySelectionState == TSS_SELECTED) temporarySelectionState = TSS_NONE;

            // Selection changes caused by keys in the table are coalesced: each one restarts a 300
            // ms timer. For example, three arrow presses 100 ms apart give a single notification
            // 300 ms after the last press.
            AWTEvent currentEvent = EventQueue.getCurrentEvent();
            if (temporarySelectionEnabled && (currentEvent instanceof KeyEvent) &&
                (((KeyEvent) currentEvent).getSource() instanceof JTable))
            {
                if (selectionDelayTimer == null)
                {
                    selectionDelayTimer = new javax.swing.Timer(300, this);
                    selectionDelayTimer.start();
                }
                else
                {
                    selectionDelayTimer.restart();
                }
            }
            else
            {
                selectionValueChanged(nodes);
            }
        }

        private void selectionValueChanged(Node[] nodes)
        {
            selectionChanged(nodes);
            fireSelectionValueChanged(nodes);
        }

        /**
         * Fires once per burst: the timer is stopped and dropped so the next key event creates a
         * new one, and the selection reported is the one current when it fires.
         */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            selectionDelayTimer.stop();
            selectionDelayTimer = null;

            selectionValueChanged(getSelectedNodes());
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            // Popup on the release of a single right click; the view's own enabled and popup flags
            // gate it.
            if (isEnabled() && isPopupAllowed() && SwingUtilities.isRightMouseButton(e) &&
                e.getClickCount() == 1)
            {
                requestFocus();

                Point pt = e.getPoint();
                int clickedRow = table.rowAtPoint(pt);
                // With fillsViewportHeight set, clicks below the last row reach the table but give
                // -1 and show no popup.
                if (clickedRow != -1)
                {
                    // Captured before any change so a temporary selection can be undone when the
                    // popup closes.
                    final int oldSelection[] = table.getSelectedRows();

                    boolean isTemporary = false;
                    if (temporarySelectionEnabled)
                    {
                        // Right-clicking a row that is already selected keeps the whole multi-row
                        // selection and is never temporary.
                        isTemporary = !table.isRowSelected(clickedRow);
                        if (isTemporary)
                        {
                            // The state brackets the programmatic change so valueChanged ignores
                            // it and no listener is told.
                            temporarySelectionState = TSS_SELECTING;
                            table.setRowSelectionInterval(clickedRow, clickedRow);
                            temporarySelectionState = TSS_SELECTED;
                        }
                    }
                    else
                    {
                        // Without temporary selection, a right-click on an unselected row replaces
                        // the selection for good, and listeners are notified as usual.
                        if (!table.isRowSelected(clickedRow))
                            table.setRowSelectionInterval(clickedRow, clickedRow);
                    }

                    Node[] selNodes = getSelectedNodes();

                    JPopupMenu popup = NodeOp.createContextMenu(selNodes);
                    if (popup != null)
                    {
                        if (isTemporary)
                        {
                            popup.addPopupMenuListener(new PopupMenuListener() {
                                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                                }
                                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                                    finishTemporarySelection(oldSelection);
                                }
                                public void popupMenuCanceled(PopupMenuEvent e) {
                                }
                            });
                        }

                        PopupUtilities.showPopupOnScreen(popup, table, pt.x, pt.y);
                    }
                    else
                    {
                        // No menu for these nodes, so the temporary selection is undone at once;
                        // in non-temporary mode the state is NONE and nothing is restored.
                        finishTemporarySelection(oldSelection);
                    }
                }
            }

            // A left double click runs the default action on the selection that the first click of
            // the pair already set.
            if (isEnabled() && isDefaultActionAllowed() && SwingUtilities.isLeftMouseButton(e) &&
                e.getClickCount() == 2)
            {
                Node[] selNodes = getSelectedNodes();
                NodeOp.performDefaultAction(defaultAction, table, selNodes);
            }
        }

        /**
         * Restores the old rows only while the temporary selection is still in place; FINISH makes
         * valueChanged ignore the restore, and the state always ends as NONE.
         */
        private void finishTemporarySelection(final int[] oldSelection)
        {
            if (temporarySelectionState == TSS_SELECTED)
            {
                temporarySelectionState = TSS_FINISH;
                setSelectedRows(oldSelection);
            }
            temporarySelectionState = TSS_NONE;
        }

        /**
         * Registered only for "currentColumnIdentifiers": the node model is kept in step with the
         * table's current columns.
         */
        @Override
        public void propertyChange(PropertyChangeEvent e)
        {
            String[] ids = table.getCurrentColumnIdentifiers();
            nodeModel.setCurrentColumnIdentifiers(ids);
        }

        /**
         * Refreshes the error strip on structure changes (first row -1), all-rows changes (last
         * row Integer.MAX_VALUE), inserts and deletes; ordinary cell updates over a row range skip
         * it.
         */
        @Override
        public void tableChanged(TableModelEvent e)
        {
            if (e.getFirstRow() == -1 ||
                e.getLastRow() == Integer.MAX_VALUE ||
                e.getType() != TableModelEvent.UPDATE)
            {
                updateErrorView();
            }
        }
    }

    /**
     * Drag and drop hooks for the table; row indices here are view indices resolved through
     * nodeSorter.
     */
    private class NodeTableTransferHandler extends NodeViewTransferHandler
    {
        private final JTable table;
        private int[] dragSelectedRows;
        private int[] dropSelectedRows;
        private boolean selectOnMouseRelease;

        public NodeTableTransferHandler(JTable table)
        {
            super(table);
            this.table = table;
        }

        protected Node[] getSelectedNodes()
        {
            return NodeTableView.this.getSelectedNodes();
        }

        /**
         * A drag starts only from a selected row and then carries the whole selection; a press on
         * an unselected row or outside any row gives an empty array.
         */
        protected Node[] getDragSourceNodes(Point p)
        {
            int row = table.rowAtPoint(p);
            if (row >= 0 && table.isRowSelected(row))
                return NodeTableView.this.getSelectedNodes();
            return Node.EMPTY_ARRAY;
        }

        /**
         * The selection is stored and cleared so that the table selection can show the drop row
         * during the drag; restoreDragState puts the stored rows back.
         */
        protected void saveDragState()
        {
            dragSelectedRows = table.getSelectedRows();

            table.clearSelection();
        }

        protected void restoreDragState()
        {
            setSelectedRows(dragSelectedRows);
        }

        protected void saveDropState()
        {
            dropSelectedRows = table.getSelectedRows();
        }

        protected void restoreDropState()
        {
            setSelectedRows(dropSelectedRows);
        }

        /**
         * Selects the single row under the pointer as the drop location, or clears the selection
         * when off any row or when the point is null.
         */
        protected void updateDropInsertionLocation(Point p)
        {
            if (p != null)
            {
                int row = table.rowAtPoint(p);
                if (row >= 0)
                    table.setRowSelectionInterval(row, row);
                else
                    table.clearSelection();
            }
            else
            {
                table.clearSelection();
            }
        }

        protected Node getDropTargetNode(Point p)
        {
            int row = table.rowAtPoint(p);
            return (row >= 0) ? nodeSorter.getNodeAt(row) : null;
        }

        /**
         * A consumed press means selection was deferred, so it is applied on release instead.
         */
        protected void handleMousePressed(MouseEvent e)
        {
            selectOnMouseRelease = e.isConsumed();
        }

        /**
         * Applies the deferred selection on release; right clicks are left to
         * Listener.mouseReleased, which handles popup selection itself.
         */
        protected void handleMouseReleased(MouseEvent e)
        {
            if (JavaVersion.getVersion() < JavaVersion.JAVA_1_6)
                return;

            if (!selectOnMouseRelease)
                return;

            if (SwingUtilities.isRightMouseButton(e))
                return;


            JTable sourceTable = (JTable) e.getSource();

            if (!sourceTable.hasFocus() && sourceTable.isRequestFocusEnabled())
                sourceTable.requestFocus();

            Point p = e.getPoint();
            int row = sourceTable.rowAtPoint(p);
            int column = sourceTable.columnAtPoint(p);

            if (row >= 0 && column >= 0)
            {
                // Both selection models are put in adjusting mode around changeSelection so
                // listeners get a single final event.
                setValueIsAdjusting(sourceTable, true);


                // The menu shortcut key toggles the clicked row and Shift extends to it, following
                // JTable.changeSelection's toggle and extend flags.
                boolean isMenuShortcutKeyDown = (e.getModifiersEx() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()) != 0;
                sourceTable.changeSelection(row, column, isMenuShortcutKeyDown, e.isShiftDown());

                setValueIsAdjusting(sourceTable, false);
            }
        }

        private void setValueIsAdjusting(JTable table, boolean valueIsAdjusting)
        {
            table.getSelectionModel().setValueIsAdjusting(valueIsAdjusting);
            table.getColumnModel().getSelectionModel().setValueIsAdjusting(valueIsAdjusting);
        }
    }

    /**
     * The model chain is built from the bottom up and only the outer sorter is set on the table,
     * so all listeners below see filtered and sorted rows.
     */
    public NodeTableView()
    {
        setLayout(new BorderLayout());

        table = new MyTable();
        table.setShowHorizontalLines(false);
        table.setShowVerticalLines(true);


        // Only columns whose class is String use the node renderer.
        table.setDefaultRenderer(String.class, new NodeTableCellRenderer());

        table.setShowHeaderMenuButton(true);


        noResultsLabel = new JLabel("No results found");
        // The label text is 15 points and a darker shade of its default colour, and the icon is
        // scaled and tinted to match.
        final int noResultsLabelContentSize = 15;
        final Color noResultsLabelContentFgColor = noResultsLabel.getForeground().darker();
        noResultsLabel.setFont(noResultsLabel.getFont().deriveFont((float)noResultsLabelContentSize));
        noResultsLabel.setForeground(noResultsLabelContentFgColor);
        noResultsLabel.setIcon(IconCache.getIcon("images/Info.gif", noResultsLabelContentSize, noResultsLabelContentFgColor));
        noResultsLabel.setHorizontalAlignment(SwingConstants.CENTER);
        noResultsLabel.setVerticalAlignment(SwingConstants.CENTER);

        nodeModel = new NodeTableModel();
        errorFilterModel = new ErrorFilterModel(nodeModel, this);
        nodeSorter = new NodeTableSorter(table, errorFilterModel);

        table.setModel(nodeSorter);

        scrollPane = new JScrollPane(table);
        add(scrollPane, BorderLayout.CENTER);
        errorView = new NodeErrorView();
        add(errorView, BorderLayout.SOUTH);

        // Registration makes the tooltip manager query MyTable.getToolTipText for each cell.
        ToolTipManager.sharedInstance().registerComponent(table);


        KeyboardSelector.install(table);

        transferHandler = new NodeTableTransferHandler(table);

        listener = new Listener();
        table.addMouseListener(listener);
        table.getSelectionModel().addListSelectionListener(listener);
        table.addPropertyChangeListener("currentColumnIdentifiers", listener);
        TableModel tableModel = table.getModel();
        tableModel.addTableModelListener(listener);

        // Swaps the scroll pane and the label by row count. The count comes from the sorter, so
        // filtered rows do not count: a root whose children are all ErrorNodes shows "No results
        // found".
        tableModel.addTableModelListener(e -> {
            int rowCount = tableModel.getRowCount();
            if (rowCount > 0) {
                replaceComponent(noResultsLabel, scrollPane);
            } else {
                replaceComponent(scrollPane, noResultsLabel);
            }
        });

        // F2 is removed from the table's ancestor input map and from every parent map, so the
        // table does not consume that key.
        InputMap map;
        for (map = table.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
                map != null ;
                map = map.getParent() )
            map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));

        // Lets the table fill empty viewport space so clicks below the last row still reach it.
        table.setFillsViewportHeight(true);
    }

    /**
     * Returns the root's "listConfig" property only when it is a NodeTableListConfig; a null root,
     * a missing property or any other type gives null.
     */
    static NodeTableListConfig getRootListConfig(Node root)
    {
        Object prop;
        if (root != null &&
            (prop = root.getProperty("listConfig")) != null &&
            prop instanceof NodeTableListConfig)
        {
            return (NodeTableListConfig) prop;
        }
        else
        {
            return null;
        }
    }

    /**
     * Every column is both available and primary. Without a settings context, one is derived from
     * the column names: for names "a" and "b" the sum is 97*0 + 98*1 = 98, giving "listConfig98";
     * the int sum may overflow and go negative.
     */
    static TableColumnConfig listConfig2ColumnConfig(NodeTableListConfig listConfig,
                                                            String settingsContext)
    {
        int columnCount = listConfig.getColumnCount();

        String[] availableIdentifiers = new String[columnCount];
        String[] availableDisplayNames = new String[columnCount];
        int hashCode = 0;
        for (int i=0 ; i < columnCount ; i++)
        {
            NodeTableColumn nodeTableColumn = listConfig.getColumn(i);
            availableIdentifiers[i] = nodeTableColumn.getName();
            availableDisplayNames[i] = nodeTableColumn.getDisplayName();
            hashCode += availableIdentifiers[i].hashCode() * i;
        }

        TableColumnConfig tcc = new TableColumnConfig();
        tcc.setAvailableIdentifiers(availableIdentifiers);
        tcc.setAvailableDisplayNames(availableDisplayNames);
        tcc.setPrimaryIdentifiers(availableIdentifiers);

        tcc.setSettingsContext((settingsContext != null) ? settingsContext : "listConfig" + hashCode);

        return tcc;
    }


    /**
     * Widths are copied only when positive, so zero or negative values keep the column's defaults.
     */
    private static TableColumnModelEx listConfig2ColumnModel(NodeTableListConfig listConfig)
    {
        TableColumnModelEx cm = new TableColumnModelEx();
        int columnCount = listConfig.getColumnCount();
        for (int i=0 ; i < columnCount ; i++)
        {
            NodeTableColumn nodeTableColumn = listConfig.getColumn(i);
            TableColumnEx tableColumnEx =
                new TableColumnEx(nodeTableColumn.getName(), nodeTableColumn.getDisplayName());
            if (nodeTableColumn.getMinWidth() > 0)
                tableColumnEx.setMinWidth(nodeTableColumn.getMinWidth());
            if (nodeTableColumn.getMaxWidth() > 0)
                tableColumnEx.setMaxWidth(nodeTableColumn.getMaxWidth());
            if (nodeTableColumn.getWidth() > 0)
                tableColumnEx.setPreferredWidth(nodeTableColumn.getWidth());

            cm.addColumn(tableColumnEx);
        }
        return cm;
    }

    /**
     * Drops the scroll pane border and draws a 1-pixel top line in the controlShadow colour to
     * separate the error strip.
     */
    public void hideBorder()
    {
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        errorView.setBorder(new MatteBorder(1, 0, 0, 0,
            UIManager.getColor("controlShadow")));
    }

    public Node getConfigNode()
    {
        return nodeModel.getConfigNode();
    }

    /**
     * The cached column config and model are rebuilt from the "listconfig" child, with the fixed
     * settings context "listConfig"; they take effect at the next setRoot with a different root,
     * since setRoot ignores the current root.
     */
    public void setConfigNode(Node node)
    {
        nodeModel.setConfigNode(node);

        listConfigColumnConfig = null;
        listConfigColumnModel = null;

        if (getConfigNode() != null)
        {
            // Throws ClassCastException if the "listconfig" child is not a NodeTableListConfig.
            NodeTableListConfig listConfig = (NodeTableListConfig)
                getConfigNode().getChild("listconfig");
            if (listConfig != null)
            {
                listConfigColumnConfig = listConfig2ColumnConfig(listConfig, "listConfig");
                listConfigColumnModel = listConfig2ColumnModel(listConfig);
            }
        }
    }

    public Node getRoot()
    {
        return nodeModel.getRoot();
    }

    /**
     * Passing the current root does nothing; the wait cursor is removed in finally even if loading
     * fails.
     */
    public void setRoot(Node root)
    {
        if (root == nodeModel.getRoot())
            return;

        try
        {
            WaitCursor.show(this);

            // Cleared first so no row indices from the old root stay selected.
            table.clearSelection();

            TableColumnConfig oldTableColumnConfig = table.getColumnConfig();
            TableColumnModelEx oldTableColumnModel = table.getDefaultColumnModel();

            initColumnConfig(root);

            // Columns are rebuilt only when the config or default column model object changed by
            // identity; the model is emptied first so the columns are created without any rows.
            if (table.getColumnConfig() != oldTableColumnConfig ||
                table.getDefaultColumnModel() != oldTableColumnModel)
            {
                nodeModel.setRoot(null);
                table.createDefaultColumnsFromModel();
            }

            // The model receives the column config before the new root so it loads the root's rows
            // under that config.
            nodeModel.setNextColumnConfig(table.getColumnConfig());
            nodeModel.setRoot(root);
        }
        finally
        {
            WaitCursor.hide(this);
        }
    }

    /**
     * Column config priority: the root's own config, then the root's "listConfig" property, then
     * the config node's "listconfig", then the default. The column model skips the first step. A
     * root "listConfig" builds new objects on each call, so setRoot then always recreates the
     * columns.
     */
    private void initColumnConfig(Node root)
    {
        NodeTableListConfig rootListConfig = getRootListConfig(root);

        TableColumnConfig tcc = null;
        if (root != null)
            tcc = root.getTableColumnConfig();

        if (tcc == null)
        {
            if (rootListConfig != null)
                tcc = listConfig2ColumnConfig(rootListConfig, null);
            else if (listConfigColumnConfig != null)
                tcc = listConfigColumnConfig;
            else
                tcc = Node.getDefaultTableColumnConfig();
        }
        table.setColumnConfig(tcc);

        TableColumnModelEx cm;

        if (rootListConfig != null)
            cm = listConfig2ColumnModel(rootListConfig);
        else if (listConfigColumnModel != null)
            cm = listConfigColumnModel;
        else
            cm = Node.getDefaultTableColumnConfig().getDefaultColumnModel();

        table.setDefaultColumnModel(cm);
    }

    public Node getNodeAt(int index)
    {
        return nodeSorter.getNodeAt(index);
    }

    /**
     * Counts visible rows, which excludes filtered rows.
     */
    public int getNodeCount()
    {
        return table.getRowCount();
    }

    public int getErrorNodeCount()
    {
        return errorView.getErrorNodeCount();
    }

    public void selectAll()
    {
        // An empty table is skipped because setRowSelectionInterval(0, -1) would not be a valid
        // range.
        if (table.getRowCount() > 0) table.setRowSelectionInterval(0, table.getRowCount() - 1);
    }

    public void clearSelection()
    {
        table.clearSelection();
    }

    public int getSelectedNodeCount()
    {
        return table.getSelectedRowCount();
    }

    /**
     * View rows are mapped through the sorter, and null nodes are skipped, so the array can be
     * shorter than the selected row count.
     */
    public Node[] getSelectedNodes()
    {
        int[] selectedRows = table.getSelectedRows();
        if (selectedRows.length == 0)
            return Node.EMPTY_ARRAY;

        ArrayList<Node> array = new ArrayList<Node>(selectedRows.length);
        for (int selectedRow : selectedRows) {
            Node node = nodeSorter.getNodeAt(selectedRow);
            if (node != null)
                array.add(node);
        }
        return array.toArray(Node.EMPTY_ARRAY);
    }

    /**
     * Scrolls so that the row of the first index found is visible in column 0.
     */
    public void setSelectedNodes(Node[] nodes)
    {
        int[] indices = NodeListUtil.nodes2indices(nodeSorter, nodes);
        setSelectedRows(indices);

        if (indices.length > 0)
        {
            Rectangle rect =
                table.getCellRect(indices[0], 0, true);
            table.scrollRectToVisible(rect);
        }
    }

    /**
     * Adjusting mode turns the clear and the per-row adds into one final selection event; an empty
     * array just clears the selection.
     */
    private void setSelectedRows(int[] rows)
    {
        ListSelectionModel sm = table.getSelectionModel();

        sm.setValueIsAdjusting(true);

        sm.clearSelection();
        for (int row : rows) {
            sm.addSelectionInterval(row, row);
        }

        sm.setValueIsAdjusting(false);
    }

    public boolean getTemporarySelectionEnabled()
    {
        return temporarySelectionEnabled;
    }

    public void setTemporarySelectionEnabled(boolean temporarySelectionEnabled)
    {
        this.temporarySelectionEnabled = temporarySelectionEnabled;
    }

    public boolean isPopupAllowed()
    {
        return popupAllowed;
    }

    public void setPopupAllowed(boolean flag)
    {
        popupAllowed = flag;
    }

    public boolean isDefaultActionAllowed()
    {
        return defaultActionAllowed;
    }

    public void setDefaultActionAllowed(boolean allowed)
    {
        defaultActionAllowed = allowed;
    }

    public SystemAction getDefaultAction()
    {
        return defaultAction;
    }

    public void setDefaultAction(SystemAction action)
    {
        defaultAction = action;
    }


    public void setShowGrid(boolean showGrid)
    {
        table.setShowGrid(showGrid);
    }


    public boolean getShowHorizontalLines()
    {
        return table.getShowHorizontalLines();
    }

    public void setShowHorizontalLines(boolean showHorizontalLines)
    {
        table.setShowHorizontalLines(showHorizontalLines);
    }

    public boolean getShowVerticalLines()
    {
        return table.getShowVerticalLines();
    }

    public void setShowVerticalLines(boolean showVerticalLines)
    {
        table.setShowVerticalLines(showVerticalLines);
    }


    public int getAutoResizeMode()
    {
        return table.getAutoResizeMode();
    }

    public void setAutoResizeMode(int mode)
    {
        table.setAutoResizeMode(mode);
    }

    public int rowAt(int y)
    {
        return table.rowAtPoint(new Point(0, y));
    }


    public Color getTableBackground()
    {
        return table.getBackground();
    }

    public void setTableBackground(Color background)
    {
        table.setBackground(background);
    }

    public Color getTableForeground()
    {
        return table.getForeground();
    }

    public void setTableForeground(Color foreground)
    {
        table.setForeground(foreground);
    }

    public Color getViewportBackground()
    {
        return scrollPane.getViewport().getBackground();
    }

    public void setViewportBackground(Color background)
    {
        scrollPane.getViewport().setBackground(background);
    }

    public Color getViewportForeground()
    {
        return scrollPane.getViewport().getForeground();
    }

    public void setViewportForeground(Color foreground)
    {
        scrollPane.getViewport().setForeground(foreground);
    }


    /**
     * Hook called before selection listeners on each reported change; it is not called for
     * temporary right-click selections.
     */
    protected void selectionChanged(Node[] nodes)
    {
    }

    @Override
    public void requestFocus()
    {
        table.requestFocus();
    }

    /**
     * The table is disabled too; the Listener also checks the view's own enabled state before
     * showing popups or running the default action.
     */
    @Override
    public void setEnabled(boolean b)
    {
        table.setEnabled(b);
        super.setEnabled(b);
    }

    /**
     * Hook called by ErrorFilterModel for rows that are not ErrorNodes, with the underlying model
     * row index.
     */
    protected boolean shouldFilterRow(int modelRowIndex, Node node)
    {
        return false;
    }

    /**
     * Listener support is created on first use; firing before any listener is added does nothing.
     */
    public void addNodeSelectionListener(NodeSelectionListener l)
    {
        if (selectionSupport == null)
            selectionSupport = new NodeSelectionSupport(this);
        selectionSupport.addNodeSelectionListener(l);
    }

    public void removeNodeSelectionListener(NodeSelectionListener l)
    {
        if (selectionSupport != null)
            selectionSupport.removeNodeSelectionListener(l);
    }

    public void fireSelectionValueChanged(Node[] nodes)
    {
        if (selectionSupport != null)
            selectionSupport.fireSelectionValueChanged(nodes);
    }


    public void addViewportChangeListener(ChangeListener l)
    {
        scrollPane.getViewport().addChangeListener(l);
    }

    public void removeViewportChangeListener(ChangeListener l)
    {
        scrollPane.getViewport().removeChangeListener(l);
    }


    public int getSelectionMode()
    {
        return table.getSelectionModel().getSelectionMode();
    }

    public void setSelectionMode(int selectionMode)
    {
        table.setSelectionMode(selectionMode);
    }


    public Settings getSettings()
    {
        return table.getSettings();
    }

    public void setSettings(Settings settings)
    {
        table.setSettings(settings);
    }

    public String getSettingsKeyPrefix()
    {
        return table.getSettingsKeyPrefix();
    }

    public void setSettingsKeyPrefix(String prefix)
    {
        table.setSettingsKeyPrefix(prefix);
    }

    /**
     * The error strip is given the whole root, not the filtered row list.
     */
    private void updateErrorView()
    {
        errorView.setErrorNodes(getRoot());
    }

    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    /**
     * add without a constraint puts the new component in the BorderLayout centre, where the old
     * one was; the error strip in the south is left in place.
     */
    private void replaceComponent(JComponent oldComponent, JComponent newComponent) {
        remove(oldComponent);
        add(newComponent);
        revalidate();
        repaint();
    }
}
