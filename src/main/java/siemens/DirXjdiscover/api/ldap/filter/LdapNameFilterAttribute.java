/*
 * Builds LDAP filters that match a person's name against two attributes, whose names are given as
 * surname and givenname at construction. Both constructors reject a null or empty surname or
 * givenname and set the composite name "surname+givenname". Filter types come either from the
 * LdapFilterTypeManager defaults or from registered type names resolved by setFilterTypes.
 * getLdapFilter splits the search value into words, asks the chosen filter type for one filter per
 * attribute, and combines them with LdapFilterUtil.or and and.
 */
package siemens.DirXjdiscover.api.ldap.filter;

public class LdapNameFilterAttribute implements LdapFilterAttribute 
{
	private String surname, givenname;
	private String name, displayName;
	private LdapFilterType[] filterTypes;
	
	public LdapNameFilterAttribute(String surname, String givenname, String displayName)
		throws IllegalArgumentException
	{
		if (surname == null || surname.length() == 0 ||
			givenname == null || givenname.length() == 0) 
		{
			throw new IllegalArgumentException("LdapNames missing or invalid");
		}
			
		this.surname    = surname;
		this.givenname  = givenname;
		this.displayName = displayName;
				
		// The composite name joins both attribute names with a plus sign, so "sn" and "givenName"
		// give "sn+givenName".
		this.name = surname + '+' + givenname;
		this.filterTypes = LdapFilterTypeManager.getDefaultFilterTypes();
	}
	
	public LdapNameFilterAttribute(String surname, String givenname, 
		                                     String displayName, 
		                                     String[] filterTypesNames)
		throws IllegalArgumentException
	{
		if (surname == null || surname.length() == 0 ||
			givenname == null || givenname.length() == 0) 
		{
			throw new IllegalArgumentException("LdapNames missing or invalid");
		}
		
		this.surname    = surname;
		this.givenname  = givenname;
		this.displayName = displayName;
				
		this.name = surname + '+' + givenname;
		// setFilterTypes throws if the names are null or empty, or if any name is unregistered, so
		// the constructor fails instead of leaving filterTypes unset.
		setFilterTypes(filterTypesNames);		
	}
	
	public String getName()
	{
		return name;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public LdapFilterType[] getFilterTypes()
	{
		return filterTypes;
	}
	
	public String getLdapFilter(LdapFilterType filterType, String ldapValue)
	{
		String[] words = LdapFilterUtil.splitWords(ldapValue);
		
		if(words == null || words.length == 0)
		{
			// With no words, only the surname attribute gets the default filter, and the
			// given-name attribute is not used.
			return LdapFilterUtil.defaultFilter(surname);
		}
		else if(words.length == 1) // ldapValue = "jon"
		{			
			// A single word may match either attribute, so the same word is tested against both
			// and the two filters are ORed.
			String sn1 = filterType.getLdapFilter(surname, words[0]);
			String gn1 = filterType.getLdapFilter(givenname, words[0]);

			return LdapFilterUtil.or(sn1, gn1);
		}
		else // ldapValue  = "jon doe...": first word against one name, the rest against the other
		{			
			String fname = words[0];
			String lname = words[1];
			// Words after the second are appended with single spaces, so "jon van doe" gives fname
			// "jon" and lname "van doe".
			for(int i = 2 ; i < words.length ; i++)
			{
				lname += " " + words[i];
			}
						
			String sn1 = filterType.getLdapFilter(surname, fname);
			String sn2 = filterType.getLdapFilter(surname, lname);			
			String gn1 = filterType.getLdapFilter(givenname, lname);
			String gn2 = filterType.getLdapFilter(givenname, fname);
			
			// Both pairings are accepted: surname with the first word and given name with the
			// rest, or surname with the rest and given name with the first word.
			return LdapFilterUtil.or(
								LdapFilterUtil.and(sn1, gn1),
			                    LdapFilterUtil.and(sn2, gn2));
		}
	}
	
	public LdapFilterType getDefaultFilterType()
	{
		return null;
	}
	
	public Class getValueComponentClass()
	{
		return null;
	}
	
	/** 
	 * Initializes filterTypes
	 * @throws IllegalArgumentException if filterTypeNames is null or empty
	 * @see LdapFilterTypeManager
	 */
	private void setFilterTypes(String[] filterTypeNames)
		throws IllegalArgumentException
	{
		if (filterTypeNames == null || filterTypeNames.length == 0) {
			throw new IllegalArgumentException("Filter types missing");
		}
		
		// Names are resolved in order, and the first unregistered name raises an exception that
		// names it.
		filterTypes = new LdapFilterType[filterTypeNames.length];
		for (int i = 0; i < filterTypes.length; ++i) {
			filterTypes[i] = LdapFilterTypeManager.getFilterType(filterTypeNames[i]);
			if (filterTypes[i] == null) {
				throw new IllegalArgumentException("Unregistered filter type " + filterTypeNames[i]);
			}
		}		
	}
}
