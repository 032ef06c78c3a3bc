package siemens.DirXjdiscover.api.ldap.editors;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer for a binary value. The content is not shown, only its
 * size, e.g. "BINARY (512 Bytes)". Several values (an <code>Object[]</code>)
 * are shown separated by "; ".
 */
public class LdapBinaryRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 2390477402384556101L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {

        Object newValue;

        if (value instanceof Object[]) {
            Object[] values = (Object[]) value;
            StringBuilder buf = new StringBuilder(64);
            for (int i = 0; i < values.length; i++) {
                if (i > 0)
                    buf.append("; ");
                buf.append(values[i] != null ? value2text(values[i]) : "");
            }
            newValue = buf.toString();
        }
        else if (value != null)
            newValue = value2text(value);
        else
            newValue = null;

        setToolTipText(newValue != null ? newValue.toString() : null);
        return super.getTableCellRendererComponent(table, newValue, isSelected, hasFocus, row, column);
    }

    /**
     * Converts a single value to the text shown.
     *
     * @param value a value, not null
     * @return the text
     */
    protected String value2text(Object value) {
        if (value instanceof byte[])
            return binary2text((byte[]) value);
        return value.toString();
    }

    /**
     * Returns the size text of a binary value, e.g. "BINARY (512 Bytes)".
     *
     * @param value the binary value
     * @return the text
     */
    protected static String binary2text(byte[] value) {
        return "BINARY (" + value.length + " Bytes)";
    }
}
