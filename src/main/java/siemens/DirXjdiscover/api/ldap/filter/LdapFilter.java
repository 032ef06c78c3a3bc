/*
 * Parses an LDAP filter string into a mutable tree of Filter objects and renders the tree either
 * as filter syntax or as readable text. getFilter trims the input, runs a parenthesis balance
 * check, hands the string to JDAPFilter.getFilter and walks the parsed result in convertFilter,
 * reading private parts by reflection. Leaves are Item objects holding an attribute, a type code
 * and a value, while And, Or and Not nest other filters. toString yields syntax such as
 * "(&(cn=a)(sn=b))", and toDisplayString yields "(cn="a" and sn="b")". Items on an attribute
 * listed in ATTRIBUTES_WITH_SPECS carry an extra spec token that is folded into the value.
 */
package siemens.DirXjdiscover.api.ldap.filter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import netscape.ldap.client.JDAPFilter;
import netscape.ldap.client.JDAPFilterAVA;
import netscape.ldap.client.JDAPFilterAnd;
import netscape.ldap.client.JDAPFilterApproxMatch;
import netscape.ldap.client.JDAPFilterExtensible;
import netscape.ldap.client.JDAPFilterGreaterOrEqual;
import netscape.ldap.client.JDAPFilterLessOrEqual;
import netscape.ldap.client.JDAPFilterNot;
import netscape.ldap.client.JDAPFilterPresent;
import netscape.ldap.client.JDAPFilterSet;
import netscape.ldap.client.JDAPFilterSubString;

public class LdapFilter
{
	/**
	 * Root of the filter tree. clone here is a field-by-field copy, and FilterList and Not extend
	 * it so that child filters are copied too.
	 */
	public abstract static class Filter implements Cloneable
	{
		
		public abstract String toDisplayString();
		
		@Override
		public Object clone()
		{
			try
			{
				return super.clone();
			}
			catch (CloneNotSupportedException CloneNotSupportedexception)
			{
				// cannot happen, Filter implements Cloneable
			}
			
			return null;

		}
		
	}

	/**
	 * Ordered child list for And and Or. The constructor copies the elements into its own
	 * ArrayList, so later changes to the caller's list do not reach this one.
	 */
	public abstract static class FilterList extends Filter
	{
		private ArrayList<Filter> filters = new ArrayList<>();
		
		protected FilterList(List<Filter> filters)
		{
			this.filters.addAll(filters);
		}
		
		protected FilterList()
		{
			
		}
		
		/**
		 * Returns a new array, so changing the array leaves the list untouched.
		 */
		public Filter[] getFilters()
		{
			return filters.toArray(new Filter[0]);
		}
		
		public int size()
		{
			return filters.size();
		}
		
		public Filter get(int index)
		{
			return filters.get(index);
		}
		
		public Filter set(int index, Filter filter)
		{
			return filters.set(index, filter);
		}
		
		public boolean contains(Filter filter)
		{
			return filters.contains(filter);
		}
		
		public int indexOf(Filter filter)
		{
			return filters.indexOf(filter);
		}
		
		public void add(Filter filter)
		{
			filters.add(filter);
		}
		
		public void add(int index, Filter filter)
		{
			filters.add(index, filter);
		}
		
		public void remove(int index)
		{
			filters.remove(index);
		}
		
		public void clear()
		{
			filters.clear();
		}
		
		@Override
		public String toString()
		{
			// An empty And or Or has no valid LDAP form, so rendering it throws. Children are
			// concatenated without separators, and the subclass adds the operator and the outer
			// parentheses.
			if (filters.isEmpty())
			{
				throw new IllegalStateException("List is empty.");
			}
			
			int size = filters.size();
			StringBuilder sb = new StringBuilder(size * 30);
			
			for (int i = 0; i < size; i++)
			{
				sb.append(get(i).toString());
			}
			
			return sb.toString();
		}
		
		@Override
		public Object clone()
		{
			// super.clone leaves the copy pointing at the same ArrayList, so a fresh list is built
			// and each child cloned. Without this, edits to the copy would change the original.
			FilterList l = (FilterList) super.clone();
			
			l.filters = new ArrayList<>(filters.size());
			for (int i = 0; i < filters.size(); i++)
			{
				l.filters.add((Filter) get(i).clone());
			}
			
			return l;
		}
		
	}

	public static class And extends FilterList
	{
		
