package siemens.DirXjdiscover.api.ldap;

import java.util.ArrayList;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPControl;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;
import netscape.ldap.LDAPSortKey;
import netscape.ldap.LDAPv3;
import netscape.ldap.controls.LDAPSortControl;
import netscape.ldap.controls.LDAPVirtualListControl;
import netscape.ldap.controls.LDAPVirtualListResponse;

import siemens.DirXjdiscover.api.util.Trace;

/**
 * Support class for the server side sort request control and
 * virtual list view control, which have to be used with LDAPv3 models
 * that performs searching
 */
public class LdapVLVSupport
{
    private static final String TRACE_KEYWORD = "ldap.vlv";

    private LdapServerSupport ldapServerSupport;
    private LdapConnection ldc;
    private LDAPSearchConstraints cons;
    private LDAPVirtualListControl vlc;
    private LDAPControl[] pageControls;

    private String base;
    private int scope = LDAPv3.SCOPE_SUB;
    private String filter;
    private String[] attrs;
    private String[] sortAttrs;

    private boolean initialized = false;
    private int pageSize = 20;
    private int beforeCount;
    private int afterCount;

    private int size = -1;
    // Store a part of the complete list.
    private ArrayList entries = new ArrayList();  
    private int top = 0;
    private int selectedIndex = 0;

    public LdapVLVSupport(LdapServerSupport ldapServerSupport)
    {
        this.ldapServerSupport = ldapServerSupport;
        this.ldc = ldapServerSupport.getLdapConnection();
        this.cons = ldc.getSearchConstraints();
    }

    public LdapServerSupport getLdapServerSupport()
    {
        return ldapServerSupport;
    }

    public LdapConnection getLdapConnection()
    {
        return ldc;
    }

    // The following setter methods have to be called before calling other methods.
    public void setBase( String base )
    {
        this.base = base;
    }

    public void setScope( int scope )
    {
        this.scope = scope;
    }

    public void setFilter( String filter )
    {
        this.filter = filter;
    }

    public void setAttrs( String[] attrs )
    {
        this.attrs = attrs;
    }

    public void setSortAttrs( String[] sortAttrs )
    {
        this.sortAttrs = sortAttrs;
    }

    public void setPageSize( int pageSize )
    {
        this.pageSize = pageSize;
    }

    /**
     * Builds the controls and fetches the first page on first use only; the setters must have been
     * called before, and sortAttrs must not be null. The flag is set before the work, so a failed
     * first fetch is not retried.
     */
    private boolean initialize()
    {
        if ( initialized )
        {
            return true;
        }
        initialized = true;

        // Create the sort control for the request.
        LDAPSortKey[] keys = new LDAPSortKey[sortAttrs.length];
        for (int i = 0; i < sortAttrs.length; i++)
        {
            keys[i] = new LDAPSortKey( sortAttrs[i] );
        }
        pageControls = new LDAPControl[2];
        pageControls[0] = new LDAPSortControl( keys, true );

        // Initialize the VLV control to retrieve the first page.
        beforeCount = pageSize;
        // The window reaches twice as far forward as back. With pageSize 20 one request asks for
        // up to 20 + 1 + 40 = 61 entries around the target.
        afterCount = pageSize * 2;
        // This is the same object stored in pageControls, so later setRange and setContextBytes
        // calls on vlc change the control sent with each search.
        vlc = new LDAPVirtualListControl( 0, beforeCount, afterCount, 0 );
        pageControls[1] = vlc;

        // Append the controls.
        LdapUtil.appendServerControls( cons, pageControls );

        // No limit on the number of search results
        cons.setMaxResults( 0 );

        // No window is fetched at start up, so we need to refresh the list
        // for the first page
        if ( ! getPage(0) )
        {
            size = 0;
            return false;
        }

        return true;
    }

    private void reset()
    {
    	initialized = false;
    }

    public int getSize()
    {
        if ( ! initialize() )
        {
            return 0;
        }

        return size;
    }

