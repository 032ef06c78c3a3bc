package siemens.DirXjdiscover.api.swing;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.Timer;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

import siemens.DirXjdiscover.api.util.BundleUtil;

/**
 * <b>KeyboardSelector</b> eases keyboard selection in JList, JTree, JTable and JComboBox instances. It is a similiar
 * implementation to Windows Explorer: type characters and select the element starting with the typed characters.
 *
 * <B>IMPLEMENTATION NOTE:</b>
 *
 * We have to disable the existing keyboard selection mechanism for JList and JComboBox components
 * by removing the corresponding keyListener (for JList) and set a dummyKeySelectionManager (for
 * JComboBox)
 */
public class KeyboardSelector extends KeyAdapter implements ActionListener {

    /**
     * One shared instance serves every component installed through the one-argument methods, so
     * search text and timer are shared. Typing in a second component within a second continues the
     * same search.
     */
    private static KeyboardSelector defaultKeyboardSelector = new KeyboardSelector();

    /**
     * Heading text for the search tip, read from the bundle once when the class loads.
     */
    private static String searchForMsg = BundleUtil.getString(KeyboardSelector.class, "KeyboardSelector.searchFor");

    /**
     * Created on the first combo box install and shared by all combo boxes afterwards.
     */
    private static JComboBox.KeySelectionManager comboBoxDummyKeySelectionManager;

    private String m_search = "";

    private Timer m_timer = null;

    private Popup toolTipPopup;

    private JToolTip tip;

    private JList tempComboBoxList;


    /**
     * Installs the keyboard selector for the given tree.
     */
    public static void install(JTree tree) {
        install(tree, defaultKeyboardSelector);
    }


    /**
     * Removes the keyboard selector from the given tree.
     */
    public static void uninstall(JTree tree) {
        uninstall(tree, defaultKeyboardSelector);
    }


    /**
     * Installs the keyboard selector for the given table.
     */
    public static void install(JTable table) {
        install(table, defaultKeyboardSelector);
    }


    /**
     * Removes the keyboard selector from the given table.
     */
    public static void uninstall(JTable table) {
        uninstall(table, defaultKeyboardSelector);
    }


    /**
     * NOTE: We have to remove the existing keyboard selector for the JList by removing the
     * corresponding keyListener.
     */
    public static void install(JList list) {
        install(list, defaultKeyboardSelector);

        KeyListener[] listeners = list.getKeyListeners();
        for(int i = 0; i < listeners.length; i++)
            if(listeners[i].getClass().getName().equals("javax.swing.plaf.basic.BasicListUI$KeyHandler")) {
                list.removeKeyListener(listeners[i]);
                break;
            }
    }


    /**
     * Removes the keyboard selector from the given list.
     */
    public static void uninstall(JList list) {
        uninstall(list, defaultKeyboardSelector);
    }


    /**
     * NOTE: We have to disable the existing keyboard selector for the JComboBox by setting a
     * dummyKeySelectionManager.
     */
    public static void install(JComboBox comboBox) {
        install(comboBox, defaultKeyboardSelector);

        if(comboBoxDummyKeySelectionManager == null)
            comboBoxDummyKeySelectionManager = new JComboBox.KeySelectionManager() {

                @Override
				public int selectionForKey(char aKey, ComboBoxModel aModel) {
                    // -1 means no match, so the combo box's own key selection never changes the
                    // selection.
                    return -1;
                }

            }

        ;
        comboBox.setKeySelectionManager(comboBoxDummyKeySelectionManager);
    }


    /**
     * Removes the keyboard selector from the given combo box.
     */
    public static void uninstall(JComboBox comboBox) {
        uninstall(comboBox, defaultKeyboardSelector);
        // With null, JComboBox falls back to its default key selection manager.
        comboBox.setKeySelectionManager(null);
    }


    /**
     * Installs the specified keyboard selector for the given component.
     *
     * @param c
     *           the component for which the keyboard selector will be
     *             installed.
     * @param keyboardSelector
     *           the keyboard selector that will be installed.
     */
    public static void install(Component c,
            KeyboardSelector keyboardSelector) {
        c.addKeyListener(keyboardSelector);
    }


    /**
     * Removes the specified keyboard selector from the given component.
     *
     * @param c
     *         the component from which the keyboard selector will be removed.
     * @param keyboardSelector
     *         the keyboard selector that will be removed.
     */
    public static void uninstall(Component c,
            KeyboardSelector keyboardSelector) {
        c.removeKeyListener(keyboardSelector);
    }