		public And(Filter[] filters)
		{
			// List.of throws NullPointerException if the array or any element in it is null.
			super(List.of(filters));
		}
		
		public And()
		{
		}
		
		@Override
		public String toString()
		{
			// Example: children (cn=a) and (sn=b) give "(&(cn=a)(sn=b))".
			return "(&" + super.toString() + ")";
		}
		
		@Override
		public String toDisplayString()
		{
			if (size() == 0)
			{
				throw new IllegalStateException("List is empty.");
			}

			StringBuilder sb = new StringBuilder(size() * 30);
			
			// Parentheses only group two or more children. One child prints as cn="a", and two
			// print as (cn="a" and sn="b").
			if (size() > 1)
			{
				sb.append('(');
			}
			
			for (int i = 0; i < size(); i++)
			{
				if (i > 0)
				{
					sb.append(" and ");
				}
				
				sb.append(get(i).toDisplayString());
			}
			
			if (size() > 1)
			{
				sb.append(')');
			}
			
			return sb.toString();
		}
		
	}

	public static class Or extends FilterList
	{
		
		public Or(Filter[] filters)
		{
			super(List.of(filters));
		}
		
		public Or()
		{
		}
		
		@Override
		public String toString()
		{
			// Children (cn=a) and (cn=b) give "(|(cn=a)(cn=b))". toDisplayString joins children
			// with " or " under the same parenthesis rule as And.
			return "(|" + super.toString() + ")";
		}
		
		@Override
		public String toDisplayString()
		{
			if (size() == 0)
			{
				throw new IllegalStateException("List is empty.");
			}
			
			StringBuilder sb = new StringBuilder(size() * 30);
			
			if (size() > 1)
			{
				sb.append('(');
			}
			
			for (int i = 0; i < size(); i++)
			{
				if (i > 0)
				{
					sb.append(" or ");
				}
				
				sb.append(get(i).toDisplayString());
			}
			
			if (size() > 1)
			{
				sb.append(')');
			}

			return sb.toString();
		}
		
	}

	/**
	 * Negates one child filter. Both renderings throw IllegalStateException while that child is
	 * null.
	 */
	public static class Not extends Filter
	{
		private Filter filter;
		
		public Not(Filter filter)
		{
			this.filter = filter;
		}
		
		public Not()
		{
		}
		
		public Filter getFilter()
		{
			return filter;
		}
		
		public void setFilter(Filter filter)
		{
			this.filter = filter;
		}
		
		@Override
		public String toString()
		{
			if (filter == null)
			{
				throw new IllegalStateException("filter is null.");
			}
			
			return "(!" + filter + ")";
		}
		
		@Override
		public String toDisplayString()
		{
			if (filter == null)
			{
				throw new IllegalStateException("filter is null.");
			}

			// The child is always parenthesised, so Not of cn=a reads not (cn="a").
			return "not (" + filter.toDisplayString() + ")";
		}
		
		@Override
		public Object clone()
		{
			// Builds a new Not around a clone of the child, so the original and the copy never
			// share the child.
			return new Not((Filter) filter.clone());
		}
		
	}

	/**
	 * Item type codes. toString and toDisplayString map each code to its operator, e.g. APPROX to
	 * "~=", PRESENT to "=*" and EXTENSIBLE to ":=". Any other int makes both methods throw
	 * IllegalStateException.
	 */
	public static final int EQUAL = 0;
	public static final int APPROX = 1;
	public static final int GREATER_OR_EQUAL = 2;
	public static final int LESS_OR_EQUAL = 3;
	public static final int PRESENT = 4;
	public static final int SUBSTRING = 5;
	public static final int EXTENSIBLE = 6;
	/**
	 * Attributes whose name may carry a parenthesised spec, as in dxroptions(x), and whose value
	 * may start with a display spec token; used by Item.parseSpec and parsePossibleSpec.
	 */
	private static final List<String> ATTRIBUTES_WITH_SPECS = List.of("dxroptions");

	private LdapFilter()
	{
	}

	/**
	 * Returns a filter corresponding to the specified filter string.
	 *
	 * @param ldapFilter A filter string.
	 * @return a filter corresponding to the specified filter string.
	 */

	public static Filter getFilter(String ldapFilter) throws IllegalArgumentException
	{		
		// Null, empty or whitespace-only input yields null rather than a filter. Other input is
		// trimmed before both the syntax check and the parse.
		if (ldapFilter == null)
			return null;

		ldapFilter = ldapFilter.trim();
		if (ldapFilter.isEmpty())
			return null;
		
		checkSyntax(ldapFilter);
		return convertFilter(JDAPFilter.getFilter(ldapFilter));
	}

