package siemens.DirXjdiscover.api.ldap.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import siemens.DirXjdiscover.api.util.BundleUtil;

/**
 * Static helpers that build and escape LDAP filter strings. Operands are appended verbatim, so
 * each one must already be a complete parenthesized filter.
 */
public class LdapFilterUtil {
	public static final char NOT = '!';
	public static final char OR = '|';
	public static final char AND = '&';
	public static final char EQUALS = '=';
	public static final String SOUNDS_LIKE = "~=";
	public static final String GREATER_OR_EQUAL = ">=";
	public static final String LESS_OR_EQUAL = "<=";
	public static final char WILDCARD = '*';
	public static final char ESCAPE = '\\';
	public static final char LEFT_PARENTHESIS = '(';
	public static final char RIGHT_PARENTHESIS = ')';
	private static final String WILDCARD_STR = String.valueOf(WILDCARD);
	private static final String ESCAPE_STR = String.valueOf(ESCAPE);
	private static final String LEFT_PARENTHESIS_STR = String
			.valueOf(LEFT_PARENTHESIS);
	private static final String RIGHT_PARENTHESIS_STR = String
			.valueOf(RIGHT_PARENTHESIS);
	private static final String NULL_STR = "\0";
	/**
	 * Each escape is a backslash plus two hex digits of the character code. strsubBackslash relies
	 * on this three-character form.
	 */
	private static final String ESCAPED_WILDCARD = "\\2a";
	private static final String ESCAPED_ESCAPE = "\\5c";
	private static final String ESCAPED_LEFT_PARENTHESIS = "\\28";
	private static final String ESCAPED_RIGHT_PARENTHESIS = "\\29";
	private static final String ESCAPED_NULL = "\\00";
	private static final String DOUBLE_PHRASE_MARKER = "\"\"";
	private static final char PHRASE_MARKER = '"';
	private static final char WORD_DELIMITER = ' ';
	public static final char RDN_DELIM = '+';
	public static final char DN_DELIM = ',';
	public static final char SPACE = ' ';
	public static final char HASH = '#';
	public static final char TYPE_VALUE_DELIM = '=';
	public static final char DOUBLE_QUOTE = '\"';
	public static final char LESS = '<';
	public static final char GREATER = '>';
	public static final char SEMICOLON = ';';
	public static final char NULL_CHAR = 0;

	/**
	 * Returns null, so every caller that passes an empty value gets no filter for that attribute.
	 */
	public static String defaultFilter(String ldapName) {
		return null;
	}

	/**
	 * A null or empty operand is dropped. With one operand left it is returned unwrapped, and with
	 * none the result is null. E.g. and("(a=1)", "") gives "(a=1)", and and("(a=1)", "(b=2)")
	 * gives "(&(a=1)(b=2))".
	 */
	public static String and(final String ldapFilter1, final String ldapFilter2) {
		if (ldapFilter1 == null || ldapFilter1.length() == 0) {
			if (ldapFilter2 == null || ldapFilter2.length() == 0) {
				return null;
			}
			return ldapFilter2;
		}
		if (ldapFilter2 == null || ldapFilter2.length() == 0) {
			return ldapFilter1;
		}
		final StringBuffer buf = new StringBuffer(32);
		buf.append(LEFT_PARENTHESIS).append(AND).append(ldapFilter1)
				.append(ldapFilter2).append(RIGHT_PARENTHESIS);
		return buf.toString();
	}

	public static String and(final List<String> ldapFilters) {
		return andOr(ldapFilters, AND);
	}

	/**
	 * Same dropping rules as and(String, String), joined with '|'.
	 */
	public static String or(final String ldapFilter1, final String ldapFilter2) {
		if (ldapFilter1 == null || ldapFilter1.length() == 0) {
			if (ldapFilter2 == null || ldapFilter2.length() == 0) {
				return null;
			}
			return ldapFilter2;
		}
		if (ldapFilter2 == null || ldapFilter2.length() == 0) {
			return ldapFilter1;
		}
		final StringBuffer buf = new StringBuffer(32);
		buf.append(LEFT_PARENTHESIS).append(OR).append(ldapFilter1)
				.append(ldapFilter2).append(RIGHT_PARENTHESIS);
		return buf.toString();
	}

	public static String or(final List<String> ldapFilters) {
		return andOr(ldapFilters, OR);
	}

	/**
	 * Null or empty input gives null rather than "(!)".
	 */
	public static String not(final String ldapFilter) {
		if (ldapFilter == null || ldapFilter.length() == 0) {
			return null;
		}
		final StringBuffer buf = new StringBuffer(32);
		buf.append(LEFT_PARENTHESIS).append(NOT).append(ldapFilter)
				.append(RIGHT_PARENTHESIS);
		return buf.toString();
	}

