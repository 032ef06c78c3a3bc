package siemens.DirXjdiscover.api.nodes.views;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.nodes.AsyncNode;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeAdapter;
import siemens.DirXjdiscover.api.nodes.NodeChildrenEvent;
import siemens.DirXjdiscover.api.nodes.NodeEvent;
import siemens.DirXjdiscover.api.nodes.NodeListener;
import siemens.DirXjdiscover.api.nodes.NodeReorderEvent;
import siemens.DirXjdiscover.api.nodes.VetoException;
import siemens.DirXjdiscover.api.swing.table.ConfigurableTableModel;
import siemens.DirXjdiscover.api.swing.table.TableColumnConfig;
import siemens.DirXjdiscover.api.swing.table.TableSortOptions;
import siemens.DirXjdiscover.api.util.ErrorLogger;

/** Default table model that displays the children of a node.
 * @see #setRoot
 * Its rules for displaying, sorting etc. are based on
 * @see siemens.DirXjdiscover.api.nodes.views.NodeTableView
 */
public class NodeTableModel extends AbstractTableModel implements ConfigurableTableModel, TableSortOptions, NodeListUtilModel
{
   public static final String PROP_DISPLAYED_PROPERTIES = "displayedProperties";
   @Deprecated
   public static final String PROP_SORTING_DISABLED = "sortingDisabled";
   @Deprecated
   public static final String PROP_LIST_CONFIG = "listConfig";
   private static final String[] EMPTY_STRING_ARRAY = new String[0];
   private Node configNode;
   private Node root;
   private NodeListener nodeListener = new MyNodeListener();
   private TableColumnConfig columnConfig; // the currently used instance
   private TableColumnConfig nextColumnConfig; // used by initColumnConfig()
   private String[] columnIdentifiers = EMPTY_STRING_ARRAY; // the currently used identifiers
   private String[] columnDisplayNames = EMPTY_STRING_ARRAY; // the currently used names
   private HashMap columnIdentifiersMap = new HashMap(); // Map<String, Integer>
   private String[] currentColumnIdentifiers; // identifiers that are currently used to display nodes
   // sort settings //
   private int[] sortColumns;
   private boolean[] sortAscendings;
   // utilities //
   private boolean bStructureChangedFired = false;
   private boolean suppressUpdateEvents = false;

   /** Creates a new instance of NodeTableModel.
    */
   public NodeTableModel()
   {
      this(null);
   }

   /** Creates a new instance of NodeTableModel.
    * @param  root  the root node whose children are displayed in this table.
    *   May be null.
    * @see #setRoot
    */
   public NodeTableModel(Node root)
   {
      setRoot(root);
   }

   /** Gets the config node of this table model.
    * @return the config node of this table model.
    *         Maybe null.
    */
   public Node getConfigNode()
   {
      return configNode;
   }

   /** Sets the config node of this table model.
    * Its child <code>"listconfig"</code> is used as list config
    * if the root provides no column config or list config.
    * @param  configNode  config node of this table model.
    *         Maybe null.
    * @see #initColumnConfig
    */
   public void setConfigNode(Node configNode)
   {
      this.configNode = configNode;
   }

   /** Sets the next column config to use.
    * @param   nextColumnConfig the column config to be used for the next initialization.
    * @see   #initColumnConfig
    */
   void setNextColumnConfig(TableColumnConfig nextColumnConfig)
   {
      this.nextColumnConfig = nextColumnConfig;
   }

   /** Gets the root node of this table model.
    * @return the root node of this table model.
    *    May be null.
    * @see #setRoot
    */
   public Node getRoot()
   {
      return root;
   }

   /** Sets the root node of this table model.
    *   The root node will not be displayed in the list.
    *   Its children will be displayed.
    * @param  root  the new root node to display.
    *    Possibly null, which means that this table model will
    *    display an empty table.
    *    @see #getRoot
    */
   public void setRoot(Node root)
   {
      // Same instance: no listeners move, no config is rebuilt and no event fires.
      if (this.root == root) {
         return;
      }
      if (this.root != null) {
         this.root.removeNodeListener(nodeListener);
         this.root.removeChildrenNodeListener(nodeListener);
         this.root.removeChildrenPropertyChangeListener(nodeListener);
         if (this.root instanceof AsyncNode) {
            ((AsyncNode) this.root).stopAsyncLoadingChildren();
         }
         // Unloading is tried only after this model's listener is removed, because that listener
         // vetoes unloading the children of the current root.
         this.root.tryToUnloadChildren();
      }
      this.root = root;
      if (this.root != null) {
         this.root.addNodeListener(nodeListener);
         this.root.addChildrenNodeListener(nodeListener);
         this.root.addChildrenPropertyChangeListener(nodeListener);
      }
      // Reset so that exactly one event is fired: initColumnConfig sets it only when it fires a
      // structure change; otherwise a data change is fired below.
      bStructureChangedFired = false;
      initColumnConfig();
      if (!bStructureChangedFired) {
         initDisplayedProperties();
         fireTableDataChanged();
      }
   }

