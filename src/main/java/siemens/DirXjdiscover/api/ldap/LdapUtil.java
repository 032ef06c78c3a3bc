package siemens.DirXjdiscover.api.ldap;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPConstraints;
import netscape.ldap.LDAPControl;
import netscape.ldap.LDAPDN;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPInterruptedException;
import netscape.ldap.LDAPMessage;
import netscape.ldap.LDAPReferralException;
import netscape.ldap.LDAPResponse;
import netscape.ldap.LDAPSchema;
import netscape.ldap.LDAPSchemaElement;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchListener;
import netscape.ldap.LDAPSearchResult;
import netscape.ldap.LDAPSearchResultReference;
import netscape.ldap.LDAPSearchResults;
import netscape.ldap.util.LDIF;
import netscape.ldap.util.LDIFAttributeContent;
import netscape.ldap.util.LDIFContent;
import netscape.ldap.util.LDIFRecord;

import siemens.DirXjdiscover.api.nodes.ErrorNode;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.TaskRunner;
import siemens.DirXjdiscover.api.util.Trace;
import siemens.DirXjdiscover.api.util.Utilities;
import siemens.ldap.controls.LDAPPasswordPolicyControl;

/**
 * Collection of some useful LDAP functions.
 */
public class LdapUtil
{
    /** Server control for complete reading of node entries on Siemens DirX. */
    public static final String SUBENTRIES_CTRL = "1.3.6.1.4.1.7628.5.101.1";

    /** LDAP attributes required to read the object class of an LDAP entry. */
    public static final String ATTRS_OBJECTCLASS[] = { "objectClass" };

    /** Map between LDAP object classes and icon bases. */
    private static HashMap objectClassIcons = null;

    /** Map between LDAP object classes and names for gui usage. */
    private static HashMap objectClassNames = null;


    /**
     * Get the icon base for the specified object class.
     *
     * @param objectClass The object class.
     *
     * @return The icon base or <CODE>null</CODE>.
     */
    public static synchronized String getIconBaseForObjectClass(String[] objectClass) {
        return getIconBaseForObjectClass(objectClass, null);
    }


    /**
     * Get the icon base for the specified object class.
     *
     * @param objectClass
     *            The object class.
     * @param dn
     *            The DN of the entry (may be <code>null</code>); currently not evaluated.
     *
     * @return The icon base or <CODE>null</CODE>.
     */
    public static synchronized String getIconBaseForObjectClass(final String[] objectClass, final String dn) {
        // The maps are loaded lazily on first use under the class lock. The optional config bundle
        // is merged after the built-in one, so its entries override built-in entries with the same
        // key.
        if (objectClassIcons == null) {

            objectClassIcons = BundleUtil
                    .loadLowerCase("siemens.DirXjdiscover.api.ldap.ObjectClassIcons");
            try {
                objectClassIcons.putAll(BundleUtil.loadLowerCase("config.LdapObjectClassIcons"));
            } catch (final MissingResourceException e) {
                // May occur if ressource bundle does not exist, this is ok
            }
        }
        for (int i = 0; i < objectClass.length; i++) {
            // Keys are stored in lower case, so the lookup is case-insensitive. The first object
            // class in array order that has an icon wins, so the order of values matters. A null
            // array or null element throws NullPointerException.
            final String iconBase = (String) objectClassIcons.get(objectClass[i].toLowerCase());
            if (iconBase != null) {
                return iconBase;
            }
        }
        return null;
    } // getIconBaseForObjectClass


    /**
     * Build a display name for the specified object class.
     *
     * @param objectClassName
     *            The internal name of the object class.
     *
     * @return The display name for the object class.
     */
    public static synchronized String getObjectClassDisplayName(final String objectClassName) {
        // The lower-case form is used only for the lookup. The fallback keeps the original case
        // because buildDisplayName needs the case boundaries.
        final String lowerObjectClassName = objectClassName.toLowerCase();
        if (objectClassNames == null) {

            objectClassNames = BundleUtil
                    .loadLowerCase("siemens.DirXjdiscover.api.ldap.ObjectClassNames");
            try {
                objectClassNames.putAll(BundleUtil.loadLowerCase("config.LdapObjectClassNames"));
            } catch (final MissingResourceException e) {
                // May occur if ressource bundle does not exist, this is ok
            }

        }
        String displayName = (String) objectClassNames.get(lowerObjectClassName);
        if (displayName == null) {
            displayName = buildDisplayName(objectClassName);
        }
        return displayName;
    } // getObjectClassDisplayName


    /**
     * Build a gui name for the specified attribute. The original attribute name is returned unchanged.
     *
     * @param attrName The internal name of the attribute.
     *
     * @return The gui name for the attribute.
     */
    public static synchronized String getAttributeDisplayName(final String attrName) {
        return attrName;
    }


    /**
     * Build a declarative name for the specified lexical identifier, i.e. a identifier written with upper and lower
     * case and without space. For example the identifier "ldapVersion" would be translated to "Ldap Version".
     *
     * @param name
     *            The lexical identifier.
     *
     * @return The decoded name.
     */
    public static String buildDisplayName(final String name) {
        if ((name == null) || (name.length() == 0)) {
            return name;
        }
        final char v[] = name.toCharArray();
        // The extra 10 characters are only headroom for the inserted spaces.
        final StringBuffer buf = new StringBuffer(v.length + 10);
        boolean lastWasUpper = false;

        // The first character is upper-cased and counts as upper case. A space is inserted only at
        // a lower-to-upper change after a letter or digit. For example, "ldapVersion" gives "Ldap
        // Version", "userDNName" gives "User DNName", and "ldap-Version" gives "Ldap-Version".
        // Null and "" are returned unchanged.
        for (int i = 0; i < v.length; i++) {
            final char ch = v[i];
            if (i == 0) {
                buf.append(Character.toUpperCase(ch));
                lastWasUpper = true;
            } else if (Character.isUpperCase(ch)) {
                if (!lastWasUpper && Character.isLetterOrDigit(v[i - 1])) {
                    buf.append(' ');
                }
                buf.append(ch);
                lastWasUpper = true;
            } else {
                buf.append(ch);
                lastWasUpper = false;
            }
        }
        return buf.toString();
    } // buildDisplayName


    /**
     * Create a clone of the specified entry.
     *
     * @param entry
     *            The entry.
     *
     * @return The clone of the entry.
     */
    public static LDAPEntry cloneLDAPEntry(final LDAPEntry entry) {
        // The attribute set is cloned rather than passed through as it is.
        return new LDAPEntry(entry.getDN(), (LDAPAttributeSet) entry.getAttributeSet().clone());
    }


    /**
     * Get the values of the specified entry attribute.
     *
     * @param entry
     *            The LDAP entry.
     * @param attrName
     *            The name of the attribute.
     *
     * @return The values of the specified entry attribute or <CODE>null</CODE>.
     */
    public static String[] getAttributeValues(final LDAPEntry entry, final String attrName) {
        if (entry == null) {
            return null;
        }
        final LDAPAttribute attr = entry.getAttribute(attrName);
        if (attr == null) {
            return null;
        }
        return attr.getStringValueArray();
    } // getAttributeValues


