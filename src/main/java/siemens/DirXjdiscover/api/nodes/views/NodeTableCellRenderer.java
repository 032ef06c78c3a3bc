/*
 * Renders table cells whose row is a Node taken from the table's NodeListUtilModel. Rows that are
 * not selected get their colours from the node's error type and highlight flag. Cut or disabled
 * nodes are painted disabled, and only the first column shows an icon, with a leaf or folder icon
 * as the fallback. Cell text joins array values, capped at MAX_VALUES. When updateToolTip is set,
 * a multi-line tool tip is added, with the node's short description appended in the first column.
 */
package siemens.DirXjdiscover.api.nodes.views;

import com.formdev.flatlaf.extras.FlatSVGIcon;

import java.awt.Color;
import java.awt.Component;
import java.beans.BeanInfo;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.UIManager;

import siemens.DirXjdiscover.api.nodes.ErrorNode;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.swing.CompoundIcon;
import siemens.DirXjdiscover.api.swing.DefaultTableCellRendererEx;
import siemens.DirXjdiscover.api.swing.HtmlUtilities;
import siemens.DirXjdiscover.api.swing.IconCache;

public class NodeTableCellRenderer extends DefaultTableCellRendererEx {

    //---------------------------------------------------------------------------------------------

    private static final int MAX_VALUES = 10;

    //---------------------------------------------------------------------------------------------

    private final Color errorNonSelectionColor;
    private final Color normalBackground;
    private final Color highlightBackground;

    /**
     * While false, setToolTipText is never called here, so the component keeps whatever tool tip
     * text it last held.
     */
    boolean updateToolTip = false;

    //---------------------------------------------------------------------------------------------

    //=============================================================================================
    // Constructors
    //=============================================================================================

    public NodeTableCellRenderer() {
        super();

        Color tableErrorForeground = UIManager.getColor("Table.errorForeground");
        // Falls back to the generic error text colour when the look and feel defines no
        // table-specific one.
        errorNonSelectionColor = (tableErrorForeground != null) ? tableErrorForeground : UIManager.getColor("errorTextColor");
        // Taken once in the constructor, before any cell is rendered, so unselected, unhighlighted
        // rows always return to this base colour.
        normalBackground = getBackground();
        highlightBackground = UIManager.getColor("highlightColor");
    }

    //=============================================================================================
    // Methods
    //=============================================================================================

    public boolean isUpdateToolTip() {
        return updateToolTip;
    }

    public void setUpdateToolTip(boolean updateToolTip) {
        this.updateToolTip = updateToolTip;
    }

    //=============================================================================================
    // Overrides DefaultTableCellRenderer
    //=============================================================================================

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column) {
        // The superclass sets the selection colours and calls setValue, which puts the
        // comma-joined text into the label.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // This requires the table model to be a NodeListUtilModel, otherwise a ClassCastException
        // is thrown. A null node leaves only the superclass rendering.
        Node node = ((NodeListUtilModel) table.getModel()).getNodeAt(row);

        if (node != null) {
            // Selected rows keep the selection colours set by the superclass.
            if (!isSelected) {
                setForeground((node instanceof ErrorNode) && (((ErrorNode) node).getType() == ErrorNode.TYPE_ERROR) ? errorNonSelectionColor : table.getForeground());
                setBackground(node.isHighlight() ? highlightBackground : normalBackground);
            }

            boolean isCut = node.isCut();
            boolean isDisabled = node.isDisabled();

            // A disabled JLabel paints its disabled icon and the look and feel's disabled text
            // colour.
            setEnabled(!isCut && !isDisabled);

            if (column == 0) {
                Object icon = node.getIcon(BeanInfo.ICON_COLOR_16x16);

                if (icon == null) {
                    if (node.isLeaf()) {
                        icon = IconCache.getIcon("siemens/DirXjdiscover/api/resources/icons/TreeLeaf");
                    }
                    else {
                        icon = IconCache.getIcon("siemens/DirXjdiscover/api/resources/icons/TreeClosed");
                    }
                }
                else if ((icon instanceof CompoundIcon) && (((CompoundIcon) icon).getLeftIcon() == null)) {
                    if (node.isLeaf()) {
                        ((CompoundIcon) icon).setLeftIcon(IconCache.getIcon("siemens/DirXjdiscover/api/resources/icons/TreeLeaf"));
                    }
                    else {
                        ((CompoundIcon) icon).setLeftIcon(IconCache.getIcon("siemens/DirXjdiscover/api/resources/icons/TreeClosed"));
                    }
                }
                else if (icon == Node.NO_ICON) {
                    icon = null;
                }

                // Copies the SVG icon before recolouring it for the selection foreground, so the
                // shared icon keeps its normal colours in unselected rows.
                if ((icon instanceof FlatSVGIcon) && isSelected) {
                    icon = new FlatSVGIcon((FlatSVGIcon) icon);
                    ((FlatSVGIcon) icon).setColorFilter(new FlatSVGIcon.ColorFilter((component) -> UIManager.getColor("Table.selectionForeground")));
                }

                setIcon((Icon) icon);
                // For a cut node with an ImageIcon, a null disabled icon lets JLabel derive a
                // greyed one. Every other icon is shown unchanged while disabled.
                setDisabledIcon(isCut && (icon instanceof ImageIcon) ? null : (Icon) icon);
            }
            else {
                // The renderer component is reused for every cell, so icons from the first column
                // must be cleared here.
                setIcon(null);
                setDisabledIcon(null);
            }

            if (updateToolTip) {
                // Unlike the cell text, the tool tip puts each value on its own line.
                String toolTipValue = buildText(value, "\n", true);

                if (column == 0) {
                    String desc = node.getShortDescription();
                    if ((desc != null) && !desc.equals(toolTipValue)) {
                        // For example, value "a" with description "Node a" gives "a\nNode a",
                        // while a description equal to the value is not repeated.
                        toolTipValue = (toolTipValue != null ? toolTipValue + "\n" + desc : desc);
                    }
                }

                setToolTipText(HtmlUtilities.buildToolTipText(toolTipValue));
            }
        }

        return this;
    }

    @Override
    protected void setValue(Object value) {
        setText(buildText(value, ", ", false));
    }

    //=============================================================================================
    // Tools
    //=============================================================================================

    private String buildText(Object value, String sep, boolean tip) {
        // For example, with 12 values and sep ", " the result is the first 10 texts joined, then
        // ", ...". A null element appears as "null", and a non-array null returns null.
        if (value instanceof Object[]) {
            Object[] values = (Object[]) value;
            String[] texts = Arrays.stream(values).map((val) -> value2string(val, tip)).toArray(String[]::new);
            String[] shown = Arrays.copyOfRange(texts, 0, Math.min(texts.length, MAX_VALUES));
            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append(String.join(sep, shown));

            if (texts.length > shown.length) {
                stringBuilder.append(sep).append("...");
            }

            return stringBuilder.toString();
        }

        return value2string(value, tip);
    }

    /**
     * Subclasses can override this to format single values. The tip flag tells them whether the
     * text is for a tool tip.
     */
    protected String value2string(Object value, boolean tip) {
        return (value != null ? value.toString() : null);
    }

    //---------------------------------------------------------------------------------------------
}