	private static void checkSyntax(String ldapFilter) throws IllegalArgumentException
	{
		if (ldapFilter == null || ldapFilter.isEmpty())
			return;
		
		// Check begin & end parentheses.
		if (ldapFilter.charAt(0) != '(' && ldapFilter.charAt(ldapFilter.length() - 1) != ')')
		{
			 ldapFilter = "(" + ldapFilter + ")";
		}
		if (ldapFilter.charAt(0) != '(')
		{
			throw new IllegalArgumentException("Missing left parentheses.");
		}
		if (ldapFilter.charAt(ldapFilter.length() - 1) != ')')
		{
			throw new IllegalArgumentException("Missing right parentheses.");
		}

		// Tracks nesting depth. Depth must never drop below zero and may reach zero only at the
		// last character, so "(cn=a)(sn=b)" fails at index 5 because a second top-level filter
		// follows.
		int parenthesesLevel = 0;
		char ch;
		for (int i = 0, len = ldapFilter.length(); i < len; i++)
		{
			ch = ldapFilter.charAt(i);

			if (ch == '(')
			{
				parenthesesLevel += 1;
			}
			else if (ch == ')')
			{
				parenthesesLevel -= 1;
				
				if (parenthesesLevel < 0 || (parenthesesLevel == 0 && i != len - 1))
				{
					throw new IllegalArgumentException("Parentheses mismatch");
				}
			}
		}

		// A depth left above zero means an unclosed '(', e.g. "(&(cn=a)" ends at depth 1.
		if (parenthesesLevel < 0)
		{
			throw new IllegalArgumentException("Missing left parentheses.");
		}
		else if (parenthesesLevel > 0)
		{
			throw new IllegalArgumentException("Missing right parentheses.");
		}
	}

	private static Filter convertFilter(JDAPFilter jdapFilter)
	{
		// Equality, approximate, greater-or-equal and less-or-equal filters all arrive as AVA
		// filters. The Item starts as EQUAL, and the subclass checks below replace the type.
		if (jdapFilter instanceof JDAPFilterAVA avaFilter)
		{
			Item item = new Item(
					avaFilter.getAVA().getType(),
					EQUAL,
					LdapFilterUtil.unescapeSpecialLdapChars(avaFilter.getAVA().getValue(), true));

			if (jdapFilter instanceof JDAPFilterApproxMatch)
			{
				item.setType(APPROX);
			}
			else if (jdapFilter instanceof JDAPFilterGreaterOrEqual)
			{
				item.setType(GREATER_OR_EQUAL);
			}
			else if (jdapFilter instanceof JDAPFilterLessOrEqual)
			{
				item.setType(LESS_OR_EQUAL);
			}

			return item;
		}
		else if (jdapFilter instanceof JDAPFilterSubString substringFilter)
		{
			// Each part list is joined with '*', then the pieces are assembled as initial, '*',
			// any, '*', final. With unescaped parts "ab", "c*d" and "e" this gives "ab*c*d*e".
			// With no any part, the '*' is not doubled and the result is "ab*e".
			final String initials = LdapFilterUtil.unescapeSpecialLdapChars(String.join("*", getSubstrings(substringFilter, "m_initial")), false);
			final String anys = LdapFilterUtil.unescapeSpecialLdapChars(String.join("*", getSubstrings(substringFilter, "m_any")), false);
			final String finals = LdapFilterUtil.unescapeSpecialLdapChars(String.join("*", getSubstrings(substringFilter, "m_final")), false);

			StringBuilder sb = new StringBuilder();
			// initial
			if (initials != null)
			{
				sb.append(initials);
			}
			sb.append('*');
			// any
			if (anys != null)
			{
				sb.append(anys);
			}
			// final
			if (sb.charAt(sb.length() - 1) != '*')
			{
				sb.append('*');
			}
			if (finals != null)
			{
				sb.append(finals);
			}

			return new Item(
					(String) getField(JDAPFilterSubString.class, substringFilter, "m_type"),
					SUBSTRING,
					sb.toString());
		}
		else if (jdapFilter instanceof JDAPFilterSet setFilter)
		{
			// Children are converted recursively and in order. An And set becomes And, and every
			// other set becomes Or.
			List<JDAPFilter> fs = (List<JDAPFilter>) getField(JDAPFilterSet.class, setFilter, "m_set");
			Filter[] filters = new Filter[fs.size()];

			for (int i = 0; i < fs.size(); i++)
			{
				filters[i] = convertFilter(fs.get(i));
			}

			if (jdapFilter instanceof JDAPFilterAnd)
			{
				return new And(filters);
			}
			else
			{
				return new Or(filters);
			}
		}
		else if (jdapFilter instanceof JDAPFilterNot notFilter)
		{
			// The negated filter sits in a private field and is converted recursively.
			return new Not(convertFilter((JDAPFilter) getField(JDAPFilterNot.class, notFilter, "m_filter")));
		}
		else if (jdapFilter instanceof JDAPFilterPresent presentFilter)
		{
			// Presence filters carry no value. Item.toString accepts a null value only for
			// PRESENT.
			return new Item(
					(String) getField(JDAPFilterPresent.class, presentFilter, "m_type"),
					PRESENT,
					null);
		}
		else if (jdapFilter instanceof JDAPFilterExtensible extensibleFilter)
		{
			return new Item(
					(String) getField(JDAPFilterExtensible.class, extensibleFilter, "m_type"),
					EXTENSIBLE,
					LdapFilterUtil.unescapeSpecialLdapChars((String) getField(JDAPFilterExtensible.class, extensibleFilter, "m_value"), true));
		}

		// Any other JDAPFilter subclass is rejected with IllegalArgumentException.
		throw new IllegalArgumentException("Unsupported filter.");
	}

