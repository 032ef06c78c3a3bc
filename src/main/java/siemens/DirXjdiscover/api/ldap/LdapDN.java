/*
 * Static helpers that parse, build, compare and escape LDAP distinguished names held as plain
 * strings; the class keeps no state. Parsing rests on indexOfUnescaped, which skips delimiters
 * preceded by an odd run of backslashes. explodeString splits on it, trims spaces and drops empty
 * pieces, and getRDNs and getRDNComponents build on that. normalize trims spaces around delimiters
 * and rejoins through makeDN and makeRDN, and the string descendant checks normalize first, then
 * walk up with getParentDN. One overload instead compares parsed DN objects RDN by RDN from the
 * root end.
 */
package siemens.DirXjdiscover.api.ldap;

import java.util.ArrayList;
import java.util.Vector;

import netscape.ldap.util.DN;
import netscape.ldap.util.RDN;

/**
 * Class for manipulating LDAP distinguished names (DN).
 */
public class LdapDN {

    // Some constants 
    private static final char ESCAPE_CHAR = '\\';
    /**
     * '+' joins the components of a multi-valued RDN, as in "cn=a+sn=b"; ',' separates RDNs, and
     * the leftmost RDN is the entry's own, which is why getLastRDN takes the text before the first
     * comma.
     */
    private static final char RDN_DELIM = '+';
    private static final char DN_DELIM = ',';

    private static final char SPACE = ' ';
    private static final char HASH = '#';

    private static final char TYPE_VALUE_DELIM = '=';
    private static final char DOUBLE_QUOTE = '"';
    private static final char LESS = '<';
    private static final char GREATER = '>';
    private static final char SEMICOLON = ';';

    /**
     * Only static methods exist, so no instances are made.
     */
    private LdapDN() {
    }

    // DN query methods
    public static boolean isDN(String dn) {
        // A null argument throws here, since trim is called before any check.
        dn = dn.trim();
        if (dn.length() == 0) {
            // An empty DN counts as the root.
            return true;
        }
        // is there complete RDN component "x=y"?
        int index = dn.indexOf(TYPE_VALUE_DELIM);
        // Only checks that an '=' exists away from both ends: "a=b" is true, while "cn=" and "=x"
        // are false; no further syntax is checked.
        return index > 0 && index < dn.length() - 1;
    }

    public static boolean isRoot(String dn) {
        if (dn == null || dn.length() == 0) {
            return true;
        }
        // A string of only commas and spaces, such as " , ", is also root, because getRDNs returns
        // null when every piece is empty.
        String[] rdns = getRDNs(dn);
        return rdns == null || rdns.length == 0;
    }

    public static String getParentDN(String dn) {
        // The first unescaped comma ends the leftmost RDN: "cn=a\,b,o=x" gives "o=x". The result
        // is null when there is no comma or nothing after it, as with "cn=a,".
        int index = indexOfUnescaped(dn, DN_DELIM, 0);
        if (index < 0) {
            return null;
        }
        String parentDN = trimSpaces(dn.substring(index + 1));
        return (parentDN.length() > 0) ? parentDN : null;
    }

    public static String[] getLastRDNAndParent(String dn) {
        // Returns {leftmost RDN, rest}; the rest is rebuilt from trimmed RDNs, so "cn=a, ou=b,
        // o=c" gives {"cn=a", "ou=b,o=c"} and loses the spaces.
        String[] rdns = getRDNs(dn);
        String parent = null;
        if (rdns == null) {
            // Both entries are null when the DN has no RDNs, and the parent is null for a single
            // RDN.
            return new String[]{null, null};
        }
        switch (rdns.length) {
            case 1:
                parent = null;
                break;
            case 2:
                parent = rdns[1];
                break;
            default:
                StringBuffer buf = new StringBuffer(rdns[1]);
                for (int i = 2; i < rdns.length; i++) {
                    buf.append(DN_DELIM).append(rdns[i]);
                }
                parent = buf.toString();
                break;
        }
        return new String[]{rdns[0], parent};
    }

