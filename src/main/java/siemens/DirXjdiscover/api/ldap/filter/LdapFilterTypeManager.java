package siemens.DirXjdiscover.api.ldap.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

/**
 * Manager for LDAP filter types.
 */
public class LdapFilterTypeManager {

    /**
     * String array used for conversion.
     */
    private final static String[] STRING_ARRAY = new String[0];

    /**
     * LdapFilterType array used for conversion.
     */
    private final static LdapFilterType[] LDAPFILTERTYPE_ARRAY = new LdapFilterType[0];

    /**
     * Maps strings to LDAP filter types.
     */
    private static HashMap filterTypes = new HashMap();

    /**
     * List of default filter types.
     */
    private static ArrayList defaultFilterTypes = new ArrayList();

    /**
     * List of syntax specific filter types.
     */
    private static HashMap syntaxFilterTypes = new HashMap();

    /**
     * Default filter type for each specified syntax.
     */
    private static HashMap defaultSyntaxFilterTypes = new HashMap();

    //
    // Static initialization of the class
    // We will pre-register some filter type classes
    // and define several syntax specific filter type lists
    //

    static {

	// register default filter types
	// (in default order)
	registerDefaultFilterType(LdapBeginsWithFilterType.class);
	registerDefaultFilterType(LdapEndsWithFilterType.class);
	registerDefaultFilterType(LdapEqualsFilterType.class);
	registerDefaultFilterType(LdapContainsFilterType.class);
	registerDefaultFilterType(LdapContainsAnyFilterType.class);
	registerDefaultFilterType(LdapContainsAllFilterType.class);
	registerDefaultFilterType(LdapPresentFilterType.class);
	// Negations are registered as instances because each wraps another type. They are keyed by
	// whatever name the wrapper's getName returns. A later registration under the same name
	// replaces the mapped object, while the default list keeps a single name entry.
	registerDefaultFilterType(new LdapNegationFilterType(new LdapBeginsWithFilterType()));
	registerDefaultFilterType(new LdapNegationFilterType(new LdapEndsWithFilterType()));
	registerDefaultFilterType(new LdapNegationFilterType(new LdapEqualsFilterType()));
	registerDefaultFilterType(new LdapNegationFilterType(new LdapContainsFilterType()));
	registerDefaultFilterType(new LdapNegationFilterType(new LdapPresentFilterType()));

	// register other filter types
	registerFilterType(LdapSoundsLikeFilterType.class);
	// These types are looked up by name but are not part of the default list.
	registerFilterType(LdapGreaterOrEqualFilterType.class);
	registerFilterType(LdapGreaterFilterType.class);
	registerFilterType(LdapLessOrEqualFilterType.class);
	registerFilterType(LdapLessFilterType.class);
	registerFilterType(LdapGeneralizedTimeEqualsFilterType.class);
	registerFilterType(LdapExtensibleFilterType.class);

	// register standard filter types for specified LDAP syntaxes (predefined
	// mappings, could be changed later)

	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.4", "present");
	// The by-name calls require the type to be registered above, or class initialization fails.
	// The instance calls add a fresh negation object, separate from the one held in filterTypes.
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.4",
		new LdapNegationFilterType(new LdapPresentFilterType()));

	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.5", "present");
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.5",
		new LdapNegationFilterType(new LdapPresentFilterType()));

	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.7", "present");
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.7",
		new LdapNegationFilterType(new LdapPresentFilterType()));
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.7", "equals");
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.7",
		new LdapNegationFilterType(new LdapEqualsFilterType()));
	// getFilterType returns null for an unregistered name, and that null would be stored as the
	// default without complaint, so this must stay after the registrations.
	setSyntaxDefaultFilterType("1.3.6.1.4.1.1466.115.121.1.7", getFilterType("equals"));

	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.8", "present");
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.8",
		new LdapNegationFilterType(new LdapPresentFilterType()));

	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.12", "equals");
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.12",
		new LdapNegationFilterType(new LdapEqualsFilterType()));
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.12", "present");

	// Generalized Time
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.24", "present");
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.24",
		new LdapNegationFilterType(new LdapPresentFilterType()));
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.24", "generalizedTimeEquals");
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.24", "greater");
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.24", "greaterOrEqual");
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.24", "less");
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.24", "lessOrEqual");
	// Nothing checks that a syntax default is also in that syntax's list.
	setSyntaxDefaultFilterType("1.3.6.1.4.1.1466.115.121.1.24", getFilterType("generalizedTimeEquals"));

	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.28", "present");
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.28",
		new LdapNegationFilterType(new LdapPresentFilterType()));

	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.27", "present");
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.27",
		new LdapNegationFilterType(new LdapPresentFilterType()));
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.27", "equals");
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.27",
		new LdapNegationFilterType(new LdapEqualsFilterType()));
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.27", "greater");
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.27", "greaterOrEqual");
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.27", "less");
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.27", "lessOrEqual");
	setSyntaxDefaultFilterType("1.3.6.1.4.1.1466.115.121.1.27", getFilterType("equals"));

	// OID
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.38", "present");
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.38",
		new LdapNegationFilterType(new LdapPresentFilterType()));
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.38", "equals");
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.38",
		new LdapNegationFilterType(new LdapEqualsFilterType()));
	setSyntaxDefaultFilterType("1.3.6.1.4.1.1466.115.121.1.38", getFilterType("equals"));

	// UTC Time
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.53", "present");
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.53",
		new LdapNegationFilterType(new LdapPresentFilterType()));
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.53", "equals");
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.53",
		new LdapNegationFilterType(new LdapEqualsFilterType()));
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.53", "greater");
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.53", "greaterOrEqual");
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.53", "less");
	addSyntaxFilterType("1.3.6.1.4.1.1466.115.121.1.53", "lessOrEqual");
	setSyntaxDefaultFilterType("1.3.6.1.4.1.1466.115.121.1.53", getFilterType("equals"));
    }

    /**
     * Registers a filter type by instantiating the given class.
     *
     * @param filterTypeClass class of the filter type
     * @throws IllegalArgumentException if the class is null or cannot be instantiated
     */
    public static void registerFilterType(Class filterTypeClass) throws IllegalArgumentException {
	// check params
	if (filterTypeClass == null) {
	    throw new IllegalArgumentException("Cannot register filter type class 'null'");
	}

	try {
	    // The class needs an accessible no-arg constructor and must implement LdapFilterType. Any
	    // failure, including a ClassCastException, is reported as IllegalArgumentException.
	    LdapFilterType lft = (LdapFilterType) filterTypeClass.newInstance();
	    // Keyed by getName, so a second type with the same name replaces the first.
	    filterTypes.put(lft.getName(), lft);
	} catch (Exception e) {
	    throw new IllegalArgumentException("Cannot register filter type " + filterTypeClass.getName() + ": " + e);
	}
    }

    /**
     * Returns null for a null or unregistered name.
     */
    public static LdapFilterType getFilterType(String name) {
	if (name != null) {
	    return (LdapFilterType) filterTypes.get(name);
	}
	return null;
    }

    /**
     * Returns null rather than an empty array when nothing is registered. HashMap gives no defined
     * order.
     */
    public static String[] getFilterTypeNames() {
	Set keys = filterTypes.keySet();
	if (keys != null && keys.isEmpty() == false) {
	    // The shared zero-length array only fixes the element type. toArray allocates a new array,
	    // because the set is non-empty here.
	    return (String[]) keys.toArray(STRING_ARRAY);
	} else {
	    return null;
	}
    }

    /**
     * Same null-on-empty and unordered rules as getFilterTypeNames.
     */
    public static LdapFilterType[] getFilterTypes() {
	Collection types = filterTypes.values();
	if (types != null && types.isEmpty() == false) {
	    return (LdapFilterType[]) types.toArray(LDAPFILTERTYPE_ARRAY);
	} else {
	    return null;
	}
    }

    /**
     * Looks up the registered filter types for the given names.
     *
     * @param filterTypeNames names of the filter types
     * @return a LDAP filter type array
     * @throws IllegalArgumentException if no names are given or a name is not registered
     */
    public static LdapFilterType[] getFilterTypes(String[] filterTypeNames) throws IllegalArgumentException {
	// check params
	if (filterTypeNames == null || filterTypeNames.length == 0) {
	    throw new IllegalArgumentException("Filter types missing");
	}

	LdapFilterType[] ret = new LdapFilterType[filterTypeNames.length];
	for (int i = 0; i < ret.length; i++) {
	    ret[i] = getFilterType(filterTypeNames[i]);
	    // A null entry also ends up here, since getFilterType returns null for it. The first bad
	    // name aborts the whole lookup.
	    if (ret[i] == null) {
		throw new IllegalArgumentException("Unregistered filter type " + filterTypeNames[i]);
	    }
	}
	return ret;
    }

    /**
     * The order is the order of addDefaultFilterType calls. Names are resolved at call time, so a
     * re-registered name yields the newer object.
     */
    public static LdapFilterType[] getDefaultFilterTypes() {
	// check
	if (defaultFilterTypes.size() == 0) {
	    return null;
	}

	// create an array
	LdapFilterType[] ret = new LdapFilterType[defaultFilterTypes.size()];
	for (int i = 0; i < ret.length; i++) {
	    ret[i] = (LdapFilterType) filterTypes.get((String) defaultFilterTypes.get(i));
	}

	return ret;
    }

    /**
     * Adding the same name twice is a silent no-op, checked before the registration check.
     */
    public static void addDefaultFilterType(String name) throws IllegalArgumentException {
	// check params
	if (name == null) {
	    throw new IllegalArgumentException("No filter type name specified");
	}

	// look if already available
	if (defaultFilterTypes.indexOf(name) != -1) {
	    return;
	}

	// check if registered before
	LdapFilterType lft = (LdapFilterType) filterTypes.get(name);
	if (lft == null) {
	    throw new IllegalArgumentException("No filter type with name " + name + " registered");
	}

	// add
	defaultFilterTypes.add(name);
    }

    /**
     * A null or absent name is ignored.
     */
    public static void removeDefaultFilterType(String name) {
	// check param
	if (name == null) {
	    return;
	}

	// look if available
	int pos = defaultFilterTypes.indexOf(name);
	if (pos == -1) {
	    // remove failed, do nothing
	    return;
	}

	// remove
	defaultFilterTypes.remove(pos);
    }

    /**
     * Returns null both for an unknown syntax and for one whose list has been emptied by removals.
     * A null syntax is a valid HashMap key.
     */
    public static LdapFilterType[] getSyntaxFilterTypes(String syntax) {
	// get array list
	ArrayList arrayList = (ArrayList) syntaxFilterTypes.get(syntax);

	// check existance
	if (null == arrayList || arrayList.size() == 0) {
	    return null;
	}

	// convert to array
	return (LdapFilterType[]) arrayList.toArray(LDAPFILTERTYPE_ARRAY);
    }

    /**
     * Returns null for an unknown syntax or one whose default was set to null.
     */
    public static LdapFilterType getSyntaxDefaultFilterType(String syntax) {
	return (LdapFilterType) defaultSyntaxFilterTypes.get(syntax);
    }

    public static void setSyntaxDefaultFilterType(String syntax, LdapFilterType defaultFilterType) {
	defaultSyntaxFilterTypes.put(syntax, defaultFilterType);
    }

    /**
     * The registered object itself is added, so the duplicate check matches it exactly. The list
     * keeps insertion order.
     */
    public static void addSyntaxFilterType(String syntax, String name) {

	// check params
	if (name == null) {
	    throw new IllegalArgumentException("No filter type name specified");
	}

	// check if registered before
	LdapFilterType lft = (LdapFilterType) filterTypes.get(name);
	if (lft == null) {
	    throw new IllegalArgumentException("No filter type with name " + name + " registered");
	}

	// get array list
	ArrayList arrayList = (ArrayList) syntaxFilterTypes.get(syntax);

	// check existence, add if missing
	if (null == arrayList) {
	    arrayList = new ArrayList();
	    syntaxFilterTypes.put(syntax, arrayList);
	}

	// look if already available
	if (-1 != arrayList.indexOf(lft)) {
	    return;
	}

	// add
	arrayList.add(lft);
    }

    /**
     * Any missing piece (null name, unregistered name, unknown syntax, type not in list) makes
     * this a no-op. Matching uses equals against the registered object.
     */
    public static void removeSyntaxFilterType(String syntax, String name) {
	// check param
	if (name == null) {
	    return;
	}

	// get filter type object
	LdapFilterType lft = (LdapFilterType) filterTypes.get(name);
	if (lft == null) {
	    // remove failed, do nothing
	    return;
	}

	// get array list
	ArrayList arrayList = (ArrayList) syntaxFilterTypes.get(syntax);

	// check existence, exit if missing
	if (null == arrayList) {
	    return;
	}

	// look if available
	int index = arrayList.indexOf(lft);
	if (-1 == index) {
	    // remove failed, do nothing
	    return;
	}

	// remove filter type
	arrayList.remove(index);
    }

    /**
     * The class is instantiated twice: once to register and once to read the name for the default
     * list.
     */
    private static void registerDefaultFilterType(Class filterTypeClass) throws IllegalArgumentException {
	// register
	registerFilterType(filterTypeClass);

	try {
	    // set as default
	    LdapFilterType lft = (LdapFilterType) filterTypeClass.newInstance();
	    addDefaultFilterType(lft.getName());
	} catch (Exception e) {
	    throw new IllegalArgumentException(
		    "Cannot register default filter type (" + filterTypeClass.getName() + "): " + e);
	}
    }

    private static void registerFilterType(LdapFilterType lft) throws IllegalArgumentException {
	// check params
	if (lft == null) {
	    throw new IllegalArgumentException("Cannot register filter type class 'null'");
	}

	filterTypes.put(lft.getName(), lft);
    }

    private static void registerDefaultFilterType(LdapFilterType lft) throws IllegalArgumentException {
	// registration
	registerFilterType(lft);

	// set as default
	addDefaultFilterType(lft.getName());
    }

    /**
     * Duplicate detection relies on equals of the passed object. Fresh negation instances are
     * rejected only if their equals treats them as equal.
     */
    private static void addSyntaxFilterType(String syntax, LdapFilterType lft) {

	// check params
	if (lft == null) {
	    throw new IllegalArgumentException("No filter type specified");
	}

	// get array list
	ArrayList arrayList = (ArrayList) syntaxFilterTypes.get(syntax);

	// check existence, add if missing
	if (null == arrayList) {
	    arrayList = new ArrayList();
	    syntaxFilterTypes.put(syntax, arrayList);
	}

	// look if already available
	if (-1 != arrayList.indexOf(lft)) {
	    return;
	}

	// add
	arrayList.add(lft);
    }

}