    /**
     * Processes key typed events on this component.<p>
     *
     * Overrides java.awt.event.KeyAdapter.keyTyped.
     */
    @Override
	public void keyTyped(KeyEvent e) {
        // Shortcuts with Alt, Ctrl or Meta are left to the component.
        if(e.isAltDown() || e.isControlDown() || e.isMetaDown())
            return;

        // Accepted input is any defined non-control character plus backspace. A space counts only
        // once a search is under way, so a leading space is left to the component.
        char t = e.getKeyChar();

        // only that characters that are acceptable
        if(Character.isDefined(t) && (!Character.isISOControl(t) || (t == '\b'))
                && ((m_search.length() != 0) ||

                (t != ' ')))
            if(isEmpty(e.getComponent()))
                return;
            else {
                // Each accepted key restarts the one-second, non-repeating timer; a second without
                // typing resets the search.
                if(m_timer != null)
                    m_timer.restart();
                else {
                    m_timer = new Timer(1000, this);
                    m_timer.setRepeats(false);
                    m_timer.start();
                }

                // Backspace on an empty search leaves it empty, and the empty prefix then matches
                // the first row examined.
                if(t == '\b') {
                    if(m_search.length() > 0)
                        m_search = m_search.substring(0, m_search.length() - 1);
                } else
                    m_search += t;

                showTip(e.getComponent(), m_search);
                keyboardSelect(e.getComponent(), m_search);
            }
    }


    /**
     * Processes timer action event.<p>
     *
     * Overrides java.awt.event.ActionListener.actionPerformed.
     */
    @Override
	public void actionPerformed(ActionEvent e) {
        // The timer fired after a second of silence: the next key starts a new search, and the
        // throwaway renderer list is released.
        m_search = "";
        m_timer = null;
        tempComboBoxList = null;
        hideTip();
    }


    /**
     * Shows a tip which displays a string with a heading "Search For".
     *
     * @param c
     *           the component where a popup will be shown.
     * @param s
     *           the string to be shown.
     */
    private void showTip(Component c, String s) {
        // Each keystroke replaces the previous popup.
        hideTip();

        // The cast needs a JComponent; all four supported types are JComponents.
        JComponent popupOwner = (JComponent) c;
        tip = popupOwner.createToolTip();
        tip.setTipText("<html><b>" + searchForMsg + "</b> " + s);
        tip.setBorder(new CompoundBorder(tip.getBorder(), new EmptyBorder(3, 3, 3, 3)));

        // The tip goes 5 pixels right of the component's screen origin and just above it. For a
        // table it also moves right past the columns before the lead column: widths 80 and 120
        // with lead column 2 add 200, plus 5.
        Point p = popupOwner.getLocationOnScreen();
        if(popupOwner instanceof JTable) {
            JTable table = (JTable) popupOwner;
            TableColumnModel columnModel = table.getColumnModel();
            int column = columnModel.getSelectionModel().getLeadSelectionIndex();
            if(column >= 0)
                for(int i = 0; i < column; i++)
                    p.x += columnModel.getColumn(i).getWidth();
        }
        p.x += 5;
        p.y -= 5 + tip.getPreferredSize().height;

        // The screen location of a view inside a viewport is shifted by the scroll position, and
        // adding the view position places the tip above the visible area instead. Scrolled down
        // 300 pixels, the view's y lies 300 above the viewport and gets the 300 back. Tables skip
        // the x part, so the tip follows the lead column.
        if(popupOwner.getParent() instanceof JViewport) {
            Point viewPos = ((JViewport) popupOwner.getParent()).getViewPosition();
            if(!(popupOwner instanceof JTable))
                p.x += viewPos.x;
            p.y += viewPos.y;
        }

        PopupFactory factory = PopupFactory.getSharedInstance();
        toolTipPopup = factory.getPopup(popupOwner, tip, p.x, p.y);
        toolTipPopup.show();
    }


    /**
     * Hides the tip displaying a string previously shown with a heading "Search For".
     */
    private void hideTip() {
        if(toolTipPopup != null) {
            toolTipPopup.hide();
            toolTipPopup = null;
            tip = null;
        }
    }


    /**
     * Selects the element starting with the given string.
     *
     * @param c
     *           the component where values will be checked and
     *             eventually selected.
     * @param s
     *           the string to be checked.
     */
    protected void keyboardSelect(Component c, String s) {
        // Matching ignores case: the search is lowercased here, and each value is lowercased in
        // startsWith.
        s = s.toLowerCase();
        if(c instanceof JTree)
            keyboardSelect((JTree) c, s);
        else if(c instanceof JTable)
            keyboardSelect((JTable) c, s);
        else if(c instanceof JList)
            keyboardSelect((JList) c, s);
        else if(c instanceof JComboBox)
            keyboardSelect((JComboBox) c, s);
    }