	/**
	 * Substring match that adds a leading and a trailing * unless already present: "abc" gives
	 * "(cn=*abc*)" and "ab*" gives "(cn=*ab*)".
	 */
	public static String contains(final String ldapName, final String ldapValue) {
		if (ldapValue == null || ldapValue.length() == 0) {
			return defaultFilter(ldapName);
		}
		final StringBuffer buf = new StringBuffer(32);
		buf.append(LEFT_PARENTHESIS).append(ldapName).append(EQUALS);
		if (ldapValue.charAt(0) != WILDCARD) {
			buf.append(WILDCARD);
		}
		// Inner wildcards stay live and quoted phrases are fused. An unclosed quote throws
		// IllegalArgumentException.
		buf.append(word2Ldap(ldapValue, false));
		if (ldapValue.charAt(ldapValue.length() - 1) != WILDCARD) {
			buf.append(WILDCARD);
		}
		buf.append(RIGHT_PARENTHESIS);
		return buf.toString();
	}

	/**
	 * A missing key or a null value falls back to def after a line on stderr. Other exceptions
	 * propagate.
	 */
	public static String getStringFromResourceBundle(final String name,
			final String def) {
		try {
			final String val = BundleUtil.getString(LdapFilterUtil.class, name);
			if (val != null) {
				return val;
			}
			System.err.println("No value for " + name);
		} catch (MissingResourceException ex) {
			System.err.println(ex);
		}
		return def;
	}

	/**
	 * Produce an LDAP filter fragment from a given non-empty unescaped String.
	 * This method takes care of quoted phrases by fusing the words therein
	 * (i.e. by removing the quoting double quotes and not splitting the phrase
	 * into words). A doubled double quote yields a literal double quote. Special
	 * characters are escaped, wildcards only if escapeWildcard is set.
	 */
	static String word2Ldap(final String val, boolean escapeWildcard) {
		final StringBuffer buf = new StringBuffer();
		word2Ldap(val, escapeWildcard, false, buf);
		return buf.toString();
	}

	/**
	 * Consumes one quote per call and recurses on the rest, so depth grows with the number of
	 * quotes. A single quote flips inPhrase, and reaching the end inside a phrase throws. E.g.
	 * ab"c d"e gives abc de, and a""b gives a"b.
	 */
	private static void word2Ldap(final String val, boolean escapeWildcard,
			boolean inPhrase, final StringBuffer buf) {
		if (val == null || val.length() == 0) {
			if (inPhrase) {
				throw new IllegalArgumentException(
						"Closing double quote in filter value missing");
			}
			return;
		}
		int leftPM = val.indexOf(PHRASE_MARKER);
		if (leftPM == -1) {
			if (inPhrase) {
				throw new IllegalArgumentException(
						"Closing double quote in filter value missing");
			}
			buf.append(escapeSpecialLdapChars(val, escapeWildcard));
			return;
		}
		int doublePM = val.indexOf(DOUBLE_PHRASE_MARKER);
		buf.append(escapeSpecialLdapChars(val.substring(0, leftPM),
				escapeWildcard));
		// A doubled quote is checked first, so it yields a literal quote and never toggles the
		// phrase state, even inside a phrase.
		if (doublePM == leftPM) {
			buf.append(PHRASE_MARKER);
			leftPM += 2;
		} else {
			inPhrase = !inPhrase;
			++leftPM;
		}
		word2Ldap(val.substring(leftPM), escapeWildcard, inPhrase, buf);
	}

	/**
	 * Split the given String into words at spaces. Spaces inside double-quoted
	 * phrases do not split; the quotes are kept in the words.
	 */

	static String[] splitWords(final String val) {
		// Null or empty input returns null, never an empty array.
		if (val == null) {
			return null;
		}

		List words = new ArrayList(4);
		int start;
		int end = -1;
		// end starts at -1 so the first scan begins at index 0. Each pass skips spaces, then takes
		// a word up to the next unquoted space.
		while (end < val.length() - 1) {
			start = skipWordDelimiters(val, end + 1);
			end = getEndOfNextWord(val, start);
			if (start < end) {
				words.add(val.substring(start, end));
			}
		}

		if (words.size() == 0) {
			return null;
		}
		return (String[]) words.toArray(STRING_ARRAY);
	}