   /** Determines the column config to use and applies it.
    *  Is called by set root.
    * @see #setRoot
    */
   private void initColumnConfig()
   {
      // Precedence: the one-shot nextColumnConfig, then the root's own column config, then the
      // root's list config, then the config node's "listconfig" child, then the default.
      TableColumnConfig tcc = null;
      if (nextColumnConfig != null) {
         tcc = nextColumnConfig;
         // Cleared so the next column config applies to a single initialization only.
         nextColumnConfig = null;
      } else {
         if (root != null) {
            tcc = root.getTableColumnConfig();
         }
         if (tcc == null) {
            String settingsContext = null;
            NodeTableListConfig listConfig = NodeTableView.getRootListConfig(root);
            if (listConfig == null && getConfigNode() != null) {
               // this is a hint
               listConfig = (NodeTableListConfig) getConfigNode().getChild("listconfig"); // NOI18N
               settingsContext = "listConfig"; // NOI18N
            }
            if (listConfig != null) {
               tcc = NodeTableView.listConfig2ColumnConfig(listConfig, settingsContext);
            } else {
               tcc = Node.getDefaultTableColumnConfig();
            }
         }
      }
      setColumnConfig(tcc);
   }

   /** Changes the column config whose properties are contained and displayed.
    * Fires a table structure change if the column config changed.
    * @param columnConfig  the column config whose properties are contained and displayed.
    */
   private void setColumnConfig(TableColumnConfig columnConfig)
   {
      // Null falls back to the default config, so columnConfig is never null after this call.
      if (columnConfig == null) {
         columnConfig = Node.getDefaultTableColumnConfig();
      }
      TableColumnConfig oldColumnConfig = this.columnConfig;
      // Identity comparison: passing the same instance fires no structure change and leaves
      // bStructureChangedFired false.
      if (columnConfig == oldColumnConfig) {
         return;
      }
      this.columnConfig = columnConfig;
      String[] availableIdentifiers = columnConfig.getAvailableIdentifiers();
      if (availableIdentifiers == null || availableIdentifiers.length == 0) {
         // Only the identifiers fall back to the default; display names still come from the given
         // config.
         availableIdentifiers = Node.getDefaultTableColumnConfig().getAvailableIdentifiers();
      }
      int l = availableIdentifiers.length;
      columnIdentifiers = new String[l];
      columnDisplayNames = new String[l];
      // Rebuilt in step with columnIdentifiers. With identifiers {"name", "size"} the map holds
      // name->0 and size->1, so getColumnIndex("size") returns 1. For a duplicate identifier the
      // later index wins.
      columnIdentifiersMap.clear();
      for (int i = 0; i < l; i++) {
         columnIdentifiers[i] = availableIdentifiers[i];
         columnDisplayNames[i] = columnConfig.getDisplayNameForIdentifier(availableIdentifiers[i]);
         columnIdentifiersMap.put(columnIdentifiers[i], i);
      }
      initDisplayedProperties();
      fireTableStructureChanged();
      // Read by setRoot to skip its own data change event.
      bStructureChangedFired = true;
   }

   /** Changes the optional specification of which columns are displayed.
    * If the identifiers array equals the previous one, nothing happens.
    * @param currentColumnIdentifiers  the identifiers of the columns to be displayed
    *        or null if all columns are to be displayed.
    */
   void setCurrentColumnIdentifiers(String[] currentColumnIdentifiers)
   {
      // Arrays.equals compares contents and treats two nulls as equal, so an equal new array does
      // not touch the root.
      if (Arrays.equals(this.currentColumnIdentifiers, currentColumnIdentifiers)) {
         return;
      }
      this.currentColumnIdentifiers = currentColumnIdentifiers;
      initDisplayedProperties();
   }

   /** attempt to update root Node's property "displayedProperties".
    */
   private void initDisplayedProperties()
   {
      if (root == null) {
         return;
      }
      // The root is updated only if it declares this property. Copies are passed so the root
      // cannot change the model's arrays; a failing setProperty is ignored.
      if (root.getPropertyDescriptor(PROP_DISPLAYED_PROPERTIES) != null) {
         try {
            root.setProperty(
            PROP_DISPLAYED_PROPERTIES, currentColumnIdentifiers != null ? currentColumnIdentifiers.clone() : columnIdentifiers.clone());
         } catch (Exception failed) {
         }
      }
   }

