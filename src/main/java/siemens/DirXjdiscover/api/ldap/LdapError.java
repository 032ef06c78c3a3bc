package siemens.DirXjdiscover.api.ldap;

import java.util.Locale;

import netscape.ldap.LDAPException;

/**
 * This class provides the current error of the ldap server support.
 */
public class LdapError {
    private String errorMessage;
    private String displayErrorMessage;
    private int errorCode;

    /**
     * Creates an instance of LdapError.
     * The error code will be set to 0.
     */
    public LdapError() {
        // A fresh instance starts with SUCCESS and empty messages, so Ok() is true and neither
        // getter returns null before set() is called.
        reset();
    }

    /**
     * Creates an instance of LdapError with initial values from <code>netscape.ldap.LDAPException</code>.
     * The LDAPException.getLDAPResultCode() values LDAPException.SUCCESS and LDAPException.SIZE_LIMIT_EXCEEDED and
     * LDAPException.TIME_LIMIT_EXCEEDED are classified as non-errors.
     *
     * @param e
     * <code>netscape.ldap.LDAPException</code> with initial error message and code.
     */
    public LdapError(LDAPException e) {
        set(e);
    }

    /**
     * Indicates if there is an error which needs to be notified in an error dialog.
     *
     * @return
     * true if there is no error, false otherwise.
     */
    public boolean Ok() {
        // Success is not the only non-error: a search cut off by a limit still counts as Ok, so no
        // error dialog is shown for it.
        if (errorCode == LDAPException.SUCCESS) {
            return true;
        }
        if (TimeSizeLimit()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the current LDAP result code.
     *
     * @return
     * Current error code.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the current error message.
     *
     * @return
     * Current error message.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the current display error message.
     * Does not contain the full server message, just the textual expression of the result code.
     *
     * @return
     * Current error message.
     */
    public String getDisplayErrorMessage() {
        return displayErrorMessage;
    }

    /**
     * Resets the current error code and error message.
     * The error code will be set to 0.
     */
    public void reset() {
        errorCode = LDAPException.SUCCESS;
        // Both messages are empty strings rather than null, so callers can show them without a
        // null check.
        displayErrorMessage = errorMessage = "";
    }

    /**
     * Indicates that the server is not available.
     *
     * @return
     * true if the server is unavailable, false otherwise
     */
    public boolean ServerUnavailable() {
        switch (errorCode) {
        case LDAPException.UNAVAILABLE:
        case LDAPException.SERVER_DOWN:
        case LDAPException.CONNECT_ERROR:
            return true;
        }
        return false;
    }

    /**
     * Indicates that the bind has been aborted.
     *
     * @return
     * true if bind aborted, false otherwise
     */
    public boolean InvalidCredentials() {
        switch (errorCode) {
        case LDAPException.AUTH_METHOD_NOT_SUPPORTED:
        case LDAPException.STRONG_AUTH_REQUIRED:
        // NO_SUCH_OBJECT is grouped with the authentication codes, so callers of this method treat
        // it as a failed bind rather than as a missing entry.
        case LDAPException.NO_SUCH_OBJECT:
        case LDAPException.INAPPROPRIATE_AUTHENTICATION:
        case LDAPException.INVALID_CREDENTIALS:
            return true;
        }
        return false;
    }

    /**
     * Indicates that the search has been limited by time or size limit.
     * 
     * @return
     * true if search is limited, false otherwise 
     */
    public boolean TimeSizeLimit() {
        return LDAPException.TIME_LIMIT_EXCEEDED == errorCode ||
        LDAPException.SIZE_LIMIT_EXCEEDED == errorCode;
    }

    /**
     * Sets the current error code and error message from LDAPException.
     * The LDAPException.getLDAPResultCode() values LDAPException.SUCCESS and LDAPException.SIZE_LIMIT_EXCEEDED and
     * LDAPException.TIME_LIMIT_EXCEEDED are classified as non-errors.
     *
     * @param e
     * <code>netscape.ldap.LDAPException</code> with initial error message and code.
     */
    public void set(LDAPException e) {
        // All three fields are overwritten, so nothing from an earlier error is kept.
        errorCode = e.getLDAPResultCode();

        errorMessage = e.getLDAPErrorMessage();
        // The display text is only the name of the result code; any server text goes into
        // errorMessage.
        displayErrorMessage = e.errorCodeToString(Locale.ENGLISH);

        // The English fallback texts below are used only when the server sent no message; a server
        // message always takes precedence.
        if (errorMessage == null) {
            // SUCCESS, SIZE_LIMIT_EXCEEDED and TIME_LIMIT_EXCEEDED also get texts here, even
            // though Ok() treats them as non-errors.
            switch (e.getLDAPResultCode()) {
            case LDAPException.ALIAS_DEREFERENCING_PROBLEM :
                errorMessage = "Alias dereferencing problem";
                break;
            case LDAPException.ALIAS_PROBLEM :
                errorMessage = "Alias problem";
                break;
            case LDAPException.ATTRIBUTE_OR_VALUE_EXISTS :
                errorMessage = "Attribute or value exists";
                break;
            case LDAPException.AUTH_METHOD_NOT_SUPPORTED :
                errorMessage = "Authorization method not supported";
                break;
            case LDAPException.BUSY :
                errorMessage = "The directory system is busy";
                break;
            case LDAPException.CONNECT_ERROR :
                errorMessage = "Failed to connect to the LDAP server";
                break;
            case LDAPException.CONSTRAINT_VIOLATION :
                errorMessage = "Constraint violation";
                break;
            case LDAPException.ENTRY_ALREADY_EXISTS :
                errorMessage = "Entry already exists";
                break;
            case LDAPException.INAPPROPRIATE_AUTHENTICATION :
                errorMessage = "Inappropriate authentication";
                break;
            case LDAPException.INAPPROPRIATE_MATCHING :
                errorMessage = "Inappropriate matching";
                break;
            case LDAPException.INSUFFICIENT_ACCESS_RIGHTS :
                errorMessage = "Insufficient access rights";
                break;
            case LDAPException.INVALID_ATTRIBUTE_SYNTAX :
                errorMessage = "Invalid attribute syntax";
                break;
            case LDAPException.INVALID_CREDENTIALS :
                errorMessage = "Invalid credentials";
                break;
            case LDAPException.INVALID_DN_SYNTAX :
                errorMessage = "Invalid DN syntax";
                break;
            case LDAPException.IS_LEAF :
                errorMessage = "Object is a leaf";
                break;
            case LDAPException.PROTOCOL_ERROR :
                errorMessage = "Protocol error";
                break;
            case LDAPException.PARAM_ERROR :
                errorMessage = "Parameter error";
                break;
            case LDAPException.LOOP_DETECT :
                errorMessage = "Loop detected";
                break;
            case LDAPException.NAMING_VIOLATION :
                errorMessage = "Naming violation";
                break;
            case LDAPException.OBJECT_CLASS_MODS_PROHIBITED :
                errorMessage = "Objectclass modifications prohibited";
                break;
            case LDAPException.NO_SUCH_ATTRIBUTE :
                errorMessage = "No such attribute";
                break;
            case LDAPException.NO_SUCH_OBJECT :
                errorMessage = "No such object";
                break;
            case LDAPException.NOT_ALLOWED_ON_NONLEAF :
                errorMessage = "Not allowed on nonleaf";
                break;
            case LDAPException.NOT_ALLOWED_ON_RDN :
                errorMessage = "Not allowed on RDN";
                break;
            case LDAPException.OBJECT_CLASS_VIOLATION :
                errorMessage = "Object class violation";
                break;
            case LDAPException.OPERATION_ERROR :
                errorMessage = "Operation error";
                break;
            case LDAPException.LDAP_PARTIAL_RESULTS :
                errorMessage = "Partial results received";
                break;
            case LDAPException.SERVER_DOWN :
                errorMessage = "The LDAP server cannot be contacted";
                break;
            case LDAPException.SIZE_LIMIT_EXCEEDED :
                errorMessage = "Size limit exceeded";
                break;
            case LDAPException.STRONG_AUTH_REQUIRED :
                errorMessage = "Strong authorization required";
                break;
            case LDAPException.SUCCESS :
                errorMessage = "No error";
                break;
            case LDAPException.TIME_LIMIT_EXCEEDED :
                errorMessage = "Time limit exceeded";
                break;
            case LDAPException.UNAVAILABLE :
                errorMessage = "The directory system is unavailable";
                break;
            case LDAPException.UNDEFINED_ATTRIBUTE_TYPE :
                errorMessage = "Undefined attribute type";
                break;
            case LDAPException.UNWILLING_TO_PERFORM :
                errorMessage = "Unwilling to perform";
                break;
            // Any result code not listed above falls back to this text, so errorMessage is never
            // null after this switch.
            default :
                errorMessage = "Unspecified error";
            }
        }

        // errorMessage is non-null at this point, so after set() neither getter returns null.
        if (displayErrorMessage == null) {
            displayErrorMessage = errorMessage;
        }
    }
}
