package siemens.DirXjdiscover.api.ldap.editors;

import java.awt.Component;
import java.io.File;

import javax.swing.JTable;

/**
 * Table cell renderer for a CRL file name. The name of the file is shown,
 * without its folder; the tooltip shows the whole path.
 */
public class LdapCRLFileRenderer extends LdapBinaryRenderer {

    private static final long serialVersionUID = 6128790553120478816L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value instanceof String || value instanceof File)
            setToolTipText(value.toString());
        return comp;
    }

    @Override
    protected String value2text(Object value) {
        if (value instanceof File)
            return ((File) value).getName();
        if (value instanceof String) {
            String name = new File((String) value).getName();
            return name.isEmpty() ? (String) value : name;
        }
        return super.value2text(value);
    }
}
