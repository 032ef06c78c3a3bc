package siemens.DirXjdiscover.api.ldap.filter;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;

import siemens.DirXjdiscover.api.ldap.syntaxes.LdapGeneralizedTime;

/**
 * Equality on a generalized time attribute. A day-only value becomes an inclusive range over that
 * UTC day.
 */
public class LdapGeneralizedTimeEqualsFilterType extends LdapEqualsFilterType {

	/** filter name as used internally */
	public static final String FILTER_NAME = "generalizedTimeEquals";

	/* (non-Javadoc)
	 * @see siemens.DirXjdiscover.api.ldap.filter.LdapFilterType#getName()
	 */
	@Override
	public String getName() {
		return FILTER_NAME;
	}

	/* (non-Javadoc)
	 * @see siemens.DirXjdiscover.api.ldap.filter.LdapEqualsFilterType#getLdapFilter(java.lang.String, java.lang.String)
	 */
	@Override
	public String getLdapFilter(final String ldapName, final String ldapValue) {
		if (ldapValue == null || ldapValue.length() == 0) {
			return LdapFilterUtil.defaultFilter(ldapName);
		}
		// A value at noon UTC is matched against the whole day as a time range;
		// any other value is matched exactly.
		final LdapGeneralizedTime ldapGeneralizedTime = new LdapGeneralizedTime(ldapValue);
		final LocalDateTime utcDateTime = LocalDateTime.ofInstant(ldapGeneralizedTime.getInstant(),
				ZoneOffset.UTC);
		// Only exactly 12:00:00.000000000 UTC counts as day-only. Any other time, even noon plus a
		// fraction, is matched exactly.
		if (utcDateTime.toLocalTime().equals(LocalTime.NOON)) { // constructed from only a day value
			// we need to define a range
			final LocalDateTime beginDateTime = utcDateTime.toLocalDate().atTime(LocalTime.MIN);
			final String beginTime = new LdapGeneralizedTime(beginDateTime.toInstant(ZoneOffset.UTC)).toString();
			// LocalTime.MAX is the last nanosecond of the day, so the two inclusive bounds span
			// the whole day.
			final LocalDateTime endDateTime = utcDateTime.toLocalDate().atTime(LocalTime.MAX);
			final String endTime = new LdapGeneralizedTime(endDateTime.toInstant(ZoneOffset.UTC)).toString();
			final StringBuilder bldr = new StringBuilder(32);
			bldr.append(LdapFilterUtil.LEFT_PARENTHESIS)
					.append(LdapFilterUtil.AND)
					.append(LdapFilterUtil.LEFT_PARENTHESIS).append(ldapName)
					.append(LdapFilterUtil.GREATER_OR_EQUAL)
					.append(LdapFilterUtil.word2Ldap(beginTime, false)).append(LdapFilterUtil.RIGHT_PARENTHESIS)
					.append(LdapFilterUtil.LEFT_PARENTHESIS)
					.append(ldapName)
					.append(LdapFilterUtil.LESS_OR_EQUAL)
					.append(LdapFilterUtil.word2Ldap(endTime, false)).append(LdapFilterUtil.RIGHT_PARENTHESIS)
					.append(LdapFilterUtil.RIGHT_PARENTHESIS);
			return bldr.toString();
		} else {
			return super.getLdapFilter(ldapName, ldapValue);
		}
	}

	
}
