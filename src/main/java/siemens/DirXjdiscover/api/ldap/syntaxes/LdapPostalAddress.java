package siemens.DirXjdiscover.api.ldap.syntaxes;

/**
 * This class translates between the format of Ldap's Postal syntax and
 * the convenient String array. Note that NULL is the same as the empty
 * array [].
 */
public class LdapPostalAddress
{
    //postal address delimiter
    private static char DELIMITER = '$';
    private static char BACKSLASH = '\\';

    /**
     * Both escapes are exactly three characters long; unescape() relies on that length when it
     * skips past them.
     */
    private static String ESC_DELIMITER = "\\24";
    private static String ESC_BACKSLASH = "\\5c";

    //contains the single lines of the address
    private String[] lines = new String[0];

    /**
     * Constructs an empty postal address
     */
    public LdapPostalAddress() {
    }

    /**
     * Constructs the address from its LDAP representation.
     * @param ldapValue  The postal address formatted in the LDAP way.
     */
    public LdapPostalAddress(String ldapValue) {
        if (ldapValue == null || ldapValue.length() == 0)
            return;

        // Every '$' starts a new line, so "a$$b" gives three lines with an empty middle one.
        lines = toArray(ldapValue);
    }

    /**
     * Returns the lines of the postal address.
     * @return  the lines of the postal address.
     */
    public String[] getLines() {
        // This is the internal array itself, so changes made by the caller change this address.
        return lines;
    }

    /**
     * Sets the lines of the postal address.
     * @param lines  the lines for postal address.
     */
    public void setLines(String[] lines) {
        // The caller's array is kept as given, and null is stored as an empty array so lines is
        // never null.
        if (lines == null || lines.length == 0)
            empty();
        else
            this.lines = lines;
    }

    /**
     * Empties the lines of this instance
     */
    public void empty() {
        lines = new String[0];
    }

    /**
     * Returns true if the lines of this instance are empty, false otherwise
     */
    public boolean isEmpty() {
        return lines.length == 0;
    }

    /**
     * Returns the postal address formatted as an LDAP string.
     * @return  the postal address formatted as an LDAP string.
     */
    public String toString() {
        if (lines == null)
            return "";

        StringBuffer buf = new StringBuffer(256);
        for (int i = 0; i < lines.length; ++i) {
            // The delimiter goes only between lines: ["a","b"] becomes "a$b", and a single line
            // has no '$'.
            if (i > 0) buf.append(DELIMITER);
            // escape() replaces backslashes before dollars; in the other order "$" would become
            // "\5c24" instead of "\24".
            buf.append(escape(lines[i]));
        }
        return buf.toString();
    }

    /**
     * Handles the escapes of the string.
     * A single \ is replaced by \5c and a
     * DELIMITER $ is replaced by \24.
     * @param  s  The string to be escaped.
     * @return    The escaped string.
     */
    private String escape(String s) {

        // A single \ must be escaped with \5c
        s = escape(s, BACKSLASH, ESC_BACKSLASH);

        // Finally escape the Dollar $ with a \24
        s = escape(s, DELIMITER, ESC_DELIMITER);

        return s;
    }

    /**
     * This function escapes one character.
     * @param s    The string which should be escaped
     * @param c    The character which is replaced
     * @param sub  The substition string
     */
    private String escape(String s, char c, String sub) {
        int index = s.indexOf(c);

        // Without an occurrence, the same string instance is returned.
        if (index == -1) return s;

        StringBuffer buf = new StringBuffer(32);
        int start = 0;

        // search for c and replace it with sub
        while (index != -1) {
            buf.append(s.substring(start, index)).
                append(sub);
            start = index + 1;
            index = s.indexOf(c, start);
        }
        buf.append(s.substring(start));

        return buf.toString();
    }

    /**
     * Handles the escapes of the string.
     * \5c (case-insensitive) is replaced by \ and \24 by a DELIMITER $.
     * @param  s  The string to be unescaped.
     * @return    The unescaped string
     */
    private String unescape(String s) {
        int index = s.indexOf(BACKSLASH);

        if (index == -1) return s;

        int len = s.length();
        int start = 0;
        StringBuffer buf = new StringBuffer(32);

        // search for ESC and replace it with the appropriate character
        while (index != -1) {
            if (index > start)
                buf.append(s.substring(start, index));

            // A \24 escape must match exactly, but \5c also matches as \5C. With fewer than three
            // characters left, neither matches, so a trailing "\" is kept as is.
            if (s.regionMatches(index, ESC_DELIMITER, 0, 3)) {
                buf.append(DELIMITER);
                start = index+3;
            } else if (s.regionMatches(true, index, ESC_BACKSLASH, 0, 3)) {
                buf.append(BACKSLASH);
                start = index+3;
        } else {
                // An unknown escape such as "\x" keeps its backslash, and scanning resumes right
                // after it.
                buf.append(BACKSLASH);
                start = index+1;
            }

            index = s.indexOf(BACKSLASH, start);
        }
        buf.append(s.substring(start));

        return buf.toString();
    }

    /**
     * This function splits up the given token by the delimiter token.
     * The single parts are unescaped and stored within an array. The
     * resulting array is returned.
     *
     * @param v the LDAP string
     */
    private String[] toArray(String v) {
        // The array holds exactly one more slot than there are delimiters: "$" gives two empty
        // lines.
        int numLines = countChars(v, DELIMITER) + 1;
        String[] ret = new String[numLines];

        // A single token is separated by a DELIMITER ('$').  Don't use
        // the StringTokenizer here, because it will eat up multiple
        // delimiters (empty strings aren't supported).

        int i = 0;
        int start = 0;
        int index = v.indexOf(DELIMITER);

        while (index != -1) {
            // Pieces are split before they are unescaped, so an escaped \24 never splits a line.
            ret[i++] = unescape(v.substring(start, index));
            start = index + 1;
            index = v.indexOf(DELIMITER, start);
        }

        // The text after the last delimiter, which may be empty, becomes the final line.
        ret[i] = unescape(v.substring(start));

        return ret;
    }


    /**
     * Counts how often the specified character occurs within the string.
     */
    private int countChars(String s, char c)
    {
        int index;
        int count = 0;
        int start = 0;

        while ((index = s.indexOf(c, start)) != -1) {
            start = index + 1;
            count++;
        }

        return count;
    }

}
