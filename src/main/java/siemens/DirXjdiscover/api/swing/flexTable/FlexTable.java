package siemens.DirXjdiscover.api.swing.flexTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.BitSet;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import javax.swing.CellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import siemens.DirXjdiscover.api.swing.JxTable;

public class FlexTable extends JxTable implements TableModelListener, TableColumnModelListener {

    private static final String uiClassID = "FlexTableUI";

    static {
        // Registers FlexTableUI under the id returned by getUIClassID before any instance is
        // built.
        UIManager.put(uiClassID, FlexTableUI.class.getName());
    }

    // --- CELL MERGE OPTIONS ACC. TO MERGE TYPE ---
    /** No cell merge is performed */
    public static final int NOCELLMERGE = 0;
    /** Vertically adjacent cells containing the same value are merged */
    public static final int FULLROWMERGE = 1;
    /** Horizontally adjacent cells containing the same value are merged */
    public static final int FULLCOLMERGE = 2;
    /** Vertically and horizontally adjacent cells containing the same value are merged */
    public static final int FULLBOTHMERGE = FULLROWMERGE | FULLCOLMERGE;
    /** Like FULLROWMERGE, but only where the cells of the previous column are equal too */
    public static final int RESTRICTEDROWMERGE = 4;
    /** Like FULLCOLMERGE, but only where the cells of the previous row are equal too */
    public static final int RESTRICTEDCOLMERGE = 8;
    /** Combination of RESTRICTEDROWMERGE and RESTRICTEDCOLMERGE */
    public static final int RESTRICTEDBOTHMERGE = RESTRICTEDROWMERGE | RESTRICTEDCOLMERGE;

    //----------------------------------------------------------

    protected int     fixedColumnCount = 0;
    private   TableExtender extender = null;
    private   boolean hasAStaticColumn = false;
    private   TableCellRenderer firstColumnRenderer = null;
    private   boolean editable = true;
    private   int selectedRow = -1;
    private   boolean rowMoveAllowed = false;
    /**
     * Tested bit by bit in updateCellMerge. The checks against already merged cells apply only to
     * the exact values FULLBOTHMERGE and RESTRICTEDBOTHMERGE.
     */
    private   int cellMergeOption = NOCELLMERGE;
    private   CellAttribute cellAtt = new FlexCellAttribute(1,1);

    //----------------------------------------------------------

    /** fixed (row header) table and the scrollable table it belongs to */
    protected FlexTable      fixedTable = null;
    protected FlexTable      scrollTable = null;
    private   boolean showCellEditorAlways = false;
    private   boolean cellSelectableWhenEditable = false;

    //----------------------------------------------------------

    private final PropertyChangeListener columnPCListener = (PropertyChangeEvent evt)
                -> { updateFixed(); };

    private final String TERMEDITOFL = "terminateEditOnFocusLost";

    private final PropertyChangeListener tablePCListener = (PropertyChangeEvent evt) -> {
        String propName = evt.getPropertyName();
        if (fixedTable != null) {
            // keep terminateEditOnFocusLost disabled while a fixed table is attached,
            // forward all other properties to the fixed table
            if (propName.equalsIgnoreCase(TERMEDITOFL) && evt.getNewValue() == Boolean.TRUE) {
                // Putting FALSE fires this listener again with FALSE, which reaches the else
                // branch and is forwarded to the fixed table.
                this.putClientProperty(propName, Boolean.FALSE);
            }
            else
                fixedTable.putClientProperty(propName, evt.getNewValue());
        }
    };

    //---------------------------------------------------------------------------------------------
    // TO CHECK FOCUS LOSS FOR CELL EDITORS HERE

    private static final String PERMFOCUSOWNER = "permanentFocusOwner";

    /**
     * Editing goes on while the new focus owner lies within this table, its fixed table or its
     * scroll table, or inside another window. It ends only when the walk up the parents reaches
     * this table's own root window. A null owner leaves the editor open.
     */
    private final PropertyChangeListener fmListener = (PropertyChangeEvent evt) -> {
        Component c = (Component) evt.getNewValue();
        while (c != null) {
            if (c == this || c == fixedTable || c == scrollTable) {
                // c == this : in the only viewport, or in the scrollable viewport with focus
                // c == fixedTable: in the fixed column viewport (row header)
                // c == scrollTable: in the scrollable viewport
                return;
            }
            if (!(c instanceof Window))
                c = c.getParent();
            else { // reached the window
                Component home;
                home = SwingUtilities.getRoot(this);
                if (c.equals(home)) {
                    // Focus verloren an host Window -> Editor beenden
                    if (cellEditor != null && !cellEditor.stopCellEditing())
                        cellEditor.cancelCellEditing();
                }
                break;
            }
        }
    };

    //----------------------------------------------------------
    // inner class definitions

    MouseListener mouseListener = new MouseAdapter() {
        // Get the row when the mouse button was pressed
        @Override
        public void mousePressed(MouseEvent e) {
            // selectedRow is the start row of a drag and follows the row as it is moved.
            selectedRow = rowAtPoint(e.getPoint(), true);
            getSelectionModel().addSelectionInterval(selectedRow, selectedRow);
        }
    };

