package siemens.DirXjdiscover.api.ldap;

import java.util.Locale;

import netscape.ldap.LDAPException;

import siemens.DirXjdiscover.api.nodes.ErrorNode;

/**
 * This class indicates an error node in the tree in addition to
 * the option to get access to the <code>ldapServerSupport</code>.
 * This node is used to show an exception in the trees.
 */
public class LdapErrorNode extends ErrorNode implements ILdapServerSupportNode {

    /**
     * Holds the <code>ldapServerSupport</code>.
     */
    private LdapServerSupport ldapServerSupport;

    /**
     * Creates an instance of LdapErrorNode.
     *
     * @param ldapServerSupport
     * The current instance of the ldapServerSupport.
     */
    public LdapErrorNode(LdapServerSupport ldapServerSupport) {
        this.ldapServerSupport = ldapServerSupport;
    }

    /**
     * Creates an instance of LdapErrorNode.
     *
     * @param ldapServerSupport
     * The current instance of the ldapServerSupport.
     * @param exception
     * The error to show as an error node.
     */
    public LdapErrorNode(LdapServerSupport ldapServerSupport, LDAPException exception) {
        this(ldapServerSupport, exception, 0);
    }

    /**
     * Creates an instance of LdapErrorNode.
     *
     * @param ldapServerSupport
     * The current instance of the ldapServerSupport.
     * @param exception
     * The error to show as an error node.
     * @param unavailableEntries
     * The number of unavailable entries.
     */
    public LdapErrorNode(LdapServerSupport ldapServerSupport, LDAPException exception, int unavailableEntries) {
        this(ldapServerSupport);

        String msg;
        // Only non-negative result codes are turned into the code's text. For a negative code, the
        // exception's own localized message is shown instead.
        if (exception.getLDAPResultCode() >= 0) {
            msg = exception.errorCodeToString(Locale.ENGLISH);
        }
        else {
            msg = exception.getLocalizedMessage();
        }

        // The count is appended only when it is positive. For example, 3 adds a space and then the
        // unavailable-entries text for 3. Zero or negative counts add nothing.
        if (unavailableEntries > 0) {
            msg += " " + LdapUtil.buildUnavailEntriesMessage(unavailableEntries);
        }

        setErrorMessage(msg);
        // The short description is built separately from the message above, and the same count is
        // passed to it again.
        setShortDescription(LdapUtil.buildErrorMessage(exception, false, unavailableEntries));
    }

    public LdapErrorNode(LdapServerSupport ldapServerSupport, String errorMsg) {
        this(ldapServerSupport);
        setErrorMessage(errorMsg);
    }

    public LdapErrorNode(LdapServerSupport ldapServerSupport, int type, String message) {
        this(ldapServerSupport);
        setType(type);
        setMessage(message);
    }

    /* (non-Javadoc)
     * @see siemens.DirXjdiscover.api.ldap.ILdapServerSupportNode#getLdapServerSupport()
     */
    public LdapServerSupport getLdapServerSupport() {
        return ldapServerSupport;
    }
}