    /**
     * Checkes if the given component is empty (without elements).
     *
     * @param c
     *           the component to be checked.
     * @return true, if and only if the given component has no elements, false otherwise.
     */
    private boolean isEmpty(Component c) {
        // Editable combo boxes count as empty so typed keys reach their text editor. Unsupported
        // component types also count as empty and are ignored.
        if(c instanceof JTree)
            return (((JTree) c).getRowCount() == 0);
        else if(c instanceof JTable)
            return (((JTable) c).getRowCount() == 0);
        else if(c instanceof JList)
            return (((JList) c).getModel().getSize() == 0);
        else if(c instanceof JComboBox)
            return ((JComboBox) c).getItemCount() == 0 || ((JComboBox) c).isEditable();
        else
            return true;
    }


    /**
     * Returns the value of the element at the specified line.
     *
     * @param c
     *           the component for which the check will be done.
     * @param row
     *           the index of element for which the value will be
     *             checked.
     * @return the value of the element at the specified line
     */
    protected String getValue(Component c, int row) {
        // Matching uses the renderer's text when the renderer is a label, so it goes by what the
        // user sees; otherwise it uses the value's toString. Renderers are asked for an
        // unselected, unfocused cell.
        Object value = null;
        Component rc = null;

        if(c instanceof JTree) {
            JTree tree = (JTree) c;
            final TreePath path = tree.getPathForRow(row);
            // A row beyond the visible rows has no path.
            if(path == null)
                return null;
            value = path.getLastPathComponent();
            rc = tree.getCellRenderer().getTreeCellRendererComponent(tree, value, false, false, false, row, false);
            if(rc instanceof JLabel && (((JLabel) rc).getText() != null))
                value = ((JLabel) rc).getText();
        }

        if(c instanceof JTable) {
            JTable table = (JTable) c;
            // Tables match in the lead column, or in column 0 when there is none.
            int column = table.getColumnModel().getSelectionModel().getLeadSelectionIndex();
            if(column < 0)
                column = 0;

            value = table.getValueAt(row, column);
            rc = table.getCellRenderer(row, column).getTableCellRendererComponent(table, value, false, false, row, column);
            if(rc instanceof JLabel && (((JLabel) rc).getText() != null))
                value = ((JLabel) rc).getText();
        }

        if(c instanceof JList) {
            JList list = (JList) c;

            value = list.getModel().getElementAt(row);
            rc = list.getCellRenderer().getListCellRendererComponent(list, value, row, false, false);
            if(rc instanceof JLabel && (((JLabel) rc).getText() != null))
                value = ((JLabel) rc).getText();
        }

        if(c instanceof JComboBox) {
            JComboBox comboBox = (JComboBox) c;

            value = comboBox.getModel().getElementAt(row);

            // The combo renderer needs a JList argument, so one throwaway list is kept until the
            // search resets.
            if(tempComboBoxList == null)
                tempComboBoxList = new JList();
            rc = comboBox.getRenderer().getListCellRendererComponent(tempComboBoxList, value, row, false, false);
            if(rc instanceof JLabel && (((JLabel) rc).getText() != null))
                value = ((JLabel) rc).getText();
        }

        return ((value != null) ? value.toString() : null);
    }


    /**
     * Checks if the value starts with the specified string.
     *
     * @param value
     *           the value of the element that will be checked.
     * @param s
     *           the string for which the value will be checked.
     * @return true, if the given value starts with the specified string, false otherwise.
     */
    protected boolean startsWith(String value, String s) {
        if(value == null)
            return false;

        return value.toLowerCase().startsWith(s);
    }


    /**
     * Selects the element which value starts with the specified string.
     *
     * @param tree
     *           the tree for which the check will be performed.
     * @param s
     *           the string for which the value of elements will be checked.
     */
    private void keyboardSelect(JTree tree, String s) {
        int row = getMatchingRow(tree, s);
        // With no match, a one-character search clears the selection, while a longer prefix keeps
        // the last match.
        if(row != -1) {
            tree.setSelectionRow(row);
            tree.scrollRowToVisible(row);
        } else if(s.length() == 1)
            tree.clearSelection();
    }


    /**
     * Gets the line index of the element which value starts with the specified string.
     *
     * @param tree
     *           the tree for which the check will be performed.
     * @param s
     *           the string for which the value of elements will be checked.
     * @return the index of the matching line, or -1 if there is none.
     */
    private int getMatchingRow(final JTree tree, final String s) {
        // The search starts at the lead row and wraps around. A fresh one-character search starts
        // after a selected lead row, so the same letter typed again after the pause steps to the
        // next match. Example: with rows apple, avocado, banana and apple selected, 'a' selects
        // avocado, and 'av' typed quickly stays on it.
        int startRow = tree.getLeadSelectionRow();
        if(startRow < 0)
            startRow = 0;
        else if((s.length() == 1) && tree.isRowSelected(startRow))
            startRow++;

        int rowCount = tree.getRowCount();
        for(int row = startRow; row < rowCount; row++) {
            String value = getValue(tree, row);
            if(startsWith(value, s))
                return row;
        }
        for(int row = 0; row < startRow; row++) {
            String value = getValue(tree, row);
            if(startsWith(value, s))
                return row;
        }
        return -1;
    }