    /**
     * Get the first value of the specified entry attribute.
     *
     * @param entry
     *            The LDAP entry.
     * @param attrName
     *            The name of the attribute.
     *
     * @return The value of the attribute or <CODE>null</CODE>.
     */
    public static String getFirstValue(final LDAPEntry entry, final String attrName) {
        // The entry must not be null here, unlike in getAttributeValues. A missing attribute or an
        // attribute with no values yields null.
        final LDAPAttribute attr = entry.getAttribute(attrName);
        return (attr != null && attr.size() > 0) ? attr.getStringValueArray()[0] : null;
    } // getFirstValue


    /**
     * Get the first value of the specified entry attribute as an integer value.
     *
     * @param entry
     *            The LDAP entry.
     * @param attrName
     *            The name of the attribute.
     * @param def
     *            The default value.
     *
     * @return The integer or the default value.
     */
    public static int getIntValue(final LDAPEntry entry, final String attrName, final int def) {
        if (entry == null) {
            return def;
        }
        final String str = getFirstValue(entry, attrName);
        if (str == null) {
            return def;
        }
        try {
            // Non-numeric or out-of-range values, such as "abc", " 5" or "3000000000", yield def
            // rather than an exception.
            return Integer.parseInt(str);
        } catch (final NumberFormatException ex) {
            return def;
        }
    } // getIntValue


    /**
     * Renames the last RDN of an LDAP entry. The new entry has the same name than the the specified entry, but not the
     * the last name components (RDN).
     *
     * @param entry
     *            The existing entry.
     * @param newRDN
     *            The new RDN to form the new DN.
     * @param deleteOldRDN
     *            <code>true</code> if the attribute values of the old RDN should be deleted.
     *
     * @return The new entry.
     */
    public static LDAPEntry renameLastRDN(final LDAPEntry entry, final String newRDN, final boolean deleteOldRDN) {

        // Build new entry
        final String oldDN = entry.getDN();
        final String oldRDN = LdapDN.getLastRDN(oldDN);
        final String parentDN = LdapDN.getParentDN(oldDN);
        final String newDN = LdapDN.makeDN(newRDN, parentDN);
        final LDAPEntry newEntry = new LDAPEntry(newDN, (LDAPAttributeSet) entry.getAttributeSet().clone());

        // Add/Change old RDN components of new RDN and delete old RDN value (if
        // specified)
        final LDAPAttributeSet attrSet = newEntry.getAttributeSet();
        // Index 0 holds the RDN types and index 1 holds the values at matching positions, so a
        // multi-valued RDN yields several type/value pairs.
        final String oldTypesAndValues[][] = LdapDN.getRDNTypesAndValues(oldRDN);
        final String newTypesAndValues[][] = LdapDN.getRDNTypesAndValues(newRDN);
        final String oldTypes[] = oldTypesAndValues[0];
        final String oldValues[] = oldTypesAndValues[1];
        final String newTypes[] = newTypesAndValues[0];
        final String newValues[] = newTypesAndValues[1];

        // Add/Change new RDN components
        for (int i = 0; i < newTypes.length; i++) {
            final LDAPAttribute attr = attrSet.getAttribute(newTypes[i]);
            if (attr != null) {
                final int oldIndex = Utilities.indexOfIgnoreCase(oldTypes, newTypes[i]);
                if (oldIndex >= 0) {
                    // Values are compared with equals, so a rename that only changes case, such as
                    // "cn=Smith" to "cn=smith", is handled as a value change.
                    if (newValues[i].equals(oldValues[oldIndex])) {
                        continue;
                    } else if (deleteOldRDN) {
                        attr.removeValue(oldValues[oldIndex]);
                    }
                }
                final String[] values = attr.getStringValueArray();
                if (Utilities.indexOf(values, newValues[i]) < 0) {
                    attr.addValue(newValues[i]);
                }
            } else {
                // A type that is not present yet becomes a new single-valued attribute.
                attrSet.add(new LDAPAttribute(newTypes[i], newValues[i]));
            }
        }
        // Delete old RDN components (if not already changed)
        for (int i = 0; i < oldTypes.length; i++) {
            if (deleteOldRDN && Utilities.indexOfIgnoreCase(newTypes, oldTypes[i]) < 0) {
                final LDAPAttribute attr = attrSet.getAttribute(oldTypes[i]);
                if (attr != null) {
                    attr.removeValue(oldValues[i]);
                    if (attr.size() == 0) {
                        attrSet.remove(oldTypes[i]);
                    }
                }
            }
        }
        return newEntry;
    } // renameLastRDN


    /**
     * Check if an LDAP entry has the specified object class.
     *
     * @param entry
     *            The LDAP entry.
     * @param objectClass
     *            The object class name.
     *
     * @return <CODE>true</CODE> if the entry has the object class.
     */
    public static boolean hasObjectClass(final LDAPEntry entry, final String objectClass) {

        final String values[] = getAttributeValues(entry, "objectClass");
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                // The match ignores case. A null entry or an entry without objectClass yields
                // false.
                if (objectClass.equalsIgnoreCase(values[i])) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Check if the LDAP entry has subordinates. The method checks if the attribute "hasSubordinates" has the value "TRUE
     * ". If cannot read the attribute the result is <!--CODE-->TRUE<!--CODE--> (assuming that the entry has
     * subordinates).
     *
     * @param entry
     *            The LDAP entry.
     *
     * @return <CODE>true</CODE> if the entry has subordinates.
     */
    public static boolean hasSubordinates(final LDAPEntry entry) {

        final String s = getFirstValue(entry, "hasSubordinates");
        // A missing attribute counts as having subordinates. Any other value than TRUE, in any
        // case, counts as none.
        return (s != null) ? s.equalsIgnoreCase("TRUE") : true;
    }


    /**
     * Get the base name of an attribute, i.e. the name without options (like ;binary). If the attribute name has no
     * options, the name is returned.
     *
     * @param attrName
     *            The name of the attribute
     *
     * @return The base name of the attribute.
     */
    public static String getBaseName(final String attrName) {
        final int pos = attrName.indexOf(';');
        // Only the first ';' matters. For example, "cn;lang-de;x" gives "cn", and ";binary" gives
        // "".
        return (pos < 0) ? attrName : attrName.substring(0, pos);
    }


    /**
     * Build an error message from an LDAPException.
     *
     * @param ex
     *            The LDAPException.
     *
     * @return The error message.
     */
    public static String buildErrorMessage(final LDAPException ex) {
        return buildErrorMessage(ex, false);
    }


    /**
     * Build an error message from an LDAPException.
     *
     * @param ex
     *            The LDAPException.
     * @param singleLine
     *            <code>true</code> if the message should be a single line.
     *
     * @return The error message.
     */
    public static String buildErrorMessage(final LDAPException ex, final boolean singleLine) {
        return buildErrorMessage(ex, singleLine, 0);
    }


