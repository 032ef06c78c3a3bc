package siemens.DirXjdiscover.api.ldap;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.WeakHashMap;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPControl;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPReferralException;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;

import siemens.ldap.controls.LDAPPagedResultsControl;

/*
 * Wrapper for LDAPSearchResults with implicitly usage of
 * LDAPPagedResultsControl. Implicitly judgment used whether
 * sizeLimit is valid or not. IMPORTANT: USE ldap.constraints
 * WITHIN THE CONSTRUCTOR LdapPagedResultsSupport(...)
 *
 * Example:
 *   
 *   LdapPagedResultsSupport results = new LdapPagedResultsSupport(
 *       ldc, base, scope, filter, null);
 *   try {
 *       while (results != null && results.hasMoreElements()) {
 *           LDAPEntry e = (LDAPEntry)results.next();
 *           ...
 *       }
 *   }
 *   finally {
 *       results.abandon(); // finish searching if results are not exhausted
 *   }
 */

public class LdapPagedResultsSupport implements Enumeration
{
	/**
	 * Page size used by the five-argument constructor; a smaller size recorded for the same
	 * connection in maxPageSizes takes precedence.
	 */
	private static final int DEFAULT_PAGE_SIZE = 500;

	private final LdapConnection ldc;
	private final LDAPSearchConstraints cons;
	private final LDAPPagedResultsControl pagedResultControl;
	private final String base;
	private final int scope;
	private final String filter;
	private final String[] attrs;

	/**
	 * Buffered page in server order, holding LDAPEntry objects and LDAPException objects alike.
	 */
	private final LinkedList entries = new LinkedList();
	private final int sizeLimit;
	/**
	 * Entries counted across all pages so far, compared with sizeLimit; 0 before the first page.
	 */
	private int count = 0;
	private boolean finished = false;

	/**
	 * maximum page sizes per connection
	 */
	private static WeakHashMap maxPageSizes;

	/**
	 * Constructor initializes search. After creating the object use
	 * hasMoreElements() or next(). Process must be finished by using
	 * abandon() or by reaching the last entry.
	 * 
	 * @param ldc   connection
	 * @param base  search base
	 * @param scope search scope
	 * @param filter search filter
	 * @param attrs attribute values
	 */
	public LdapPagedResultsSupport(LdapConnection ldc, String base, int scope,
	    String filter, String[] attrs)
	{
		this(ldc, base, scope, filter, attrs, DEFAULT_PAGE_SIZE, false);
	}

	/**
	 * Constructor initializes search. After creating the object use
	 * hasMoreElements() or next(). Process must be finished by using
	 * abandon() or by reaching the last entry.
	 * 
	 * @param ldc   connection
	 * @param base  search base
	 * @param scope search scope
	 * @param filter search filter
	 * @param attrs attribute values
	 * @param pageSize limit of page size
	 * @param honorLimits false:search all, true:use ldc.search limits
	 * @exception If pageSize <= 0 IllegalArgumentException will be thrown.
	 */
	public LdapPagedResultsSupport(LdapConnection ldc, String base, int scope,
	    String filter, String[] attrs, int pageSize, boolean honorLimits)
	{
		if (pageSize <= 0) {
			throw new IllegalArgumentException("pageSize <= 0");
		}
		this.ldc = ldc;
		this.base = base;
		this.scope = scope;
		this.filter = filter;
		this.attrs = attrs;
		// A page size recorded after an earlier server-side page limit caps the requested size, so
		// later searches skip the retry. Example: requested 500, recorded 200 gives 200.
		synchronized (LdapPagedResultsSupport.class) {
			if (maxPageSizes != null) {
				Integer maxPageSize = (Integer)maxPageSizes.get(this.ldc);
				if (maxPageSize != null && pageSize > maxPageSize.intValue()) {
					pageSize = maxPageSize.intValue();
				}
			}
		}
		// clone search constraints
		cons = ldc.getSearchConstraints();
		pagedResultControl = new LDAPPagedResultsControl(pageSize);
		LdapUtil.appendServerControl(cons, pagedResultControl);
		// Read before the max results are cleared; 0 means no limit. The limit is enforced here by
		// counting entries, not by the server.
		sizeLimit = honorLimits ? cons.getMaxResults() : 0;
		cons.setMaxResults(0); // use LDAPPagedResultsControl instead
		if (!honorLimits)
		{
			cons.setTimeLimit(0); // do not limit search operation
			cons.setServerTimeLimit(0);
		}
	}

	/**
	 * Returns whether more elements can be returned. Calling
	 * hasMoreElements() does not affect the enumeration -
	 * an element will still be returned by the next call
	 * to nextElement().
	 * 
	 * @return true if there are more elements
	 */
	public boolean hasMoreElements()
	{
		fetchPage();
		return (entries.size() > 0);
	}

	/**
	 * Returns next element to process. LDAPEntry objects are
	 * returned as expected. LDAPReferralExceptions are
	 * returned as LDAPReferralException objects, while other
	 * exceptions are returned as LDAPException objects.
	 * 
	 * @return entry (or exception)
	 */
	public Object nextElement()
	{
		fetchPage();
		if (entries.size() == 0) {
			return null;
		}
		return entries.removeFirst();
	}

	/**
	 * Returns next element to process. Exceptions are thrown.
	 * 
	 * @return entry
	 */
	public LDAPEntry next() throws LDAPException
	{
		Object o = nextElement();
		if (o instanceof LDAPException || o instanceof LDAPReferralException) {
			throw (LDAPException)o;
		}
		return (o instanceof LDAPEntry ? ((LDAPEntry)o) : null);
	}

