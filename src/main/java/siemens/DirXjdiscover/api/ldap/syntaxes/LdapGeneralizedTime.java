package siemens.DirXjdiscover.api.ldap.syntaxes;

import java.math.BigDecimal;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * This class translates between the LDAP GeneralizedTime syntax (RFC 4517)
 * and an instant in time. A value that holds only a day (yyyyMMdd) stands for
 * 12:00:00 UTC of that day.
 */
public class LdapGeneralizedTime
{
    //formats the part up to the seconds, always in UTC
    private static final DateTimeFormatter FORMATTER =
        DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZoneOffset.UTC);

    //the instant represented by this value
    private final Instant instant;

    /**
     * Constructs the value from its LDAP representation, e.g. "20240131154500Z",
     * "2024013115Z", "20240131154500.123+0100" or the day only "20240131".
     * @param ldapValue  the generalized time formatted in the LDAP way.
     * @throws IllegalArgumentException if the value can not be parsed.
     */
    public LdapGeneralizedTime(String ldapValue) {
        if (ldapValue == null)
            throw new IllegalArgumentException("Generalized time is null");

        instant = parse(ldapValue.trim());
    }

    /**
     * Constructs the value from a date.
     * @param date  the date.
     */
    public LdapGeneralizedTime(Date date) {
        this(date.toInstant());
    }

    /**
     * Constructs the value from an instant.
     * @param instant  the instant.
     */
    public LdapGeneralizedTime(Instant instant) {
        this.instant = instant;
    }

    /**
     * Returns the instant of this value.
     * @return  the instant.
     */
    public Instant getInstant() {
        return instant;
    }

    /**
     * Returns this value as a date.
     * @return  the date.
     */
    public Date getTime() {
        return Date.from(instant);
    }

    /**
     * Returns the value formatted as an LDAP string in UTC,
     * yyyyMMddHHmmss[.fraction]Z. The fraction is left out when it is zero.
     * @return  the value formatted as an LDAP string.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer(32);
        buf.append(FORMATTER.format(instant));

        int nanos = instant.getNano();
        if (nanos != 0) {
            // 9 digits, trailing zeros removed: 123000000 gives ".123"
            String fraction = String.format("%09d", nanos);
            int end = fraction.length();
            while (fraction.charAt(end - 1) == '0')
                end--;
            buf.append('.').append(fraction, 0, end);
        }
        buf.append('Z');
        return buf.toString();
    }

    /**
     * Parses the LDAP representation.
     */
    private static Instant parse(String s) {
        int len = s.length();
        int pos = 0;

        // century, year, month and day are mandatory
        int year = number(s, pos, 4);
        pos += 4;
        int month = number(s, pos, 2);
        pos += 2;
        int day = number(s, pos, 2);
        pos += 2;

        try {
            // day only: noon UTC
            if (pos == len)
                return LocalDate.of(year, month, day).atTime(12, 0).toInstant(ZoneOffset.UTC);

            int hour = number(s, pos, 2);
            pos += 2;

            // the fraction applies to the last unit given: hour, minute or second
            long unitNanos = 3600L * 1000000000L;
            int minute = 0;
            int second = 0;
            if (pos + 2 <= len && isDigits(s, pos, 2)) {
                minute = number(s, pos, 2);
                pos += 2;
                unitNanos = 60L * 1000000000L;
                if (pos + 2 <= len && isDigits(s, pos, 2)) {
                    second = number(s, pos, 2);
                    pos += 2;
                    unitNanos = 1000000000L;
                }
            }

            long fractionNanos = 0;
            if (pos < len && (s.charAt(pos) == '.' || s.charAt(pos) == ',')) {
                pos++;
                int start = pos;
                while (pos < len && Character.isDigit(s.charAt(pos)))
                    pos++;
                if (pos == start)
                    throw new IllegalArgumentException("Invalid generalized time: " + s);
                // "5" of an hour is 0.5 * 3600 seconds
                BigDecimal fraction = new BigDecimal("0." + s.substring(start, pos));
                fractionNanos = fraction.multiply(BigDecimal.valueOf(unitNanos)).longValue();
            }

            // time zone: Z, +hh[mm] or -hh[mm]; without it UTC is taken
            ZoneOffset offset = ZoneOffset.UTC;
            if (pos < len) {
                char c = s.charAt(pos);
                if (c == 'Z' || c == 'z') {
                    pos++;
                } else if (c == '+' || c == '-') {
                    pos++;
                    int offHours = number(s, pos, 2);
                    pos += 2;
                    int offMinutes = 0;
                    if (pos < len) {
                        offMinutes = number(s, pos, 2);
                        pos += 2;
                    }
                    offset = ZoneOffset.ofHoursMinutes(c == '-' ? -offHours : offHours,
                                                       c == '-' ? -offMinutes : offMinutes);
                }
                if (pos != len)
                    throw new IllegalArgumentException("Invalid generalized time: " + s);
            }

            LocalDateTime dateTime = LocalDateTime.of(year, month, day, hour, minute, second);
            return dateTime.toInstant(offset).plusNanos(fractionNanos);
        } catch (DateTimeException ex) {
            throw new IllegalArgumentException("Invalid generalized time: " + s, ex);
        }
    }

    /**
     * Tests whether the given number of characters at pos are digits.
     */
    private static boolean isDigits(String s, int pos, int count) {
        if (pos + count > s.length())
            return false;
        for (int i = pos; i < pos + count; i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9')
                return false;
        }
        return true;
    }

    /**
     * Reads a number of the given number of digits at pos.
     */
    private static int number(String s, int pos, int count) {
        if (!isDigits(s, pos, count))
            throw new IllegalArgumentException("Invalid generalized time: " + s);
        return Integer.parseInt(s.substring(pos, pos + count));
    }
}
