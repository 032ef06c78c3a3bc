/*
 * Parses and formats the fax number syntax. The text before the first '$' is the number, and each
 * following '$'-separated token that names one of seven known parameters sets that parameter's
 * flag; matching ignores case and surrounding blanks. The getters and setters change the number
 * and the flags independently of each other. toString writes them back in a fixed order.
 */
package siemens.DirXjdiscover.api.ldap.syntaxes;

/**
 * This class translates between the LDAP Facsimile Telephone Number syntax
 * (RFC 4517), <code>number *( "$" fax-parameter )</code>, and a number with
 * its fax parameters.
 */
public class LdapFacsimileTelephoneNumber
{
    //fax parameter delimiter
    private static final char DELIMITER = '$';

    private static final String TWO_DIMENSIONAL = "twoDimensional";
    private static final String FINE_RESOLUTION = "fineResolution";
    private static final String UNLIMITED_LENGTH = "unlimitedLength";
    private static final String B4_LENGTH = "b4Length";
    private static final String A3_WIDTH = "a3Width";
    private static final String B4_WIDTH = "b4Width";
    private static final String UNCOMPRESSED = "uncompressed";

    /**
     * Null for a value built empty or from null; toString then writes only the set parameters,
     * e.g. "$twoDimensional".
     */
    private String number;
    private boolean twoDimensional;
    private boolean fineResolution;
    private boolean unlimitedLength;
    private boolean b4Length;
    private boolean a3Width;
    private boolean b4Width;
    private boolean uncompressed;

    /**
     * Constructs an empty fax number.
     */
    public LdapFacsimileTelephoneNumber() {
    }

    /**
     * Constructs the fax number from its LDAP representation.
     * Unknown fax parameters are ignored.
     * @param ldapValue  the fax number formatted in the LDAP way, or null.
     */
    public LdapFacsimileTelephoneNumber(String ldapValue) {
        if (ldapValue == null)
            return;

        // Without a '$' the whole value, untrimmed, is the number and every flag stays false.
        int index = ldapValue.indexOf(DELIMITER);
        if (index < 0) {
            number = ldapValue;
            return;
        }

        number = ldapValue.substring(0, index);
        // The '$' is escaped because split takes a regular expression. An empty or unknown token,
        // as in "1234$$foo", matches no name and is skipped.
        String[] params = ldapValue.substring(index + 1).split("\\$");
        for (int i = 0; i < params.length; i++) {
            // Trimming plus equalsIgnoreCase lets " FINERESOLUTION " set fineResolution; a
            // repeated parameter just sets the same flag again.
            String param = params[i].trim();
            if (TWO_DIMENSIONAL.equalsIgnoreCase(param))
                twoDimensional = true;
            else if (FINE_RESOLUTION.equalsIgnoreCase(param))
                fineResolution = true;
            else if (UNLIMITED_LENGTH.equalsIgnoreCase(param))
                unlimitedLength = true;
            else if (B4_LENGTH.equalsIgnoreCase(param))
                b4Length = true;
            else if (A3_WIDTH.equalsIgnoreCase(param))
                a3Width = true;
            else if (B4_WIDTH.equalsIgnoreCase(param))
                b4Width = true;
            else if (UNCOMPRESSED.equalsIgnoreCase(param))
                uncompressed = true;
        }
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isTwoDimensional() {
        return twoDimensional;
    }

    public void setTwoDimensional(boolean twoDimensional) {
        this.twoDimensional = twoDimensional;
    }

    public boolean isFineResolution() {
        return fineResolution;
    }

    public void setFineResolution(boolean fineResolution) {
        this.fineResolution = fineResolution;
    }

    public boolean isUnlimitedLength() {
        return unlimitedLength;
    }

    public void setUnlimitedLength(boolean unlimitedLength) {
        this.unlimitedLength = unlimitedLength;
    }

    public boolean isB4Length() {
        return b4Length;
    }

    public void setB4Length(boolean b4Length) {
        this.b4Length = b4Length;
    }

    public boolean isA3Width() {
        return a3Width;
    }

    public void setA3Width(boolean a3Width) {
        this.a3Width = a3Width;
    }

    public boolean isB4Width() {
        return b4Width;
    }

    public void setB4Width(boolean b4Width) {
        this.b4Width = b4Width;
    }

    public boolean isUncompressed() {
        return uncompressed;
    }

    public void setUncompressed(boolean uncompressed) {
        this.uncompressed = uncompressed;
    }

    /**
     * Returns the fax number formatted as an LDAP string, the number followed
     * by the set fax parameters, e.g. "+49 89 1234$twoDimensional$fineResolution".
     * @return  the fax number formatted as an LDAP string.
     */
    public String toString() {
        // Parameters are written in field order, not input order. Parsing
        // "1234$b4Width$fineResolution$foo" and formatting it gives "1234$fineResolution$b4Width":
        // the unknown token is dropped and the case of the names is normalized.
        StringBuffer buf = new StringBuffer(64);
        if (number != null)
            buf.append(number);
        append(buf, twoDimensional, TWO_DIMENSIONAL);
        append(buf, fineResolution, FINE_RESOLUTION);
        append(buf, unlimitedLength, UNLIMITED_LENGTH);
        append(buf, b4Length, B4_LENGTH);
        append(buf, a3Width, A3_WIDTH);
        append(buf, b4Width, B4_WIDTH);
        append(buf, uncompressed, UNCOMPRESSED);
        return buf.toString();
    }

    /**
     * Appends '$' and the name only for a set flag, so a value with no flags formats as the bare
     * number.
     */
    private static void append(StringBuffer buf, boolean set, String param) {
        if (set)
            buf.append(DELIMITER).append(param);
    }
}
