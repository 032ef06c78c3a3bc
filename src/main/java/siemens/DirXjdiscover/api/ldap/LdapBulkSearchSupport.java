/*
 * Enumerates the results of one LDAP search. It hands the work to a paged-results helper when the
 * page size is positive and the server support reports simple paged results. Otherwise it runs a
 * single search lazily on the first hasMoreElements or nextElement call. On that non-paged path a
 * failed search is not thrown at once: it is kept and handed out as the next element, and next
 * turns it back into a thrown LDAPException.
 */
package siemens.DirXjdiscover.api.ldap;

import java.util.Enumeration;

import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPReferralException;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;

public class LdapBulkSearchSupport 
    implements Enumeration
{
    // constants
    private static final int DEFAULT_PAGE_SIZE = 500;

    // instance data
    private final LdapConnection ldc;
    private final String base;
    private final int scope;
    private final String filter;
    private final String[] attrs;
    private final boolean honorLimits;
    private final LdapPagedResultsSupport pagedResults;

    private LDAPSearchResults searchResults;
    private LDAPException searchException;
    private int count = 0;
    private boolean finished = false;


    public LdapBulkSearchSupport (
        LdapConnection ldapConnection,
        String base, int scope, String filter, String[] attrs) 
    {
        this(ldapConnection, base, scope, filter, attrs, DEFAULT_PAGE_SIZE);
    }

    public LdapBulkSearchSupport (
        LdapConnection ldapConnection,
        String base, int scope, String filter, String[] attrs,
        int pageSize)
    {
        this(LdapServerSupport.getLdapServerSupport(ldapConnection), ldapConnection,
             base, scope, filter, attrs,
             pageSize, false);
    }

    public LdapBulkSearchSupport (
        LdapServerSupport ldapServerSupport,
        LdapConnection ldapConnection,
        String base, int scope, String filter, String[] attrs) 
    {
        this(ldapServerSupport, ldapConnection, base, scope, filter, attrs, DEFAULT_PAGE_SIZE, false);
    }

    public LdapBulkSearchSupport (
        LdapServerSupport ldapServerSupport,
        LdapConnection ldapConnection,
        String base, int scope, String filter, String[] attrs,
        int pageSize,
        boolean honorLimits)
    {
        // An explicit connection takes precedence. The server support must still be non-null when
        // no connection is given or when pageSize is positive, because it is asked below whether
        // paging is supported.
        ldc = ldapConnection != null ? ldapConnection : ldapServerSupport.getLdapConnection();
        this.base = base;
        this.scope = scope;
        this.filter = filter;
        this.attrs = attrs;
        this.honorLimits = honorLimits;
        this.pagedResults = pageSize > 0 && ldapServerSupport.isSimplePagedResultsSupported()
            ? new LdapPagedResultsSupport(ldc, base, scope, filter, attrs, pageSize, honorLimits)
            : null;
    }

    public boolean hasMoreElements () {
        if (pagedResults != null) {
            return pagedResults.hasMoreElements();
        }
        fetch();
        if (searchResults != null) {
            return searchResults.hasMoreElements();
        }
        // A failed search reports one more element, the stored exception. Once nextElement hands
        // it out and clears it, finished keeps fetch from retrying, so this then returns false.
        return searchException != null;
    }

    public Object nextElement () {
        if (pagedResults != null) {
            return pagedResults.nextElement();
        }
        fetch();
        Object o = null;
        if (searchResults != null) {
            o = searchResults.nextElement();
            // count numbers each entry handed out for the trace, starting at 1.
            LdapTrace.searchResult(ldc.getLDAPConnection(), ++count, o);
        } else if (searchException != null) {
            o = searchException;
            searchException = null;
        }
        return o;
    }

    public LDAPEntry next () 
        throws LDAPException
    {
        final Object o = nextElement();
        // Entries are returned, exceptions are thrown, and null comes back when nothing was
        // available.
        if (o instanceof LDAPReferralException ||
            o instanceof LDAPException) {
            throw (LDAPException) o;
        } else if (o instanceof LDAPEntry) {
            return (LDAPEntry) o;
        }
        return null;
    }


    // private methods
    // ------------------------------------------------------------------------------------
    private void fetch () {
        // The search runs at most once: success sets searchResults, and failure sets finished.
        if (searchResults == null && !finished) {
            final LDAPSearchConstraints cons = ldc.getSearchConstraints();
            // Unless limits are honoured, the size limit and both time limits are set to 0 (no
            // limit in this SDK), so the whole result set is requested.
            if (!honorLimits) {
                cons.setMaxResults(0);
                cons.setTimeLimit(0);
                cons.setServerTimeLimit(0);
            }
            try {
                searchResults = ldc.search(base, scope, filter, attrs, false, cons);
            } catch (LDAPException ex) {
                searchException = ex;
                searchResults = null;
                finished = true;
            }
        }
    }

    public void abandon () {
        if (pagedResults != null) {
            pagedResults.abandon();
        } else {
            // Setting finished also stops fetch from starting a search if none has run yet; only a
            // live result set is passed to the connection's abandon, and a failure there is
            // ignored.
            if (finished) {
                return;
            }
            finished = true;
            if (searchResults != null) {
                try {
                    ldc.abandon(searchResults);
                } catch (LDAPException ex) {
                    // do nothing
                }
            }
        }
    }
}