    /**
     * Build an error message from an LDAPException.
     *
     * @param ex
     *            The LDAPException.
     * @param singleLine
     *            <code>true</code> if the message should be a single line.
     * @param numUnavailableEntries
     *            The number of unavailable entries.
     *
     * @return The error message.
     */
    public static String buildErrorMessage(final LDAPException ex, final boolean singleLine,
            final int numUnavailableEntries) {

        // Negative result codes and interruptions return the exception's own localized message
        // without any formatting.
        if ((ex.getLDAPResultCode() < 0) || (ex instanceof LDAPInterruptedException)) {
            return ex.getLocalizedMessage();
        }

        // The error message contains the error code as text. For message forma-
        // tting it should be language independent. Hence build an 'English'
        // message.
        String msg = ex.errorCodeToString(Locale.ENGLISH);
        final String ldapErrorMsg = ex.getLDAPErrorMessage();

        // The unavailable-entries note is appended to the code text. A count of 0 or less adds
        // nothing.
        if (numUnavailableEntries > 0) {
            msg += " " + buildUnavailEntriesMessage(numUnavailableEntries);
        }
        // Without a server diagnostic, the result is the code text plus the exception message in
        // parentheses. singleLine has no effect in this branch.
        if ((ldapErrorMsg == null) || (ldapErrorMsg.length() == 0)) {
            // Nothing from server, maybe an client error, then use the message
            final String exMsg = ex.getMessage();
            if ((exMsg != null) && (exMsg.length() > 0)) {
                msg += " (" + exMsg + ")";
            }
            return msg;
        }
        // Argument {0} is the code text, including any unavailable-entries note, and {1} is the
        // server diagnostic.
        return BundleUtil
                .getFormatedString(LdapUtil.class, singleLine ? "LdapUtil.errorMessageSingleLine" : "LdapUtil.errorMessage",
                        new Object[] { msg, ldapErrorMsg });

    } // buildErrorMessage


    /**
     * Build an error message from an LDAPException and LDAPPasswordPolicyControl.
     *
     * @param ex
     *            The LDAPException.
     * @param response
     *            The LDAP server's response control.
     * @param singleLine
     *            <code>true</code> if the message should be a single line.
     *
     * @return The error message.
     */
    public static String buildErrorMessage(final LDAPException ex, final LDAPPasswordPolicyControl response,
            final boolean singleLine) {

        // If a password policy response was returned concentrate on the password
        // policy response instead of the 'general' error code.

        if (response != null) {
            final int resultCode = ex.getLDAPResultCode();
            final int policyError = response.getError();
            // The policy text replaces the general code text only when the operation failed
            // (result code not 0) and the control carries an error. In all other cases the general
            // multi-line message is built.
            if ((resultCode != 0) && (policyError != -1)) {
                final String msg = buildPasswordPolicyMessage(response);
                final String ldapErrorMsg = ex.getLDAPErrorMessage();
                if ((ldapErrorMsg == null) || (ldapErrorMsg.length() == 0)) {
                    return msg;
                }

                return BundleUtil
                        .getFormatedString(LdapUtil.class, singleLine ? "LdapUtil.errorMessageSingleLine" : "LdapUtil.errorMessage",
                                new Object[] { msg, ldapErrorMsg });

            }
        }
        // Otherwise build general error message
        return buildErrorMessage(ex);
    }


    /**
     * Build an error message from an LDAPException. Tries to get a password policy control from the LDAP connection.
     *
     * @param ex
     *            The LDAPException.
     * @param ldc
     *            The LDAP connection.
     * @param singleLine
     *            <code>true</code> if the message should be a single line.
     *
     * @return The error message.
     */
    public static String buildErrorMessageWithPasswordPolicy(final LDAPException ex, final LdapConnection ldc,
            final boolean singleLine) {
        // The control is looked up by ID among the response controls held by the connection. When
        // it is absent, null is passed and the general message results.
        return buildErrorMessage(ex,
                (LDAPPasswordPolicyControl) getResponseControl(ldc, "1.3.6.1.4.1.42.2.27.8.5.1"), singleLine);
    }


    /**
     * Build an error message from an LDAPPasswordPolicyControl.
     *
     * @param response
     *            The password policy response control.
     *
     * @return The error message or <CODE>null</CODE>.
     */
    public static String buildPasswordPolicyMessage(final LDAPPasswordPolicyControl response) {

        // Precedence is error, then time before expiration, then grace logins, and -1 marks a
        // field as absent. When none is set the result is null.
        final int policyError = response.getError();
        if (policyError != -1) {
            // The resource key is derived from the code, for example error 2 reads
            // "LdapUtil.passwordPolicy.error2", so each reported code needs its own bundle entry.
            final String errorTag = "LdapUtil.passwordPolicy.error" + policyError;
            return BundleUtil.getString(LdapUtil.class, errorTag);
        }
        final int timeBeforeExpiration = response.getTimeBeforeExpiration();
        if (timeBeforeExpiration != -1) {
            // The seconds value is split into days, hours, minutes and seconds. For example, 93784
            // gives 1 day, 2 hours, 3 minutes and 4 seconds. Only the two most significant units
            // are shown: days and hours, or hours and minutes when under a day, otherwise minutes
            // and seconds. A value of 0 yields minutes 0 and seconds 0.
            final int days = timeBeforeExpiration / 86400;
            final int hours = (timeBeforeExpiration % 86400) / 3600;
            final int minutes = (timeBeforeExpiration % 3600) / 60;
            final int seconds = timeBeforeExpiration % 60;
            String exp;

            if (days > 0) {
                exp = BundleUtil.getFormatedString(LdapUtil.class, "LdapUtil.passwordPolicy.warning.expireDays",
                        new Object[] { days, hours });
            } else if (hours > 0) {
                exp = BundleUtil.getFormatedString(LdapUtil.class, "LdapUtil.passwordPolicy.warning.expireHours",
                        new Object[] { hours, minutes });
            } else {
                exp = BundleUtil.getFormatedString(LdapUtil.class, "LdapUtil.passwordPolicy.warning.expireMinutes",
                        new Object[] { minutes, seconds });
            }
            return BundleUtil.getFormatedString(LdapUtil.class,
                    "LdapUtil.passwordPolicy.warning.timeBeforeExpiration", new Object[] { exp });
        }
        final int graceLoginsRemaining = response.getGraceLoginsRemaining();
        if (graceLoginsRemaining != -1) {
            return BundleUtil.getFormatedString(LdapUtil.class, "LdapUtil.passwordPolicy.warning.graceLoginsRemaining",
                    new Object[] { graceLoginsRemaining });
        }
        return null;
    }


    /**
     * Build a message that indicates that some entries are unavailable.
     *
     * @param numUnavailableEntries
     *            The number of unavailable entries.
     *
     * @return The message.
     */
    public static String buildUnavailEntriesMessage(final int numUnavailableEntries) {
        return BundleUtil.getFormatedString(LdapUtil.class, "LdapUtil.entriesUnavailable",
                new Object[] { numUnavailableEntries });
    }


    /**
     * Build a message that indicates that some entries are unavailable.
     *
     * @param numUnavailableEntries
     *            The number of unavailable entries.
     *
     * @return The message.
     */
    public static String buildUnavailEntriesWarningMessage(final int numUnavailableEntries) {
        return BundleUtil.getFormatedString(LdapUtil.class, "LdapUtil.entriesUnavailableWarning",
                new Object[] { numUnavailableEntries });
    }