   /** Returns the identifier of the column for a specified column index in this table model.
    * @return the identifier of the column for a specified column index in this table model.
    * @param  columnIndex  the index of the column in the table whose column identification string is desired.
    */
   @Override
   public String getColumnIdentifier(int columnIndex)
   {
      return columnIdentifiers[columnIndex];
   }

   /** Returns the index of the column for a specified column identifier for this table model.
    * @return the index of the column for a specified column identifier for this table model.
    * @param  identifier  the identifier of the column whose index is desired.
    *         Maybe null.
    */
   @Override
   public int getColumnIndex(String identifier)
   {
      Integer index = (Integer) columnIdentifiersMap.get(identifier);
      // -1 for an unknown identifier, and also for null.
      return index != null ? index.intValue() : -1;
   }

   // NodeListUtilModel interface //
   /** Gets the current number of nodes in the list.
    * @return  the current number of nodes in the list.
    */
   @Override
   public int getNodeCount()
   {
      return getRowCount();
   }

   /** Gets the node at the given index in the list.
    * @param  index  an index of a node in the list.
    * @return the node with given index in the list.
    */
   @Override
   public Node getNodeAt(int index)
   {
      if (root == null) {
         return null;
      }
      // Children events fired from within getChildAt while the flag is set do not fire
      // fireTableDataChanged; see childrenAdded and childrenRemoved.
      suppressUpdateEvents = true;
      Node n = root.getChildAt(index);
      suppressUpdateEvents = false;
      return n;
   }

   /**
    * Returns the number of rows in the model.
    * A <code>JTable</code> uses this method to determine how many rows it
    * should display.  This method should be quick, as it
    * is called frequently during rendering.
    *
    * @return the number of rows in the model
    * @see #getColumnCount
    */
   @Override
   public int getRowCount()
   {
      if (root == null) {
         return 0;
      }
      // Same suppression as in getNodeAt, for children events fired from within getChildCount.
      suppressUpdateEvents = true;
      int count = root.getChildCount();
      suppressUpdateEvents = false;
      return count;
   }

   /**
    * Returns the number of columns in the model.
    * A <code>JTable</code> uses this method to determine how many columns it
    * should create and display by default.
    *
    * @return the number of columns in the model
    * @see #getRowCount
    */
   @Override
   public int getColumnCount()
   {
      return columnIdentifiers.length;
   }

   /**
    * Returns the name of the column at <code>columnIndex</code>.  This is used
    * to initialize the table's column header name.
    *
    * @param column  the index of the column
    * @return the name of the column
    */
   @Override
   public String getColumnName(int column)
   {
      return columnDisplayNames[column];
   }

   /**
    * Returns the most specific superclass for all the cell values
    * in the column.  This is used by the <code>JTable</code> to set up a
    * default renderer and editor for the column.
    *
    * @param column  the index of the column
    * @return the common ancestor class of the object values in the model.
    */
   @Override
   public Class<String> getColumnClass(int column)
   {
      return String.class;
   }

   /**
    * Returns an attribute value for the cell at <code>column</code>
    * and <code>row</code>.
    *
    * @param	row	the row whose value is to be queried
    * @param	column 	the column whose value is to be queried
    * @return	the value Object at the specified cell
    */
   @Override
   public Object getValueAt(int row, int column)
   {
      Node node = getNodeAt(row);
      // A null root yields a null node, so every cell of an empty model is null.
      if (node == null) {
         return null;
      }
      String propName = columnIdentifiers[column];
      if (propName == null) {
         return null;
      }
      return node.getProperty(propName);
   }

   // TableSortOptions interface //
   /** Whether this table model is sortable (overall).
    * @return <code>true</code> if this table model is sortable,
    *     <code>false</code> otherwise.
    */
   @Override
   public boolean isSortable()
   {
      // A column config that is not sortable overrides the root.
      if (columnConfig != null && !columnConfig.isSortable()) { // check column config
         return false;
      }
      // The root's sortingDisabled flag counts only if the root declares that property; no root
      // means sortable.
      return root == null || root.getPropertyDescriptor(PROP_SORTING_DISABLED) == null || !root.getPropertyBoolean(PROP_SORTING_DISABLED);
   }

   /** Whether a column of this table model is sortable.
    * A column is not sortable, iff the model is not sortable
    * or there is a non <code>null</code> column config and its
    * <code>isColumnSortable()</code> method returns <code>false</code>.
    * @param columnIndex  the index of a column of this table model.
    *        Must be a valid index.
    * @return <code>true</code> if the given column of this table
    *     model is sortable.
    * @see #isSortable
    * @see TableColumnConfig#isColumnSortable
    */
   @Override
   public boolean isColumnSortable(int columnIndex)
   {
      if (!isSortable()) {
         return false;
      }
      // Without a column config, every column of a sortable model is sortable.
      return columnConfig == null || columnConfig.isColumnSortable(columnIdentifiers[columnIndex]);
   }