    MouseMotionListener mouseMotionListener = new MouseMotionAdapter() {
        @Override
        public void mouseDragged(MouseEvent e) {

            // The unmerged row is used so that a merged area does not hide the row under the
            // pointer.
            int currentRow = rowAtPoint(e.getPoint(), true);

            // Check whether we have reached another row
            // and whether the dragging operation is valid
            if (!isEnabled()
                    || !rowMoveAllowed
                    || selectedRow == -1
                    || currentRow == -1
                    || selectedRow == currentRow
            ) {
                return;
            }

            TableModel m = getModel();
            // The open editor is ended before any row is rewritten: stopping stores its value, and
            // cancelling is the fallback when it refuses.
            CellEditor editor = getCellEditor();
            if (editor != null && !editor.stopCellEditing())
                editor.cancelCellEditing();

            // At this moment we reset all row data
            String[] row1 = new String[m.getColumnCount()];
            String[] row2 = new String[m.getColumnCount()];
            // The dragged row is saved and cleared, each row after it up to the target moves one
            // step back towards it, and the saved row is written at the target. For adjacent rows
            // this swaps them. Dragging row 2 to 4 moves rows 3 and 4 to 2 and 3; dragging row 4
            // to 2 moves rows 3 and 2 to 4 and 3. The old row ends at the target either way.
            int delta = currentRow - selectedRow;
            int shift = (delta > 0) ? 1 : -1;
            // Every cell is cast to String, so every column of the model must hold String or null
            // values.
            for (int i = 0; i < m.getColumnCount(); i++)
                row1[i] = (String) m.getValueAt(selectedRow, i);

            for (int i = 0; i < m.getColumnCount(); i++)
                m.setValueAt(null, selectedRow, i);

            for (int i = selectedRow + shift; i != currentRow + shift; i += shift) {
                for (int j = 0; j < m.getColumnCount(); j++) {
                    row2[j] = (String) m.getValueAt(i, j);
                    m.setValueAt(null, i, j);
                } // end for
                for (int j = 0; j < m.getColumnCount(); j++)
                    m.setValueAt(row2[j], i - shift, j);
            } // end for

            for (int i = 0; i < m.getColumnCount(); i++)
                m.setValueAt(row1[i], currentRow, i);

            // Set the flag to start work on the new row
            selectedRow = currentRow;
            // Set the new selection
            setRowSelectionInterval(currentRow, currentRow);
        }
    };

    //----------------------------------------------------------

    public FlexTable(TableModel tm, TableColumnModel cm, ListSelectionModel sm) {
        super(null, cm, sm);
        addPropertyChangeListener(tablePCListener);

        setModel(tm);
        setIntercellSpacing(new Dimension(0, 0));

        setDefaultRenderer(Object.class, new FlexTableCellRenderer());
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    public FlexTable(TableModel model){
        this(model, null, null);
    }

    public FlexTable() {
        this(null, null, null);
    }

	/** Returns the UI class id registered for this table. */
	@Override
	public String getUIClassID() {
        return uiClassID;
    }

    //----------------------------------------------------------

    public boolean isRowMoveAllowed() {
        return rowMoveAllowed;
    }

    public void setRowMoveAllowed(boolean value) {
        rowMoveAllowed = value;
        // Kept in step with the fixed table, as are the other shared flags.
        if (fixedTable != null)
            fixedTable.rowMoveAllowed = value;
    }

    /**
     *
     * @return True, when table cells are editable at all.
     */
    public boolean isTableEditable() {
        return editable;
    }

    /**
     * If flag is false, no cell can be edited at all.
     * @param value If false, all cells are read only, even if a editor exists.
     */
    public void setTableEditable(boolean value) {
        editable = value;
        if (fixedTable != null)
            fixedTable.editable = value;
    }

    /**
     * Returns true when table is editable and
     * super.isCellEditable(row, column) returns true.
     * @param row
     * @param column
     * @return true, when the cell can be edited.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        if (editable)
            return super.isCellEditable(row, column);
        else
            return false;
    }

    /**
     *  Returns whether only editable cells shall be selectable.
     */
    public boolean isCellSelectableOnlyWhenEditable() {
        return cellSelectableWhenEditable;
    }

    /**
     * Ensure that only cells can be selected that are allowed to be edited.
     * @param value True, when only editable cells are selectable.
     */
    public void setCellSelectableOnlyWhenEditable(boolean value) {
        cellSelectableWhenEditable = value;
    }

    public int getFixedColumnsCount(){
        return fixedColumnCount;
    }

    public void setFixedColumnsCount(int count){
        if(fixedColumnCount == count)
            return;
        // Rebuilds this table's columns without the fixed ones, then creates the fixed table in
        // the row header.
        fixedColumnCount = count;
        createDefaultColumnsFromModel();
        // An existing fixed table takes the new count of columns too, and the row header their
        // width.
        if (fixedTable != null) {
            fixedTable.createDefaultColumnsFromModel();
            updateFixed();
        }
        // handle with fixed tables
        configureEnclosingScrollPane();
    }

    public boolean isFirstColumnStatic(){
        return hasAStaticColumn;
    }

    public void setFirstColumnStatic(boolean value){
        hasAStaticColumn = value;
        // Without a fixed table the static column lives in this header, so reordering is turned
        // off.
        if(getTableHeader() != null)
            getTableHeader().setReorderingAllowed(!value || fixedTable != null );
        configureEnclosingScrollPane();
    }

    public TableExtender getTableExtender(){
        return extender;
    }

    public void setTableExtender(TableExtender tableExtender){
        extender = tableExtender;
    }

    //---------------------------------------------------------------------------------------------
    // TABLE HANDLING

    @Override
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e,
                                        int condition, boolean pressed){

        // A Tab without Shift on the last row and last column asks the extender for an extension,
        // passing 1. The key is then handled as usual.
        if ((e.getKeyCode() == KeyEvent.VK_TAB || e.getKeyChar() == '\t')
                && pressed && (e.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) == 0
                        && extender != null){
            // tab was hit and we are at the end of table
            if (getSelectedRow() == getRowCount() - 1 &&
                getSelectedColumn() == columnModel.getColumnCount() - 1){

                extender.extensionRequested(this, 1);
            }
        }
        return super.processKeyBinding(ks, e, condition, pressed);
    }

    //----------------------------------------------------------
    // CELL MERGE MODEL
    //----------------------------------------------------------

    public CellAttribute getCellAttribute() {
        return cellAtt;
    }

    public TableColumnModel getFixedColumnModel(){
        return (fixedTable != null) ? fixedTable.getColumnModel(): null;
    }

    public JTableHeader getFixedTableHeader(){
        if (fixedTable != null)
            return fixedTable.getTableHeader();
        else
            return null;
    }