	/**
	 * Null and empty entries are skipped. A single survivor is returned unwrapped, so no
	 * one-operand (&...) or (|...) is built.
	 */
	private static String andOr(List<String> ldapFilters, char andOr) {
		if (ldapFilters == null || ldapFilters.isEmpty()) {
			return null;
		}
		List<String> filters = new ArrayList<>();
		for (String ldapFilter : ldapFilters) {
			if (ldapFilter == null || ldapFilter.isEmpty()) {
				continue;
			}
			filters.add(ldapFilter);
		}
		if (filters.isEmpty()) {
			return null;
		}
		if (filters.size() == 1) {
			return filters.get(0);
		}
		StringBuffer buf = new StringBuffer(32 * filters.size());
		buf.append(LEFT_PARENTHESIS).append(andOr);
		for (String filter : filters) {
			buf.append(filter);
		}
		buf.append(RIGHT_PARENTHESIS);
		return buf.toString();
	}

	private static final String[] STRING_ARRAY = new String[0];

	private static int skipWordDelimiters(final String val, int start) {
		int len = val.length();
		int i = start;
		for (; i < len && val.charAt(i) == WORD_DELIMITER; i++) {
		}
		return i;
	}

	/**
	 * Returns the index of the first space outside quotes, or the length if there is none. An
	 * unmatched quote runs the word to the end.
	 */
	private static int getEndOfNextWord(final String val, int start) {
		boolean inPhrase = false;
		int len = val.length();
		int i = start;
		for (; i < len; i++) {
			switch (val.charAt(i)) {
			case WORD_DELIMITER:
				if (!inPhrase) {
					return i;
				}
				break;
			case PHRASE_MARKER:
				inPhrase = !inPhrase;
				break;
			}
		}
		return len;
	}

	/**
	 * Escape an arbitrary String so that it may be used in an LDAP filter.
	 * 
	 * @param val
	 *            the unescaped filter value
	 * @param escapeWildcard
	 *            shall wildcard contained in val be escaped
	 * @return null if val == null, an escaped String otherwise
	 */
	public static String escapeSpecialLdapChars(final String val,
			boolean escapeWildcard) {
		if (val == null) {
			return null;
		}
		// A backslash already followed by two hex digits is kept as an escape, so escaping twice
		// changes nothing: "a(" gives "a\28", and "a\28" stays "a\28".
		String rtn = val;
		// the first statement escapes the escape character, which is required
		// so we do not also escape the escapes which are used for other escapes
		rtn = strsubBackslash(rtn, ESCAPE_STR, ESCAPED_ESCAPE);
		rtn = strsub(rtn, LEFT_PARENTHESIS_STR, ESCAPED_LEFT_PARENTHESIS);
		rtn = strsub(rtn, RIGHT_PARENTHESIS_STR, ESCAPED_RIGHT_PARENTHESIS);
		rtn = strsub(rtn, NULL_STR, ESCAPED_NULL);
		if (escapeWildcard) {
			rtn = strsub(rtn, WILDCARD_STR, ESCAPED_WILDCARD);
		}
		return rtn;
	}

	/**
	 * Unescape an arbitrary String that was used in an LDAP filter.
	 * 
	 * @param val
	 *            the escaped filter value
	 * @param unescapeWildcard
	 *            shall wildcard be unescaped in val
	 * @return null if val == null, an unescaped String otherwise
	 */
	public static String unescapeSpecialLdapChars(final String val,
			boolean unescapeWildcard) {
		if (val == null) {
			return null;
		}
		// Reverses the escaping order: \5c is replaced last, so "\5c28" becomes "\28" and not "(".
		String rtn = val;
		rtn = strsub(rtn, ESCAPED_LEFT_PARENTHESIS, LEFT_PARENTHESIS_STR);
		rtn = strsub(rtn, ESCAPED_RIGHT_PARENTHESIS, RIGHT_PARENTHESIS_STR);
		rtn = strsub(rtn, ESCAPED_NULL, NULL_STR);
		if (unescapeWildcard) {
			rtn = strsub(rtn, ESCAPED_WILDCARD, WILDCARD_STR);
		}
		rtn = strsub(rtn, ESCAPED_ESCAPE, ESCAPE_STR);
		return rtn;
	}

	/**
	 * Replaces all non-overlapping occurrences from left to right. Returns s itself when oldS is
	 * absent.
	 */
	private static String strsub(final String s, final String oldS,
			final String newS) {
		int index = s.indexOf(oldS, 0);
		if (index == -1) {
			return s;
		}

		int start = 0;
		StringBuffer buf = new StringBuffer(s.length() + newS.length());
		do {
			buf.append(s.substring(start, index)).append(newS);
			start = index + oldS.length();
		} while ((index = s.indexOf(oldS, start)) != -1);

		if (start < s.length()) {
			buf.append(s.substring(start));
		}
		return buf.toString();
	}