    /**
     * Create the node that indicates that no LDAP connection is established.
     *
     * @return The node.
     */
    public static Node createNotConnectedNode() {
        return new ErrorNode(ErrorNode.TYPE_INFORMATION, BundleUtil.getString(LdapUtil.class, "LdapUtil.notConnected"));
    }


    /**
     * Create a naming context node.
     *
     * @param ldapServerSupport
     *            The LDAP server support that creates the node.
     * @param namingContextDN
     *            The DN of the naming context.
     *
     * @return The new node for the naming context.
     */
    public static LdapEntryNode createNamingContextNode(final LdapServerSupport ldapServerSupport,
            final String namingContextDN) {

        // The DN is set before the refresh because the refresh reads it back from the node.
        final LdapEntryNode node = ldapServerSupport.createEntryNode(null);
        node.setDN(namingContextDN);
        node.setDNAsDISPLAYNAME_LAST(true);
        node.setRenameEnabled(false);
        node.setDestroyEnabled(false);
        node.setIconBaseUpdateEnabled(false);
        node.setIconBase("siemens/DirXjdiscover/api/resources/ldap/namingcontext");
        refreshNamingContextNode(node);
        return node;
    }


    /**
     * Refresh the entry values for the naming context node.
     *
     * @param namingContextNode
     *            The the naming context node.
     */
    public static void refreshNamingContextNode(final LdapEntryNode namingContextNode) {

        final String namingContextDN = namingContextNode.getDN();
        LDAPEntry entry = null;
        try {
            final String attrs[] = namingContextNode.getLdapServerSupport().stripUnavailableAttrs(new String[] {
                "objectClass", "numSubordinates", "numAllSubordinates", "administrativeRole" });
            final LdapConnection ldc = namingContextNode.getLdapConnection();
            // A read failure, or a null result, still leaves the node with an entry that holds the
            // DN but no attributes.
            entry = ldc.read(namingContextDN, attrs);
        } catch (final LDAPException e) {
            ; // Ignore, create et least a basic entry
        }
        if (entry == null) {
            entry = new LDAPEntry(namingContextDN);
        }
        namingContextNode.setLDAPEntry(entry);
    }


    /**
     * Read the LDAP root DSE entry. This operation assumes the standard LDAP schema supported by Netscape LDAP
     * implementations (SDK).
     *
     * @param ldapConnection
     *            The LDAP connection.
     *
     * @return The root DSE entry or <CODE>null</CODE> if an error occured.
     */
    public static LDAPEntry readRootDSE(final LdapConnection ldapConnection) {

        // The operational attributes are listed explicitly because "*" returns only user
        // attributes.
        final String attrs[] = { "*", "namingContexts", "altServer", "supportedExtension", "supportedControl",
            "supportedSASLMechanisms", "supportedLDAPVersion",

            "subschemaSubentry",

            "supportedFeatures",

            "vendorName",

            "vendorVersion" };

        return readRootDSE(ldapConnection, attrs);
    }


    /**
     * Read the LDAP root DSE entry with the specified attributes. This operation assumes the standard LDAP schema
     * supported by Netscape LDAP implementations (SDK).
     *
     * @param ldapConnection
     *            The LDAP connection.
     * @param attrs
     *            The attributes to retrieve (<CODE>null</CODE> for all).
     *
     * @return The root DSE entry or <CODE>null</CODE> if an error occured.
     */
    public static LDAPEntry readRootDSE(final LdapConnection ldapConnection, final String attrs[]) {
        try {
            final LDAPConnection ld = ldapConnection.getLDAPConnection();
            LdapTrace.read("ldap.rootDSE", ld, "", attrs, null);
            // An empty base DN with base scope selects the root DSE.
            final LDAPSearchResults results = ld.search("", LDAPConnection.SCOPE_BASE, "(objectclass=*)", attrs, false);
            if (results == null) {
                return null;
            }
            final LDAPEntry rootDSE = results.next();
            LdapTrace.traceEntry("ldap.rootDSE", "Root DSE", rootDSE);
            // Any further results are read and discarded so the result set is fully consumed.
            while (results.hasMoreElements()) {
                results.nextElement();
            }
            return rootDSE;
        } catch (final LDAPException ex) {
            // Errors are traced and mapped to null, which the schema readers treat as no schema
            // available.
            Trace.println("ldap.rootDSE", "Cannot read root DSE (" + ex.errorCodeToString(Locale.ENGLISH) + ").");
        }
        return null;
    }


    /**
     * Read the LDAP schema of a LDAP server.
     *
     * @param ldapConnection
     *            The LDAP connection.
     *
     * @return The LDAP schema or <CODE>null</CODE>.
     */
    public static LDAPSchema readSchema(final LdapConnection ldapConnection) {
        final String rootDSEAttrs[] = { "subschemaSubentry" };
        return readSchema(ldapConnection, readRootDSE(ldapConnection, rootDSEAttrs));
    }


    /**
     * Read the schema from a LDAP connection and a root DSE entry. See {@link #readRootDSE(LdapConnection)}).
     *
     * @param ldapConnection
     *            The LDAP connection
     * @param rootDSE
     *            The root DSE entry (may be <CODE>null</CODE>).
     *
     * @return The schema or <CODE>null</CODE>.
     */
    public static LDAPSchema readSchema(final LdapConnection ldapConnection, final LDAPEntry rootDSE) {
        final LDAPEntry schemaEntry = readSchemaEntry(ldapConnection, rootDSE);
        if (schemaEntry == null) {
            return null;
        }
        final LDAPSchema dirSchema = new LDAPSchema(schemaEntry);
        LdapTrace.schema(ldapConnection.getLDAPConnection(), dirSchema);
        return dirSchema;

    }


    /**
     * Read the LDAP schema entry of a LDAP server.
     *
     * @param ldapConnection
     *            The LDAP connection.
     *
     * @return The entry of the LDAP schema or <CODE>null</CODE>.
     */
    public static LDAPEntry readSchemaEntry(final LdapConnection ldapConnection) {
        final String rootDSEAttrs[] = { "subschemaSubentry" };
        return readSchemaEntry(ldapConnection, readRootDSE(ldapConnection, rootDSEAttrs));
    }


    /**
     * Read the schema entry from a LDAP connection and a root DSE entry. See {@link #readRootDSE(LdapConnection)}).
     *
     * @param ldapConnection
     *            The LDAP connection
     * @param rootDSE
     *            The root DSE entry (may be <CODE>null</CODE>).
     *
     * @return The schema entry or <CODE>null</CODE>.
     */
    public static LDAPEntry readSchemaEntry(final LdapConnection ldapConnection, final LDAPEntry rootDSE) {
        final String attrs[] = { "*", "objectClasses", "attributeTypes", "matchingRules", "ldapSyntaxes",
            "ditContentRules", "dITStructureRules", "nameForms", "createTimestamp", "modifyTimestamp" };
        return readSchemaEntry(ldapConnection, rootDSE, attrs);
    }