	/**
	 * Reads a part of a parsed filter: ldapsdk 4.1 keeps them in private fields without getters.
	 */
	private static Object getField(Class<? extends JDAPFilter> filterClass, JDAPFilter filter, String name)
	{
		try
		{
			// The field is looked up on the given class itself, because getDeclaredField does not
			// search superclasses. A missing or unreadable field becomes IllegalStateException
			// naming both the field and the class.
			Field field = filterClass.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(filter);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException("Cannot read " + name + " of " + filterClass.getName(), e);
		}
	}

	/**
	 * The initial, any or final parts of a substring filter; empty when the filter has none (4.1
	 * may hold a null part).
	 */
	@SuppressWarnings("unchecked")
	private static List<String> getSubstrings(JDAPFilterSubString filter, String name)
	{
		List<String> substrings = (List<String>) getField(JDAPFilterSubString.class, filter, name);
		// Dropping null entries keeps String.join in convertFilter from writing the text "null"
		// into the pattern.
		return substrings != null ? substrings.stream().filter(Objects::nonNull).toList() : List.of();
	}

	/**
	 * Leaf condition holding attribute, type code and value. The spec and display fields are
	 * filled only for attributes in ATTRIBUTES_WITH_SPECS.
	 */
	public static class Item extends Filter
	{
		private String attr;
		private int type;
		private String value;
		private String spec;
		
		private String displaySpec;
		private String displayValue;
		
		{
			type = EQUAL;
		}

		public Item(String attr, int type, String value)
		{
			// setAttr must run before setValue, because parsePossibleSpec checks attr to decide
			// whether the value holds a display spec.
			setAttr(attr);
			setType(type);
			setValue(value);
		}
		
		public Item()
		{
		}

		public String getAttr()
		{
			return attr;
		}

		public void setAttr(String attr)
		{
			if (attr == null)
			{
				this.attr = null;
				return;
			}

			// in case of attribute requires specification, parse it
			int specStartIndex = parseSpec(attr);
			this.attr = specStartIndex != -1 ? attr.substring(0, specStartIndex - 1) : attr;
		}

		public String getAttrToDisplay()
		{
			// For value "x y" on dxroptions this gives "dxroptions(x)". Otherwise it gives the
			// plain attribute.
			return areDisplayFieldsSet() ? attr + "("+displaySpec+")" : getAttr();
		}
		
		public int getType()
		{
			return type;
		}

		public void setType(int type)
		{
			this.type = type;
		}

		public String getValue()
		{
			// With spec "x" and value "y" the result is "x y", which is the form toString writes.
			return isSpecPresent() ? spec + " " + this.value : this.value;
		}

		public void setValue(String value)
		{
			parsePossibleSpec(value);
			this.value = value;
		}

		public String getDisplayValue()
		{
			return displayValue;
		}
		