    @Override
    public void setModel(TableModel model) {

        // A null model is ignored. The constructors pass null through here, which leaves the 1 x 1
        // cellAtt in place.
        if(model == null)
            return;
        // get rid of previous fixed columns
        setFirstColumnStatic(false);
        // remove column model listener
        if(columnModel != null)
            columnModel.removeColumnModelListener(this);
        // Each new model clears the static first column flag above, so callers must set it again
        // afterwards. The column model listener is off while super.setModel runs.
        super.setModel(model);
        if(fixedTable != null)
            fixedTable.setModel(model);

        // create new model
        cellAtt = new FlexCellAttribute(model.getRowCount(), model.getColumnCount());
        // cellAtt is sized to the rows and columns of the new model and takes the table's current
        // font and colours as defaults.
        cellAtt.setDefaultFont(getFont());
        cellAtt.setDefaultBackground(getBackground());
        cellAtt.setDefaultForeground(getForeground());
        // register listener
        if(columnModel != null)
            columnModel.addColumnModelListener(this);
    }

    @Override
    public void createDefaultColumnsFromModel() {

        // A plain table with no fixed part gets every model column.
        if(scrollTable == null && fixedColumnCount == 0){
            super.createDefaultColumnsFromModel();
            return;
        }

        TableModel m = getModel();
        if (m != null) {
            // Remove any current columns
            while (columnModel.getColumnCount() > 0) {
                columnModel.removeColumn(columnModel.getColumn(0));
            }

            // The fixed table takes the first scrollTable.fixedColumnCount model columns, and the
            // scroll table takes the rest. With 5 model columns and a count of 2, the fixed table
            // gets columns 0 and 1 and the scroll table gets 2, 3 and 4.
            int cols = (scrollTable != null) ? scrollTable.fixedColumnCount                    : m.getColumnCount() - fixedColumnCount;
            // Create new columns from the data model info
            for (int i = 0; i < cols; i++) {
                TableColumn newColumn = new TableColumn(i + fixedColumnCount);
                addColumn(newColumn);
            }
        }
    }

    // --------------------- LISTENER HANDLING -------------------------------
    
    private void installListeners() {

        // RowMove with mouse list
        addMouseListener(mouseListener);
        addMouseMotionListener(mouseMotionListener);

        // These steps run only if fixedTable already exists before super.addNotify. The focus
        // manager is global, so uninstallListeners must remove both focus listeners again.
        if(fixedTable != null){
            // focus changer
            KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();

            // editing across both viewports is ended by the focus listeners instead
            this.putClientProperty(TERMEDITOFL, null);

            fm.addPropertyChangeListener(PERMFOCUSOWNER, fmListener);
            fm.addPropertyChangeListener(PERMFOCUSOWNER, fixedTable.fmListener);
        }
        // column changes
        if(columnModel != null)
            columnModel.addColumnModelListener(this);

        // column model of the fixed table
        if(fixedTable != null){
            TableColumnModel columnModel = getFixedTableHeader() != null
                                      ? getFixedTableHeader().getColumnModel()
                                      : fixedTable.getColumnModel();
            columnModel.addColumnModelListener(this);
            // Each fixed column reports property changes, such as its width, to updateFixed so
            // that the row header width follows.
            for (int i = 0; i < columnModel.getColumnCount(); i++)
                columnModel.getColumn(i).addPropertyChangeListener(columnPCListener);
        }

    }

    private void uninstallListeners(){

        if(fixedTable != null){
            TableColumnModel columnModel = getFixedTableHeader() != null
                                      ? getFixedTableHeader().getColumnModel()
                                      : fixedTable.getColumnModel();
            columnModel.removeColumnModelListener(this);
            for (int i = 0; i < columnModel.getColumnCount(); i++)
                columnModel.getColumn(i).removePropertyChangeListener(columnPCListener);
        }

        if(columnModel != null)
            columnModel.removeColumnModelListener(this);

        removeMouseListener(mouseListener);
        removeMouseMotionListener(mouseMotionListener);

        KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        fm.removePropertyChangeListener(PERMFOCUSOWNER, fmListener);
        if(fixedTable != null)
            fm.removePropertyChangeListener(PERMFOCUSOWNER, fixedTable.fmListener);
    }


    @Override
    public void addNotify() {
        // Listeners are tied to the display lifecycle, and removeNotify takes them off again.
        installListeners();
        super.addNotify();
    }

    @Override
    public void removeNotify() {
        uninstallListeners();
        super.removeNotify();
    }

    // --------------------- LISTENER TASKS -------------------------------

    /**
     *  Honors flag to be in editing mode always.
     *  Assures that editor is started on the selected cell.
     */
    private void moveEditor(){

        // when not enabled, not in always-edit mode or nothing selected,
        // end the editing of a cell that is no longer the selected one
        if(!isEnabled() || !showCellEditorAlways || getSelectedRow() == -1 || getSelectedColumn() == -1){

            // This block only ends an edit on another cell and does not return. The last step
            // opens an editor only when showCellEditorAlways is set.
            if (cellEditor != null
                    && (getEditingRow() != getSelectedRow() || getEditingColumn() != getSelectedColumn()))
                if (!cellEditor.stopCellEditing())
                    cellEditor.cancelCellEditing();

        }
        int row = getSelectedRow();
        int column = getSelectedColumn();

        // do not recreate editor when cell is already being edited
        if (getEditingRow() == row && getEditingColumn() == column)
            return;

        if (row < getRowCount() && column < getColumnCount() && isCellEditable(row, column) && showCellEditorAlways)
            editCellAt(row, column);

    }

    // --------------------- EDIT CELL -------------------------------

    /**
     *  Sets focus in editcomponent.
     */
    @Override
    public boolean editCellAt(int row, int column, EventObject e){

        boolean isEditing = super.editCellAt(row, column, e);

        Component comp = getEditorComponent();
        if (comp != null){

            // Focus goes to the editor component. An editable combo box passes it on to its text
            // editor, which gets this table as its nextFocus client property.
            comp.requestFocus();

            // an editable combo box gets the focus into its text editor
            if( comp instanceof JComboBox<?>) {
                 JComboBox<?> box = (JComboBox<?>) comp;
                if( box.isEditable() ) {
                    JComponent editor = (JComponent) box.getEditor().getEditorComponent();
                    editor.putClientProperty("nextFocus", this);
                    editor.requestFocus();
                }
            }

        }

        return isEditing;
    }

