package siemens.DirXjdiscover.api.ldap.filter;

/**
 * The interface represents a filter type.
 */
public interface LdapFilterType {

    /**
     * The name of the filter type.
     * @return The unique name of the filter type, e.g., "Equal To",
     *         "String Match", ...; never <code>null</code>.
     */
    String getName();

    /**
     * The name of the filter type to be displayed to the user.
     * @return The name to display for the user; never <code>null</code>.
     */
    String getDisplayName();

    /**
     * A flag whether the filter type needs an attribute value.
     * <ul>
     *   <li>false: {@link #getLdapFilter(String name, String value)} requires the attribute name only.</li>
     *   <li>true: {@link #getLdapFilter(String name, String value)} requires the attribute name and the given value.</li>
     * </ul>
     * @return Whether the filter type needs an attribute value.
     */
    boolean isValueNeeded();

    /**
     * Returns the LDAP filter for the given attribute and value.<br>
     * Examples:
     * <pre>query = type.getLdapFilter("ou", "sales"); // operation "Equal To"
     * query = type.getLdapFilter("cn", "*web*");  // operation "String Match"</pre>
     * @param name The attribute's name; either <code>null</code> or a valid attribute name.
     * @param value The value; either <code>null</code> or a value for the given attribute name.
     * @return The LDAP filter; never <code>null</code>.
     */
    String getLdapFilter(String name, String value);
}
