package siemens.DirXjdiscover.api.ldap.beans;

import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;

/**
 * A component representing the LDAP attribute syntax IA5String (RFC 4517),
 * a string of ASCII characters. Text with other characters is marked as
 * invalid format.
 */
public class JnbLdapIA5String extends JnbLdapDirectoryString {

    /**
     * Constructor.
     */
    public JnbLdapIA5String() {}

    @Override
    protected void textChanged() {
        super.textChanged();
        updateError();
    }

    /**
     * Sets the invalid format error while the field is editable and its text
     * holds a character outside of ASCII.
     */
    private void updateError() {
        getNodeBoundBeanSupport().setError(NodeBoundBeanSupport.ERROR_INVALID_FORMAT,
            isEditable() && isEnabled() && !isIA5String(getText()));
    }

    /**
     * Checks if the value consists of IA5 (ASCII) characters only.
     * @param value The value to check.
     * @return {@code true} if value is {@code null} or an IA5 string.
     */
    public static boolean isIA5String(String value) {
        if (value == null)
            return true;
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) > 0x7f)
                return false;
        }
        return true;
    }
}