    public static String getLastRDN(String dn) {
        int index = indexOfUnescaped(dn, DN_DELIM, 0);
        // ",o=x" yields an empty leftmost piece and therefore null.
        String lastRDN = trimSpaces((index >= 0) ? dn.substring(0, index) : dn);
        return (lastRDN.length() > 0) ? lastRDN : null;
    }

    public static String[] getRDNs(String dn) {
        // Returns null rather than an empty array when no non-empty RDN remains.
        return explodeString(dn, DN_DELIM);
    }

    public static String[] getRDNComponents(String rdn) {
        return explodeString(rdn, RDN_DELIM);
    }

    public static String[][] getRDNTypesAndValues(String rdn) {
        String[] attrs = getRDNComponents(rdn);
        if (attrs == null) {
            return null;
        }
        String[] types = new String[attrs.length];
        String[] values = new String[attrs.length];
        for (int i = 0; i < attrs.length; i++) {
            types[i] = getRDNComponentType(attrs[i]);
            values[i] = getRDNComponentValue(attrs[i]);
        }
        // types[i] and values[i] come from the same component; makeRDN(String[][]) accepts this
        // same shape.
        return new String[][]{types, values};
    }

    public static String getRDNComponentValue(String component) {
        try {
            // With no '=', indexOf gives -1 and the whole component becomes the value; the value
            // is unescaped, so an empty value such as "cn=" returns null.
            String value = component.substring(component.indexOf(TYPE_VALUE_DELIM) + 1);
            return unescapeRDNComponentValue(trimSpaces(value));
        } catch (StringIndexOutOfBoundsException e) {
            return "";
        }
    }

    public static String getRDNComponentValue(String rdn, String type) {
        String[] attrs = getRDNComponents(rdn);
        if (attrs == null) {
            return null;
        }
        for (int i = 0; i < attrs.length; i++) {
            // Types match case-insensitively and the first matching component wins; null is
            // returned when none matches.
            if (type.equalsIgnoreCase(getRDNComponentType(attrs[i]))) {
                return getRDNComponentValue(attrs[i]);
            }
        }
        return null;
    }

    public static String getRDNComponentType(String component) {
        try {
            // With no '=', substring(0, -1) throws and the whole trimmed component is taken as the
            // type, so "cn" gives type "cn" and also value "cn".
            String value = component.substring(0, component.indexOf(TYPE_VALUE_DELIM));
            return trimSpaces(value);
        } catch (StringIndexOutOfBoundsException e) {
            return trimSpaces(component);
        }
    }

    // DN constructing methods
    public static String makeRDNComponent(String type, String value) {
        // Only the value is escaped; a null or empty value yields "type=".
        return type + TYPE_VALUE_DELIM + escapeRDNComponentValue(value);
    }

    public static String makeRDN(String[] components) {
        return makeString(components, RDN_DELIM);
    }

    public static String makeRDN(String[][] typesAndValues) {
        if (typesAndValues == null) {
            return null;
        }
        // Row 0 holds types and row 1 values; the length is taken from row 0, so a shorter row 1
        // throws ArrayIndexOutOfBoundsException.
        String[] components = new String[typesAndValues[0].length];
        for (int i = 0; i < typesAndValues[0].length; i++) {
            components[i] = makeRDNComponent(typesAndValues[0][i], typesAndValues[1][i]);
        }
        return makeRDN(components);
    }

    public static String makeDN(String rdn, String parentDN) {
        // A null or empty parent makes rdn a top-level entry, returned unchanged.
        if (parentDN == null || parentDN.length() == 0) {
            return rdn;
        }
        return rdn + DN_DELIM + parentDN;
    }

    public static String makeDN(String[] rdns) {
        return makeString(rdns, DN_DELIM);
    }

    // DN checks
    public static boolean isDescendant(String descendantDN, String dn) {
        return descendantOrEqual(descendantDN, dn, false);
    }

    public static boolean isDescendantOrEqual(String descendantDN, String dn) {
        return descendantOrEqual(descendantDN, dn, true);
    }