	/**
	 * Fetches next page of LDAP results.
	 */
	private void fetchPage()
	{
		// Fetches only when the buffer is drained, so repeated hasMoreElements() calls cost no
		// extra search.
		if (finished || entries.size() > 0) {
			return;
		}
		// limit result to page size or up to size limit
		if (sizeLimit > 0) {
			// request at least one entry and at most one entry more than
			// the remaining size limit, so that exceeding it can be detected
			int curPageSize = pagedResultControl.getSize();
			// Example: sizeLimit 10, count 8, page size 500 gives min(max(3, 1), 500) = 3. The one
			// extra entry shows the limit was exceeded.
			int newPageSize = Math.min(Math.max(sizeLimit - count + 1, 1), curPageSize);
			if (newPageSize != curPageSize) {
				pagedResultControl.setSize(newPageSize);
			}
		}

		boolean sizeLimitExceeded = false;
		LDAPSearchResults res = null;
		try {
			// Each retry restarts counting from the value before this page.
			int count0 = count;
			// send search request to Directory, retry once
			// (e.g. because of server side page size limit)
			for (int retries = 0; retries < 2; retries++)
			{
				res = ldc.search(
				    base, scope, filter, attrs, false, cons);
				LDAPConnection conn = ldc.getLDAPConnection();
				boolean pageSizeLimitExceeded = false;
				// fill entries
				count = count0;
				while (res.hasMoreElements())
				{
					Object o = res.nextElement();
					LdapTrace.searchResult(conn, count + 1, o);
					if (o instanceof LDAPEntry)
					{
						// Once the limit is passed, the rest of the page is dropped, so the
						// exception is the last element.
						if (sizeLimitExceeded) {
							continue; // ignore
						}
						count++;
						if (sizeLimit > 0 && count > sizeLimit) {
							sizeLimitExceeded = true;
							// The (sizeLimit + 1)th entry is replaced by a SIZE_LIMIT_EXCEEDED
							// exception.
							o = new LDAPException("error result",
							    LDAPException.SIZE_LIMIT_EXCEEDED, "Search operation hit size limit.");
						}
					}
					entries.addLast(o);
					// A SIZE_LIMIT_EXCEEDED sent by the server, not the synthetic one, means the
					// server capped the page.
					if (!sizeLimitExceeded && o instanceof LDAPException &&
					    ((LDAPException)o).getLDAPResultCode() ==
					    LDAPException.SIZE_LIMIT_EXCEEDED)
					{
						pageSizeLimitExceeded = true;
					}
				}
				// Retries only once, only on the first page (no cookie yet), and only if the
				// buffer holds more than two items.
				if (retries == 0 && pageSizeLimitExceeded && pagedResultControl.getContextBytes() == null &&
				    entries.size() > 2) // retry with a smaller page size
				{
					// Example: 202 buffered items give a page size of 200.
					int pageSize = entries.size() - 2; // - getContextBytes() and SIZE_LIMIT_EXCEEDED
					pagedResultControl.setSize(pageSize);
					// The partial page is discarded so the retry does not duplicate entries.
					entries.clear();
					// remember the reduced page size for this connection
					synchronized (LdapPagedResultsSupport.class) {
						if (maxPageSizes == null) {
							maxPageSizes = new WeakHashMap();
						}
						// Keyed weakly by the connection, so the record goes away once the connection
						// is no longer referenced.
						maxPageSizes.put(this.ldc, new Integer(pageSize));
					}
				}
				else {
					break; // OK
				}
			}
		}
		catch (LDAPException ex) {
			// A search failure is handed out as an element and ends the enumeration.
			entries.addLast(ex);
			finished = true;
			return;
		}

		// update page response cookie
		LDAPPagedResultsControl response = getResponseControl(res);
		if (response != null)
		{
			byte[] contextBytes = response.getContextBytes();
			// A cookie requests the next page; no cookie marks the last page.
			if (contextBytes != null) {
				pagedResultControl.setContextBytes(contextBytes);
			}
			else {
				finished = true;
			}
		}
		else {
			finished = true;
		}

		if (sizeLimitExceeded) {
			// Releases the server-side result set because no further pages will be read.
			abandon(); // stop processing
		}
	}

	/**
	 * Extracts matching response control (LDAPPagedResultsControl) or
	 * returns null, if none was found.
	 * 
	 * @param res LDAP search result
	 * @returns response control (LDAPPagedResultsControl, otherwise null)
	 */
	private LDAPPagedResultsControl getResponseControl(LDAPSearchResults res)
	{
		LDAPControl[] c = res.getResponseControls();
		LdapTrace.traceControls("ldap.search.result",
		    "ResponseControls", c);
		if (c != null)
		{
			for (int i = 0; i < c.length; i++)
			{
				if (c[i] instanceof LDAPPagedResultsControl) {
					return (LDAPPagedResultsControl)c[i];
				}
			}
		}
		return null;
	}

	/**
	 * Finishes processing; releases resources if necessary.
	 */
	public void abandon()
	{
		// Nothing to release once finished, or before any page has returned a cookie.
		if (finished || pagedResultControl.getContextBytes() == null) {
			return;
		}
		// Set first so that abandon() is idempotent and fetchPage() stops.
		finished = true;
		// As RFC 2696 defines, size 0 together with the current cookie asks the server to discard
		// the paged result set.
		pagedResultControl.setSize(0);
		try {
			LDAPSearchResults results = ldc.search(
			    base, scope, filter, attrs, false, cons);
			while (results.hasMoreElements()) {
				results.nextElement(); // ignore
			}
		}
		catch (LDAPException e) {
			// ignore exceptions
		}
	}
}
