package siemens.DirXjdiscover.api.ldap.filter;

import java.awt.Window;

import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.nodes.Node;

/**
 * Consolidated interface for a server-specific extension of LDAP filter plugins.
 * Typically, each server offers its own list of ObjectClasses.
 */
public interface LdapFilterServer {

    /**
     * Plain accessors for the server's name and the name shown to the user. Unlike the other
     * methods of this interface, no null contract is declared for them.
     */
    String getName();

    String getDisplayName();

    /**
     * The LDAP server support with its LDAP connection control and error handling.
     * @return The LDAP server support, never <code>null</code>.
     */
    LdapServerSupport getLdapServerSupport();

    /**
     * Returns the base DN of the LDAP server.
     * @return The base DN of the LDAP server, never <code>null</code>.
     */
    String getBaseDN();

    /**
     * Returns all available ObjectClasses.
     * @return the array of all ObjectClasses.
     */
    LdapFilterObjectClass[] getFilterObjectClasses();

    /**
     * Returns the default ObjectClass.
     * @return The default ObjectClass, never <code>null</code>.
     */
    LdapFilterObjectClass getDefaultFilterObjectClass();

    /**
     * Shows a dialog to the user to choose a LDAP server.
     * @param parent The parent window; never <code>null</code>.
     */
    void showServerDialog(Window parent);

    /**
     * Creates a node for the user to enter an LDAP query.
     * @return The search node, never <code>null</code>.
     */
    Node createSearchNode();

    /**
     * Creates a node for the user to choose the root node of the dialog.
     * @param message If not <code>null</code>, the message to the user.
     * @return The choose node, never <code>null</code>.
     */
    Node createChooseRootNode(String message);
}