    private static boolean descendantOrEqual(String descendantDN, String dn, boolean checkEqual) {
        // normalize DNs
        descendantDN = normalize(descendantDN);
        dn = normalize(dn);
        // A normalized descendant cannot be shorter than its ancestor, so this rejects early.
        if (descendantDN.length() < dn.length()) {
            return false;
        }
        if (checkEqual && (descendantDN.equalsIgnoreCase(dn))) {
            return true;
        }
        // Each parent is compared case-insensitively, stopping once shorter than dn. Example:
        // "cn=a,ou=b,o=c" against "ou=b,o=c" matches at the first parent. An empty dn never
        // matches a parent, because getParentDN never returns an empty string.
        while ((descendantDN = getParentDN(descendantDN)) != null) {
            if (descendantDN.length() < dn.length()) {
                return false;
            }
            if (descendantDN.equalsIgnoreCase(dn)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDescendantOrEqual(DN dn1, DN dn2) {
        Vector rdns1 = dn1.getRDNs();
        Vector rdns2 = dn2.getRDNs();
        // Indexes start at the root end; the result is true when dn2 has at least as many RDNs as
        // dn1 and its trailing RDNs equal all of dn1's, meaning dn2 lies at or below dn1. Example:
        // dn1 "o=c", dn2 "cn=a,o=c" gives i=0 and j=1, compares "o=c" with "o=c" and returns true.
        int i = rdns1.size() - 1;
        int j = rdns2.size() - 1;
        if (j < i) {
            return false;
        }
        for (; i >= 0 && j >= 0; i--, j--) {
            RDN rdn1 = (RDN) rdns1.elementAt(i);
            RDN rdn2 = (RDN) rdns2.elementAt(j);
            if (!rdn2.equals(rdn1)) {
                return false;
            }
        }
        return true;
    }

    // others
    public static String getUnescapedLastRDN(String dn) {
        return getUnescapedLastRDN(dn, false);
    }

    public static String getUnescapedLastRDN(String dn, boolean noTypes) {
        // Example: "cn=a\,b+sn=c,o=x" gives "cn=a,b+sn=c", or "a,b+c" with noTypes. An empty value
        // unescapes to null and is skipped, so "cn=" stays "cn=".
        String rdn = getLastRDN(dn);
        if (rdn == null) {
            return "";
        }
        String[] components = getRDNComponents(rdn);
        if (components == null) {
            return "";
        }
        StringBuffer buf = new StringBuffer(rdn.length());
        for (int i = 0; i < components.length; i++) {
            if (i > 0) {
                buf.append(RDN_DELIM);
            }
            if (!noTypes) {
                buf.append(getRDNComponentType(components[i])).append(TYPE_VALUE_DELIM);
            }
            String value = getRDNComponentValue(components[i]);
            if (value != null) {
                buf.append(value);
            }
        }
        return buf.toString();
    }

    public static boolean equals(String dn1, String dn2) {
        // The same reference, including two nulls, is equal; otherwise null becomes "" through
        // normalize, and only spacing around delimiters is reconciled before the comparison.
        if (dn1 == dn2) {
            return true;
        }
        return normalize(dn1).equalsIgnoreCase(normalize(dn2));
    }

    public static boolean equalsCaseExact(String dn1, String dn2) {
        if (dn1 == dn2) {
            return true;
        }
        return normalize(dn1).equals(normalize(dn2));
    }

    public static String normalize(String dn) {
        if (dn == null) {
            return "";
        }
        // Strings with no space beside a delimiter are returned as the same instance.
        if (!needsNormalization(dn)) {
            return dn;
        }
        String[] rdns = getRDNs(dn);
        if (rdns == null) {
            return dn;
        }
        for (int i = 0; i < rdns.length; i++) {
            rdns[i] = normalizeRDN(rdns[i]);
        }
        // Rejoins with bare commas: "cn = a , o=b" becomes "cn=a,o=b".
        return makeDN(rdns);
    }

    private static String normalizeRDN(String rdn) {
        if (indexOfUnescaped(rdn, RDN_DELIM, 0) < 0) {
            return normalizeRDNAttribute(rdn);
        } else {
            String[] attrs = getRDNComponents(rdn);
            if (attrs == null) {
                return rdn;
            }
            for (int i = 0; i < attrs.length; i++) {
                attrs[i] = normalizeRDNAttribute(attrs[i]);
            }
            return makeRDN(attrs);
        }
    }

    private static String normalizeRDNAttribute(String attr) {
        int index = attr.indexOf(TYPE_VALUE_DELIM);
        // An '=' at the first or last position leaves the component untouched.
        if (index <= 0 || index >= attr.length() - 1) {
            return attr;
        }
        // normalize attr only if it contains space next to = sign
        if (attr.charAt(index - 1) != SPACE && attr.charAt(index + 1) != SPACE) {
            return attr;
        }
        String type = attr.substring(0, index);
        String value = attr.substring(index + 1);
        return trimSpaces(type) + TYPE_VALUE_DELIM + trimSpaces(value);
    }

    /**
     * Tells us if given DN needs to be normalized.
     */
    private static boolean needsNormalization(String dn) {
        if (dn == null || dn.length() == 0) {
            return false;
        }
        try {
            // leading or trailing spaces always need normalization
            if ((dn.charAt(0) == SPACE) || (dn.charAt(dn.length() - 1) == SPACE)) {
                return true;
            }
            int start = 0;
            int index;
            // A delimiter at the very start or end makes charAt step outside the string; that
            // exception is caught below and reported as needing normalization.
            while ((index = indexOfUnescaped(dn, DN_DELIM, start)) >= 0) {
                if ((dn.charAt(index - 1) == SPACE) || (dn.charAt(index + 1) == SPACE)) {
                    return true;
                }
                start = index + 1;
            }
            start = 0;
            while ((index = indexOfUnescaped(dn, RDN_DELIM, start)) >= 0) {
                if ((dn.charAt(index - 1) == SPACE) || (dn.charAt(index + 1) == SPACE)) {
                    return true;
                }
                start = index + 1;
            }
            start = 0;
            while ((index = indexOfUnescaped(dn, TYPE_VALUE_DELIM, start)) >= 0) {
                if ((dn.charAt(index - 1) == SPACE) || (dn.charAt(index + 1) == SPACE)) {
                    return true;
                }
                start = index + 1;
            }
        } catch (IndexOutOfBoundsException ex) {
            return true;
        }
        return false;
    }

    // string manipulating operations
    /**
     * Explode string to components delimited by delim.
     */
    private static String[] explodeString(String s, char delim) {
        // Stays null until the first non-empty piece; a lone piece is returned directly. "a,,b"
        // gives {"a","b"}, and escaped delimiters stay in the pieces with their backslashes.
        ArrayList components = null;
        int start = 0;
        int index;
        while ((index = indexOfUnescaped(s, delim, start)) != -1) {
            String component = trimSpaces(s.substring(start, index));
            if (component.length() > 0) {
                if (components == null) {
                    components = new ArrayList(8);
                }
                components.add(component);
            }
            start = index + 1;
        }
        String component = trimSpaces(s.substring(start));
        if (component.length() > 0) {
            if (components == null) {
                return new String[]{component};
            } else {
                components.add(component);
            }
        }
        if (components == null || components.size() == 0) {
            return null;
        }
        return (String[]) components.toArray(new String[components.size()]);
    }

    public static String makeString(String[] arr, char delim) {
        if (arr == null || arr.length == 0) {
            return "";
        }
        // The buffer size is n-1 delimiters plus all element lengths; a null element throws here.
        int len = arr.length - 1;
        for (int i = 0; i < arr.length; i++) {
            len += arr[i].length();
        }
        StringBuffer buf = new StringBuffer(len);
        for (int i = 0; i < arr.length; i++) {
            if (i > 0) {
                buf.append(delim);
            }
            buf.append(arr[i]);
        }
        return buf.toString();
    }

    /**
     * Trims spaces from start and end of string.
     */
    private static String trimSpaces(String s) {
        if (s == null) {
            return null;
        }
        int len = s.length();
        int start = 0;
        // Only ' ' is trimmed, not tabs as with String.trim, and the same instance comes back when
        // nothing is trimmed.
        while (start < len && s.charAt(start) == SPACE) {
            start++;
        }
        int end = len;
        while (end > start && s.charAt(end - 1) == SPACE) {
            end--;
        }
        if (start == 0 && end == len) {
            return s;
        } else {
            return s.substring(start, end);
        }
    }

    private static int indexOfUnescaped(String s, char c, int start) {
        int index = s.indexOf(c, start);
        if (index != -1) {
            int escape_index = index - 1;
            // Counts the backslashes directly before the hit, but not before start. For "a\\,b"
            // the comma at 3 has two backslashes, 3-0=3 is odd, so it is unescaped; for "a\,b",
            // 2-0=2 is even, so it is escaped and the search resumes after it.
            while (escape_index >= start && s.charAt(escape_index) == ESCAPE_CHAR) {
                escape_index--;
            }
            if (((index - escape_index) % 2) == 0) {
                return indexOfUnescaped(s, c, index + 1);
            }
        }
        return index;
    }

    // escaping stuff
    private static String unescapeRDNComponent(String component) {
        String t = getRDNComponentType(component);
        String v = unescapeRDNComponentValue(getRDNComponentValue(component));
        return (t == null || v == null) ? null : (t + TYPE_VALUE_DELIM + v);
    }

    /**
     * Escapes all special characters
     */
    public static String escapeRDNComponentValue(String val) {

        // Deal with null and empty
        if (val == null || val.length() == 0) {
            // An empty or null value becomes "", unlike unescapeRDNComponentValue, which returns
            // null.
            return "";
        }

        // Buffer for the return value
        StringBuffer buf = new StringBuffer(val.length());
        // Each listed character gets one backslash prefix, so "a,b" becomes "a\,b"; spaces are
        // copied as they are.
        int len = val.length();
        int pos;
        for (pos = 0; pos < len; pos++) {
            char c = val.charAt(pos);
            switch (c) {
                case ESCAPE_CHAR:
                case RDN_DELIM:
                case DN_DELIM:
                case TYPE_VALUE_DELIM:
                case HASH:
                case SEMICOLON:
                case GREATER:
                case LESS:
                case DOUBLE_QUOTE:
                    buf.append(ESCAPE_CHAR);
                    break;
                default:
                    break;
            }

            // Copy the character from the passed string
            buf.append(c);
        }

        return buf.toString();
    }

    /**
     * Removes the escaping from all characters
     */
    public static String unescapeRDNComponentValue(String val) {

        // Deal with null and empty
        if (val == null || val.length() == 0) {
            return null;
        }

        // Buffer for the return value
        StringBuffer buf = new StringBuffer(val.length());
        int pos;
        int len = val.length();
        // Stops before the last character, so a backslash met inside the loop always has a
        // following character to read.
        for (pos = 0; pos < len - 1; pos++) {
            char c = val.charAt(pos);

            // Copy anything except escaped character
            if (c != ESCAPE_CHAR) {
                buf.append(c);
                continue;
            }

            // Known escapes collapse to their character, so "\," becomes ",".
            c = val.charAt(++pos);
            switch (c) {
                case ESCAPE_CHAR:
                case RDN_DELIM:
                case DN_DELIM:
                case TYPE_VALUE_DELIM:
                case HASH:
                case SEMICOLON:
                case GREATER:
                case LESS:
                case DOUBLE_QUOTE:

                    // Copy escaped character
                    buf.append(c);
                    continue;

                default:
                    // Preserve sequences that dont match escaped characters (foo\001bar)
                    if (pos < len - 1) {
                        // Other backslash sequences are copied along with the next two characters:
                        // "x\41y" stays "x\41y".
                        buf.append('\\').append(c).append(val.charAt(++pos));
                    } else {
                        buf.append('\\').append(c);
                    }
                    continue;
            }
        }

        // Add last character, if RDN has only one character we dont enter the loop
        if (pos == len - 1) {
            // pos equals len-1 only when an escape did not consume the final character: "a\," ends
            // with pos 3, so the comma is not added twice, while "x" never enters the loop and is
            // added here.
            buf.append(val.charAt(pos));
        }

        return buf.toString();
    }
}
