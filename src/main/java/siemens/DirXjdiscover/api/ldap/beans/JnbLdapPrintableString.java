package siemens.DirXjdiscover.api.ldap.beans;

import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;

/**
 * A component representing the LDAP attribute syntax PrintableString
 * (RFC 4517): letters, digits, space and the characters <code>'()+,-./:=?</code>.
 * Text with other characters is marked as invalid format.
 */
public class JnbLdapPrintableString extends JnbLdapDirectoryString {

    /**
     * The PrintableCharacters besides letters and digits.
     */
    private static final String PRINTABLE_SPECIALS = "'()+,-./:=? ";

    /**
     * Constructor.
     */
    public JnbLdapPrintableString() {}

    @Override
    protected void textChanged() {
        super.textChanged();
        updateError();
    }

    /**
     * Sets the invalid format error while the field is editable and its text
     * holds a character that is not a PrintableCharacter.
     */
    private void updateError() {
        getNodeBoundBeanSupport().setError(NodeBoundBeanSupport.ERROR_INVALID_FORMAT,
            isEditable() && isEnabled() && !isPrintableString(getText()));
    }

    /**
     * Checks if the value consists of PrintableCharacters only.
     * @param value The value to check.
     * @return {@code true} if value is {@code null} or a printable string.
     */
    public static boolean isPrintableString(String value) {
        if (value == null)
            return true;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (!((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || PRINTABLE_SPECIALS.indexOf(c) >= 0))
                return false;
        }
        return true;
    }
}