    /**
     * Read the schema entry from a LDAP connection and a root DSE entry with specific attribute names. See
     * {@link #readRootDSE(LdapConnection)}).
     *
     * @param ldapConnection
     *            The LDAP connection
     * @param rootDSE
     *            The root DSE entry (may be <CODE>null</CODE>).
     *
     * @param attrs
     *            The attributes to retrieve (may be <CODE>null</CODE>).
     *
     * @return The entry of the LDAP schema or <CODE>null</CODE>.
     */
    public static LDAPEntry readSchemaEntry(final LdapConnection ldapConnection, final LDAPEntry rootDSE,
            final String[] attrs) {
        // Without a root DSE there is no fallback to "cn=schema", and null is returned.
        if (rootDSE == null) {
            return null;
        }
        String entryName;
        // The first subschemaSubentry value is used. If the attribute is missing or empty,
        // "cn=schema" is used instead.
        final LDAPAttribute attr = rootDSE.getAttribute("subschemaSubentry");
        if (attr != null) {
            final Enumeration en = attr.getStringValues();
            if (en.hasMoreElements()) {
                entryName = (String) en.nextElement();
            } else {
                entryName = "cn=schema";
            }
        } else {
            entryName = "cn=schema";
        }
        try {
            final LDAPConnection ld = ldapConnection.getLDAPConnection();
            final LdapServerSupport lss = LdapServerSupport.getLdapServerSupport(ldapConnection);
            LDAPSearchResults results;
            // Use the subentries control unless the connected server is known not to support it
            if ((lss == null) || (lss.isConnected()
                            && !lss.isServerControlSupported(LdapUtil.SUBENTRIES_CTRL))) {
                LdapTrace.read("ldap.schema", ld, entryName, attrs, null);
                results = ld.search(entryName, LDAPConnection.SCOPE_BASE, "objectclass=subschema", attrs, false);
            } else {
                final LDAPSearchConstraints cons = ldapConnection.getSearchConstraints();
                appendServerControl(cons, new LDAPControl(LdapUtil.SUBENTRIES_CTRL, false, null));
                LdapTrace.read("ldap.schema", ld, entryName, attrs, cons);
                results = ld.search(entryName, LDAPConnection.SCOPE_BASE, "objectclass=subschema", attrs, false, cons);
            }
            // An empty result is turned into an exception so it is traced and mapped to null like
            // other failures.
            if (!results.hasMoreElements()) {
                throw new LDAPException("Cannot read schema", 50);
            }
            return results.next();
        } catch (final LDAPException ex) {
            Trace.println("ldap.schema", "Cannot read schema (" + ex.errorCodeToString() + ").");
        }
        return null;
    }


    /**
     * Read a subentry.
     *
     * @param ldapConnection
     *            The LDAP connection.
     * @param dn
     *            The DN of the subentry.
     * @param attrs
     *            The attributes (used for the search).
     *
     * @return The subentry.
     *
     * @throws LDAPException
     *             If the search fails.
     */
    public static LDAPEntry readSubentry(final LdapConnection ldapConnection, final String dn,
            final String[] attrs) throws LDAPException {

        final LdapServerSupport lss = LdapServerSupport.getLdapServerSupport(ldapConnection);
        LDAPSearchResults results;
        // Use the subentries control unless the connected server is known not to support it
        if ((lss == null)
                || (lss.isConnected() && !lss.isServerControlSupported(LdapUtil.SUBENTRIES_CTRL))) {
            results = ldapConnection.search(dn, LDAPConnection.SCOPE_BASE, "objectclass=subentry", // filter
                    attrs, false);
        } else {
            final LDAPSearchConstraints cons = ldapConnection.getSearchConstraints();
            // Unlike in readSchemaEntry, the control is marked critical, so a server that does not
            // recognise it fails the search instead of ignoring it.
            appendServerControl(cons, new LDAPControl(LdapUtil.SUBENTRIES_CTRL, true, null));
            results = ldapConnection.search(dn, LDAPConnection.SCOPE_BASE, "objectclass=subentry", // filter
                    attrs, false, cons);
        }
        if (results == null) {
            return null;
        }

        // Only the first entry is returned, and any further results are drained. Search errors
        // propagate to the caller.
        final LDAPEntry entry = results.next();
        LdapTrace.searchResult(ldapConnection.getLDAPConnection(), 1, entry);

        while (results.hasMoreElements()) {
            results.nextElement();
        }
        return entry;
    }


    /**
     * Read an LDAP entry with a cancelable input / output task by searching the children of its parent entry.
     * Search result references are only reported on the console.
     *
     * @param ldapConnection
     *            The LDAP connection.
     * @param dn
     *            The DN of the entry to read.
     * @param parentDN
     *            The DN of the parent entry
     * @param attrs
     *            The attributes to read (<CODE>null</CODE> for all user attributes).
     *
     * @return The entry or <CODE>null</CODE> (if no entry exists).
     *
     * @throws LDAPException
     *             If an LDAPException occures.
     * @throws LDAPInterruptedException
     *             If the user stopped the operation.
     */
    public static LDAPEntry readEntryCancelableReferral(final LdapConnection ldapConnection, final String dn,
            final String parentDN, final String[] attrs) throws LDAPException, LDAPInterruptedException {

        final String title = BundleUtil.getString(LdapEntryNode.class, "LdapUtil.readTask.title");
        final String msg = BundleUtil.getFormatedString(LdapEntryNode.class, "LdapUtil.readTask.message",
                new String[] { dn });

        final TaskRunner readTask = new TaskRunner(title) {
            @Override
            public Object run() throws Exception {
                LDAPDN.explodeDN(dn, false);
                ldapConnection.getOption(LDAPConnection.REFERRALS);
                final LDAPSearchListener searchListener = ldapConnection.search(parentDN, LDAPConnection.SCOPE_ONE,
                        "(objectClass=*)", attrs, false, (LDAPSearchListener) null);
                LDAPEntry entry = null;
                try {
                    final LDAPConnection conn = ldapConnection.getLDAPConnection();
                    LDAPMessage msg;
                    int count = 1;
                    while ((msg = searchListener.getResponse()) != null) {
                        if (msg instanceof LDAPSearchResult) {
                            final LDAPEntry e = ((LDAPSearchResult) msg).getEntry();
                            LdapTrace.searchResult(conn, count++, e);
                            // The child is matched by a case-insensitive textual DN comparison. A
                            // DN written with different spacing, such as "cn=a, o=b" against
                            // "cn=a,o=b", is not found, and null is returned.
                            if (e.getDN().equalsIgnoreCase(dn)) {
                                entry = e;
                                return entry;
                            }
                        } else {
                            // The final LDAPResponse ends the search. A non-success status becomes
                            // an LDAPException carrying the English code text, the server message
                            // and the matched DN.
                            if (msg instanceof LDAPResponse) {
                                final LDAPResponse response = (LDAPResponse) msg;
                                final int status = response.getResultCode();
                                if (status != LDAPException.SUCCESS) {
                                    final String err = LDAPException.errorCodeToString(status, Locale.ENGLISH);
                                    final LDAPException ex = new LDAPException(err, status, response.getErrorMessage(),
                                            response.getMatchedDN());
                                    LdapTrace.searchResult(conn, count, ex);
                                    throw ex;
                                }
                            } else if (msg instanceof LDAPSearchResultReference) {
                                final LDAPSearchResultReference response = (LDAPSearchResultReference) msg;
                                final String[] urls = response.getUrls();
                                if ((urls != null) && (urls.length > 0)) {
                                    System.out.println("SearchResultreference received: " + urls[0]);
                                } else {
                                    System.out.println("SearchResultreference received: " + response.getUrls());
                                }
                            }
                        }
                    }
                } catch (final LDAPInterruptedException ex) {
                    // On interruption the outstanding search is abandoned before the exception is
                    // passed on.
                    ldapConnection.abandon(searchListener);
                    throw ex;
                }
                return entry;
            }
        };
        readTask.setProgressText(msg);
        try {
            return (LDAPEntry) readTask.execute();
        } catch (final Exception ex) {
            // LDAPInterruptedException is an LDAPException and is rethrown unchanged. Any other
            // exception is wrapped, keeping only its toString text.
            if (ex instanceof LDAPException) {
                throw (LDAPException) ex;
            }
            throw new LDAPException(ex.toString());
        }
    }


