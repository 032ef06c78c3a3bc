/*
 * Builds an LDAP less-or-equal-style comparison? No: builds an LDAP "attribute >= value" filter
 * for one attribute name and a user-entered value, escaping the value with
 * LdapFilterUtil.word2Ldap. The display name comes from the resource bundle, with an English
 * fallback.
 */
package siemens.DirXjdiscover.api.ldap.filter;

public class LdapGreaterOrEqualFilterType implements LdapFilterType {
	/** filter name as used internally */
	public static final String FILTER_NAME = "greaterOrEqual";
	/** resource bundle key as defined in Bundle.properties */
	private static final String RES_DISPLAY_NAME = "GreaterOrEqual";
	/** default display name if no resource bundle is available */
	private static final String DEF_DISPLAY_NAME = "is greater than or equal to";
	/**
	 * Resolved once per instance. A missing bundle key logs to stderr and leaves DEF_DISPLAY_NAME.
	 */
	private String displayName = LdapFilterUtil.getStringFromResourceBundle(
			RES_DISPLAY_NAME, DEF_DISPLAY_NAME);

	@Override
	public String getName() {
		return FILTER_NAME;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String getLdapFilter(final String ldapName, final String ldapValue) {
		// A null or empty value yields defaultFilter's null, so LdapMultiFilterAttribute leaves
		// this component out of its OR.
		if (ldapValue == null || ldapValue.length() == 0) {
			return LdapFilterUtil.defaultFilter(ldapName);
		}
		final StringBuffer buf = new StringBuffer(32);
		// Wildcards are escaped as well, so "5*" on "age" gives "(age>=5\2a)". An unclosed double
		// quote makes word2Ldap throw IllegalArgumentException.
		buf.append(LdapFilterUtil.LEFT_PARENTHESIS)
				.append(ldapName)
				.append(LdapFilterUtil.GREATER_OR_EQUAL)
				.append(LdapFilterUtil.word2Ldap(ldapValue, true))
				.append(LdapFilterUtil.RIGHT_PARENTHESIS);
		return buf.toString();
	}

	@Override
	public boolean isValueNeeded() {
		return true;
	}

}
