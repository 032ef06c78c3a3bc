/*
 * JTable subclass that keeps a table's column layout, column widths, auto-resize mode and sort
 * order in a Settings store under a key prefix, and applies the stored values again when the
 * settings, prefix, model or columns change. Persistence needs both settings and
 * settingsKeyPrefix; column layout and sorting also need a columnConfig. ColumnListener writes the
 * layout on column add, remove or move and writes widths on preferredWidth changes.
 * TableSorterListener writes the sort order. Restoring runs restoreColumns, then
 * restoreColumnWidths, then restoreSorting, with adjustingColumns turning per-column identifier
 * updates into one update at the end. The header gets a popup menu, opened by right-click or a
 * corner button, for toggling columns, opening a config dialog, resetting and switching
 * auto-resize; rows can also grow to fit renderers or editors.
 */
package siemens.DirXjdiscover.api.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.swing.table.ConfigurableTableModel;
import siemens.DirXjdiscover.api.swing.table.TableColumnConfig;
import siemens.DirXjdiscover.api.swing.table.TableColumnModelEx;
import siemens.DirXjdiscover.api.swing.table.TableSorter;
import siemens.DirXjdiscover.api.util.Utilities;
import siemens.DirXjdiscover.api.util.actions.ActionGroup;
import siemens.DirXjdiscover.api.util.actions.BooleanStateAction;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

import solutions.dirx.common.ui.themes.Theme;

public class JxTable extends JTable {

  /**
   * Horizontal pixel shift used to place the header menu button, its corner slot and a
   * right-aligned popup: 10 under a flat theme, otherwise 0, computed once when the class loads.
   */
  private final static int FLAT_OFFSET = (Theme.isFlat() ? 10 : 0);

  /**
   * While true, editCellAt, processKeyBinding, prepareEditor and removeEditor go straight to the
   * JTable behaviour.
   */
  private boolean featuresDisabled = false;

  /**
   * When true, updateRowHeights sizes each row from the preferred height of its column-0 renderer.
   */
  private boolean autoResizeRowHeight = false;
  private boolean autoResizeRowHeightOnEdit = false;
  /**
   * Row height saved in prepareEditor; removeEditor never sets the edited row lower than this
   * value.
   */
  private int rowHeightBeforeEdit = SwingUtil.getFlatIntOrElse("table.rowHeight", 18);

  /**
   * A non-null config enables identifier-based column building, restoreColumns, sort persistence
   * and the column actions in the header menu.
   */
  private transient TableColumnConfig columnConfig;
  /**
   * Fallback default layout, used wherever columnConfig.getDefaultColumnModel() returns null.
   */
  private TableColumnModelEx defaultColumnModel;
  /**
   * Has no initializer, so the listener created while the JTable constructor calls the overridden
   * setColumnModel is not reset when this class's field initializers run afterwards.
   */
  private transient ColumnListener columnListener;
  /**
   * While true, addColumn and removeColumn skip updateCurrentColumnIdentifiers. Batch operations
   * save the old value, set true, restore the old value and update once only if they were the
   * outermost batch.
   */
  private boolean adjustingColumns = false;
  /**
   * Snapshot of the visible column identifiers in view order, published through the bound property
   * "currentColumnIdentifiers".
   */
  private String[] currentColumnIdentifiers;

  private transient Settings settings;
  /**
   * Base of every settings key; see getKeyPrefix for the full form.
   */
  private String settingsKeyPrefix;

  private boolean showHeaderMenuButton = false;
  private JButton headerMenuButton;

  /**
   * Created lazily in setModel and moved from sorter to sorter, so only the current TableSorter
   * reports sort changes here.
   */
  private transient TableSorterListener tableSorterListener;


  /**
   * Each constructor calls init after the JTable constructor. The JTable constructor already calls
   * overridden methods such as setColumnModel and setModel, at a point where settings and
   * columnConfig are still null.
   */
  public JxTable() {
    super();
    init();
  }

  public JxTable(TableModel dm) {
    super(dm);
    init();
  }

  public JxTable(TableModel dm, TableColumnModel cm) {
    super(dm, cm);
    init();
  }

