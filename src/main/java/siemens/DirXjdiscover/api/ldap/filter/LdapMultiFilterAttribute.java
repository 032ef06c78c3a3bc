package siemens.DirXjdiscover.api.ldap.filter;

import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;

/**
 * Class which represents an LdapFilterAttribute consisting of multiple
 * attributes.
 */
public class LdapMultiFilterAttribute implements LdapFilterAttribute {

	/** single LDAP names, e.g. "a" */
	private String[] ldapNames;
	/** name of this filter */
	private String name;
	/** displayed name of this filter */
	private String displayName;
	/** possible filter types, e.g. "eq" */
	private LdapFilterType[] filterTypes;

	/**
	 * Constructs an LdapMultiFilterAttribute with given names and values. All
	 * LDAP names must be non-empty.
	 *
	 * @param ldapNames
	 *            LDAP names, e.g. "a"
	 * @param displayName
	 *            the displayed name
	 * @throws IllegalArgumentException
	 *             if ldapName is not ok (null or empty or ...)
	 */
	public LdapMultiFilterAttribute(String[] ldapNames, String displayName)
			throws IllegalArgumentException {
		this(ldapNames, displayName, LdapFilterTypeManager
				.getDefaultFilterTypes());
	}

	/**
	 * Constructs an LdapMultiFilterAttribute with given names, values, and
	 * filter types. All LDAP names must be non-empty.
	 *
	 * @param ldapNames
	 *            LDAP names, e.g. "a"
	 * @param displayName
	 *            the displayed name
	 * @param filterTypesNames
	 *            the filter types
	 * @throws IllegalArgumentException
	 *             if ldapName is not ok (null or empty or ...)
	 */
	public LdapMultiFilterAttribute(String[] ldapNames, String displayName,
			String[] filterTypesNames) throws IllegalArgumentException {
		this(ldapNames, displayName, LdapFilterTypeManager
				.getFilterTypes(filterTypesNames));
	}

	/**
	 * Constructs an LdapMultiFilterAttribute with given names, values, and
	 * filter types. All LDAP names must be non-empty.
	 *
	 * @param ldapNames
	 *            LDAP names, e.g. "a"
	 * @param displayName
	 *            the displayed name
	 * @param filterTypes
	 *            the filter types
	 * @throws IllegalArgumentException
	 *             if ldapName is not ok (null or empty or ...)
	 */
	public LdapMultiFilterAttribute(String[] ldapNames, String displayName,
			LdapFilterType[] filterTypes) throws IllegalArgumentException {
		if (!isOk(ldapNames)) {
			throw new IllegalArgumentException("LdapNames missing or invalid");
		}
		// The array is stored as given, without a copy. name is derived once below, so later
		// changes to the array alter the filters but not getName().
		this.ldapNames = ldapNames;
		this.displayName = displayName;
		this.filterTypes = filterTypes;
		setName(ldapNames);
	}

	public LdapMultiFilterAttribute(NodePropertyDescriptor[] pds,
			String displayName) throws IllegalArgumentException {
		this(pds, displayName, LdapFilterTypeManager.getDefaultFilterTypes());
	}

	public LdapMultiFilterAttribute(NodePropertyDescriptor[] pds,
			String displayName, String[] filterTypesNames)
			throws IllegalArgumentException {
		this(pds, displayName, LdapFilterTypeManager
				.getFilterTypes(filterTypesNames));
	}

	public LdapMultiFilterAttribute(NodePropertyDescriptor[] pds,
			String displayName, LdapFilterType[] filterTypes)
			throws IllegalArgumentException {
		if (pds == null) {
			throw new IllegalArgumentException("NodePropertyDescriptor missing");
		}
		ldapNames = new String[pds.length];
		// A null element in pds throws NullPointerException at getName() before isOk runs.
		for (int i = 0; i < pds.length; i++) {
			ldapNames[i] = pds[i].getName();
		}
		if (!isOk(ldapNames)) {
			throw new IllegalArgumentException("LdapNames missing or invalid");
		}
		this.displayName = displayName;
		this.filterTypes = filterTypes;
		setName(ldapNames);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public LdapFilterType[] getFilterTypes() {
		return filterTypes;
	}

	// ORs the filters of all names, e.g. (|(a=*value*)(b=*value*))
	@Override
	public String getLdapFilter(LdapFilterType filterType, String ldapValue) {
		// With one name, that type's filter is returned unwrapped, and it may be null.
		if (ldapNames.length == 1) {
			return filterType.getLdapFilter(ldapNames[0], ldapValue);
		}
		StringBuffer buf = new StringBuffer(64);
		boolean ok = false;
		buf.append(LdapFilterUtil.LEFT_PARENTHESIS).append(LdapFilterUtil.OR);
		for (int i = 0; i < ldapNames.length; i++) {
			final String component = filterType.getLdapFilter(ldapNames[i],
					ldapValue);
			// Null components, as produced for an empty value, are left out.
			if (component != null) {
				buf.append(component);
				ok = true;
			}
		}
		// With no component at all, the result is defaultFilter of the first name, not "(|)". A
		// single component stays wrapped, e.g. "(|(a=x))".
		if (!ok) {
			return LdapFilterUtil.defaultFilter(ldapNames[0]);
		}
		buf.append(LdapFilterUtil.RIGHT_PARENTHESIS);
		return buf.toString();
	}

	@Override
	public LdapFilterType getDefaultFilterType() {
		return null;
	}

	@Override
	public Class getValueComponentClass() {
		return null;
	}

	/**
	 * Fails on a null or empty array, or on any null or empty name.
	 */
	private boolean isOk(String[] ldapNames) {
		if (ldapNames == null || ldapNames.length == 0) {
			return false;
		}
		for (int i = 0; i < ldapNames.length; i++) {
			if (ldapNames[i] == null || ldapNames[i].length() == 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * E.g. {"cn", "sn"} gives "cn_sn".
	 */
	private void setName(String[] ldapNames) {
		// name is separated with _, i.e. "attrA_attrB":
		StringBuffer buf = new StringBuffer(ldapNames[0]);
		for (int i = 1; i < ldapNames.length; i++) {
			buf.append('_').append(ldapNames[i]);
		}
		name = buf.toString();
	}

}