    //--------------------- TABLE AND LIST CHANGES -------------------------------

    /**
     * Changes some properties when the left part shall be fixed.
     */
    @Override
    protected void configureEnclosingScrollPane(){

        super.configureEnclosingScrollPane();
        // Without fixed columns only the static first column matters. Its renderer is kept in
        // firstColumnRenderer and replaced by a header-like one.
        if(fixedColumnCount == 0){
            if(hasAStaticColumn){
                firstColumnRenderer = columnModel.getColumn(0).getCellRenderer();
                columnModel.getColumn(0).setCellRenderer(createDefaultRenderer());
            }
            return;
        }

        if(fixedTable == null){

            fixedTable = new FlexTable(getModel(), null, getSelectionModel()); // must be done before the row header is set
            // scrollTable must be set before createDefaultColumnsFromModel, or the fixed table
            // would keep every model column from its constructor. The shared selection model keeps
            // the row selection the same in both parts.
            fixedTable.scrollTable = this;
            fixedTable.createDefaultColumnsFromModel();
            fixedTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
            // a merge option set before the fixed table existed applies to it too
            fixedTable.setCellMerge(cellMergeOption);

            // A terminateEditOnFocusLost set on this table is copied to the fixed table.
            if(getClientProperty(TERMEDITOFL) == Boolean.TRUE)
                fixedTable.putClientProperty(TERMEDITOFL, Boolean.TRUE);

            Container p = getParent();
            if(p instanceof JViewport){
               Container gp = p.getParent();
                if(gp instanceof JScrollPane scrollPane){
                    scrollPane.setRowHeaderView(fixedTable);
                    scrollPane.getRowHeader().setPreferredSize(new Dimension(200,100)); // initial size, replaced in updateFixed()
                    if(getFixedTableHeader() != null)
                        scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER,	getFixedTableHeader());
                }
            }
            updateFixed();
        }

