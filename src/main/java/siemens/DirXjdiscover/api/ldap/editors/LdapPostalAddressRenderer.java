/*
 * Renders a postal address string in a table cell as its lines joined by ", ". The tooltip is HTML
 * with one line per row and is set on every call, before DefaultTableCellRenderer shows the
 * converted value.
 */
package siemens.DirXjdiscover.api.ldap.editors;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import siemens.DirXjdiscover.api.ldap.syntaxes.LdapPostalAddress;

/**
 * Table cell renderer for a postal address. The lines of the address are
 * shown joined by ", "; the tooltip shows one line per address line.
 */
public class LdapPostalAddressRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = -3358126430742318812L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {

        Object newValue = value;
        String toolTipText = null;

        // Only a non-empty string is split. An empty string or any other object is shown
        // unchanged, and its toString becomes the tooltip.
        if (value instanceof String && !((String) value).isEmpty()) {
            String[] lines = new LdapPostalAddress((String) value).getLines();
            newValue = String.join(", ", lines);

            StringBuilder buf = new StringBuilder(128);
            buf.append("<html>");
            for (int i = 0; i < lines.length; i++) {
                if (i > 0)
                    buf.append("<br>");
                // Each line is escaped because the tooltip is read as HTML, where a line such as
                // "A<B" would otherwise open a tag.
                buf.append(escapeHtml(lines[i]));
            }
            buf.append("</html>");
            toolTipText = buf.toString();
        }
        else if (value != null)
            toolTipText = value.toString();

        setToolTipText(toolTipText);
        return super.getTableCellRendererComponent(table, newValue, isSelected, hasFocus, row, column);
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
