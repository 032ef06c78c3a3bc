package siemens.DirXjdiscover.api.editors;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer for a password. A set value is shown masked with a
 * fixed number of characters, so neither the password nor its length is shown.
 */
public class PasswordRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = -5302736263812745542L;

    /** Text shown for a set password. */
    private static final String MASK = "********";

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {

        Object newValue = isEmpty(value) ? null : MASK;

        setToolTipText(null);
        return super.getTableCellRendererComponent(table, newValue, isSelected, hasFocus, row, column);
    }

    private static boolean isEmpty(Object value) {
        if (value == null)
            return true;
        if (value instanceof byte[])
            return ((byte[]) value).length == 0;
        if (value instanceof Object[])
            return ((Object[]) value).length == 0;
        return value.toString().isEmpty();
    }
}