    /**
     * Read an LDAP entry with a cancelable input / output task by searching the children of its parent entry using
     * synchronous search results.
     *
     * @param ldapConnection
     *            The LDAP connection.
     * @param dn
     *            The DN of the entry to read.
     * @param parentDN
     *            The DN of the parent entry
     * @param attrs
     *            The attributes to read (<CODE>null</CODE> for all user attributes).
     *
     * @return The entry or <CODE>null</CODE> (if no entry exists).
     */
    public static LDAPEntry readEntryCancelableReferralNew(final LdapConnection ldapConnection, final String dn,
            final String parentDN, final String[] attrs) throws LDAPException, LDAPInterruptedException {

        final String title = BundleUtil.getString(LdapEntryNode.class, "LdapUtil.readTask.title");
        final String msg = BundleUtil.getFormatedString(LdapEntryNode.class, "LdapUtil.readTask.message",
                new String[] { dn });

        final TaskRunner readTask = new TaskRunner(title) {
            @Override
            public Object run() throws Exception {
                LDAPDN.explodeDN(dn, false);
                ldapConnection.getOption(LDAPConnection.REFERRALS);
                final LDAPSearchResults rs = ldapConnection.search(parentDN, LDAPConnection.SCOPE_ONE, "(objectClass=*)", attrs, false);
                LDAPEntry entry = null;
                try {
                    final LDAPConnection conn = ldapConnection.getLDAPConnection();
                    int count = 1;
                    while (rs.hasMoreElements()) {
                        final Object msg = rs.nextElement();
                        if (msg instanceof LDAPEntry) {
                            final LDAPEntry e = (LDAPEntry) msg;
                            LdapTrace.searchResult(conn, count++, e);
                            if (e.getDN().equalsIgnoreCase(dn)) {
                                entry = e;
                                return entry;
                            }
                        } else if (msg instanceof LDAPReferralException) {
                            final LDAPReferralException rfex = (LDAPReferralException) msg;
                            System.out.println("LDAPReferralException received: " + rfex);
                        } else if (msg instanceof LDAPException) {
                            throw (LDAPException) msg;
                        }
                    }
                } catch (final LDAPInterruptedException ex) {
                    throw ex;
                }
                return entry;
            }
        };
        readTask.setProgressText(msg);
        try {
            return (LDAPEntry) readTask.execute();
        } catch (final Exception ex) {
            if (ex instanceof LDAPException) {
                throw (LDAPException) ex;
            }
            throw new LDAPException(ex.toString());
        }
    }


    /**
     * Read an LDAP entry with a cancelable input / output task.
     *
     * @param ldapConnection
     *            The LDAP connection.
     * @param dn
     *            The DN of the entry to read.
     * @param attrs
     *            The attributes to read (<CODE>null</CODE> for all user attributes).
     *
     * @return The entry or <CODE>null</CODE> (if no entry exists).
     */
    public static LDAPEntry readEntryCancelable(final LdapConnection ldapConnection, final String dn,
            final String[] attrs) throws LDAPException, LDAPInterruptedException {

        final String title = BundleUtil.getString(LdapEntryNode.class, "LdapUtil.readTask.title");
        final String msg = BundleUtil.getFormatedString(LdapEntryNode.class, "LdapUtil.readTask.message",
                new String[] { dn });

        final TaskRunner readTask = new TaskRunner(title) {
            @Override
            public Object run() throws Exception {
                final LDAPSearchListener searchListener = ldapConnection.search(dn, LDAPConnection.SCOPE_BASE,
                        "(objectclass=*)", attrs, false, (LDAPSearchListener) null);
                LDAPEntry entry = null;
                try {
                    final LDAPConnection conn = ldapConnection.getLDAPConnection();
                    LDAPMessage msg;
                    int count = 1;
                    while ((msg = searchListener.getResponse()) != null) {
                        if (msg instanceof LDAPSearchResult) {
                            final LDAPEntry e = ((LDAPSearchResult) msg).getEntry();
                            LdapTrace.searchResult(conn, count++, e);
                            // Only the first entry is kept, but the loop still runs until the
                            // final response. A non-success status arriving after the entry
                            // therefore throws, and the entry is discarded.
                            if (entry == null) {
                                entry = e;
                            }
                        } else if (msg instanceof LDAPResponse) {
                            final LDAPResponse response = (LDAPResponse) msg;
                            final int status = response.getResultCode();
                            if (status != LDAPException.SUCCESS) {
                                final String err = LDAPException.errorCodeToString(status, Locale.ENGLISH);
                                final LDAPException ex = new LDAPException(err, status, response.getErrorMessage(),
                                        response.getMatchedDN());
                                LdapTrace.searchResult(conn, count, ex);
                                throw ex;
                            }
                        }
                    }
                } catch (final LDAPInterruptedException ex) {
                    ldapConnection.abandon(searchListener);
                    throw ex;
                }
                return entry;
            }
        };
        readTask.setProgressText(msg);
        try {
            return (LDAPEntry) readTask.execute();
        } catch (final Exception ex) {
            if (ex instanceof LDAPException) {
                throw (LDAPException) ex;
            }
            throw new LDAPException(ex.toString());
        }
    }


    /**
     * Perform an LDAP search with attribute array.
     *
     * @param ldc
     *            The LDAP connection.
     * @param base
     *            The base DN of the search.
     * @param scope
     *            The search scope.
     * @param filter
     *            The search filter.
     * @param attrs
     *            The attributes to read (<CODE>null</CODE> for all attributes).
     * @param entries
     *            The entries found. In case of an exception the entries found up to the exception are returned.
     *
     * @throw LDAPException The exception also contains any entries that already has been read.
     */
    public static void search(final LdapConnection ldc, final String base, final int scope, final String filter,
            final String[] attrs, final ArrayList entries) throws LDAPException {
        search(ldc, base, scope, filter, attrs, null, entries);
    }