	private static String strsubBackslash(final String s, final String oldS,
			final String newS) {
		int index = s.indexOf(oldS, 0);
		if (index == -1) {
			return s;
		}

		int start = 0;
		StringBuffer buf = new StringBuffer(s.length() + newS.length());
		do {
			// index < length - 2 keeps index + 2 in range. A trailing backslash, or one followed
			// by fewer than two hex digits, becomes \5c.
			if ((index < s.length() - 2) && isHexaDigit(s.charAt(index + 1))
					&& isHexaDigit(s.charAt(index + 2))) {
				index += 3;
				buf.append(s.substring(start, index));
				start = index;
			} else {
				buf.append(s.substring(start, index)).append(newS);
				start = index + oldS.length();
			}
		} while ((index = s.indexOf(oldS, start)) != -1);

		if (start < s.length()) {
			buf.append(s.substring(start));
		}
		return buf.toString();
	}

	private static boolean isHexaDigit(char ch) {
		return (ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'f')
				|| (ch >= 'A' && ch <= 'F');
	}

	/**
	 * Escape an arbitrary String so that it may be used in an LDAP filter. A *
	 * is kept as a joker; a backslash directly before a * is kept as well.
	 * 
	 * @param val
	 * @return an empty String if val is null or empty, an escaped String
	 *         otherwise
	 */
	public static String escapeLdapCharsAsteriskAsJoker(final String val) {
		// Keeps * as a wildcard. A backslash directly before * is copied as is, so "a\*" stays
		// "a\*". Any other backslash becomes \5c.
		if (val == null || val.length() == 0) {
			return "";
		}

		StringBuffer buf = new StringBuffer(val.length());
		char c;
		int len = val.length();
		for (int pos = 0; pos < len; pos++) {
			c = val.charAt(pos);
			switch (c) {
			case WILDCARD:
				buf.append(WILDCARD);
				break;
			case ESCAPE:
				if (pos < (len - 1)) {
					int nextpos = pos + 1;
					if (val.charAt(nextpos) == WILDCARD) {
						buf.append(ESCAPE);
						break;
					}
				}
				buf.append(ESCAPED_ESCAPE);
				break;
			case NULL_CHAR:
				buf.append(ESCAPED_NULL);
				break;

			case LEFT_PARENTHESIS:
				buf.append(ESCAPED_LEFT_PARENTHESIS);
				break;

			case RIGHT_PARENTHESIS:
				buf.append(ESCAPED_RIGHT_PARENTHESIS);
				break;

			case DOUBLE_QUOTE:
			case HASH:
			case EQUALS:
			case LESS:
			case GREATER:
			case SEMICOLON:
			case RDN_DELIM:
			case DN_DELIM:
				// No break: execution falls through so the character follows its backslash, e.g.
				// "a=b" gives "a\=b".
				buf.append('\\');

			default:
				buf.append(c);
				break;
			}
		}
		return buf.toString();
	}

	/**
	 * Escape an arbitrary String so that it may be used in an LDAP filter.
	 * 
	 * @param val
	 * @return an empty String if val is null or empty, an escaped String
	 *         otherwise
	 */
	public static String escapeLdapChars(final String val) {
		// Unlike escapeSpecialLdapChars, every backslash is escaped, so "\28" gives "\5c28", and *
		// always becomes \2a.
		if (val == null || val.length() == 0) {
			return "";
		}
		StringBuffer buf = new StringBuffer(val.length());
		char c;
		int len = val.length();
		for (int pos = 0; pos < len; pos++) {
			c = val.charAt(pos);
			switch (c) {
			case WILDCARD:
				buf.append(ESCAPED_WILDCARD);
				break;
			case ESCAPE:
				buf.append(ESCAPED_ESCAPE);
				break;
			case NULL_CHAR:
				buf.append(ESCAPED_NULL);
				break;
			case LEFT_PARENTHESIS:
				buf.append(ESCAPED_LEFT_PARENTHESIS);
				break;
			case RIGHT_PARENTHESIS:
				buf.append(ESCAPED_RIGHT_PARENTHESIS);
				break;
			case DOUBLE_QUOTE:
			case HASH:
			case EQUALS:
			case LESS:
			case GREATER:
			case SEMICOLON:
			case RDN_DELIM:
			case DN_DELIM:
				// Falls through so the character follows its backslash, e.g. ";" gives "\;".
				buf.append('\\');
			default:
				buf.append(c);
				break;
			}
		}
		return buf.toString();
	}

}
