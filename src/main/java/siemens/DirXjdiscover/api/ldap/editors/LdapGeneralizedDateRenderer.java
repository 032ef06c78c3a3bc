/*
 * Renders a generalized time value as a localized medium-style date with no time part; the text is
 * parsed through LdapGeneralizedTime, and the raw value is shown whenever the value is null, empty
 * or rejected with an IllegalArgumentException.
 */
package siemens.DirXjdiscover.api.ldap.editors;

import java.awt.Component;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import siemens.DirXjdiscover.api.ldap.syntaxes.LdapGeneralizedTime;

/**
 * Table cell renderer for a generalized date.
 */
public class LdapGeneralizedDateRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 3688792474827240504L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {

        Object newValue;

        if (null != value) {
            try {
                String strValue = value.toString();
                // An empty string is not parsed and is shown unchanged.
                if (!strValue.isEmpty()) {
                    LdapGeneralizedTime ldapGeneralizedTime = new LdapGeneralizedTime(strValue);
                    // Formatting an Instant needs a zone; UTC keeps the calendar date stored in
                    // the value, where a local zone west of UTC would show a midnight UTC value as
                    // the previous day.
                    DateTimeFormatter formatter =
                            DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(Locale.getDefault())
                                    .withZone(ZoneOffset.UTC);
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

        // The tooltip repeats the displayed text, so a long date that the column cuts off can
        // still be read in full.
        setToolTipText(newValue != null ? newValue.toString() : null);
        return super.getTableCellRendererComponent(table, newValue, isSelected, hasFocus, row, column);
    }
}