        fixedTable.setColumnSelectionAllowed (this.getColumnSelectionAllowed());
        fixedTable.showEditorAlways(showCellEditorAlways);
        // setFirstColumnStatic below may turn header reordering back on; a header that had it off
        // keeps it off.
        boolean reorderingAllowed = getFixedTableHeader().getReorderingAllowed();
        fixedTable.setFirstColumnStatic(hasAStaticColumn);
        if(!reorderingAllowed)
            getFixedTableHeader().setReorderingAllowed(false);
        fixedTable.setRowSelectionAllowed(rowSelectionAllowed);
    }

    protected TableCellRenderer createDefaultRenderer(){
        // Draws the cell like a header button; a null value shows the view row index, starting at
        // 0.
        DefaultTableCellRenderer label = new DefaultTableCellRenderer(){
            @Override
            public Component getTableCellRendererComponent(
                    JTable table,
                    Object value,
                    boolean isSelected,
                    boolean hasFocus,
                    int row,
                    int column) {
                this.setForeground(UIManager.getColor("Button.foreground"));
                this.setBackground(UIManager.getColor("Button.background"));
                this.setText((value == null) ? Integer.toString(row) : value.toString());
                this.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
                return this;
            }
        };
        label.setHorizontalAlignment(SwingConstants.CENTER);
        return  label;
    }

    @Override
    protected void unconfigureEnclosingScrollPane() {
        if (fixedTable != null) {
            TableColumnModel columnModel = getFixedTableHeader() != null
                    ? getFixedTableHeader().getColumnModel()
                    : fixedTable.getColumnModel();
            columnModel.removeColumnModelListener(this);
        }
        super.unconfigureEnclosingScrollPane();
    }

    /**
     * Updates the size of table header column when the left part shall be fixed.
     */
    private void updateFixed(){
        if(fixedTable == null)
            return;
        TableColumnModel fxdColumnModel = getFixedTableHeader() != null
                                        ? getFixedTableHeader().getColumnModel()
                                        : fixedTable.getColumnModel();

        Container p = getParent();
        if(p instanceof JViewport){
            Container gp = p.getParent();
            if(gp instanceof JScrollPane scrollPane){

                // The row header is as wide as the fixed columns together, so 80 and 120 pixels
                // give 200.
                int fixedWidth = 0;
                for(int i = 0; i < fixedColumnCount; i++)
                    fixedWidth += fxdColumnModel.getColumn(i).getWidth();

                if(scrollPane.getRowHeader() != null)
                    scrollPane.getRowHeader().setPreferredSize(new Dimension(fixedWidth,10));
            }
        }
    }

    @Override
    public void setForeground(Color fg) {
        super.setForeground(fg);
        cellAtt.setDefaultForeground(fg);
        if(fixedTable != null)
            fixedTable.setForeground(fg);
    }

    @Override
    public void setBackground(Color bg) {
        super.setBackground(bg);
        cellAtt.setDefaultBackground(bg);
        if(fixedTable != null)
            fixedTable.setBackground(bg);
    }

    @Override
    public void setEditingColumn(int aColumn) {

        // the static first column of the fixed table is never edited
        if(hasAStaticColumn && scrollTable != null && aColumn == 0)
            return;

        super.setEditingColumn(aColumn);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if(!enabled){
            // Disabling drops an open edit through removeEditor, which does not store its value.
            removeEditor();
            clearSelection();
        }

        if(fixedTable != null){
            fixedTable.setEnabled(enabled);
            if(!enabled)
                fixedTable.removeEditor();
        }
    }

    @Override
    public TableCellEditor getCellEditor() {

        // Falls back to the fixed table's editor, so ending an edit through this method reaches
        // either part.
        if(super.getCellEditor() != null)
            return super.getCellEditor();
        else if(fixedTable != null && fixedTable.getCellEditor() != null)
            return fixedTable.getCellEditor();
        return null;
    }

    @Override
    public void setRowSelectionAllowed(boolean rowSelectionAllowed) {
        super.setRowSelectionAllowed (rowSelectionAllowed);
        if (fixedTable != null)
            fixedTable.setRowSelectionAllowed (rowSelectionAllowed);
    }

    // ------------------------------------------------------------------------------------------
    // SHOW EDITOR ALWAYS

    /**
     * @return Set with forward traversal key (here CTRL+TAB)
     */
    static Set<KeyStroke> getManagingFocusForwardTraversalKeys() {

        Set<KeyStroke> managingFocusForwardTraversalKeys = new HashSet<KeyStroke>();
        managingFocusForwardTraversalKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_DOWN_MASK));
        return managingFocusForwardTraversalKeys;
    }

    /**
     * @return Set with backward traversal key (here CTRL+SHIFT+TAB)
     */
    static Set<KeyStroke> getManagingFocusBackwardTraversalKeys() {

        Set<KeyStroke> managingFocusBackwardTraversalKeys = new HashSet<KeyStroke>();
        // The two masks are distinct bits, so their sum equals their OR.
        managingFocusBackwardTraversalKeys
                .add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_DOWN_MASK + KeyEvent.SHIFT_DOWN_MASK));
        return managingFocusBackwardTraversalKeys;
    }

    public void showEditorAlways(boolean doIt){

        // Always-edit mode stays off while rows can be moved. When it is on, Tab and Shift+Tab act
        // as table keys and Ctrl+Tab and Ctrl+Shift+Tab move focus out; null restores the
        // inherited keys.
        showCellEditorAlways = doIt && !rowMoveAllowed;
        setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
                doIt ? getManagingFocusForwardTraversalKeys() : null);
        setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
                doIt ? getManagingFocusBackwardTraversalKeys() : null);

        if(fixedTable != null){
            fixedTable.showEditorAlways(doIt);
            fixedTable.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
                    doIt ? getManagingFocusForwardTraversalKeys() : null);
            fixedTable.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
                    doIt ? getManagingFocusBackwardTraversalKeys() : null);
        }
    }

    // ------------------------------------------------------------------------------------------
    // CELL MERGE

    /**
     * Sorgt dafuer, dass die geaenderten Einstellungen der Merge Option auch in den schon existierenden Zeilen wirksam werden.
     */
    public void setCellMerge(int cellMerge){
        // If the option changes, the merged areas are recomputed for the whole table and the
        // option is passed on to the fixed table.
        if (cellMergeOption == cellMerge)
            return;
        cellMergeOption = cellMerge;
        // Header reordering is allowed only while merging is off. Spans are stored per model
        // column but added to view column indices in getCellRect.
        if(getTableHeader() != null)
            getTableHeader().setReorderingAllowed(cellMerge == NOCELLMERGE);

        // recompute the merged cells for the whole table
        tableChanged(new TableModelEvent(getModel()));
        if (fixedTable != null)
            fixedTable.setCellMerge(cellMerge);
    }

    @Override
    public void editingStopped(ChangeEvent e) {
        super.editingStopped(e);
        // The stored value can join or split merged areas.
        updateCellMerge();
    }

    private void updateCellMerge(){

        // All spans are cleared and rebuilt from the model on each call. With NOCELLMERGE the
        // table is left with no merged cells.
        if(cellAtt != null)
            cellAtt.resetSpan();

        if(this.cellMergeOption != NOCELLMERGE){
            TableModel model = this.getModel();

            int rowCount = model.getRowCount();
            int columnCount = model.getColumnCount();

            // selBits stays null when nothing is selected, which the loops below read as no row
            // excluded.
            int[] selectedRows = this.getSelectedRows();
            BitSet selBits = null;

            if (selectedRows.length > 0) {
                selBits = new BitSet(rowCount);
                for (int rowIter: selectedRows)
                    selBits.set(rowIter);
            }
            selectedRows = null;


            for (int row = 0; row < rowCount; row++) {
                for (int column = 0; column < columnCount; column++) {

                    // Cells already covered by an earlier area are skipped, so each area is
                    // combined once from its top-left cell. With FULLROWMERGE, column values A, A,
                    // A, B in rows 0 to 3 give one area over rows 0 to 2. Rows 1 and 2 are then
                    // skipped.
                    if(!cellAtt.isMerged(row, column)){
                        Object valueCur = model.getValueAt(row, column);
                        int rowSpan = 1;
                        int colSpan = 1;

                        // selected rows are not merged
                        if ((cellMergeOption & FULLROWMERGE) == FULLROWMERGE
                                && (selBits == null || !selBits.get(row))) {

                            // A selected row neither starts nor joins a vertical area, so a
                            // selection can split an area.
                            while (row + rowSpan < rowCount
                                    && (selBits == null || !selBits.get(row + rowSpan))
                                    && isEquivalent(valueCur, model.getValueAt(row + rowSpan, column))) {
                                rowSpan++;
                            }
                        }

                        if ((cellMergeOption & RESTRICTEDROWMERGE) == RESTRICTEDROWMERGE
                                && (selBits == null || !selBits.get(row))) {
                            Object valueCurPrevCol = (column > 0)
                                    ? model.getValueAt(row, column - 1)
                                    : null;
                            // The cell to the left must also match the left cell of the start row.
                            // With this column A, A, A and the column before X, X, Y, the span is
                            // 2. Column 0 has no left neighbour and merges as in FULLROWMERGE.
                            while (row + rowSpan < rowCount
                                    && (selBits == null || !selBits.get(row + rowSpan))
                                    && isEquivalent(valueCur, model.getValueAt(row + rowSpan, column))
                                    && (column == 0
                                            || isEquivalent(valueCurPrevCol,
                                                    model.getValueAt(row + rowSpan, column - 1)))
                                    ) {
                                rowSpan++;
                            }
                        }

                        // Column merging does not look at the row selection.
                        if ((cellMergeOption & FULLCOLMERGE) == FULLCOLMERGE) {
                            // for FULLBOTHMERGE, cells already merged by a previous row are skipped
                            while (column + colSpan < columnCount
                                    && (cellMergeOption != FULLBOTHMERGE
                                    || !cellAtt.isMerged(row, column + colSpan))
                                    && isEquivalent(valueCur, model.getValueAt(row, column + colSpan)))
                            {
                                colSpan++;
                            }
                        }

                        if ((cellMergeOption & RESTRICTEDCOLMERGE) == RESTRICTEDCOLMERGE) {

                            Object valueCurPrevRow = (row > 0)
                                    ? model.getValueAt(row - 1, column)
                                    : null;

                            // The cell above must also match the cell above the start column. Row
                            // 0 has no row above and merges as in FULLCOLMERGE.
                            while (column + colSpan < columnCount
                                    && (cellMergeOption != RESTRICTEDBOTHMERGE
                                    || !cellAtt.isMerged(row, column + colSpan))
                                    && isEquivalent(valueCur, model.getValueAt(row, column + colSpan))
                                    && (row == 0
                                    || isEquivalent(valueCurPrevRow,
                                            model.getValueAt(row - 1, column + colSpan)))
                                    ) {
                                colSpan++;
                            } // whileend
                        } // ifend RESTRICTEDCOLMERGE

                        if(rowSpan > 1 || colSpan > 1){

                            // In the combined modes the area must be a full rectangle. For each
                            // extra row, the column span is cut at the first column that is
                            // already merged or holds another value; only the column span shrinks.
                            // Rows A A A and A A B give row span 2 and column span 3, cut to 2, so
                            // rows 0 to 1 and columns 0 to 1 are combined.
                            if(cellMergeOption == FULLBOTHMERGE || cellMergeOption == RESTRICTEDBOTHMERGE){
                                for(int m = 1; m < rowSpan; m++){
                                    for (int n = 1; n < colSpan; n++){
                                        if (cellAtt.isMerged(row + m, column + n)
                                                || !isEquivalent(model.getValueAt(row + m, column + n), valueCur)) {
                                            colSpan = n;
                                            break;
                                        }
                                    } // endfor
                                } // endfor
                            } //endif FULLBOTHMERGE||RESTRICTEDBOTHMERGE

                            cellAtt.combine(row, row + rowSpan - 1, column, column
                                    + colSpan - 1);
                        }

                    } // endif isMerged

                } // endfor 2
            } // endfor 1

        }
    }

    @Override
    public void setAutoResizeMode(int mode) {
        if (fixedTable != null)
            fixedTable.setAutoResizeMode(mode);
        super.setAutoResizeMode(mode);
    }

    /**
     * Berücksichtigt, ob Objekte überhaupt vergleichbar
     * sind.
     * @param object1
     * @param object2
     * @return True, falls die Objekte inhaltlich als identisch angesehen werden sollen.
     */
    protected boolean isEquivalent(Object object1, Object object2) {
        // Strings are compared by content, everything else by reference. Two null cells therefore
        // count as equal and merge, while equal numbers held in distinct objects do not.
        if (object1 instanceof String && object2 instanceof String) {
            String string1 = (String) object1;
            String string2 = (String) object2;
            return (string1.equals(string2));
        } else {
            return (object1 == object2);
        }
    }
    /**
     * @return Current selected cell merge option
     */
    public int getCellMerge(){
        return cellMergeOption;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // CELL SELECTION MODEL

    @Override
    public void changeSelection(int rowIndex,
            int columnIndex,
            boolean toggle,
            boolean extend)
    {

        // For a column inside this table, the other part loses its selection and its editor, with
        // the value stored if the editor allows it.
        if(columnIndex < columnModel.getColumnCount()){
            if(fixedTable != null){
                fixedTable.clearSelection();
                if (fixedTable.getCellEditor() != null
                        && !fixedTable.getCellEditor().stopCellEditing())
                    fixedTable.getCellEditor().cancelCellEditing();
                fixedTable.removeEditor();
            }
            if (scrollTable != null) {
                scrollTable.clearSelection();
                scrollRectToVisible(getCellRect(rowIndex, columnIndex, true));
                if(scrollTable.getCellEditor() != null
                        && !scrollTable.getCellEditor().stopCellEditing())
                    scrollTable.getCellEditor().cancelCellEditing();

                scrollTable.removeEditor();
            }

            if (columnIndex == 0 && hasAStaticColumn	&& scrollTable != null && getTableHeader() != null && getTableHeader().getColumnModel().getColumnCount() > 1){

                // the static first column cannot be selected,
                // select the next column instead

                super.changeSelection(rowIndex, 1, toggle, extend);
                moveEditor();

            }
            else if (columnIndex == 0 && hasAStaticColumn && fixedTable == null){

                // Without a fixed table, column 0 selects the whole row. With only one column the
                // selection is cleared instead.
                if ((columnIndex == 0) && !extend && (rowIndex >= 0))
                    setRowSelectionInterval(rowIndex, rowIndex);
                else if (getColumnCount() == 1)
                    clearSelection();

            }
            else{
                super.changeSelection(rowIndex, columnIndex, toggle, extend);
                moveEditor();
             }

        }
        else if(columnIndex >= columnModel.getColumnCount() && scrollTable != null){
            // move selection from the fixed table into the scrollable table

            int cols = columnModel.getColumnCount();
            // end the editor
            if(cellEditor != null && !cellEditor.stopCellEditing())
                cellEditor.cancelCellEditing();

            removeEditor();
            columnModel.getSelectionModel().clearSelection();
            scrollTable.requestFocus();
            scrollTable.setRowSelectionInterval(rowIndex, rowIndex);
            TableColumnModel scrColumnModel = scrollTable.getTableHeader() != null
                                            ? scrollTable.getTableHeader().getColumnModel()
                                            : scrollTable.getColumnModel();

            // The column index continues past this fixed table. With 2 fixed columns, index 2
            // selects column 0 of the scroll table.
            scrollTable.setColumnSelectionInterval(columnIndex - cols, columnIndex - cols);
            Rectangle rect = scrollTable.getCellRect(rowIndex, columnIndex - cols, true);
            scrollTable.scrollRectToVisible(rect);

        }
        else if(columnIndex >= columnModel.getColumnCount() && fixedTable != null){
            // move selection from the scrollable table into the fixed table

            TableColumnModel fxdColumnModel = getFixedTableHeader() != null
                                            ? getFixedTableHeader().getColumnModel()
                                            : fixedTable.getColumnModel();
            // SELECTION GOES FORWARD OR BACK
            boolean forward = (getSelectedRow() == rowIndex);

            // end the editor
            if (cellEditor != null && !cellEditor.stopCellEditing())
                cellEditor.cancelCellEditing();
            removeEditor();

            columnModel.getSelectionModel().clearSelection();
            fixedTable.requestFocus();

            // forward means the move comes from the selected row, past its last column. The next
            // row is selected, except when moving backwards with a single static fixed column,
            // where the row stays. From the last row the selection wraps to row 0.
            int fxdColCount = fxdColumnModel.getColumnCount();
            // backwards, a single static fixed column is skipped
            int delta = (hasAStaticColumn
                        && fxdColCount == 1
                        && !forward) ? 0: 1;
            if (rowIndex == this.getRowCount() - 1
                    && (!hasAStaticColumn
                    || fxdColCount > 1
                    || forward)) {
                this.setRowSelectionInterval(0,0);
                rowIndex = -1; // used in recall stuff further below
            }
            else
                this.setRowSelectionInterval(rowIndex + delta, rowIndex	+ delta);

            int colCount = this.getColumnCount();
            // The target column is 1-based. Forward goes to the first fixed column, or to the
            // second if the first is static. Backwards goes to the last fixed column, or to this
            // table's last column when the only fixed column is static.
            int newCol = forward
                        ? (hasAStaticColumn && fxdColCount > 1) ? 2: 1 // skip first dynamic in case static column is first
                        : (hasAStaticColumn && fxdColCount == 1) ? colCount: fxdColCount; // ->goto last dyn if static is single

            // With a single static fixed column the selection stays in this table. Otherwise it
            // goes to the fixed table, and this table only scrolls vertically, keeping its
            // horizontal position.
            if (hasAStaticColumn && fxdColCount <= 1) {
                this.setColumnSelectionInterval(newCol - 1, newCol - 1);
                Rectangle rect = this.getCellRect(rowIndex + 1,	newCol - 1, true);
                this.scrollRectToVisible(rect);
            }
            else{
                fixedTable.setColumnSelectionInterval(newCol - 1, newCol - 1);
                Rectangle rect = fixedTable.getCellRect(rowIndex + 1, newCol - 1, true);
                fixedTable.scrollRectToVisible(rect);
                rect = this.getCellRect(rowIndex + 1, 0, true);
                rect.x = this.getVisibleRect().x;
                this.scrollRectToVisible(rect);
            }
        }
    }

    // --------------------- PAINT HANDLING --------------------------------------

    public Rectangle getCellRectUnmerged(int row, int column, boolean includeSpacing){
        return super.getCellRect(row, column, includeSpacing);
    }

    @Override
    public Rectangle getCellRect(int row, int column, boolean includeSpacing){

        if(cellMergeOption == NOCELLMERGE)
            return super.getCellRect(row, column, includeSpacing);

        int rowSpan = 1, columnSpan = 1;
        int modelColumn = column;
        if (row >= 0 && row < getRowCount() && column >= 0 && column < getColumnCount()) {
            // row and column are view coordinates.
            // convert second column to model coordinates.
            modelColumn = convertColumnIndexToModel(column);
            // Spans are read at the view row and the model column. The code treats a span below 1
            // as the negative offset back to the cell that starts the merged area.
            rowSpan = cellAtt.getRowSpan(row, modelColumn);
            columnSpan = cellAtt.getColumnSpan(row, modelColumn);
        } 

        if (rowSpan == 1 && columnSpan == 1)
            return super.getCellRect(row, column, includeSpacing);

        // Inside a merged area, move to its starting cell and read the full spans there. For
        // example, cell (4,2) with row span -2 and column span -1 goes to (2,1). The column only
        // moves while the result stays at 0 or above.
        if (rowSpan < 1 || columnSpan < 1) {
            if (rowSpan < 1) {
                row = row + rowSpan;
            }
            if (columnSpan < 1) {
                if (column + columnSpan >= 0) {
                    column = column + columnSpan;
                    modelColumn = convertColumnIndexToModel(column);
                }
            }
            rowSpan = cellAtt.getRowSpan(row, modelColumn);
            columnSpan = cellAtt.getColumnSpan(row, modelColumn);
        }

        // Calculate the result rectangle by merging the rectangles 
        // of the two cells. 
        Rectangle upperLeft = super.getCellRect(row, column, includeSpacing);
        // The result runs from the start cell to the last cell of the area. A start of (2,1) with
        // spans 3 and 2 joins the rectangles of (2,1) and (4,2).
        Rectangle lowerRight = super.getCellRect(row + rowSpan - 1,	column + columnSpan - 1, includeSpacing);
        upperLeft.width = lowerRight.x + lowerRight.width - upperLeft.x;
        upperLeft.height = lowerRight.y + lowerRight.height - upperLeft.y;
        return upperLeft;
    }

    @Override
    public int rowAtPoint(Point point){
        return rowAtPoint(point, false);
    }

    /**
     * With unmerged false, a point inside a merged area gives the area's first row; with true it
     * gives the row under the point.
     */
    public int rowAtPoint(Point point, boolean unmerged){

        int row = super.rowAtPoint(point);
        if(!unmerged && cellMergeOption != NOCELLMERGE && row >=0){

            int column = super.columnAtPoint(point);
            if(column < 0)
                return row;

            int modelColumn = convertColumnIndexToModel(column);
            int rowSpan = cellAtt.getRowSpan(row, modelColumn);
            if (rowSpan < 1)
                row = row + rowSpan;
            return row;
        }
        else
            return row;
    }

    @Override
    public int columnAtPoint(Point point){
        return columnAtPoint(point, false);
    }

    public int columnAtPoint(Point point, boolean unmerged){

        int column = super.columnAtPoint(point);

        if(!unmerged && cellMergeOption != NOCELLMERGE && column >= 0){

            int row = super.rowAtPoint(point);
            if(row < 0)
                return column;

            int modelColumn = convertColumnIndexToModel(column);
            int columnSpan = cellAtt.getColumnSpan(row, modelColumn);
            // The column only moves while the result stays at 0 or above.
            if (columnSpan < 1 && column + columnSpan >= 0)
                column = column + columnSpan;

            return column;
        }
        else
            return column;
    }

    // --------------------- LISTENER IMPLEMENTATIONS --------------------------------------

    /**
     *  Handle attached FixedTable here.
     *  Restarts cell editor too.
     */
    @Override
    public void columnSelectionChanged(ListSelectionEvent e)
    {
        // only events of this table's own column selection model are handled
        if(e.getSource() != (getTableHeader() != null
                ? getTableHeader().getColumnModel().getSelectionModel()
                : getColumnModel().getSelectionModel()))
            return;

        super.columnSelectionChanged(e);

        // move the editor after the selection change has been completed
        SwingUtilities.invokeLater(this::moveEditor);
    }

    /**
     *  Moves editor if necessary.
     */
    @Override
    public void valueChanged(ListSelectionEvent e){

        // While merging is on, super.valueChanged is not called.
        if(cellMergeOption != NOCELLMERGE){
            // selected rows are not merged, so recompute the merge and repaint
            updateCellMerge();
            repaint();
        }
        else
            super.valueChanged(e);

        moveEditor();
    }

    /**
     *  Updates cell attributes before repainting.
     */
    @Override
    public void tableChanged(TableModelEvent e)
    {
        // A null event, or one starting at HEADER_ROW, means the structure changed. The selection
        // is cleared, the columns are rebuilt if auto-creation is on, and all spans are
        // recomputed.
        if(e == null || e.getFirstRow() == TableModelEvent.HEADER_ROW){

            clearSelection();
            if (getAutoCreateColumnsFromModel())
                createDefaultColumnsFromModel();
            updateCellMerge();
            resizeAndRepaint();

            if (tableHeader != null)
                tableHeader.resizeAndRepaint();
            return;
        }
        else if (e.getType() == TableModelEvent.INSERT) {
            // The model holds the new rows already, so an edited row at or below them has moved
            // down. The attribute grid grows first, then the editor tries to store its value and
            // is cancelled if that fails. On delete it is always cancelled, since its row may be
            // gone.
            if (getEditingRow() >= e.getFirstRow())
                setEditingRow(getEditingRow() + e.getLastRow() - e.getFirstRow() + 1);
            tableRowsInserted(e);
            if(getCellEditor() != null
                    && !getCellEditor().stopCellEditing() )
                getCellEditor().cancelCellEditing();
            return;
        }
        else if (e.getType() == TableModelEvent.DELETE) {
            if(getCellEditor() != null)
                getCellEditor().cancelCellEditing();
            tableRowsDeleted(e);
            return;
        }

        int modelColumn = e.getColumn();
        int start = e.getFirstRow();
        int end = e.getLastRow();

        if (start == TableModelEvent.HEADER_ROW) {
            start = 0;
            end = Integer.MAX_VALUE;
        }

        Rectangle dirtyRegion;
        if (modelColumn == TableModelEvent.ALL_COLUMNS) {
                // 1 or more rows changed, take the whole row width
                int w = columnModel.getTotalColumnWidth();
                // The height is 0 here; it is extended to the bottom of the last changed row
                // below.
                dirtyRegion = new Rectangle(0, getCellRect(start,0, false).y, w, 0);

        } else {
            int column = convertColumnIndexToView(modelColumn);
            dirtyRegion = getCellRectUnmerged(start, column, false);
        }

        // A bounded range only needs a repaint of its rows. A whole-table event such as new
        // TableModelEvent(model), whose last row is Integer.MAX_VALUE, falls through to the resize
        // below.
        if (end != Integer.MAX_VALUE) {
            // update the merged cells before repainting

            updateCellMerge();

            Rectangle r = getCellRectUnmerged(end, 0, true);
            // The height runs from the top of the first changed row to the bottom of the last.
            // Rows 2 to 4 at 16 pixels give y 32 and height 48.
            dirtyRegion.height = r.y + r.height - dirtyRegion.y;
            repaint(dirtyRegion.x, dirtyRegion.y, dirtyRegion.width,
                    dirtyRegion.height);
            return;
        }


        // adjust the size of the cell attributes to the model
        Dimension newSize = new Dimension(getModel().getColumnCount(),
                getModel().getRowCount());
        // Cell attributes are resized only for events that start at row 0. The Dimension holds the
        // column count as width and the row count as height.
        if(start == 0
                && (cellAtt.getSize().width != newSize.width
                || cellAtt.getSize().height != newSize.height))
            cellAtt.setSize(newSize);

        // update the merged cells before resizing and repainting

        updateCellMerge();
        resizeAndRepaint();
    }

    private void tableRowsInserted(TableModelEvent e) {

        int start = e.getFirstRow();
        int end = e.getLastRow();
        if (start < 0)
            start = 0;

        // The attribute grid grows before the merge is recomputed, since updateCellMerge reads
        // cellAtt for every model row. super.tableChanged runs last.
        cellAtt.insertRows(start, end);
        // Insert rows
        updateCellMerge();
        // Call superclass of this
        super.tableChanged(e);
    }

    // This cares changes in TableModel
    private void tableRowsDeleted(TableModelEvent e) {

        int start = e.getFirstRow();
        int end = e.getLastRow();
        if (start < 0)
            start = 0;
        int deletedCount = end - start + 1;
        int previousRowCount = getRowCount() + deletedCount;
        // Rows leave the attributes before the merge is recomputed.
        cellAtt.deleteRows(start, end);
        // Delete rows
        updateCellMerge();
        // Call superclass of this
        super.tableChanged(e);
    }

}