    /**
     * Perform an LDAP search with attribute array and LDAP constraints.
     *
     * @param ldc
     *            The LDAP connection.
     * @param base
     *            The base DN of the search.
     * @param scope
     *            The search scope.
     * @param filter
     *            The search filter.
     * @param attrs
     *            The attributes to read (<CODE>null</CODE> for all attributes).
     * @param cons
     *            The constraints to use for this operation (<CODE>null</CODE> to use defaults).
     * @param entries
     *            The entries found. In case of an exception the entries found up to the exception are returned.
     *
     * @throw LDAPException The exception also contains any entries that already has been read.
     */
    public static void search(final LdapConnection ldc, final String base, final int scope, final String filter,
            final String[] attrs, final LDAPSearchConstraints cons, final ArrayList entries) throws LDAPException {

        // The list is cleared first, so after a failure it holds only entries from this search.
        entries.clear();
        final LDAPSearchResults results = ldc.search(base, scope, filter, attrs, false, cons);
        results2array(ldc, results, entries);
    }


    /**
     * Perform an LDAP search for a subentry.
     *
     * @param ldc
     *            The LDAP connection.
     * @param base
     *            The base DN of the search.
     * @param scope
     *            The search scope.
     * @param filter
     *            The search filter.
     * @param attrs
     *            The attributes to read (<CODE>null</CODE> for all attributes).
     * @param entries
     *            The entries found. In case of an exception the entries found up to the exception are returned.
     *
     * @throw LDAPException The exception also contains any entries that already has been read.
     */
    public static void searchSubentries(final LdapConnection ldc, final String base, final int scope,
            String filter, final String[] attrs, final ArrayList entries) throws LDAPException {

        LDAPSearchConstraints cons = null;
        // Use the subentries control if the server supports it, otherwise restrict the filter to subentries
        final LdapServerSupport lss = LdapServerSupport.getLdapServerSupport(ldc);
        // In contrast to readSubentry, the control is used only when the server support is known
        // and reports it. In every other case the filter is narrowed to subentries instead.
        if ((lss != null && lss.isServerControlSupported(LdapUtil.SUBENTRIES_CTRL))) {
            cons = ldc.getSearchConstraints();
            appendServerControl(cons, new LDAPControl(LdapUtil.SUBENTRIES_CTRL, true, null));
        } else {
            // The check for an existing term is a case-insensitive substring match. For example,
            // "cn=x" becomes "(&(objectclass=subentry)(cn=x))", while a filter already containing
            // "(objectClass=subentry)" is left unchanged.
            if (filter.toLowerCase().indexOf("objectclass=subentry") < 0) {
                filter = "(&(objectclass=subentry)(" + filter + "))";
            }
        }
        search(ldc, base, scope, filter, attrs, cons, entries);
    }


    /**
     * Retrieve the entries from LDAP search results.
     *
     * @param ldc
     *            The LDAP connection.
     * @param results
     *            The LDAP search results.
     * @param entries
     *            The entries found. In case of an exception the entries found up to the exception are returned.
     *
     * @throw LDAPException The exception also contains any entries that already has been read.
     */
    public static void results2array(final LdapConnection ldc, final LDAPSearchResults results,
            final ArrayList entries) throws LDAPException {

        entries.clear();
        // getCount only sizes the list. Entries are counted as they arrive.
        entries.ensureCapacity(results.getCount());
        final LDAPConnection conn = ldc.getLDAPConnection();
        int count = 1;
        while (results.hasMoreElements()) {
            final Object o = results.nextElement();
            // The referral check has to stay ahead of the LDAPException branch, because
            // LDAPReferralException is an LDAPException and would otherwise be thrown. Entries
            // collected before a thrown error remain in the list.
            if (o instanceof LDAPEntry) {
                final LDAPEntry entry = (LDAPEntry) o;
                LdapTrace.searchResult(conn, count++, entry);
                entries.add(entry);
            } else if (o instanceof LDAPReferralException) {
                // ignore
            } else if (o instanceof LDAPException) {
                LdapTrace.exception(conn, "ldap.search.result", (LDAPException) o);
                throw (LDAPException) o;
            }
        }
    } // results2array


    /**
     * Get the number of subordinates of a LDAP container object. If the server does not support the attribute
     * numSubordinates, -1 is returned.
     *
     * @param ldc
     *            The LDAP connection.
     * @param dn
     *            The DN of the container.
     *
     * @return The number of children or -1.
     */
    public static int getNumSubordinates(final LdapConnection ldc, final String dn, final int numAllSubordinates[]) {
        try {
            final LDAPEntry parentEntry = ldc
                    .read(dn, (numAllSubordinates != null) ? new String[] { "numSubordinates", "numAllSubordinates" }
                            : new String[] { "numSubordinates" });
            if (numAllSubordinates != null) {
                // Element 0 receives numAllSubordinates, or -1 if it is missing or not numeric.
                // After a read failure it is left untouched.
                numAllSubordinates[0] = getIntValue(parentEntry, "numAllSubordinates", -1);
            }
            return getIntValue(parentEntry, "numSubordinates", -1);
        } catch (final LDAPException ex2) {
            return -1;
        }
    }


    /**
     * Update the attribute values numSubordinates und numAllSubordinates
     *
     * @param ldc
     *            The LDAP connection.
     * @param entry
     *            The entry.
     */
    public static void updateNumSubordinates(final LdapConnection ldc, final LDAPEntry entry) {
        // Read values
        LDAPEntry e;
        try {
            e = ldc.read(entry.getDN(), new String[] { "numSubordinates", "numAllSubordinates" });
        } catch (final LDAPException ex) {
            return;
        }
        if (e == null) {
            return;
        }

        // Update values
        final LDAPAttributeSet attrs = entry.getAttributeSet();
        // The old values are removed before the fresh ones are added, so no stale value remains. A
        // failed or null read leaves the entry unchanged.
        attrs.remove("numSubordinates");
        attrs.remove("numAllSubordinates");
        attrs.add(e.getAttribute("numSubordinates"));
        attrs.add(e.getAttribute("numAllSubordinates"));
    } // updateNumSubordinates


    /**
     * Get an LDAP server response control by the specified id.
     *
     * @param ldc
     *            The LDAP connection.
     * @param id
     *            The ID of the server response control.
     *
     * @return A server response control or <CODE>null</CODE> if no such control has been returned by the server.
     */
    public static LDAPControl getResponseControl(final LdapConnection ldc, final String id) {
        final LDAPControl c[] = ldc.getResponseControls();
        if (c == null) {
            return null;
        }
        for (int i = 0; i < c.length; i++) {
            // The ID must match exactly, and the first matching control wins.
            if (c[i].getID().equals(id)) {
                return c[i];
            }
        }
        return null;
    } // getResponseControl


    /**
     * Append an LDAP server control to the already existing LDAP server controls of the specified constraints.
     *
     * @param cons
     *            The LDAP constraints.
     * @param control
     *            The LDAP control to add.
     */
    public static void appendServerControl(final LDAPConstraints cons, final LDAPControl control) {
        final LDAPControl[] serverControls = cons.getServerControls();
        if (serverControls == null) {
            cons.setServerControls(control);
        } else {
            // Existing controls keep their order and the new one goes last, for example [A, B]
            // plus C gives [A, B, C]. Duplicates are not checked, so appending the same control
            // twice sends it twice.
            final LDAPControl[] newControls = new LDAPControl[serverControls.length + 1];
            System.arraycopy(serverControls, 0, newControls, 0, serverControls.length);
            newControls[serverControls.length] = control;
            cons.setServerControls(newControls);
        }
    } // appendServerControl


