package siemens.DirXjdiscover.api.ldap;

import netscape.ldap.LDAPRebind;
import netscape.ldap.LDAPRebindAuth;

/**
 * Retrieves authentication information for LDAPSearchConstraints.
 * Enables automatic rebinding when following referrals.
 *
 */
public class ReferralRebind implements LDAPRebind
{
    private String myDN;
    private String myPW;
    private LDAPRebindAuth myRebindInfo;
    private String lastBindDN = "";
    private String lastBindPassword = "";
    /**
     * When true, referrals reuse the last bind credentials, which must be set through the setters
     * first.
     */
    private boolean useLastBind = false;

    /**
     * Constructor
     */
    public ReferralRebind()
    {
        // Ldap client library sample test program expects 
        // cn=admin,o=my-company as valid root dn
        myDN = "cn=admin,o=my-company";
        myPW = "PASSWORD_PLACEHOLDER";
    }

    /**
     * Called by the LDAP SDK when a bind to a new server is needed.
     */
    public LDAPRebindAuth getRebindAuthentication( String host, int port )
    {
        // if bind button is pressed and bound to root dse offer the same user/password
        // to following referrals. Otherwise by pressing the bind button again
        // the same dialog following a unsuccessful previos bind is repeated.
        if ( useLastBind )
            myRebindInfo = new LDAPRebindAuth( lastBindDN, lastBindPassword );
        else if ( host.equalsIgnoreCase("alway.mcom.com") && (port == 389) )
            // use sample username and password
            myRebindInfo = new LDAPRebindAuth( myDN, myPW );
        else
            // empty user/password lets the ldap sdk follow referrals anonymously
            myRebindInfo = new LDAPRebindAuth("","");
        // The field is overwritten on every call and holds only the latest answer.
        return myRebindInfo;
    }

    public void setLastBindDN( String bindDN )
    {
        lastBindDN = bindDN;
    }

    public void setLastBindPassword( String bindPasssword )
    {
        lastBindPassword = bindPasssword;
    }

    public void setUseLastBind( boolean useIt )
    {
        useLastBind = useIt;
    }
}
