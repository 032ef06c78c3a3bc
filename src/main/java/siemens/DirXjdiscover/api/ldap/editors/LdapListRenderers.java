package siemens.DirXjdiscover.api.ldap.editors;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import siemens.DirXjdiscover.api.ldap.syntaxes.LdapGeneralizedTime;
import siemens.DirXjdiscover.api.ldap.syntaxes.LdapPostalAddress;
import siemens.DirXjdiscover.api.nodes.views.NodeTableCellRenderer;

/**
 * This class contains static inner table cell renderer classes, which are used as list renderers; in contrast to the classes defined in
 * {@link siemens.DirXjdiscover.api.ldap.editors}, these renderers are not used in property tables.
 */
public class LdapListRenderers {
    /**
     * A renderer for binary values.
     */
    public static class Binary extends NodeTableCellRenderer {
        /**
         * Byte arrays are never shown as content. A 512-byte value gives "BINARY (512 Bytes)" in
         * both cell and tooltip.
         */
        protected String value2string(Object value, boolean tip) {
            if (value == null) {
                return null;
            }
            if (value instanceof byte[]) {
                return "BINARY (" + ((byte[]) value).length + " Bytes)";
            }
            // Non-byte-array values fall back to the default rendering.
            return super.value2string(value, tip);
        }
    }

    /**
     * A renderer for binary values.
     */
    public static class Certificate extends Binary {
        // nothing to do here
    }

    /**
     * A renderer for date/time values.
     */
    public static class GeneralizedTime extends NodeTableCellRenderer {
        protected String value2string(Object value, boolean tip) {
            if (value == null) {
                return null;
            }
            // Null and empty values both yield null.
            String strValue = value.toString();
            if (strValue == null || strValue.length() == 0) {
                return null;
            }
            try {
                LdapGeneralizedTime ldapGeneralizedTime = new LdapGeneralizedTime(strValue);
                // Medium date with short time in the system default zone.
                DateTimeFormatter formatter =
                        DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
                                .withLocale(Locale.getDefault()).withZone(ZoneId.systemDefault());
                return formatter.format(ldapGeneralizedTime.getInstant());
            }
            catch (IllegalArgumentException ex) {
                // An unparsable value is shown raw only if it contains '+' or '-'; any other
                // unparsable value yields null.
                if (strValue.indexOf('+') >= 0 || strValue.indexOf('-') >= 0) {
                    return strValue;
                }
                return null;
            }
        }
    }

    /**
     * A renderer for binary values.
     */
    public static class JPEG extends Binary {
        // nothing to do here
    }

    /**
     * A renderer for postal address values.
     */
    public static class PostalAddress extends NodeTableCellRenderer {
        protected String value2string(Object value, boolean tip) {
            if (value == null) {
                return null;
            }
            LdapPostalAddress ldapPostalAddress = new LdapPostalAddress(value.toString());
            // The lines are joined with single spaces into one row, e.g. lines "A" and "B" give "A
            // B".
            return String.join(" ", ldapPostalAddress.getLines());
        }
    }

    /**
     * The table cell renderer of the access control scheme settings.
     */
    public static class AccessControlScheme extends NodeTableCellRenderer {
        /**
         * Each renderer instance loads its own bundles. The tip flag is passed through, so
         * tooltips get "display (raw)".
         */
        private BundleValueConverter conv = new BundleValueConverter("config.LdapAccessControlSchemeNames",
                "siemens.DirXjdiscover.api.ldap.AccessControlSchemeNames");

        protected String value2string(Object value, boolean tip) {
            return conv.value2string(value, tip);
        }
    }

    /**
     * The table cell renderer of administrative role settings.
     */
    public static class AdministrativeRole extends NodeTableCellRenderer {
        private BundleValueConverter conv = new BundleValueConverter("config.LdapAdministrativeRoleNames",
                "siemens.DirXjdiscover.api.ldap.AdministrativeRoleNames");

        protected String value2string(Object value, boolean tip) {
            return conv.value2string(value, tip);
        }
    }

    /**
     * The table cell renderer of OgSupportedProfileNames settings.
     */
    public static class OgSupportedProfile extends NodeTableCellRenderer {
        private BundleValueConverter conv = new BundleValueConverter("config.LdapOgSupportedProfileNames",
                "siemens.DirXjdiscover.api.ldap.OgSupportedProfileNames");

        protected String value2string(Object value, boolean tip) {
            return conv.value2string(value, tip);
        }
    }

    /**
     * The table cell renderer for password settings, which always shows '***'.
     */
    public static class Password extends NodeTableCellRenderer {
        protected String value2string(Object value, boolean tip) {
            if (value == null) {
                return null;
            }
            // Any non-null value is masked, in tooltips too; null stays null so empty cells look
            // different from set passwords.
            return "***";
        }
    }

    /**
     * The table cell renderer of supported control settings.
     */
    public static class SupportedControl extends NodeTableCellRenderer {
        private BundleValueConverter conv = new BundleValueConverter("config.LdapSupportedControlNames",
                "siemens.DirXjdiscover.api.ldap.SupportedControlNames");

        protected String value2string(Object value, boolean tip) {
            return conv.value2string(value, tip);
        }
    }

    /**
     * The table cell renderer of supported extension settings.
     */
    public static class SupportedExtension extends NodeTableCellRenderer {
        private BundleValueConverter conv = new BundleValueConverter("config.LdapSupportedExtensionNames",
                "siemens.DirXjdiscover.api.ldap.SupportedExtensionNames");

        protected String value2string(Object value, boolean tip) {
            return conv.value2string(value, tip);
        }
    }
}
