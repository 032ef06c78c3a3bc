package siemens.DirXjdiscover.api.ldap.editors;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import siemens.DirXjdiscover.api.ldap.syntaxes.LdapPolicy;
import siemens.DirXjdiscover.api.nodes.views.NodeTableCellRenderer;
import siemens.DirXjdiscover.api.swing.HtmlUtilities;
import siemens.DirXjdiscover.api.swing.table.TableSorter;

/**
 * Renders LdapPolicy cells in a text area, looking the policy up from the model row behind a
 * TableSorter.
 */
public class LdapPolicyRenderer extends NodeTableCellRenderer implements TableCellRenderer {

    /** Text area used as the renderer component. */
    JTextArea renderer;
    private LdapPolicy ldapPolicy;

    /** Converts object to a string. */
    protected String value2string(Object value, boolean tip) {
        // A null value yields null text; other non-policy values use the parent's conversion.
        if (value == null) return null;
        if (value instanceof LdapPolicy) return ((LdapPolicy)value).toRender();
        else return super.value2string(value, tip);
    }

    /** Returns a component for the specified table cell.
     * @param table the table
     * @param value value to be assigned to the table cell
     * @param isSelected if the table cell is selected
     * @param hasFocus if the table cell has focus
     * @param row the row of the table cell
     * @param column the column of the table cell
     * @return component for the table cell
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
       // One text area is created lazily and reused for every cell, so every property is reset on
       // each call.
       if (renderer == null) renderer = new JTextArea();
       TableModel tm=table.getModel();
       if (tm instanceof TableSorter) {
           int rowindex=row;
           // The sorter may reorder rows, so the view row is mapped to the model row before
           // reading RowValue.
           rowindex=((TableSorter)tm).convertRowIndexToModel(row);
           TableModel mtm=((TableSorter)tm).getModel();
           if (mtm instanceof RowValue) {
               String sval = (String) ((RowValue)mtm).getValue(rowindex);
               // The policy is parsed from the model row's string, not from the cell value.
               ldapPolicy = (null != value) ? new LdapPolicy(sval) : null;
               renderer.setToolTipText(HtmlUtilities.buildToolTipText(ldapPolicy != null ? ldapPolicy.toString() : renderer.getText()));
               // Only column 1 gets the inherit suffix, and only for policies where isAll() is
               // true.
               if (column == 1 && ldapPolicy != null && ldapPolicy.isAll()) {
                    if (ldapPolicy.isInherit())
                        value = value + " + inherit";
                    else
                        value = value + " + don't inherit";
                }

           }
       }
       // The value is cast, so anything reaching here must be a String or null.
       renderer.setText((String) value);

        // Set the component's appearance
        if (isSelected) {
            renderer.setForeground(table.getSelectionForeground());
            renderer.setBackground(table.getSelectionBackground());
        } else {
            renderer.setForeground(table.getForeground());
            renderer.setBackground(table.getBackground());
        }
        renderer.setFont(table.getFont());

        if (hasFocus) {
            renderer.setBorder( UIManager.getBorder("Table.focusCellHighlightBorder") );
            if (!isSelected && table.isCellEditable(row, column)) {
                renderer.setForeground(UIManager.getColor("Table.focusCellForeground") );
                renderer.setBackground(UIManager.getColor("Table.focusCellBackground") );
            }
        } else {
            renderer.setBorder( noFocusBorder );
        }

        // Deal with opacity
        Color back = renderer.getBackground();
        // The area is opaque only when its background differs from an opaque table's background;
        // otherwise the table paints it.
        boolean colorMatch = (back != null) && back.equals(table.getBackground()) && table.isOpaque();
        renderer.setOpaque(!colorMatch);

        return renderer;
    }

    protected void setValue(Object value) {
        setText(value2string(value, true));
    }

}
