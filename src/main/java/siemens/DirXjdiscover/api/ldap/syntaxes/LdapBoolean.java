package siemens.DirXjdiscover.api.ldap.syntaxes;

/**
 * This class translates between the LDAP Boolean syntax (RFC 4517),
 * "TRUE" or "FALSE", and a boolean.
 */
public class LdapBoolean
{
    private static final String TRUE = "TRUE";
    private static final String FALSE = "FALSE";

    //the value
    private boolean value;

    /**
     * Constructs the value FALSE.
     */
    public LdapBoolean() {
    }

    /**
     * Constructs the value from its LDAP representation. Only "TRUE"
     * (in any case) gives true; null and all other values give false.
     * @param ldapValue  the boolean formatted in the LDAP way.
     */
    public LdapBoolean(String ldapValue) {
        value = ldapValue != null && TRUE.equalsIgnoreCase(ldapValue.trim());
    }

    /**
     * Returns the value.
     * @return  the value.
     */
    public boolean getBoolean() {
        return value;
    }

    /**
     * Sets the value.
     * @param value  the value.
     */
    public void setBoolean(boolean value) {
        this.value = value;
    }

    /**
     * Returns the value formatted as an LDAP string.
     * @return  "TRUE" or "FALSE".
     */
    public String toString() {
        return value ? TRUE : FALSE;
    }
}