    public LDAPEntry getEntryAt( int index )
    {
        if ( ! initialize() )
        {
            return null;
        }

        if ( Trace.isEnabled( TRACE_KEYWORD ))
        {
            Trace.printlnNC( TRACE_KEYWORD, "getEntryAt( " + index + " )");
        }

        // If the index for the item we are looking for is not in the current
        // virtual window then fetch a new top index.
        if (( index < top ) ||
            ( index >= top + entries.size() ))
        {
            if ( Trace.isEnabled( TRACE_KEYWORD ))
            {
                Trace.printlnNC( TRACE_KEYWORD, "fetching a page starting at " + index );
            }

            getPage( index );
        }

        // The target can still lie outside the window if the server returned fewer entries or
        // placed the window elsewhere; then null is returned.
        int offset = index - top;

        if (( offset >= 0 ) &&
            ( offset < entries.size() ))
        {
            return (LDAPEntry) entries.get( offset );
        }
        return null;
    }

    private boolean getPage( int first )
    {
        // VLV positions are 1-based and list indexes are 0-based. Index 0 asks for position 1.
        vlc.setRange(first + 1, beforeCount, afterCount);

        return getPage();
    }

    private boolean getPage()
    {
        if ( ! getEntries() )
        {
            // Retry once without the server context
            if ( vlc.getContext() == null )
            {
                return false;
            }
            // The context from an earlier response may no longer be accepted, so the search is
            // retried once without it. With no context there is nothing to drop, and the failure
            // stands.
            vlc.setContext( null );
            vlc.setRange( vlc.getIndex(), vlc.getBeforeCount(), vlc.getAfterCount() );
            if ( ! getEntries() )
            {
                return false;
            }
        }

        // This is read only after getEntries has read every result, because the VLV response comes
        // with the end of the search.
        LDAPControl[] c = ldc.getResponseControls();
        LDAPVirtualListResponse vlr = null;

        if ( c != null )
        {
            // Search for the VLVResponse control
            for ( int i = 0; i < c.length; i++ )
            {
                if ( c[i] instanceof LDAPVirtualListResponse )
                {
                    vlr = (LDAPVirtualListResponse) c[i];
                    break;
                }
            }
        }

        // Without a VLV response, top, size and selectedIndex keep their old values.
        if ( vlr != null )
        {
            selectedIndex = vlr.getFirstPosition() - 1;

            // Estimate the top index, clipping at 0
            top = Math.max( 0, selectedIndex - beforeCount );
            size = vlr.getContentCount();

            // Update context string
            vlc.setListSize( size );
            vlc.setContext( vlr.getContext() );

            if ( Trace.isEnabled( TRACE_KEYWORD ))
            {
                Trace.printlnNC( TRACE_KEYWORD, "Virtual window: " + top + ".." +
                    ( top + entries.size() - 1 ) + " of " + size );
            }
        }

        return true;
    }

    /**
     * Empties the cache first, so a failed search leaves an empty window. An entry that fails to
     * read is logged and empties the window, and the search counts as failed.
     */
    private boolean getEntries()
    {
        // Clear the cached entries
        entries.clear();

        LDAPSearchResults res;
        try
        {
            res = ldc.search( base, scope, filter, attrs, false, cons );
            LDAPConnection conn = ldc.getLDAPConnection();
            // This only numbers entries for tracing. Index 51 with beforeCount 20 starts at 31,
            // and anything at or below 0 starts at 1.
            int count = vlc.getIndex() - vlc.getBeforeCount();
            if ( count <= 0 )
            {
                count = 1;
            }
            while ( res.hasMoreElements() )
            {
                try
                {
                    LDAPEntry entry = res.next();
                    LdapTrace.searchResult( conn, count++, entry );
                    entries.add( entry );
                }
                catch ( LDAPException e )
                {
                    System.err.println( e );
                    entries.clear();
                    return false;
                }
            }
        }
        catch ( LDAPException e )
        {
            System.err.println( e );
            return false;
        }

        return true;
    }
}
