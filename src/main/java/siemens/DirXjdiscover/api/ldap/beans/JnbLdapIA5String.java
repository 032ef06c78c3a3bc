package siemens.DirXjdiscover.api.ldap.beans;

/**
 * A component representing the LDAP attribute syntax IA5String (RFC 4517),
 * a string of ASCII characters. Text with other characters is marked as
 * invalid format.
 */
public class JnbLdapIA5String extends JnbLdapCharacterSetString {

    /**
     * Constructor.
     */
    public JnbLdapIA5String() {}

    /**
     * The text is valid if it holds ASCII characters only.
     */
    @Override
    protected boolean isValidText(String text) {
        return isIA5String(text);
    }

    /**
     * Checks if the value consists of IA5 (ASCII) characters only.
     * @param value The value to check.
     * @return {@code true} if value is {@code null} or an IA5 string.
     */
    public static boolean isIA5String(String value) {
        return consistsOf(value, c -> c <= 0x7f);
    }
}