    /**
     * Selects the element which value starts with the specified string.
     *
     * @param table
     *           the table for which the check will be performed.
     * @param s
     *           the string for which the value of elements will be checked.
     */
    private void keyboardSelect(JTable table, String s) {
        int row = getMatchingRow(table, s);
        int column = table.getColumnModel().getSelectionModel().getLeadSelectionIndex();

        if(row != -1) {
            // Only the row is selected, while scrolling targets the cell in the lead column.
            table.setRowSelectionInterval(row, row);
            table.scrollRectToVisible(table.getCellRect(row, column, true));
        } else if(s.length() == 1)
            table.clearSelection();
    }


    /**
     * Gets the line index of the element which value starts with the specified string.
     *
     * @param table
     *           the table for which the check will be performed.
     * @param s
     *           the string for which the value of elements will be checked.
     * @return the index of the matching line, or -1 if there is none.
     */
    private int getMatchingRow(final JTable table, final String s) {
        // Same start and wrap rules as for trees.
        int startRow = table.getSelectionModel().getLeadSelectionIndex();
        if(startRow < 0)
            startRow = 0;
        else if((s.length() == 1) && table.isRowSelected(startRow))
            startRow++;

        int column = table.getColumnModel().getSelectionModel().getLeadSelectionIndex();
        if(column < 0)
            column = 0;

        int rowCount = table.getRowCount();
        for(int row = startRow; row < rowCount; row++) {
            String value = getValue(table, row);
            if(startsWith(value, s))
                return row;
        }
        for(int row = 0; row < startRow; row++) {
            String value = getValue(table, row);
            if(startsWith(value, s))
                return row;
        }
        return -1;
    }


    /**
     * Selects the element which value starts with the specified string.
     *
     * @param list
     *           the list for which the check will be performed.
     * @param s
     *           the string for which the value of elements will be checked.
     */
    private void keyboardSelect(JList list, String s) {
        int row = getMatchingRow(list, s);
        if(row != -1) {
            list.setSelectedIndex(row);
            list.ensureIndexIsVisible(row);
        } else if(s.length() == 1)
            list.clearSelection();
    }


    /**
     * Gets the line index of the element which value starts with the specified string.
     *
     * @param list
     *           the list for which the check will be performed.
     * @param s
     *           the string for which the value of elements will be checked.
     * @return the index of the matching line, or -1 if there is none.
     */
    private int getMatchingRow(final JList list, final String s) {
        // Same start and wrap rules as for trees.
        int startRow = list.getSelectionModel().getLeadSelectionIndex();
        if(startRow < 0)
            startRow = 0;
        else if((s.length() == 1) && list.isSelectedIndex(startRow))
            startRow++;

        int size = list.getModel().getSize();
        for(int row = startRow; row < size; row++) {
            String value = getValue(list, row);
            if(startsWith(value, s))
                return row;
        }
        for(int row = 0; row < startRow; row++) {
            String value = getValue(list, row);
            if(startsWith(value, s))
                return row;
        }
        return -1;
    }


    /**
     * Selects the element which value starts with the specified string.
     *
     * @param comboBox
     *           the combo box for which the check will be performed.
     * @param s
     *           the string for which the value of elements will be checked.
     */
    private void keyboardSelect(JComboBox comboBox, String s) {
        int row = getMatchingRow(comboBox, s);
        // Combo boxes keep their selection when nothing matches.
        if(row != -1)
            comboBox.setSelectedIndex(row);
    }


    /**
     * Gets the line index of the element which value starts with the specified string.
     *
     * @param comboBox
     *           the combo box for which the check will be performed.
     * @param s
     *           the string for which the value of elements will be checked.
     * @return the index of the matching line, or -1 if there is none.
     */
    private int getMatchingRow(final JComboBox comboBox, final String s) {
        // The selected index is always selected, so a one-character search steps past it
        // unconditionally.
        int startRow = comboBox.getSelectedIndex();
        if(startRow < 0)
            startRow = 0;
        else if(s.length() == 1)
            startRow++;

        int size = comboBox.getItemCount();
        for(int row = startRow; row < size; row++) {
            String value = getValue(comboBox, row);
            if(startsWith(value, s))
                return row;
        }
        for(int row = 0; row < startRow; row++) {
            String value = getValue(comboBox, row);
            if(startsWith(value, s))
                return row;
        }
        return -1;
    }

}
