/*
 * Renders a generalized time value as a localized medium date with a short time, in the system
 * default zone. The text is parsed through LdapGeneralizedTime, and the raw value is shown when it
 * is null, empty or rejected with an IllegalArgumentException.
 */
package siemens.DirXjdiscover.api.ldap.editors;

import java.awt.Component;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import siemens.DirXjdiscover.api.ldap.syntaxes.LdapGeneralizedTime;

/**
 * Table cell renderer for a generalized time.
 */
public class LdapGeneralizedTimeRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = -1523038031556552989L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {

        Object newValue;

        if (null != value) {
            try {
                String strValue = value.toString();
                if (!strValue.isEmpty()) {
                    LdapGeneralizedTime ldapGeneralizedTime = new LdapGeneralizedTime(strValue);
                    // Unlike the date-only renderer, the instant is converted to the system zone,
                    // so the shown time is local and the date may differ from the UTC date in the
                    // value.
                    DateTimeFormatter formatter =
                            DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
                                    .withLocale(Locale.getDefault()).withZone(ZoneId.systemDefault());
                    newValue = formatter.format(ldapGeneralizedTime.getInstant());
                }
                else {
                    newValue = value;
                }
            }
            catch (IllegalArgumentException ex) {
                // fall back to plain value
                newValue = value;
            }
        }
        else
            newValue = value;

        // The tooltip mirrors the cell text, so a value cut off by a narrow column stays readable.
        setToolTipText(newValue != null ? newValue.toString() : null);
        return super.getTableCellRendererComponent(table, newValue, isSelected, hasFocus, row, column);
    }
}
