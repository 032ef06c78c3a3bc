package siemens.DirXjdiscover.api.ldap.filter;

public class LdapGreaterFilterType implements LdapFilterType {

	/** filter name as used internally */
	public static final String FILTER_NAME = "greater";
	
	/** resource bundle key as defined in Bundle.properties */
	private static final String RES_DISPLAY_NAME = "Greater";

	/** default display name if no resource bundle is available */
	private static final String DEF_DISPLAY_NAME = "is greater than";

	/**
	 * Resolved once per instance. Falls back to the default text when the bundle key is missing.
	 */
	private String displayName = LdapFilterUtil.getStringFromResourceBundle(RES_DISPLAY_NAME, DEF_DISPLAY_NAME);
	
	/*
	 *  (non-Javadoc)
	 * @see siemens.DirXjdiscover.api.ldap.filter.LdapFilterType#getName()
	 */
	@Override
	public String getName() {
		return FILTER_NAME;
	}

	/* (non-Javadoc)
	 * @see siemens.DirXjdiscover.api.ldap.filter.LdapFilterType#getDisplayName()
	 */
	@Override
	public String getDisplayName() {
		return displayName;
	}

	/* (non-Javadoc)
	 * @see siemens.DirXjdiscover.api.ldap.filter.LdapFilterType#getLdapFilter(java.lang.String, java.lang.String)
	 */
	@Override
	public String getLdapFilter(final String ldapName, final String ldapValue) {
		if (ldapValue == null || ldapValue.length() == 0) {
			return LdapFilterUtil.defaultFilter(ldapName);
		}
		final StringBuffer buf = new StringBuffer(32);
		// Filters have no strict greater operator, so this builds (!(attr<=value)), e.g.
		// "(!(age<=5))". An entry without the attribute also matches.
		buf.append(LdapFilterUtil.LEFT_PARENTHESIS).append(LdapFilterUtil.NOT)
				.append(LdapFilterUtil.LEFT_PARENTHESIS).append(ldapName)
				.append(LdapFilterUtil.LESS_OR_EQUAL).append(LdapFilterUtil.word2Ldap(ldapValue, true))
				.append(LdapFilterUtil.RIGHT_PARENTHESIS).append(LdapFilterUtil.RIGHT_PARENTHESIS);
		return buf.toString();
	}

	/* (non-Javadoc)
	 * @see siemens.DirXjdiscover.api.ldap.filter.LdapFilterType#isValueNeeded()
	 */
	@Override
	public boolean isValueNeeded() {
		return true;
	}

}
