package siemens.DirXjdiscover.api.ldap.dialogs;

/**
 * Checks whether a DN is allowed.
 */
public interface DNAllowedHook
{
    boolean dnAllowed(String dn);


    /**
     * Message describing why the last check failed.
     */
    String getLastErrorMessage();
}