  public JxTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
    super(dm, cm, sm);
    init();
  }

  public JxTable(int numRows, int numColumns) {
    super(numRows, numColumns);
    init();
  }

  @SuppressWarnings("rawtypes")
  public JxTable(Vector<? extends Vector> rowData, Vector<?> columnNames) {
    super(rowData, columnNames);
    init();
  }

  public JxTable(Object[][] rowData, Object[] columnNames) {
    super(rowData, columnNames);
    init();
  }


  /**
   * Copies only the listed properties into a new TableColumn, so a column taken from a default
   * model is never shared between models. The clone has no property listeners;
   * ColumnListener.columnAdded attaches one when the clone is added.
   */
  private static TableColumn cloneTableColumn(TableColumn column) {
    TableColumn newColumn = new TableColumn();
    newColumn.setModelIndex(column.getModelIndex());
    newColumn.setIdentifier(column.getIdentifier());
    newColumn.setHeaderValue(column.getHeaderValue());
    newColumn.setHeaderRenderer(column.getHeaderRenderer());
    newColumn.setCellRenderer(column.getCellRenderer());
    newColumn.setCellEditor(column.getCellEditor());
    newColumn.setPreferredWidth(column.getPreferredWidth());
    newColumn.setMinWidth(column.getMinWidth());
    newColumn.setMaxWidth(column.getMaxWidth());
    newColumn.setResizable(column.getResizable());
    return newColumn;
  }

  private void init() {
    // Makes JTable end the current edit when focus moves to another component;
    // disableJxTableFeatures removes this property again.
    putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    // A null set makes the table inherit its forward and backward traversal keys from its parent
    // instead of keeping its own.
    setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
    setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
    getTableHeader().addMouseListener(new HeaderMouseListener());
    addFocusListener(new FocusListener() {

      @Override
      public void focusGained(FocusEvent e) {
        repaintIfSelectionNotEmpty();
      }

      @Override
      public void focusLost(FocusEvent e) {
        repaintIfSelectionNotEmpty();
      }

      // Selected cells can be drawn differently depending on whether the table has focus, so they
      // are repainted on focus changes; with no row or column selected nothing needs repainting.
      private void repaintIfSelectionNotEmpty() {
        // repaint only if selection is not empty
        if (!getSelectionModel().isSelectionEmpty() || !getColumnModel().getSelectionModel().isSelectionEmpty()) {
          repaint();
        }
      }
    });
    // Row height comes from the flat theme key, with 20 as the fallback.
    this.setRowHeight(SwingUtil.getFlatIntOrElse("table.rowHeight", 20));
  }


  /**
   * Turns the editing, focus and key handling of this class on or off. A null client property
   * gives focus-loss handling back to JTable's default.
   */
  public void disableJxTableFeatures(boolean disable) {
    this.featuresDisabled = disable;
    putClientProperty("terminateEditOnFocusLost", disable ? null : Boolean.TRUE);
  }

  public boolean getAutoResizeRowHeight() {
    return autoResizeRowHeight;
  }

  /**
   * Enabling recomputes every row, since a null event means the full range. Disabling calls
   * setRowHeight(int) with the current uniform height, which in JTable discards all per-row
   * heights.
   */
  public void setAutoResizeRowHeight(boolean autoResizeRowHeight) {
    if (this.autoResizeRowHeight == autoResizeRowHeight)
      return;

    this.autoResizeRowHeight = autoResizeRowHeight;
    if (autoResizeRowHeight) {
      updateRowHeights(null);
    } else {
      setRowHeight(getRowHeight());
    }
  }

  public boolean getAutoResizeRowHeightOnEdit() {
    return autoResizeRowHeightOnEdit;
  }

  /**
   * Enable/disable, with in-place editing, automatically resizing the row height to the preferred
   * editor component height.
   *
   * The row height is resized if the row height is smaller than the preferred editor component
   * height.
   *
   * When the editor is removed, the row height is set to the preferred renderer height, but not
   * below the row height before editing.
   */
  public void setAutoResizeRowHeightOnEdit(boolean autoResizeRowHeightOnEdit) {
    this.autoResizeRowHeightOnEdit = autoResizeRowHeightOnEdit;
  }

  public TableColumnConfig getColumnConfig() {
    return columnConfig;
  }

  /**
   * The model check runs before the equality check, so any call throws if the current model is not
   * a ConfigurableTableModel. Columns are not rebuilt here; only the bound property "columnConfig"
   * fires.
   */
  public void setColumnConfig(TableColumnConfig columnConfig) {
    if (!(getModel() instanceof ConfigurableTableModel)) {
      throw new IllegalArgumentException(
          "The table model must implement ConfigurableTableModel in order to use a TableColumnConfig.");
    }
    TableColumnConfig oldColumnConfig = this.columnConfig;
    if (columnConfig == oldColumnConfig)
      return;
    this.columnConfig = columnConfig;
    firePropertyChange("columnConfig", oldColumnConfig, columnConfig);
  }

  public TableColumnModelEx getDefaultColumnModel() {
    return defaultColumnModel;
  }

  public void setDefaultColumnModel(TableColumnModelEx defaultColumnModel) {
    TableColumnModelEx oldDefaultColumnModel = this.defaultColumnModel;
    if (defaultColumnModel == oldDefaultColumnModel)
      return;
    this.defaultColumnModel = defaultColumnModel;
    firePropertyChange("defaultColumnModel", oldDefaultColumnModel, defaultColumnModel);
  }

  public Settings getSettings() {
    return settings;
  }

  /**
   * Restores state right away; restoreState does nothing until both settings and the key prefix
   * are set, so the two setters may be called in either order.
   */
  public void setSettings(Settings settings) {
    this.settings = settings;
    restoreState();
  }

  public String getSettingsKeyPrefix() {
    return settingsKeyPrefix;
  }

  public void setSettingsKeyPrefix(String settingsKeyPrefix) {
    this.settingsKeyPrefix = settingsKeyPrefix;
    restoreState();
  }

  /**
   * Builds the prefix used by every stored key. For example, prefix "users" with settings context
   * "list" gives "users.list.", so keys become "users.list.columns", "users.list.sorting",
   * "users.list.autoResizeMode" and "users.list.<identifier>.preferredWidth". Without a context
   * the result is "users.". Returns null without a prefix.
   */
  private String getKeyPrefix() {
    if (settingsKeyPrefix == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(50);
    sb.append(settingsKeyPrefix).append('.');

    if ((columnConfig != null) && (columnConfig.getSettingsContext() != null)) {
      sb.append(columnConfig.getSettingsContext()).append('.');
    }

    return sb.toString();
  }

  public boolean isAdjustingColumns() {
    return adjustingColumns;
  }

  public void setAdjustingColumns(boolean adjustingColumns) {
    this.adjustingColumns = adjustingColumns;
  }

  public String[] getCurrentColumnIdentifiers() {
    return currentColumnIdentifiers;
  }

  public void setCurrentColumnIdentifiers(String[] currentColumnIdentifiers) {
    // Compares array contents, so an equal new array, or null replacing null, fires no event.
    if (Arrays.equals(this.currentColumnIdentifiers, currentColumnIdentifiers))
      return;
    String[] oldCurrentColumnIdentifiers = this.currentColumnIdentifiers;
    this.currentColumnIdentifiers = currentColumnIdentifiers;
    firePropertyChange("currentColumnIdentifiers", oldCurrentColumnIdentifiers, currentColumnIdentifiers);
  }

  /**
   * Column identifiers must be Strings or null here, because of the cast.
   */
  private void updateCurrentColumnIdentifiers() {
    if (columnConfig == null)
      return;

    TableColumnModel cm = getColumnModel();
    int columnCount = cm.getColumnCount();
    String[] currentIdentifiers = new String[columnCount];
    for (int i = 0; i < columnCount; ++i) {
      TableColumn column = cm.getColumn(i);
      currentIdentifiers[i] = (String) column.getIdentifier();
    }
    setCurrentColumnIdentifiers(currentIdentifiers);
  }

  /**
   * Restores the auto-resize mode first; a negative stored value is ignored and the current mode
   * kept. Columns are restored before widths so that widths land on the restored columns, and
   * sorting comes last.
   */
  private void restoreState() {
    if ((settings == null) || (settingsKeyPrefix == null)) {
      return;
    }
    int autoResizeMode = settings.getInt(getKeyPrefix() + "autoResizeMode");
    if (autoResizeMode >= 0) {
      setAutoResizeMode(autoResizeMode);
    }

    restoreColumns(settings.getStringArray(getKeyPrefix() + "columns"));

    restoreColumnWidths();
    restoreSorting();
  }

  /**
   * Reads one width per visible column by identifier; a stored width of 0 or less is ignored.
   * Setting a width fires preferredWidth, which ColumnListener writes back for columns it listens
   * to.
   */
  private void restoreColumnWidths() {
    if ((settings == null) || (settingsKeyPrefix == null)) {
      return;
    }

    TableColumnModel cm = getColumnModel();
    for (int i = 0; i < cm.getColumnCount(); ++i) {
      TableColumn column = cm.getColumn(i);
      String prefix = getKeyPrefix() + column.getIdentifier();

      int width = settings.getInt(prefix + ".preferredWidth");
      if (width > 0) {
        column.setPreferredWidth(width);
      }
    }
  }

  /**
   * Clears only the stored column list and auto-resize mode; stored widths and sorting stay as
   * they are.
   */
  void clearSettings() {
    if ((settings == null) || (settingsKeyPrefix == null)) {
      return;
    }

    settings.setStringArray(getKeyPrefix() + "columns", null);
    settings.remove(getKeyPrefix() + "autoResizeMode");
  }


  public boolean getShowHeaderMenuButton() {
    return showHeaderMenuButton;
  }

  public void setShowHeaderMenuButton(boolean showHeaderMenuButton) {
    this.showHeaderMenuButton = showHeaderMenuButton;
    updateHeaderMenuButton();
  }

  /**
   * JTable calls this when the table is placed in a scroll pane. The header menu button needs that
   * scroll pane, so installing it is retried here.
   */
  @Override
  protected void configureEnclosingScrollPane() {
    super.configureEnclosingScrollPane();
    updateHeaderMenuButton();
  }

  /**
   * Every mode change is written to the settings when persistence is set up. restoreState and
   * createDefaultColumnsFromModel also pass through here and write the applied mode back.
   */
  @Override
  public void setAutoResizeMode(int mode) {
    super.setAutoResizeMode(mode);
    if ((settings != null) && (settingsKeyPrefix != null)) {
      settings.setInt(getKeyPrefix() + "autoResizeMode", getAutoResizeMode(), 2);
    }
  }

  @Override
  public void createDefaultColumnsFromModel() {
    // The stored layout is read before any column is removed. Each removal fires
    // ColumnListener.columnRemoved, whose saveColumns would otherwise overwrite the "columns" key
    // while the columns are torn down.
    String[] settingsColumns = null;
    if ((settings != null) && (settingsKeyPrefix != null)) {
      settingsColumns = settings.getStringArray(getKeyPrefix() + "columns");
    }

    boolean oldIsAdjustingColumns = isAdjustingColumns();
    setAdjustingColumns(true);

    TableColumnModel cm = getColumnModel();
    // Removes from the last index down so the remaining indexes stay valid.
    for (int i = cm.getColumnCount() - 1; i >= 0; --i) {
      removeColumn(cm.getColumn(i));
    }

    // Default-model branch: the columns are clones of the default model's columns, and the
    // header's reordering and resizing flags are copied from that model.
    if ((columnConfig != null) && ((columnConfig.getDefaultColumnModel() != null) || (getDefaultColumnModel() != null))) {
      TableColumnModelEx columnModel = columnConfig.getDefaultColumnModel();
      if (columnModel == null) {
        columnModel = getDefaultColumnModel();
      }

      getTableHeader().setReorderingAllowed(columnModel.getReorderingAllowed());
      getTableHeader().setResizingAllowed(columnModel.getResizingAllowed());

      int autoResizeMode = -1;
      if ((settings != null) && (settingsKeyPrefix != null)) {
        autoResizeMode = settings.getInt(getKeyPrefix() + "autoResizeMode");
      }
      // A stored auto-resize mode takes precedence; the default model's mode applies only when
      // none is stored, shown by a negative value.
      if (autoResizeMode < 0) {
        autoResizeMode = columnModel.getAutoResizeMode();
      }
      setAutoResizeMode(autoResizeMode);

      for (int i = 0; i < columnModel.getColumnCount(); ++i) {
        TableColumn column = cloneTableColumn(columnModel.getColumn(i));
        String identifier = (String) column.getIdentifier();
        // Every default column needs an identifier, because identifiers key the stored layout and
        // widths.
        if (identifier == null) {
          throw new IllegalStateException("Identifier of column " + i + " is null.");
        }
        addColumn(column);
      }
    } else if (columnConfig != null) {
      // Builds one column per model column through columnConfig.createColumn. Without a
      // ConfigurableTableModel the method returns here and leaves the table with no columns.
      ConfigurableTableModel configModel = getConfigModel();
      if (configModel == null) {
        setAdjustingColumns(oldIsAdjustingColumns);
        return;
      }
      for (int i = 0; i < configModel.getColumnCount(); ++i) {
        String identifier = configModel.getColumnIdentifier(i);
        TableColumn newColumn = columnConfig.createColumn(identifier);
        addColumn(newColumn);
      }
    } else {
      super.createDefaultColumnsFromModel();
    }

    // Applies the layout that was read before teardown, then the stored widths and sorting, to the
    // freshly built columns.
    restoreColumns(settingsColumns);
    restoreColumnWidths();
    restoreSorting();

    setAdjustingColumns(oldIsAdjustingColumns);
    // Only the outermost batch publishes the new identifier list, once for the whole rebuild.
    if (!oldIsAdjustingColumns) {
      updateCurrentColumnIdentifiers();
    }
  }

  @Override
  public void addColumn(TableColumn column) {
    // With a ConfigurableTableModel, a String identifier decides which model column the view
    // column shows. For example, a column "name" gets model index 3 if the model reports "name" at
    // index 3; a negative lookup keeps the column's own model index.
    Object identifier = column.getIdentifier();
    if (identifier instanceof String) {
      String stringId = (String) identifier;
      ConfigurableTableModel configModel = getConfigModel();
      if ((configModel != null)) {
        int modelIndex = configModel.getColumnIndex(stringId);
        if (modelIndex >= 0) {
          column.setModelIndex(modelIndex);
        }
      }
    }

    super.addColumn(column);
    if (!isAdjustingColumns()) {
      updateCurrentColumnIdentifiers();
    }
  }

  @Override
  public void removeColumn(TableColumn column) {
    // Detaches the width listener that columnAdded attached, so a removed column no longer writes
    // its width to the settings.
    column.removePropertyChangeListener(columnListener);
    super.removeColumn(column);
    if (!isAdjustingColumns()) {
      updateCurrentColumnIdentifiers();
    }
  }

  @Override
  public String getToolTipText(MouseEvent event) {
    // Prepares the renderer for the cell under the mouse, gives it the cell's bounds, lays it out
    // and turns the mouse point into its own coordinates, so a renderer with child components can
    // return the tooltip of the child under the mouse. For example, a point (130,45) over a cell
    // at (100,40) becomes (30,5).
    Point pt = event.getPoint();
    int row = rowAtPoint(pt);
    int column = columnAtPoint(pt);
    if ((column >= 0) && (row >= 0)) {
      TableCellRenderer renderer = getCellRenderer(row, column);
      Component component = prepareRenderer(renderer, row, column);
      if (component instanceof JComponent) {
        JComponent jComponent = (JComponent) component;
        Rectangle cellRect = getCellRect(row, column, false);
        component.setBounds(cellRect);
        component.doLayout();
        MouseEvent newEvent = new MouseEvent(component, event.getID(), event.getWhen(), event.getModifiersEx(), pt.x - cellRect.x, pt.y
            - cellRect.y, event.getClickCount(), event.isPopupTrigger());
        String tip = jComponent.getToolTipText(newEvent);
        if (tip != null) {
          return tip;
        }
      }
    }
    // Falls back to the table's own tooltip text as set with setToolTipText.
    return super.getToolTipText();
  }

  @Override
  public boolean editCellAt(final int row, final int column, EventObject e) {
    if (featuresDisabled)
      return super.editCellAt(row, column, e);
    if (super.editCellAt(row, column, e)) {
      Component editorComponent = getEditorComponent();
      if (editorComponent != null) {
        // Making the table a focus cycle root keeps focus traversal inside the table while an
        // editor is active, and the editor gets focus so typing goes into it. removeEditor gives
        // up the cycle root again.
        setFocusCycleRoot(true);
        editorComponent.requestFocus();
      }
      return true;
    }
    return false;
  }

  @Override
  public void setModel(TableModel model) {
    // The listener is taken off the old sorter before the model is replaced, so the old sorter no
    // longer writes sort settings.
    if ((tableSorterListener != null) && (getModel() instanceof TableSorter)) {
      TableSorter tableSorter = (TableSorter) getModel();
      tableSorter.removeChangeListener(tableSorterListener);
    }
    super.setModel(model);
    if (model instanceof TableSorter) {
      TableSorter tableSorter = (TableSorter) model;
      // Sorting is restored before the listener is attached, so the sort applied while restoring
      // is not reported back to this table.
      restoreSorting();

      if (tableSorterListener == null) {
        tableSorterListener = new TableSorterListener();
      }

      tableSorter.addChangeListener(tableSorterListener);
    }
  }

  @Override
  public void setColumnModel(TableColumnModel columnModel) {
    if (columnListener == null) {
      columnListener = new ColumnListener();
    }

    // The listener moves from the old column model to the new one. Columns already in the new
    // model get no width listener here; only columns added later get one, through columnAdded.
    TableColumnModel oldColumnModel = getColumnModel();
    if (oldColumnModel != null) {
      oldColumnModel.removeColumnModelListener(columnListener);
    }
    columnModel.addColumnModelListener(columnListener);

    super.setColumnModel(columnModel);
  }

  @Override
  public void tableChanged(TableModelEvent e) {
    super.tableChanged(e);
    // Row heights are recomputed for the range the event reports.
    updateRowHeights(e);
  }

  @Override
  protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
    if (featuresDisabled)
      return super.processKeyBinding(ks, e, condition, pressed);

    // A false return means the table did not handle the key, so ancestor and window key bindings
    // can still act on it.
    if (!isEditing()) {
      if (ks.equals(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0))) {
        // Filter ESC while not editing.
        return false;
      }
    } else {
      // While editing, Enter ends the edit and is consumed, even if the editor refuses to stop.
      if (ks.equals(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0))) {
        // Stop edit with ENTER.
        getCellEditor().stopCellEditing();
        return true;
      }
    }

    // Outside editing, Enter and Shift-Enter are passed on to ancestor bindings instead of moving
    // the table's selection.
    if (ks.equals(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)) || ks.equals(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK))) {
      // Filter ENTER and SHIFT-ENTER.
      return false;
    }

    return super.processKeyBinding(ks, e, condition, pressed);
  }

  @Override
  protected void createDefaultRenderers() {
    super.createDefaultRenderers();
    // Only the renderer for Object.class is replaced; the renderers JTable registers for other
    // classes remain.
    setDefaultRenderer(Object.class, new DefaultTableCellRendererEx());
  }

  @Override
  public Component prepareEditor(TableCellEditor editor, int row, int column) {
    if (featuresDisabled)
      return super.prepareEditor(editor, row, column);

    // With auto-resize on edit, the row's height before editing is saved and the row only grows.
    // For example, a row of 20 with an editor preferring 26 becomes 26, and 20 is saved.
    Component editorComponent = super.prepareEditor(editor, row, column);
    if (autoResizeRowHeightOnEdit && (editorComponent != null)) {
      // save prior autoHeight
      rowHeightBeforeEdit = getRowHeight(row);
      // set the new reported preferred height, if current row height smaller
      int prefHeight = editorComponent.getPreferredSize().height;
      if (prefHeight > getRowHeight(row)) {
        setRowHeight(row, prefHeight);
      }
    }
    return editorComponent;
  }

  @Override
  public void removeEditor() {
    if (featuresDisabled) {
      super.removeEditor();
      return;
    }
    // Must run before super.removeEditor, because that resets editingRow and editingColumn. The
    // row takes the renderer's preferred height, but never less than the saved height. With 20
    // saved, a renderer preferring 18 gives 20 and one preferring 24 gives 24.
    if (autoResizeRowHeightOnEdit && isEditing()) {
      TableCellRenderer renderer = getCellRenderer(editingRow, editingColumn);
      if (renderer != null) {
        Component comp = prepareRenderer(renderer, editingRow, editingColumn);
        if (comp != null) {
          // obtain needed preferred height
          int prefHeight = comp.getPreferredSize().height;
          // do not go below the row height before editing
          if (prefHeight < rowHeightBeforeEdit) {
            prefHeight = rowHeightBeforeEdit;
          }
          // set the row back to its original size, if needed
          if (prefHeight != getRowHeight(editingRow)) {
            setRowHeight(editingRow, prefHeight);
          }
        }
      }
    }

    super.removeEditor();
    // Ends the focus cycle root that editCellAt set.
    setFocusCycleRoot(false);
  }

  /**
   * Package-private so reset and configuration code can reorder the columns to a given identifier
   * list.
   */
  void restoreColumns(String[] columnIdentifiers) {
    if (columnConfig == null)
      return;
    if (columnIdentifiers == null)
      return;

    // Identifiers the config does not report as available are dropped. If none remain, the columns
    // are left unchanged, so a stored empty or unknown list never hides every column.
    ArrayList<String> arr = new ArrayList<>(columnIdentifiers.length);
    for (String columnIdentifier : columnIdentifiers) {
      if (columnConfig.isIdentifierAvailable(columnIdentifier)) {
        arr.add(columnIdentifier);
      }
    }
    if (arr.isEmpty()) {
      return;
    }

    boolean oldIsAdjustingColumns = isAdjustingColumns();
    setAdjustingColumns(true);

    TableColumnModel cm = getColumnModel();
    // Places each listed identifier at position i; positions before i are already final. For
    // example, columns [a,b,c] with list [c,a]: c moves from 2 to 0, giving [c,a,b], a is already
    // at 1, and the trimming loop removes b.
    for (int i = 0; i < arr.size(); ++i) {
      String identifier = arr.get(i);
      try {
        // TableColumnModel.getColumnIndex throws IllegalArgumentException when no visible column
        // has the identifier; the catch then creates the column.
        int curIndex = cm.getColumnIndex(identifier);
        if (curIndex > i) {
          cm.moveColumn(curIndex, i);
        }
      } catch (IllegalArgumentException ex) {
        // column not present: add it at this position
        addColumn(cloneTableColumn(columnConfig.createColumn(identifier)));
        // addColumn appended the new column at the end, so it is moved from the last index to
        // position i.
        cm.moveColumn(cm.getColumnCount() - 1, i);
      }
    }
    // Everything after the listed length is a column not in the list, so it is removed from the
    // end backwards.
    for (int i = cm.getColumnCount() - 1; i >= arr.size(); --i) {
      removeColumn(cm.getColumn(i));
    }

    setAdjustingColumns(oldIsAdjustingColumns);
    if (!oldIsAdjustingColumns) {
      updateCurrentColumnIdentifiers();
    }
  }

  /**
   * Paints the header menu button if the enclosing scroll pane shows no vertical scroll bar.
   */
  public void paintHeaderMenuButton(Graphics g) {
    if (headerMenuButton == null)
      return;
    findScrollPane().ifPresent(scrollPane -> {
      JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
      if (!scrollBar.isVisible()) {
        // no scroll bar: draw header menu button
        int width = headerMenuButton.getWidth();
        // Shifts the graphics origin left by the button width plus FLAT_OFFSET, paints the button
        // there and shifts back. For example, width 18 under a flat theme gives a shift of -28 and
        // then +28.
        g.translate(-width - FLAT_OFFSET, 0);
        headerMenuButton.paint(g);
        g.translate(width + FLAT_OFFSET, 0);
      }
    });
  }

  /**
   * Installs the button at most once. If the table is not yet in a scroll pane, nothing happens
   * and headerMenuButton stays null, so configureEnclosingScrollPane can install it later.
   */
  private void updateHeaderMenuButton() {
    if (showHeaderMenuButton) {
      if (headerMenuButton != null)
        return;

      findScrollPane().ifPresent(scrollPane -> {

        // use own scroll pane layout that also places the 'upperRight' corner
        // when no vertical scroll bar is shown
        scrollPane.setLayout(new ScrollPaneLayout() {
          @Override
          public void layoutContainer(Container parent) {
            // The custom layout keeps the button visible without a vertical scroll bar: when the
            // 'upperRight' corner has width 0, it gets the scroll bar's preferred width, or 18, at
            // the right edge.
            super.layoutContainer(parent);

            // if super left the 'upperRight' corner without width,
            // give it bounds at the right edge of the header
            if ((upperRight != null) && (upperRight.getWidth() == 0)) {
              Insets insets = parent.getInsets();

              // put it to the right some space on top of the viewport
              int width = (vsb != null ? vsb.getPreferredSize().width : 18);
              // For example, parent width 400, corner width 18, right inset 1 and a flat theme
              // give x = 400 - 18 - 1 - 10 = 371.
              int x = parent.getWidth() - width - insets.right - FLAT_OFFSET;
              upperRight.setBounds(x, upperRight.getY(), width, upperRight.getHeight());
            }

          }
        });

        // create the header menu button
        headerMenuButton = new JButton(IconCache.getIcon("siemens/DirXjdiscover/api/resources/icons/headerMenu.gif")) {

          // Paints the header background in state 0 normally, 1 on rollover and 2 while pressed,
          // with the 0x10000 bit added, then paints the icon through paintComponent.
          @Override
          public void paint(Graphics g) {

            // header background
            int state = 0;
            if (getModel().isPressed()) {
              state = 2;
            } else if (getModel().isRollover()) {
              state = 1;
            }
            state |= 0x10000;
            PainterUtils.paintTableHeaderBackground(g, 0, 0, getWidth(), getHeight(), state);

            // icon
            paintComponent(g);

          }

        };
        headerMenuButton.setToolTipText("Table Menu");
        headerMenuButton.setContentAreaFilled(false);
        headerMenuButton.setRolloverEnabled(true);
        headerMenuButton.setFocusable(false);
        // With a visible vertical scroll bar, x is the button width so the right-aligned popup
        // reaches over the corner; y is the button height, so the menu opens just below the
        // header.
        headerMenuButton.addActionListener(e -> {
          findScrollPane().ifPresent(scrollPane1 -> {
            int x = scrollPane1.getVerticalScrollBar().isVisible() ? headerMenuButton.getWidth() : 0;
            showHeaderMenu(x, headerMenuButton.getHeight(), true);
          });
        });

        // put it into upperRight
        scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, headerMenuButton);
        // Set after the corner is added, so the button is drawn above the scroll pane's other
        // children.
        scrollPane.setComponentZOrder(headerMenuButton, 0); // 0: topmost
      });
    } else {
      if (headerMenuButton == null)
        return;

      findScrollPane().ifPresent(scrollPane -> {

        // restore the default layout manager
        scrollPane.setLayout(new ScrollPaneLayout.UIResource());
        // The UIResource layout lets a later look-and-feel change replace the layout again.
        // headerMenuButton becomes null even when no scroll pane is found.
        scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, null);

      });
      headerMenuButton = null;
    }

  }

  /**
   * x and y are in table header coordinates. A null popup, as createPopupMenu can return, shows
   * nothing.
   */
  public void showHeaderMenu(int x, int y, boolean alignRight) {
    ActionGroup actions = getHeaderActions();
    JPopupMenu popup = SystemAction.createPopupMenu(actions);
    if (popup != null) {
      JTableHeader invoker = getTableHeader();
      if (alignRight) {
        // adjust 'x' so that popup menu is right-aligned
        int popupWidth = popup.getPreferredSize().width;
        // Right-aligns the popup at the table's right edge, plus x, minus FLAT_OFFSET. For
        // example, table width 500, x = 18, popup width 150 and a flat theme give 500 + 18 - 150 -
        // 10 = 358.
        x = getWidth() + x - popupWidth - FLAT_OFFSET;
      }
      PopupUtilities.showPopupOnScreen(popup, invoker, x, y);
    }
  }

  /**
   * Groups are added in a fixed order: column toggles, then configuration actions, then the
   * auto-resize option, then the config's own handler actions. Each group is added only when its
   * conditions hold.
   */
  protected ActionGroup getHeaderActions() {
    ActionGroup headerActions = new ActionGroup();

    // config actions
    if (columnConfig != null) {
      String[] identifiers = columnConfig.getPrimaryIdentifiers();
      if ((identifiers != null) && (identifiers.length > 0)) {
        ActionGroup primaryActions = new ActionGroup();
        for (String identifier : identifiers) {
          primaryActions.addAction(new ShowHideColumnAction(identifier));
        }
        headerActions.addAction(primaryActions);

        // == compares array references. When the available identifiers are the same array as the
        // primary ones and there is only one toggle, that toggle is disabled so the only column
        // cannot be hidden.
        if (primaryActions.getActionCount() <= 1 && columnConfig.getAvailableIdentifiers() == columnConfig.getPrimaryIdentifiers()) {
          primaryActions.getAction(0).setEnabled(false);
        }
      }

      ActionGroup configActions = new ActionGroup();
      // The configuration dialog is offered only when the available identifiers are a different
      // array from the primary ones.
      if (columnConfig.getAvailableIdentifiers() != columnConfig.getPrimaryIdentifiers()) {
        configActions.addAction(new ConfigDialogAction());
      }
      if ((columnConfig.getDefaultColumnModel() != null) || (getDefaultColumnModel() != null)) {
        configActions.addAction(new ResetAction());
      }
      if (configActions.getActionCount() > 0) {
        headerActions.addAction(configActions);
      }
    }

    // option actions
    if ((settings != null) && (settingsKeyPrefix != null)) {
      // The auto-resize toggle appears only when persistence is set up.
      ActionGroup optionActions = new ActionGroup();
      optionActions.addAction(new AutoResizeModeAction());
      headerActions.addAction(optionActions);
    }

    // handler actions
    if (columnConfig != null) {
      ActionGroup handlerActions = columnConfig.getHeaderActions();
      if (handlerActions != null) {
        headerActions.addAction(handlerActions);
      }
    }

    return headerActions;
  }

  /**
   * Finds a scroll pane only when the table is the direct view of a viewport whose parent is a
   * JScrollPane.
   */
  private Optional<JScrollPane> findScrollPane() {
    Container parent = getParent();
    if (parent instanceof JViewport) {
      parent = parent.getParent();
      if (parent instanceof JScrollPane) {
        return Optional.of((JScrollPane) parent);
      }
    }
    return Optional.empty();
  }

  private class HeaderMouseListener extends MouseAdapter {

    @Override
    public void mouseReleased(MouseEvent e) {
      // The listener sits on the header, so the point is in header coordinates; a single
      // right-button release opens the menu there, aligned left.
      if (SwingUtilities.isRightMouseButton(e) && (e.getClickCount() == 1)) {
        Point pt = e.getPoint();
        showHeaderMenu(pt.x, pt.y, false);
      }
    }
  }

  /**
   * Keeps the stored layout in step with the column model and the stored widths in step with each
   * column's preferredWidth. Margin and selection changes are ignored.
   */
  private class ColumnListener implements TableColumnModelListener, PropertyChangeListener {

    @Override
    public void columnAdded(TableColumnModelEvent e) {
      // Attaches itself to the column at the index where it was added, so later width changes of
      // that column are stored.
      TableColumn column = ((TableColumnModel) e.getSource()).getColumn(e.getToIndex());
      column.addPropertyChangeListener(this);
      saveColumns();
    }

    @Override
    public void columnRemoved(TableColumnModelEvent e) {
      saveColumns();
    }

    @Override
    public void columnMoved(TableColumnModelEvent e) {
      saveColumns();
    }

    @Override
    public void columnMarginChanged(ChangeEvent e) {
    }

    @Override
    public void columnSelectionChanged(ListSelectionEvent e) {
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
      if ((settings == null) || (settingsKeyPrefix == null)) {
        return;
      }

      String propName = e.getPropertyName();
      // Only preferredWidth is persisted, under "<prefix><identifier>.preferredWidth", which
      // restoreColumnWidths reads back.
      if (propName.equals("preferredWidth")) {
        TableColumn column = (TableColumn) e.getSource();

        String prefix = getKeyPrefix() + column.getIdentifier();
        settings.setInt(prefix + ".preferredWidth", column.getPreferredWidth());
      }
    }

    /**
     * Stores the current identifiers only when they differ from the default layout; otherwise it
     * stores null, so the default applies again next time. For example, default [a,b,c] with
     * current [a,b,c] stores null, while current [a,c] differs in count and stores ["a","c"]. With
     * no default model, the layout is always stored.
     */
    private void saveColumns() {
      if ((settings == null) || (settingsKeyPrefix == null)) {
        return;
      }
      if (columnConfig == null) {
        return;
      }

      TableColumnModelEx columnModel = columnConfig.getDefaultColumnModel();
      if (columnModel == null) {
        columnModel = getDefaultColumnModel();
      }

      TableColumnModel cm = getColumnModel();
      int columnCount = cm.getColumnCount();
      boolean doSave = false;
      // If the current column model differs from default column model, the current column
      // model is persisted.
      if (columnModel != null) {
        // Equal counts are compared position by position; the first identifier that differs is
        // enough to store the layout.
        if (columnModel.getColumnCount() == columnCount) {
          for (int i = 0; i < columnCount; ++i) {
            TableColumn defaultColumn = columnModel.getColumn(i);
            TableColumn column = cm.getColumn(i);
            if (!defaultColumn.getIdentifier().equals(column.getIdentifier())) {
              doSave = true;
              break;
            }
          }
        } else {
          doSave = true;
        }
      } else {
        doSave = true;
      }

      String[] columnIdentifiers = null;
      if (doSave) {
        columnIdentifiers = new String[columnCount];
        for (int i = 0; i < columnCount; ++i) {
          TableColumn column = cm.getColumn(i);
          columnIdentifiers[i] = (String) column.getIdentifier();
        }
      }
      settings.setStringArray(getKeyPrefix() + "columns", columnIdentifiers);
    }

  }

  /**
   * Menu toggle for one primary column. Its state is true when the column is visible;
   * JTable.getColumn throws IllegalArgumentException for an absent identifier, which counts as
   * hidden.
   */
  private class ShowHideColumnAction extends BooleanStateAction {

    private final String identifier;

    public ShowHideColumnAction(String identifier) {
      this.identifier = identifier;
      putValue(Action.NAME, columnConfig.getDisplayNameForIdentifier(identifier));
      try {
        TableColumn column = getColumn(identifier);
        setBooleanState(column != null);
      } catch (IllegalArgumentException ex) {
        setBooleanState(false);
      }

      // A visible mandatory column gets a disabled toggle, so it cannot be hidden from the menu.
      if (getBooleanState()) {
        String[] mandatory = columnConfig.getMandatoryIdentifiers();
        if ((mandatory != null) && (Utilities.indexOf(mandatory, identifier) >= 0)) {
          setEnabled(false);
        }
      }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // super.actionPerformed runs first; the boolean state read after it decides whether to add
      // or remove the column.
      super.actionPerformed(e);
      boolean showColumn = getBooleanState();
      if (showColumn) {
        addColumn(columnConfig.createColumn(identifier));
        moveAddedColumn();
      } else {
        removeColumn(getColumn(identifier));
      }
    }

    /**
     * Moves a newly shown column next to its closest visible neighbour in primary order, checking
     * left neighbours first and then right ones. An identifier not in the primary list stays at
     * the end.
     */
    private void moveAddedColumn() {
      String[] identifiers = columnConfig.getPrimaryIdentifiers();
      int index = -1;
      for (int i = 0; i < identifiers.length; ++i) {
        if (identifiers[i].equals(identifier)) {
          index = i;
          break;
        }
      }
      if (index < 0)
        return;

      // addColumn appended the column, so it sits at the last view index.
      int addedIndex = getColumnCount() - 1;

      // find the left-sided column relatively to this column, if present, add it near this column
      TableColumnModel cm = getColumnModel();
      // For example, primary [a,b,c,d] with visible [a,d] and showing c: after the append the view
      // is [a,d,c]; b is absent, a is at 0, so c moves from 2 to 1, giving [a,c,d].
      for (int i = index - 1; i >= 0; --i) {
        try {
          int columnIndex = cm.getColumnIndex(identifiers[i]);
          if (addedIndex != (columnIndex + 1)) {
            moveColumn(addedIndex, (columnIndex + 1));
          }
          return;
        } catch (IllegalArgumentException e) {
          // ignore, column not present
        }
      }

      // find the right-sided column relatively to this column, if present, add it near this column
      for (int i = index + 1; i < identifiers.length; ++i) {
        try {
          // Without a visible left neighbour, the column goes before the first visible right
          // neighbour. For example, visible [d] and showing a: [d,a] becomes [a,d] by moving 1 to
          // 0.
          int columnIndex = cm.getColumnIndex(identifiers[i]);
          if (addedIndex != columnIndex) {
            moveColumn(addedIndex, columnIndex);
          }
          return;
        } catch (IllegalArgumentException e) {
          // ignore, column not present
        }
      }
    }
  }

  private class ConfigDialogAction extends SystemAction {

    public ConfigDialogAction() {
      initFromBundle("JxTable.ConfigDialogAction");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Opens TableColumnConfigDialog for this table.
      TableColumnConfigDialog dlg = TableColumnConfigDialog.newDialog(JxTable.this, JxTable.this);
      dlg.show();
    }
  }

  private class ResetAction extends SystemAction {
    public ResetAction() {
      initFromBundle("JxTable.ResetAction");
    }

    /**
     * Does nothing without a default layout from the config or the table.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
      TableColumnModelEx columnModel = columnConfig.getDefaultColumnModel();
      if (columnModel == null) {
        columnModel = getDefaultColumnModel();
      }
      if (columnModel == null)
        return;

      // Stored layout and mode are cleared first. When restoreColumns then brings the layout back
      // to the default, ColumnListener stores null, so no custom layout stays stored. Widths,
      // stored sorting and the mode currently in effect are left as they are.
      clearSettings();

      int colCount = columnModel.getColumnCount();
      String[] columnIdentifiers = new String[colCount];
      for (int i = 0; i < colCount; ++i) {
        columnIdentifiers[i] = (String) columnModel.getColumn(i).getIdentifier();
      }
      restoreColumns(columnIdentifiers);
    }
  }

  private class AutoResizeModeAction extends BooleanStateAction {

    public AutoResizeModeAction() {
      initFromBundle("JxTable.AutoResizeModeAction");
      // Any mode other than AUTO_RESIZE_OFF counts as on.
      setBooleanState(getAutoResizeMode() != AUTO_RESIZE_OFF);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Switches between off and AUTO_RESIZE_SUBSEQUENT_COLUMNS; setAutoResizeMode persists the
      // choice.
      setAutoResizeMode(getAutoResizeMode() == AUTO_RESIZE_OFF ? AUTO_RESIZE_SUBSEQUENT_COLUMNS : AUTO_RESIZE_OFF);
    }
  }

  /**
   * Applies a stored sort to the model only when it is a TableSorter and persistence and a column
   * config are set.
   */
  private void restoreSorting() {
    if ((settings == null) || (settingsKeyPrefix == null)) {
      return;
    }
    if (columnConfig == null) {
      return;
    }

    TableModel model = getModel();
    if (model instanceof TableSorter) {
      TableSorter tableSorter = (TableSorter) model;

      String sorting = settings.getString(getKeyPrefix() + "sorting");
      if (sorting == null) {
        return;
      }

      // Reads the format saveSorting writes: for example, "name:true,size:false" sorts by the
      // index of name ascending, then size descending. An empty stored string gives zero tokens
      // and empty arrays.
      StringTokenizer st = new StringTokenizer(sorting, ",");
      int count = st.countTokens();
      int[] sortColumns = new int[count];
      boolean[] sortAscendings = new boolean[count];

      int i = 0;
      while (st.hasMoreTokens()) {
        String tok = st.nextToken();
        // Every token must contain ':', as saveSorting writes it, for the two substrings to split
        // it.
        int sepIndex = tok.indexOf(':');
        String identifier = tok.substring(0, sepIndex);
        String asc = tok.substring(sepIndex + 1);

        // Identifiers are turned into indexes through the sorter, so a stored sort follows the
        // column by identifier, not by its old position.
        sortColumns[i] = tableSorter.getColumnIndex(identifier);
        sortAscendings[i] = Boolean.parseBoolean(asc);
        ++i;
      }

      tableSorter.sortByColumn(sortColumns, sortAscendings);
    }
  }

  private class TableSorterListener implements ChangeListener {

    @Override
    public void stateChanged(ChangeEvent e) {
      saveSorting();
    }

    /**
     * Writes the current sort columns as comma-separated "identifier:ascending" pairs, the inverse
     * of restoreSorting. With no sort columns, an empty string is stored.
     */
    private void saveSorting() {
      if ((settings == null) || (settingsKeyPrefix == null)) {
        return;
      }
      if (columnConfig == null) {
        return;
      }

      TableModel model = getModel();
      if (model instanceof TableSorter) {
        TableSorter tableSorter = (TableSorter) model;
        int[] sortColumns = tableSorter.getSortColumns();
        boolean[] sortAscendings = tableSorter.getSortAscendings();

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sortColumns.length; ++i) {
          if (i > 0) {
            sb.append(',');
          }
          String identifier = tableSorter.getColumnIdentifier(sortColumns[i]);
          sb.append(identifier).append(':').append(sortAscendings[i]);
        }

        settings.setString(getKeyPrefix() + "sorting", sb.toString());
      }
    }

  }

  private ConfigurableTableModel getConfigModel() {
    // Returns null when the model is not a ConfigurableTableModel, which callers treat as having
    // no identifier mapping.
    return (getModel() instanceof ConfigurableTableModel ? (ConfigurableTableModel) getModel() : null);
  }

  /**
   * Public so callers can force a full pass with null. Rows take the column-0 renderer's preferred
   * height plus 1, never below the table's uniform row height. For example, with 20 uniform, a
   * preferred height of 25 gives 26 and 15 gives 20.
   */
  public void updateRowHeights(TableModelEvent e) {

    if (!autoResizeRowHeight)
      return;

    // get the default row height of the table
    int defaultRowHeight = getRowHeight();

    int firstRow; // first row to update
    int lastRow;  // last row to update
    int rowCount = getRowCount();

    // The event's range is clamped to existing rows. A DELETE extends to the last row, since the
    // rows after it shift up; for example, deleting rows 5 to 7 with 10 rows left updates rows 5
    // to 9. An empty table gives lastRow -1, so the loop does not run.
    if (e != null) {
      firstRow = e.getFirstRow();
      if (e.getType() == TableModelEvent.DELETE)
        lastRow = rowCount - 1;
      else
        lastRow = e.getLastRow();

      // adjust reported ranges
      if (firstRow < 0)
        firstRow = 0;
      if (lastRow >= rowCount)
        lastRow = rowCount - 1;
    } else {
      firstRow = 0;
      lastRow = rowCount - 1;
    }

    // One renderer, taken from the first updated row of column 0, is reused for every row.
    TableCellRenderer renderer = null;
    for (int row = firstRow; row <= lastRow; row++) {

      if (renderer == null)
        renderer = getCellRenderer(row, 0);

      Component comp = prepareRenderer(renderer, row, 0);
      if (comp != null) {
        int prefHeight = comp.getPreferredSize().height + 1;
        if (prefHeight < defaultRowHeight) {
          prefHeight = defaultRowHeight;
        }
        if (prefHeight != getRowHeight(row)) {
          setRowHeight(row, prefHeight);
        }
      }
    }

  }

}