    /**
     * Append an array of LDAP server controls to the already existing LDAP server controls of the specified
     * constraints.
     *
     * @param cons
     *            The LDAP constraints.
     * @param controls
     *            The LDAP controls to add.
     */
    public static void appendServerControls(final LDAPConstraints cons, final LDAPControl[] controls) {
        final LDAPControl[] serverControls = cons.getServerControls();
        if (serverControls == null) {
            cons.setServerControls(controls);
        } else {
            final LDAPControl[] newControls = new LDAPControl[serverControls.length + controls.length];
            System.arraycopy(serverControls, 0, newControls, 0, serverControls.length);
            System.arraycopy(controls, 0, newControls, serverControls.length, controls.length);
            cons.setServerControls(newControls);
        }
    } // appendServerControls


    /**
     * Read the schema from a LDIF schema file.
     *
     * @param filename
     *            The file name.
     *
     * @return The schema or <CODE>null</CODE>.
     *
     * @throws IOException
     *             If an I/O error occured.
     */
    public static LDAPSchema readSchemaFromFile(final String filename) throws IOException {
        LDIF ldif = null;
        DataInputStream ldifStream = null;
        try {
            ldifStream = new DataInputStream(new FileInputStream(filename));
            ldif = new LDIF(ldifStream);
            // Only the first LDIF record is used. It must carry attribute content, otherwise null
            // is returned.
            final LDIFRecord schemaRecord = ldif.nextRecord();
            ldifStream.close();
            if (schemaRecord == null) {
                return null;
            }
            final LDIFContent content = schemaRecord.getContent();
            if (!(content instanceof LDIFAttributeContent)) {
                return null;
            }
            final LDAPAttribute attrs[] = ((LDIFAttributeContent) content).getAttributes();
            final LDAPAttributeSet attrSet = new LDAPAttributeSet(attrs);
            return new LDAPSchema(new LDAPEntry(schemaRecord.getDN(), attrSet));
        } finally {
            if (ldifStream != null) {
                try {
                    ldifStream.close();
                } catch (final IOException e) {
                    // ignore
                }
            }
        }
    } // readSchemaFromFile


    /**
     * Extract the object class names from an LDAP schema.
     *
     * @param schema
     *            The LDAP schema.
     *
     * @return The class names.
     */
    public static List<String> getSchemaObjectClassNames(LDAPSchema schema) {
        // Stream.toList returns an unmodifiable list.
        return Collections.list((Enumeration<LDAPSchemaElement>) schema.getObjectClasses()).stream().map(LDAPSchemaElement::getName).toList();
    }


    /**
     * Extract the attribute names from an LDAP schema.
     *
     * @param schema
     *            The LDAP schema.
     *
     * @return The attribute names.
     */
    public static List<String> getSchemaAttributeNames(LDAPSchema schema) {
        return Collections.list((Enumeration<LDAPSchemaElement>) schema.getAttributes()).stream().map(LDAPSchemaElement::getName).toList();
    }

    /**
     * Add an item to a value of <i>LdapAttributeQuery</i>. Such values can represent a single object class / attribute
     * ( <i>String</i>) or a set of object classes / attributes ( <i>String[])</i>.
     *
     * @param value
     *            The value.
     * @param item
     *            The item to add.
     *
     * @return The new value.
     */
    public static Object addItemToValue(final Object value, final String item) {
        // A value already containing the item is returned unchanged. Otherwise null becomes the
        // item itself, a String becomes a two-element array such as {"person", "top"}, and an
        // array grows by one.
        if (valueContainsItem(value, item)) {
            return value;
        } else if (value instanceof String) {
            return new String[] { (String) value, item };
        } else if (value instanceof String[]) {
            return Utilities.concatArray((String[]) value, new String[] { item });
        } else {
            return item;
        }
    }


    /**
     * Remove an item from an a value of <i>LdapAttributeQuery</i>.
     *
     * @param value
     *            The value.
     * @param item
     *            The item to remove.
     *
     * @return The new value.
     */
    public static Object removeItemFromValue(final Object value, final String item) {
        final int index = indexOfItemInValue(value, item);
        if (index < 0) {
            return value;
        } else if (value instanceof String) {
            // Removing the only String yields null.
            return null;
        } else if (value instanceof String[]) {
            final String[] strings = (String[]) value;
            final String[] newStrings = new String[strings.length - 1];
            System.arraycopy(strings, 0, newStrings, 0, index);
            System.arraycopy(strings, index + 1, newStrings, index, strings.length - index - 1);
            // A single remaining element collapses back to a String, for example {"a", "b"} minus
            // "a" gives "b". Removing from a one-element array yields an empty array.
            return (newStrings.length != 1) ? newStrings : newStrings[0];
        } else {
            return item;
        }
    }


    /**
     * Add or remove an item from a value of <i>LdapAttributeQuery</i>. Such values can represent a single object class /
     * attribute ( <i>String</i>) or as set of object classes / attributes ( <i>String[]</i>).
     * <p>
     *
     * @param value
     *            The value.
     * @param item
     *            The item..
     * @param add
     *            <code>true</code> the add item to the value, otherwise remove item from the value.
     *
     * @return The new value.
     */
    public static Object addRemoveItemInValue(final Object value, final String item, final boolean add) {
        return add ? addItemToValue(value, item) : removeItemFromValue(value, item);
    }


    /**
     * Check if the specified value contains the specified item.
     *
     * @param value
     *            The value.
     * @param item
     *            The item to check for.
     *
     * @return <code>true</code> if the value contains the item.
     */
    public static boolean valueContainsItem(final Object value, final String item) {
        return (indexOfItemInValue(value, item) >= 0);
    }


    /**
     * Get the index of specified item in the value.
     *
     * @param value
     *            The value.
     * @param item
     *            The item to check for.
     *
     * @return The index of the item in the value or <code>-1</code>.
     */
    public static int indexOfItemInValue(final Object value, final String item) {
        // Null and values that are neither String nor String[] never contain an item.
        if (value == null) {
            return -1;
        } else if (value instanceof String) {
            return Utilities.safeEqualsIgnoreCase((String) value, item) ? 0 : -1;
        } else if (value instanceof String[]) {
            final String strings[] = (String[]) value;
            for (int i = 0; i < strings.length; i++) {
                if (Utilities.safeEqualsIgnoreCase(strings[i], item)) {
                    return i;
                }
            }
        }
        return -1;
    } // indexOfItemInValue

    /**
     * Enumeration of the specified enumeration. The elements are the names of the schema elements.
     */
    private static class SchemaElementNameEnumeration implements Enumeration {
        private Enumeration e;


        SchemaElementNameEnumeration(final Enumeration e) {
            this.e = e;
        }


        public boolean hasMoreElements() {
            return this.e.hasMoreElements();
        }


        public Object nextElement() {
            return ((LDAPSchemaElement) this.e.nextElement()).getName();
        }
    }

}
