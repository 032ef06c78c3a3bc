/*
 * Sets up the columns of LDAP entry tables and caches one config per LdapServerSupport in a client
 * property. The available columns are four fixed ones plus the server's shared property
 * descriptors, or three fixed ldap.* fallbacks when the server has none. For ldap.* identifiers,
 * createColumn installs the renderer class named by the descriptor, and getColumnComparator picks
 * a numeric or dotted-number comparator from the attribute's schema syntax; other identifiers get
 * the base class behavior.
 */
package siemens.DirXjdiscover.api.ldap;

import java.util.Comparator;
import java.util.StringTokenizer;

import javax.swing.table.TableCellRenderer;

import netscape.ldap.LDAPAttributeSchema;
import netscape.ldap.LDAPSchema;

import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.swing.table.TableColumnConfig;
import siemens.DirXjdiscover.api.swing.table.TableColumnEx;
import siemens.DirXjdiscover.api.util.Utilities;

public class LdapTableColumnConfig extends TableColumnConfig {

    /**
     * Identifier and display-name arrays are parallel: index i of one names the column at index i
     * of the other.
     */
    private static final String[] defaultAvailableIdentifiers = { "displayName", "DN", "LastRDN", "ParentDN" };
    private static final String[] defaultAvailableDisplayNames = { "Name", "DN", "Last RDN", "Parent DN" };
    private static final String[] defaultPrimaryIdentifiers = { "displayName", "DN", "LastRDN", "ParentDN", "ldap.telephoneNumber", "ldap.facsimileTelephoneNumber", "ldap.mail", "ldap.description" };
    private static final String[] defaultMandatoryIdentifiers = { "displayName" };
    private static final String[] fallbackAvailableIdentifiers = { "ldap.telephoneNumber", "ldap.mail", "ldap.description" };
    private static final String[] fallbackAvailableDisplayNames = { "Phone", "Email", "Description" };

    private LdapServerSupport ldapServerSupport;

    /**
     * Returns null for a null server. Otherwise the config is created on the first call and stored
     * under "TableColumnConfig", so later calls return the same object.
     */
    public static TableColumnConfig getLdapTableColumnConfig(LdapServerSupport ldapServerSupport) {
        if (ldapServerSupport == null)
            return null;
        TableColumnConfig tcc = (TableColumnConfig) ldapServerSupport.getClientProperty("TableColumnConfig");
        if (tcc == null) {
            tcc = new LdapTableColumnConfig(ldapServerSupport);
            ldapServerSupport.setClientProperty("TableColumnConfig", tcc);
        }
        return tcc;
    }

    public LdapTableColumnConfig(LdapServerSupport ldapServerSupport) {
        int i, len;
        this.ldapServerSupport = ldapServerSupport;

        // With, for example, two descriptors, the arrays get 4 + 2 = 6 entries: the four defaults
        // at indexes 0 to 3, then the descriptors' names and display names at 4 and 5.
        NodePropertyDescriptor[] descs = ldapServerSupport.getSharedPropertyDescriptors();
        if (descs != null) {
            int deflen = defaultAvailableIdentifiers.length;
            len = deflen + descs.length;
            String[] identifiers = new String[len];
            String[] displayNames = new String[len];
            System.arraycopy(defaultAvailableIdentifiers, 0, identifiers, 0, deflen);
            System.arraycopy(defaultAvailableDisplayNames, 0, displayNames, 0, deflen);
            for (i = 0; i < descs.length; i++) {
                identifiers[i+deflen] = descs[i].getName();
                displayNames[i+deflen] = descs[i].getDisplayName();
            }
            setAvailableIdentifiers(identifiers);
            setAvailableDisplayNames(displayNames);
        }
        else {
            // Without descriptors, the columns are the four defaults followed by phone, email and
            // description.
            setAvailableIdentifiers((String[]) Utilities.concatArray(defaultAvailableIdentifiers, fallbackAvailableIdentifiers));
            setAvailableDisplayNames((String[]) Utilities.concatArray(defaultAvailableDisplayNames, fallbackAvailableDisplayNames));
        }
        setPrimaryIdentifiers(defaultPrimaryIdentifiers);
        setMandatoryIdentifiers(defaultMandatoryIdentifiers);
        setSettingsContext("ldap");
    }

    public TableColumnEx createColumn(String identifier) {
        TableColumnEx column = super.createColumn(identifier);

        // Only ldap.* columns get a custom renderer, created through the class's no-argument
        // constructor; on any failure the stack trace is printed and the column keeps the renderer
        // from super.createColumn.
        if (identifier.startsWith("ldap.")) {
            NodePropertyDescriptor pd = ldapServerSupport.getSharedPropertyDescriptor(identifier);
            if (pd != null) {
                Class cls = pd.getListPropertyRendererClass();
                if (cls != null) {
                    try {
                        Object renderer = cls.newInstance();
                        column.setCellRenderer((TableCellRenderer) renderer);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return column;
    }

    public Comparator getColumnComparator(String identifier) {
        if (identifier.startsWith("ldap.")) {
            // Without a connection the schema is not consulted, and null is returned, just as for
            // syntaxes with no matching comparator.
            if (!ldapServerSupport.isConnected()) {
                return null;
            }
            LDAPSchema schema = ldapServerSupport.getLDAPSchema();
            if (schema != null) {
                // Strips the "ldap." prefix to get the schema attribute name, so "ldap.uidNumber"
                // looks up "uidNumber".
                String attrName = identifier.substring("ldap.".length());
                LDAPAttributeSchema attr = schema.getAttribute(attrName);
                if (attr != null) {
                    // syntax 6 is the integer syntax
                    if (attr.getSyntax() == 6 ||
                        attr.getSyntaxString().equals("1.3.6.1.4.1.1466.115.121.1.36"))
                    {
                        return new LdapIntegerComparator();
                    }
                    else if (attr.getSyntaxString().equals("1.3.6.1.4.1.1466.115.121.1.38"))
                    {
                        return new LdapOIDComparator();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Compares the toString forms as ints, so "9" sorts before "10" even though string order would
     * reverse them. If either value fails to parse, the pair counts as equal.
     */
    public static class LdapIntegerComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            try {
                int i1 = Integer.parseInt(o1.toString());
                int i2 = Integer.parseInt(o2.toString());
                return i1 < i2 ? -1 : (i1 == i2 ? 0 : 1);
            }
            catch (NumberFormatException e) {            
                return 0;
            }
        }
        
        public boolean equals(Object obj) {
            return false;
        }
    }

    /**
     * Compares dotted numbers part by part: "1.2.10" against "1.2.9" returns 10 - 9 = 1. Any
     * non-numeric part makes the pair count as equal.
     */
    public static class LdapOIDComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            StringTokenizer st1 = new StringTokenizer(o1.toString(), ".");
            StringTokenizer st2 = new StringTokenizer(o2.toString(), ".");
            try {
                boolean b1, b2;
                int i1, i2;
                while (true) {
                    b1 = st1.hasMoreTokens();
                    b2 = st2.hasMoreTokens();
                    if (!b1 || !b2) {
                        // When both run out together the values are equal; otherwise the one with
                        // parts left is greater, so "1.2" sorts before "1.2.1".
                        return b1 == b2 ? 0 : b1 ? 1 : -1;
                    }
                    i1 = Integer.parseInt(st1.nextToken());
                    i2 = Integer.parseInt(st2.nextToken());
                    if (i1 != i2) {
                        return i1 - i2;
                    }
                }
            }
            catch (NumberFormatException e) {            
                return 0;
            }
        }
        
        public boolean equals(Object obj) {
            return false;
        }
    }



}