		public String getValueToDisplay()
		{
			// Falls back to getValue, including any spec prefix, when no display spec was parsed.
			return areDisplayFieldsSet() ? getDisplayValue() : getValue();
		}
		
		private boolean isSpecPresent()
		{
			return spec != null && !spec.isEmpty();
		}

		private boolean areDisplayFieldsSet()
		{
			return displaySpec != null && !displaySpec.isEmpty() && displayValue != null;
		}
		
		/**
		 * For an attribute listed in ATTRIBUTES_WITH_SPECS, the first space-separated token becomes
		 * displaySpec and the rest displayValue, so "x y z" gives "x" and "y z". A value without a
		 * space leaves earlier display fields unchanged.
		 */
		private void parsePossibleSpec(String value)
		{
			if (value == null || !ATTRIBUTES_WITH_SPECS.contains(attr))
				return;

			List<String> tokens = List.of(value.split(" "));
			if (tokens.size() <= 1)
				return;

			displaySpec = tokens.get(0);
			displayValue = String.join(" ", tokens.subList(1, tokens.size()));
		}
		
		private int parseSpec(String attr)
		{
			// Only names ending in ')' and starting with a listed attribute qualify. The spec is
			// the text between that prefix's '(' and the final ')'. A result of -1 means no spec
			// and leaves the spec field as it was.
			if (!attr.endsWith(")"))
				return -1;

			return ATTRIBUTES_WITH_SPECS.stream()
					.filter(attr::startsWith)
					.<Integer>findAny()
					.map(attrWithSpec -> {
						int specificationStart = attrWithSpec.length() + 1; // plus 1 to compensate for '('
			            int specificationEnd = attr.length() - 1; // minus 1 to compensate for ')'
						spec = attr.substring(specificationStart, specificationEnd);
						return specificationStart;
					})
					.orElse(-1);
		}

		@Override
		public String toString()
		{
			// attr is always required. value is required for every type except PRESENT.
			if (attr == null)
			{
				throw new IllegalStateException("'attr' is null.");
			}
			else if (value == null && type != PRESENT)
			{
				throw new IllegalStateException("'value' is null.");
			}
			
			StringBuilder buf = new StringBuilder(
					attr.length() +
							(value != null ? value.length() : 0) +
							4);
			
			buf.append('(');
			buf.append(attr);
			// SUBSTRING uses '=' like EQUAL; its wildcards come from the value itself.
			switch (type)
			{
				case EQUAL:
					buf.append('=');
					break;
				case APPROX:
					buf.append("~=");
					break;
				case GREATER_OR_EQUAL:
					buf.append(">=");
					break;
				case LESS_OR_EQUAL:
					buf.append("<=");
					break;
				case PRESENT:
					buf.append("=*");
					break;
				case SUBSTRING:
					buf.append('=');
					break;
				case EXTENSIBLE:
					buf.append(":=");
					break;
				default:
					throw new IllegalStateException("Unknown type (" + type + ").");
			}
			if (type != PRESENT)
			{
				// The escape flag is false only for substrings, matching the false flag used when
				// unescaping substring parts in convertFilter.
				buf.append(LdapFilterUtil.escapeSpecialLdapChars(getValue(), type != SUBSTRING));
			}
			buf.append(')');
			
			return buf.toString();
		}
		
		@Override
		public String toDisplayString()
		{
			// Unlike toString, this method tolerates a null attr by printing "null". It quotes the
			// value without escaping it, e.g. cn="a*b".
			String attr = this.attr != null ? this.attr : "null";
			StringBuilder buf = new StringBuilder(
					attr.length() +
							2 +
							(value != null ? value.length() : 0));

			buf.append(attr);
			
			switch (type)
			{
				case EQUAL:
					buf.append('=');
					break;
				case APPROX:
					buf.append("~=");
					break;
				case GREATER_OR_EQUAL:
					buf.append(">=");
					break;
				case LESS_OR_EQUAL:
					buf.append("<=");
					break;
				case PRESENT:
					buf.append("=*");
					break;
				case SUBSTRING:
					buf.append('=');
					break;
				case EXTENSIBLE:
					buf.append(":=");
					break;
				default:
					throw new IllegalStateException("Unknown type (" + type + ").");
			}
			if (type != PRESENT)
			{
				buf.append('"').append(getValue()).append('"');
			}
			
			return buf.toString();
		}
		
	}
}