   /** Getter for a comparator for a column of this table model.
    * @param columnIndex  the index of a column of this table model.
    *        Must be a valid index.
    * @return comparator for the given column of this table model.
    *        May be null if no special comparator is specified,
    *        i.e. the default comparator is to be used.
    * @see NodeTableView#listConfig2ColumnConfig
    * @see TableColumnConfig#getColumnComparator
    */
   @Override
   public Comparator getColumnComparator(int columnIndex)
   {
      if (columnConfig == null) {
         return null;
      }
      return columnConfig.getColumnComparator(columnIdentifiers[columnIndex]);
   }

   /** Getter for the indexes of the sort columns.
    * @return the indexes of the sort columns.
    * @see #getSortAscendings
    */
   @Override
   public int[] getSortColumns()
   {
      return sortColumns;
   }

   /** Getter for the array of information about the ascending or descending state of each sort column.
    * @return the array of information about the ascending or descending state of each sort column.
    *    <code>true</code> means ascending.
    * @see #getSortColumns
    */
   @Override
   public boolean[] getSortAscendings()
   {
      return sortAscendings;
   }

   // Inner Class //
   /** Utility class handling property changes and model updates.
    * Changes on the root node of this table model are handled as well.
    */
   private class MyNodeListener extends NodeAdapter
   {
      /** This method is invoked when a node property value changes.
       * It triggers updates of this model if necessary.
       * @param	e  the <code>PropertyChangeEvent</code> object describing
       *        the node's change.
       */
      @Override
      public void propertyChange(PropertyChangeEvent e)
      {
         checkDispatchThread();
         Node node = (Node) e.getSource();
         // Only direct children of the root are rows of this table.
         if (node.getParent() != root) {
            return;
         }
         // perhaps index has changed
         String propertyName = e.getPropertyName();
         // A null property name may concern any column, so the row is updated. Names outside the
         // columns are ignored, except icon, cut and highlight, which change how the row is drawn.
         if (propertyName != null // name of changed property not known
                 && !columnIdentifiersMap.containsKey(propertyName) // is not contained in model
                 && !propertyName.equals("icon") // is not icon
                 && !propertyName.equals("cut") // is not cut
                 && !propertyName.equals("highlight") // is not highlight
                 ) {
            return;
         }
         int index = NodeListUtil.getIndexOfNode(NodeTableModel.this, node);
         // -1 when the node is not found; then no row event is fired.
         if (index >= 0) {
            fireTableRowsUpdated(index, index);
         }
      }

      /** This method is invoked when a node adds children.
       * @param	e  the <code>NodeChildrenEvent</code> object describing
       *        the children's change.
       */
      @Override
      public void childrenAdded(NodeChildrenEvent e)
      {
         checkDispatchThread();
         Node node = e.getNode();
         if (node != root) {
            return;
         }
         // The row count may have changed, so the whole data is reported as changed.
         if (!suppressUpdateEvents) {
            fireTableDataChanged();
         }
      }

      /** This method is invoked when a node removes some of its children.
       * @param  e  the <code>NodeChildrenEvent</code> object describing
       *         the children's change.
       * @see #setRoot
       */
      @Override
      public void childrenRemoved(NodeChildrenEvent e)
      {
         checkDispatchThread();
         Node node = e.getNode();
         if (node != root) {
            return;
         }
         // The row count may have changed, so the whole data is reported as changed.
         if (!suppressUpdateEvents) {
            fireTableDataChanged();
         }
      }

      @Override
      public void childrenReordered(NodeReorderEvent e)
      {
         checkDispatchThread();
         Node node = e.getNode();
         if (node != root) {
            return;
         }
         // perhaps indexes have changed
         int first = e.getFirstIndex();
         int last = e.getLastIndex();
         // A reorder keeps the row count, so only rows first..last are repainted.
         fireTableRowsUpdated(first, last);
      }

      @Override
      public void vetoableUnloadChildren(NodeEvent e) throws VetoException
      {
         // The children of the displayed root must stay loaded while they are shown as rows.
         if (e.getNode() == root) {
            throw new VetoException();
         }
      }

      private void checkDispatchThread()
      {
         // The problem is reported, but the event is still processed on the current thread.
         if (!EventQueue.isDispatchThread()) {
            String message = "Event not fired in AWT-EventDispatch thread."; // NOI18N
            ErrorLogger.error(message);
            TopManager.getDefault().notifyException(new IllegalStateException(message));
         }
      }
   } // end of MyNodeListener inner class

}
