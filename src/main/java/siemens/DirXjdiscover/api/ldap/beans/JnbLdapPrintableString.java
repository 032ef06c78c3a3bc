package siemens.DirXjdiscover.api.ldap.beans;

/**
 * A component representing the LDAP attribute syntax PrintableString
 * (RFC 4517): letters, digits, space and the characters <code>'()+,-./:=?</code>.
 * Text with other characters is marked as invalid format.
 */
public class JnbLdapPrintableString extends JnbLdapCharacterSetString {

    /**
     * The PrintableCharacters besides letters and digits.
     */
    private static final String PRINTABLE_SPECIALS = "'()+,-./:=? ";

    /**
     * Constructor.
     */
    public JnbLdapPrintableString() {}

    /**
     * The text is valid if it holds PrintableCharacters only.
     */
    @Override
    protected boolean isValidText(String text) {
        return isPrintableString(text);
    }

    /**
     * Checks if the value consists of PrintableCharacters only.
     * @param value The value to check.
     * @return {@code true} if value is {@code null} or a printable string.
     */
    public static boolean isPrintableString(String value) {
        return consistsOf(value, c -> (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                || PRINTABLE_SPECIALS.indexOf(c) >= 0);
    }
}
