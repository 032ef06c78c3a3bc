package siemens.DirXjdiscover.api.ldap;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSchema;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConstraints;
import netscape.ldap.LDAPDN;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;
import netscape.ldap.LDAPObjectClassSchema;
import netscape.ldap.LDAPSchema;
import netscape.ldap.LDAPUrl;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.actions.CopyAction;
import siemens.DirXjdiscover.api.actions.CutAction;
import siemens.DirXjdiscover.api.actions.DeleteAction;
import siemens.DirXjdiscover.api.actions.NewAction;
import siemens.DirXjdiscover.api.actions.PasteAction;
import siemens.DirXjdiscover.api.actions.RenameAction;
import siemens.DirXjdiscover.api.actions.StopAction;
import siemens.DirXjdiscover.api.beans.JnbLabel;
import siemens.DirXjdiscover.api.cookies.NewPropertyDescriptorCookie;
import siemens.DirXjdiscover.api.cookies.RenameCookie;
import siemens.DirXjdiscover.api.ldap.actions.LdapCopyToAction;
import siemens.DirXjdiscover.api.ldap.actions.LdapDeleteActionHook;
import siemens.DirXjdiscover.api.ldap.actions.LdapLockAccountAction;
import siemens.DirXjdiscover.api.ldap.actions.LdapMoveToAction;
import siemens.DirXjdiscover.api.ldap.actions.LdapResetPasswordAction;
import siemens.DirXjdiscover.api.ldap.actions.LdapSearchAction;
import siemens.DirXjdiscover.api.ldap.actions.LdapUnlockAccountAction;
import siemens.DirXjdiscover.api.ldap.customizer.LdapEntryGeneralPage;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapRenameDialog;
import siemens.DirXjdiscover.api.ldap.event.LdapEventQueue;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfile;
import siemens.DirXjdiscover.api.nodes.AsyncNode;
import siemens.DirXjdiscover.api.nodes.CancelException;
import siemens.DirXjdiscover.api.nodes.ChildrenState;
import siemens.DirXjdiscover.api.nodes.DestroyFailedException;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeChildren;
import siemens.DirXjdiscover.api.nodes.NodeChildrenSortedArray;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.nodes.NodeTransferHandler;
import siemens.DirXjdiscover.api.nodes.ResetFailedException;
import siemens.DirXjdiscover.api.nodes.SaveFailedException;
import siemens.DirXjdiscover.api.nodes.UnknownPropertyException;
import siemens.DirXjdiscover.api.nodes.customizer.GroupImportedHierarchyPropertyPage;
import siemens.DirXjdiscover.api.nodes.customizer.GroupImportedMembersPropertyPage;
import siemens.DirXjdiscover.api.nodes.customizer.GroupOfNamesDynamicPropertyPage;
import siemens.DirXjdiscover.api.nodes.customizer.GroupOfUrlPropertyPage;
import siemens.DirXjdiscover.api.nodes.customizer.GroupResolveMembersPropertyPage;
import siemens.DirXjdiscover.api.nodes.customizer.NamePropertyPage;
import siemens.DirXjdiscover.api.nodes.customizer.NodeAllPropertiesPPage;
import siemens.DirXjdiscover.api.nodes.customizer.NodeCustomizerDialog;
import siemens.DirXjdiscover.api.nodes.customizer.NodePropertyPageDescriptor;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.swing.CheckListCellRenderer;
import siemens.DirXjdiscover.api.swing.CompoundIcon;
import siemens.DirXjdiscover.api.swing.DialogUtilities;
import siemens.DirXjdiscover.api.swing.DisplayNameComparator;
import siemens.DirXjdiscover.api.swing.DisplayNameListCellRenderer;
import siemens.DirXjdiscover.api.swing.ErrorManager;
import siemens.DirXjdiscover.api.swing.IconCache;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.swing.JCheckList;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.JxComboBox;
import siemens.DirXjdiscover.api.swing.JxList;
import siemens.DirXjdiscover.api.swing.ListSeparatorBorder;
import siemens.DirXjdiscover.api.swing.SortedComboBoxModel;
import siemens.DirXjdiscover.api.swing.SortedListModel;
import siemens.DirXjdiscover.api.swing.WaitCursor;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.UrlUtil;
import siemens.DirXjdiscover.api.util.Utilities;
import siemens.DirXjdiscover.api.util.actions.NodeAction;
import siemens.DirXjdiscover.api.util.actions.NodeActionHook;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.util.cookies.Cookie;
import siemens.DirXjdiscover.api.util.datatransfer.NewType;
import siemens.DirXjdiscover.api.xml.XmlElement;
import siemens.DirXjdiscover.api.xml.XmlReader2;
import siemens.ldap.controls.LDAPPasswordPolicyControl;

/**
 * LDAP Entry node.
 */

public class LdapEntryNode extends Node implements ILdapServerSupportNode, ILdapDNNode, AsyncNode, RenameCookie,
        NewPropertyDescriptorCookie {

    private static String msgRoot;
    private static String msgUntitled;
    private static ResourceBundle countries;

    private static PropertyPageDescriptors pageDescriptors;

    public static final String PROP_DN = "DN";
    public static final String PROP_PARENT_DN = "ParentDN";
    public static final String PROP_LAST_RDN = "LastRDN";

    public static final String LDAP_PREFIX = "ldap.";
    public static final String PROP_LDAP_OBJECT_CLASS = LDAP_PREFIX + "objectClass";
    public static final String CLIENT_PROP_LDAP_EXCEPTION = "ldapException";

    /**
     * The minimal attribute set read for listed children: object classes for the icon, subordinate
     * counts for leaf detection and tooltips, and the lock time for the icon overlay.
     */
    static final String[] selectedAttrs = {"objectClass", "numSubordinates", "numAllSubordinates",
        "pwdAccountLockedTime"};

    private static final String DEFAULT_ICON = "siemens/DirXjdiscover/api/resources/ldap/entry";

    private static final String CLIENT_PROP_ASYNC_HANDLER = "asyncHandler";
    private static final String CLIENT_PROP_LAST_READ_TIME = "lastReadTime";
    private static final String CLIENT_PROP_NODE_FILTER = "nodeFilter";

    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    private static final String LDAP_ALL_OPERATIONAL_ATTRS = "+";

    /**
     * "*" requests all user attributes and "+" all operational ones. Named attributes are filtered
     * per server by stripUnavailableAttrs before a read.
     */
    private static final String[] allAttrs = {
        "*",
        LDAP_ALL_OPERATIONAL_ATTRS,
        "createTimestamp",
        "creatorsName",
        "modifyTimestamp",
        "modifiersName",
        "pwdAccountLockedTime",
        "dirxEntryUUID"
    };

    /**
     * These are indices passed to the node's flag property; each must be distinct.
     */
    private static final int FLAG_NEW_ENTRY = 0;
    private static final int FLAG_DN_AS_DISPLAY_NAME_LAST = 1;
    private static final int FLAG_RENAME_DISABLED = 2;
    private static final int FLAG_DESTROY_DISABLED = 3;
    private static final int FLAG_ICONBASE_UPDATE_DISABLED = 4;
    private static final int FLAG_LEAF = 5;
    private static final int FLAG_DONT_AUTO_UPDATE = 6;
    private static final int FLAG_ALIAS = 7;

    /**
     * Only value arrays longer than this are cached in client properties.
     */
    private static final int CACHE_VALUE_THRESHOLD = 10;

    static LdapEntryNodeLdapQueueListener ldapQueueListener = new LdapEntryNodeLdapQueueListener();

    static {
        // ldap queue listener
        LdapEventQueue.addLdapQueueListener(ldapQueueListener);
        // new hook
        NodeAction action = (NodeAction) SystemAction.getSingleton(RenameAction.class);
        if (action != null) {
            action.addNodeActionHook(new RenameHook());
        }
        action = (NodeAction) SystemAction.getSingleton(DeleteAction.class);
        if (action != null) {
            action.addNodeActionHook(new LdapDeleteActionHook());
        }
    }

    protected ChildrenState childrenState = ChildrenState.CHILDREN_NOT_LOADED;
    protected boolean isReferral = false;
    private LdapServerSupport ldapServerSupport;
    private LDAPEntry entry;
    private LDAPEntry origEntry;
    private HashMap<String, Object> clientProperties;
    private HashMap<String, NodePropertyDescriptor> sharedLdapPropDescs;
    private LDAPModificationSet modifications;

    protected LdapEntryNode(LdapServerSupport ldapServerSupport) {
        this(ldapServerSupport, false, false);
    }

    protected LdapEntryNode(LdapServerSupport ldapServerSupport, boolean leaf, boolean dontAutoUpdate) {
        // Query folders sort before all other children. Two children of the same kind compare as
        // equal.
        super(leaf ? NodeChildren.LEAF : new NodeChildrenSortedArray() {
            protected int compare(Object o1, Object o2) {
                boolean b1 = o1 instanceof LdapQueryFolder;
                boolean b2 = o2 instanceof LdapQueryFolder;
                return b1 == b2 ? 0 : (b1 ? -1 : 1);
            }
        });
        // The flags are set before setLdapServerSupport, which reads FLAG_DONT_AUTO_UPDATE to
        // decide whether to register with the queue listener.
        if (leaf) {
            this.setFlagProperty(null, FLAG_LEAF, leaf);
        }
        if (dontAutoUpdate) {
            this.setFlagProperty(null, FLAG_DONT_AUTO_UPDATE, dontAutoUpdate);
        }
        setLdapServerSupport(ldapServerSupport);
    }

    protected LdapEntryNode(LdapServerSupport ldapServerSupport, LDAPEntry entry) {
        this(ldapServerSupport);
        this.setLDAPEntry(entry);
    }

    private static String getCountryDisplayName(String displayName, String country) {
        if (countries == null) {
            countries = BundleUtil
                    .getBundle("siemens/DirXjdiscover/api/ldap/beans/countries");
        }
        String countryDisplayName = BundleUtil.getString(countries, country);
        if (countryDisplayName != null) {
            return displayName + " (" + countryDisplayName + ')';
        }
        return displayName;
    }

    private static String getMsgRoot() {
        if (msgRoot == null) {
            msgRoot = BundleUtil.getString(LdapEntryNode.class, "LdapEntryNode.root");
        }
        return msgRoot;
    }

    private static String getMsgUntitled() {
        if (msgUntitled == null) {
            msgUntitled = BundleUtil.getString(LdapEntryNode.class,
                    "LdapEntryNode.untitled");
        }
        return msgUntitled;
    }

    private static void initPropertyPageDescriptors() {
        // Loaded at most once. The field is set before loading, so a failed or missing file is not
        // tried again. A missing file is silent; other errors are logged.
        if (pageDescriptors != null) {
            return;
        }

        pageDescriptors = new PropertyPageDescriptors();
        try {
            URL url = UrlUtil.getURLforURI("config/propertypages.xml");
            XmlReader2 xmlReader2 = new XmlReader2();
            try (InputStream is = url.openStream()) {
                XmlElement root = xmlReader2.read(is);
                pageDescriptors.readObject(root);
            }
        } catch (Exception ex) {
            if (!(ex instanceof FileNotFoundException)) {
                ErrorLogger.config("Failed to load config/propertypages.xml.", ex);
            }
        }
    }

    private static String buildErrorMessage(String baseKey, Object arg1, Object arg2, Object arg3, LDAPException ex,
            LdapConnection ldc, boolean passwordPolicy) {
        String msg;
        if (passwordPolicy) {
            msg = LdapUtil.buildErrorMessageWithPasswordPolicy(ex, ldc, false);
        } else {
            msg = LdapUtil.buildErrorMessage(ex);
        }
        // The bundle pattern gets the three arguments and the LDAP error text as its fourth
        // argument.
        return BundleUtil.getFormatedString(LdapEntryNode.class, baseKey,
                new Object[]{arg1, arg2, arg3, msg});
    }

    @Override
    public void setName(String name) {
        // A DN that differs only in form, as judged by LdapDN.equals, does not touch the entry. A
        // real change snapshots the entry first and then rebuilds it with the new DN around the
        // same attribute set.
        if (this.entry != null && !name.equals(this.entry.getDN())) {
            if (!LdapDN.equals(name, this.entry.getDN())) {
                if (this.origEntry == null) {
                    this.origEntry = LdapUtil.cloneLDAPEntry(this.entry);
                }
                this.entry = new LDAPEntry(name, this.entry.getAttributeSet());
            }
        }
        super.setName(name);
        if (name != null && name.length() > 0 && LdapDN.isDN(name)) {
            String rdn = LdapDN.getUnescapedLastRDN(name, true);
            if (rdn.length() > 0) {
                String lastRDN = LdapDN.getLastRDN(name);
                // For country RDNs the display name gets the localized country name from the
                // bundle, looked up by the RDN value. Unknown codes keep the plain value.
                if (lastRDN != null && (lastRDN.startsWith("c=") || lastRDN.startsWith("C="))) {
                    rdn = getCountryDisplayName(rdn, rdn);
                }
            }
            setDisplayName(rdn != null && rdn.length() > 0 ? rdn : null);
        } else {
            setDisplayName(null);
        }
        setShortDescription(null);
    }

    @Override
    public String getDisplayName() {
        String displayName = super.getDisplayName();
        if (displayName == null || displayName.length() == 0) {
            displayName = isNewEntry() ? getMsgUntitled() : getMsgRoot();
        }
        return displayName;
    }

    @Override
    public String getDisplayName(int type) {
        switch (type) {
            case 1:
                return getDN();
            case 2:
                String dn = getDN();
                if (dn == null || dn.length() == 0) {
                    return getMsgRoot();
                }
                // This display type gives the whole DN when the flag is set, the root message for
                // an empty DN, and otherwise the last RDN.
                if (isDNAsDisplayNameLast()) {
                    return dn;
                }
                String rdn = LdapDN.getUnescapedLastRDN(dn);
                if (rdn.length() > 0) {
                    // Here the type prefix is checked on the unescaped RDN and stripped before
                    // lookup. For example, "c=DE" looks up "DE".
                    if (rdn.startsWith("c=") || rdn.startsWith("C=")) {
                        rdn = getCountryDisplayName(rdn, rdn.substring(2));
                    }
                } else {
                    rdn = getDisplayName();
                }
                return rdn;
            default:
                return super.getDisplayName(type);
        }
    }

    @Override
    public String getShortDescription() {
        String name = getName();
        if (isReferral) {
            name += " (Referral)";
        }
        if (this.entry == null) {
            return name;
        }

        int numSubordinates = LdapUtil.getIntValue(this.entry, "numSubordinates", 0);
        int numAllSubordinates = LdapUtil.getIntValue(this.entry, "numAllSubordinates", 0);
        // The counts only appear in the tooltip when at least one of them is non-zero.
        if (numSubordinates == 0 && numAllSubordinates == 0) {
            return name;
        }

        AWTEvent currentEvent = EventQueue.getCurrentEvent();
        // Holding Shift during the event that asks for the tooltip selects the second tooltip
        // text.
        boolean showNote = currentEvent instanceof InputEvent && ((InputEvent) currentEvent).isShiftDown();
        return BundleUtil.getFormatedString(LdapEntryNode.class, showNote
                ? "LdapEntryNode.numSubordinates.toolTip2" : "LdapEntryNode.numSubordinates.toolTip",
                new Object[]{name, numSubordinates, numAllSubordinates});
    }

    @Override
    public Icon getIcon(int iconKind) {
        // The icon base is computed lazily from the object classes, unless an icon was fixed with
        // setIconBaseUpdateEnabled(false).
        if (getIconBase() == null && isIconBaseUpdateEnabled()) {
            setIconBaseWithoutEvent(getIconBaseForEntry(this.entry));
        }
        Icon icon = super.getIcon(iconKind);
        // Entries with pwdAccountLockedTime get a compound icon.
        if (null != getProperty("ldap.pwdAccountLockedTime")) {
            icon = new CompoundIcon(icon);
        }
        // shows referral status
        Node par = getParent();
        String parentRDN = getParentDN();
        if (parentRDN == null) {
            parentRDN = "";
        }

        if (par instanceof LdapEntryNode) {
            String parentDN = (((LdapEntryNode) par).getDN());
            boolean isreferral = false;
            // The parent DN derived from this node's own DN is compared with the DN of the node it
            // hangs under. A mismatch, ignoring case, is taken as a referral. It gets an overlay
            // icon and a "(Referral)" tooltip, set here as a side effect of asking for the icon.
            if (!parentDN.equalsIgnoreCase(parentRDN)) {
                isreferral = true;
                icon = new CompoundIcon(icon);
                setShortDescription(par.getShortDescription() + " (Referral)");
            }
        } else if (par instanceof LdapListerNode) {
            String parentDN = (((LdapListerNode) par).getSearchBase());
            boolean isreferral = false;
            if (!parentDN.equalsIgnoreCase(parentRDN)) {
                isreferral = true; // search bases are different
                icon = new CompoundIcon(icon);
                setShortDescription(par.getShortDescription() + " (Referral)");
            }
        }
        // A node without a parent has no parent DN to compare with. It relies on isReferral and on
        // the DN having more than one RDN.
        if (par == null) {
            String[] rdns = LDAPDN.explodeDN(getDN(), false);
            if (rdns != null && rdns.length > 1 && isReferral) {
                icon = new CompoundIcon(icon);
                setShortDescription(getShortDescription() + " (Referral)");
            }
        }

        return icon;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return new HelpCtx(LdapEntryNode.class);
    }

    @Override
    public boolean isReadOnly() {
        return getLdapServerSupport().isReadOnly() || super.isReadOnly()
                || (getFlagProperty(FLAG_ALIAS)) && !isNewEntry() || getClientProperty(CLIENT_PROP_LDAP_EXCEPTION) != null;
    }

    @Override
    public boolean canRename() {
        return !isReadOnly() && !LdapDN.isRoot(getDN()) && isRenameEnabled();
    }

    @Override
    public boolean canDestroy() {
        // The alias flag is cleared for the duration of the check. Aliases are read-only for
        // editing but can still be deleted. The flag is restored right after.
        boolean isAlias = getFlagProperty(FLAG_ALIAS);
        if (isAlias) {
            setFlagProperty(null, FLAG_ALIAS, false);
        }
        boolean isDestroyable = !isReadOnly() && !LdapDN.isRoot(getDN()) && isDestroyEnabled();
        if (isAlias) {
            setFlagProperty(null, FLAG_ALIAS, true);
        }
        return isDestroyable;
    }

    @Override
    public void destroy() throws DestroyFailedException, CancelException {
        // If the connection fails the node is left as is. The local node is destroyed only after
        // the server delete succeeded.
        if (!getLdapServerSupport().connect()) {
            return;
        }
        String dn = getDN();
        try {
            LdapConnection ldc = getLdapConnection();
            ldc.delete(dn);
            super.destroy();
        } catch (LDAPException e) {
            throw new DestroyFailedException(LdapUtil.buildErrorMessage(e));
        }
    }

    @Override
    public NodeTransferHandler getTransferHandler() {
        return LdapEntryNodeTransferHandler.getDefault();
    }

    @Override
    public Node getRelatedNode(int type) {
        switch (type) {
            case 0:
                return LdapListerNode.getLister(this);
            case 1:
                LdapEntryNode node = getLdapServerSupport().createEntryNode(getLDAPEntry());
                boolean isreferral = false;
                String parentDN = null;
                // A new node without a parent, created while this one has a parent, is checked for
                // a referral in the same way getIcon does it. On a referral, this node is also
                // made read-only.
                if (node.getParent() == null && getParent() != null) // referral condition
                {
                    Node par = getParent();
                    String parentRDN = getParentDN();
                    if (parentRDN == null) {
                        parentRDN = "";
                    }

                    if (par instanceof LdapEntryNode) {
                        parentDN = ((LdapEntryNode) par).getDN();
                        if (!parentDN.equalsIgnoreCase(parentRDN)) {
                            isreferral = true; // search bases are different
                            setReadOnly(true);
                        }
                    } else if (par instanceof LdapListerNode) {
                        parentDN = ((LdapListerNode) par).getSearchBase();
                        if (!parentDN.equalsIgnoreCase(parentRDN)) {
                            isreferral = true; // search bases are different
                            setReadOnly(true);
                        }

                    }
                }
                try {
                    LDAPEntry entry = null;
                    // The referral read may return null. The new node then keeps this node's entry
                    // and its tooltip is prefixed with "Referral: ".
                    if (isreferral) {
                        entry = node.readEntryReferral(getDN(), parentDN, getAllAttrs());
                        if (entry == null) {
                            node.setLDAPEntry(getLDAPEntry());
                            node.setShortDescription("Referral: " + node.getShortDescription());
                        } else {
                            node.setLDAPEntry(entry);
                            node.isReferral = true;
                            node.setReadOnly(true);
                        }
                    } else {
                        entry = node.readEntry(getDN(), getAllAttrs());
                        node.setLDAPEntry(entry);
                    }

                } catch (LDAPException ex) {
                    // On a read error the returned node has no entry, only the DN and the
                    // exception. That makes it read-only, and the all-attributes page is left out.
                    node = getLdapServerSupport().createEntryNode(null);
                    node.setDN(getDN());
                    node.setClientProperty(CLIENT_PROP_LDAP_EXCEPTION, ex);
                }
                // A fixed icon is carried over to the new node.
                if (!isIconBaseUpdateEnabled()) {
                    node.setIconBaseUpdateEnabled(false);
                    node.setIconBase(getIconBase(), getIconFormat());
                }
                return node;
            default:
                return super.getRelatedNode(type);
        }
    }

    @Override
    public boolean isLeaf() {
        // Only an explicit numSubordinates of 0 makes a leaf. A missing attribute defaults to -1
        // and keeps the node expandable.
        return getFlagProperty(FLAG_LEAF) || LdapUtil.getIntValue(this.entry, "numSubordinates", -1) == 0;
    }

    @Override
    protected void loadChildren() {
        loadChildren(true);
    }

    @Override
    protected void unloadChildren() {
        // The children are captured before removal so that they can be unregistered from the queue
        // listener.
        Node[] children = getLoadedChildren();
        removeAllChildren();
        childrenState = ChildrenState.CHILDREN_NOT_LOADED;
        ldapQueueListener.removeNodes(children);
        getLdapServerSupport().resetCanceledState();
    }

    @Override
    protected Node loadChildByName(String name) {
        // Only DNs below this entry are read. A missing entry or a read error gives null, not an
        // exception.
        if (!LdapDN.isDescendant(name, getDN())) {
            return null;
        }
        LdapConnection ldc = getLdapConnection();
        try {
            LDAPEntry entry = ldc.read(name, getAttrs());
            if (entry == null) {
                return null;
            }
            LdapEntryNode node = getLdapServerSupport().createEntryNode(entry);
            addChild(node);
            return node;
        } catch (LDAPException ex) {
            return null;
        }
    }

    @Override
    public Object getProperty(String propName) {
        if (propName.startsWith(LDAP_PREFIX)) {
            if (this.entry == null) {
                return null;
            }
            // Arrays of more than CACHE_VALUE_THRESHOLD values are cached as client properties and
            // returned from there. setProperty and setLDAPEntry must clear them after any change.
            Object value = getClientProperty(propName);
            if (value != null) {
                return value;
            }

            String attrName = propName.substring(LDAP_PREFIX.length());
            LDAPAttribute attr = entry.getAttribute(attrName);
            if (attr == null) {
                // Attributes stored with the ";binary" subtype are found by their base name as
                // well.
                attr = entry.getAttribute(attrName + ";binary");
                if (attr == null) {
                    return null;
                }
            }
            NodePropertyDescriptor pd = getPropertyDescriptor(propName);
            if (pd instanceof LdapPropertyDescriptor && ((LdapPropertyDescriptor) pd).isBinary()) {
                byte[][] bytes = attr.getByteValueArray();
                // Binary values come back as null for none, byte[] for one, and Object[] of byte[]
                // for several.
                switch (bytes.length) {
                    case 0:
                        return null;
                    case 1:
                        return bytes[0];
                    default:
                        Object[] arr = new Object[bytes.length];
                        for (int i = 0; i < bytes.length; ++i) {
                            arr[i] = bytes[i];
                        }
                        if (arr.length > CACHE_VALUE_THRESHOLD) {
                            setClientProperty(propName, arr); // memory cache
                        }
                        return arr;
                }
            }

            String[] values = attr.getStringValueArray();
            // For example, 11 values are cached and 10 are not. Strings come back as null, String
            // or String[] according to the number of values.
            if (values.length > CACHE_VALUE_THRESHOLD) {
                setClientProperty(propName, values);
            }
            Object prop = null;
            switch (values.length) {
                case 0:
                    prop = null;
                    break;
                case 1:
                    prop = values[0];
                    break;
                default:
                    prop = values;
                    break;
            }
            return prop;
        }
        return super.getProperty(propName);
    }

    @Override
    public void setProperty(String propName, Object propValue)
            throws UnknownPropertyException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        if (!propName.startsWith(LDAP_PREFIX)) {
            super.setProperty(propName, propValue);
            return;
        }

        if (propValue != null
                && !(propValue instanceof String)
                && !(propValue instanceof byte[])
                && !(propValue instanceof Object[])) {
            throw new IllegalArgumentException(propName);
        }
        // This branch covers any non-String array, including byte[][]. Every element must be null
        // or byte[], which is why the (byte[]) cast further down cannot fail.
        if ((propValue instanceof Object[]) && !(propValue instanceof String[])) {
            for (Object object : (Object[]) propValue) {
                if (object != null && !(object instanceof byte[])) {
                    throw new IllegalArgumentException(propName);
                }
            }
        }

        if (this.entry == null) {
            throw new IllegalStateException("entry is null");
        }

        // check if modified
        Object oldValue = getProperty(propName);
        boolean valueTrimed = false;

        // An empty string equals a missing value here. Setting "" on an absent attribute therefore
        // does nothing and does not snapshot the entry.
        if (valueEquals(oldValue, propValue)) {
            return;
        }

        // The original entry must be copied before the attribute set is changed. Otherwise diff()
        // would compare the entry with itself and modify() would send nothing.
        if (this.origEntry == null) {
            this.origEntry = LdapUtil.cloneLDAPEntry(this.entry);
        }
        LDAPAttributeSet attrSet = this.entry.getAttributeSet();
        String attrName = propName.substring(LDAP_PREFIX.length());

        if (attrName.equalsIgnoreCase("objectClass")) {
            checkObjectClassChanges(oldValue, propValue);
        }

        String attrNameBinary = attrName + ";binary";
        if (attrSet.getAttribute(attrNameBinary) != null) {
            attrName = attrNameBinary;
        }

        // This runs before the userPassword attribute is replaced. It may call setProperty
        // recursively for ldap.dxmPassword, and any failure is rethrown as IllegalStateException,
        // so the password is then left unchanged.
        if (attrName.equalsIgnoreCase("userPassword")) {
            try {
                handleDxmPasswordIfNecessary(propValue);
            } catch (Exception e) {
                throw new IllegalStateException(e.toString());
            }
        }

        LDAPAttribute oldAttr = attrSet.getAttribute(attrName);
        attrSet.remove(attrName);
        // This drops any cached array for this property, so the next getProperty reads the new
        // attribute.
        setClientProperty(propName, null);

        if (propValue instanceof String) {
            String val = ((String) propValue);
            String valTrimed = val.trim();
            // This is a reference comparison on purpose. String.trim returns the same instance
            // when there is nothing to trim, so valueTrimed is set only when whitespace was really
            // removed.
            if (valTrimed != propValue) {
                valueTrimed = true;
            }
            // A value that is empty or blank after trimming removes the attribute completely
            // instead of storing an empty value.
            if (valTrimed.length() > 0) {
                attrSet.add(new LDAPAttribute(attrName, valTrimed));
            }
        } else if (propValue instanceof String[]) {
            String[] strings = (String[]) propValue;
            int numNonEmptyVals = 0;
            for (int i = 0; i < strings.length; ++i) {
                if (strings[i] != null) {
                    String val = strings[i];

                    // The caller's array is trimmed in place. Empty and blank elements are dropped
                    // and count as trimmed, so editors get a second event with the stored value.
                    strings[i] = val.trim();
                    if (!val.equals(strings[i])) {
                        valueTrimed = true;
                    }

                    if (strings[i].length() > 0) {
                        ++numNonEmptyVals;
                    } else {
                        valueTrimed = true;
                    }
                }
            }
            if (numNonEmptyVals > 0) {
                String[] nonEmptyVals;
                if (numNonEmptyVals == strings.length) {
                    nonEmptyVals = strings;
                } else {
                    // Example: ["a", " ", "b "] becomes ["a", "b"], numNonEmptyVals is 2, and
                    // valueTrimed is true.
                    nonEmptyVals = new String[(numNonEmptyVals)];
                    int k = 0;
                    for (int i = 0; i < strings.length; ++i) {
                        if (strings[i] != null && strings[i].length() > 0) {
                            nonEmptyVals[k++] = strings[i];
                        }
                    }
                }
                attrSet.add(new LDAPAttribute(attrName, nonEmptyVals));
                if (numNonEmptyVals > CACHE_VALUE_THRESHOLD) {
                    setClientProperty(propName, nonEmptyVals);
                }
            }
        } else if (propValue instanceof byte[]) {
            attrSet.add(new LDAPAttribute(attrName, (byte[]) propValue));
        } else if (propValue instanceof byte[][]) {
            LDAPAttribute attr = new LDAPAttribute(attrName);
            for (byte[] v : (byte[][]) propValue) {
                if (v != null && v.length > 0) {
                    attr.addValue(v);
                }
            }
            if (attr.size() > 0) {
                attrSet.add(attr);
            }
        } else if (propValue instanceof Object[]) {
            LDAPAttribute attr = new LDAPAttribute(attrName);
            for (Object objValue : (Object[]) propValue) {
                byte[] v = (byte[]) objValue;
                if (v != null && v.length > 0) {
                    attr.addValue(v);
                }
            }

            if (attr.size() > 0) {
                attrSet.add(attr);
            }
        }
        // A change of object classes changes which descriptors apply. They are rebuilt on next
        // use, and the icon base is recomputed.
        if (attrName.equalsIgnoreCase("objectClass")) {
            removeAllPropertyDescriptors();
            if (isIconBaseUpdateEnabled()) {
                setIconBaseWithoutEvent(null);
                fireIconChange();
            }
        }

        firePropertyChange(propName, oldValue, propValue);
        // The second event is queued after the current one. Listeners first see the value as
        // typed, then the trimmed value actually stored.
        if (valueTrimed) {
            final Object newValue = getProperty(propName);
            final String finalPropName = propName;
            final Object finalPropValue = propValue;
            SwingUtilities.invokeLater(() -> firePropertyChange(finalPropName, finalPropValue, newValue));
        }

        // This must run after the attribute set is updated. updateRDN reads the new values from
        // the entry.
        updateRDN(attrName, oldAttr);
    }

    @Override
    public boolean isPropertyValueEditable(String propName, Object singleValue) {
        if (!propName.startsWith(LDAP_PREFIX)) {
            return super.isPropertyValueEditable(propName, singleValue);
        }
        // Non-string values, such as binary ones, are always editable.
        if (!(singleValue instanceof String)) {
            return true;
        }
        // "top" can never be edited. With a schema, object classes whose type is neither 1 nor 2
        // are locked; without a schema, all are editable.
        if (propName.equalsIgnoreCase(PROP_LDAP_OBJECT_CLASS)) {
            if ("top".equalsIgnoreCase((String) singleValue)) {
                return false;
            }
            LDAPSchema schema = getLdapServerSupport().getLDAPSchema();
            if (schema == null) {
                return true;
            }
            LDAPObjectClassSchema oc = schema.getObjectClass((String) singleValue);
            if (oc != null && oc.getType() != LDAPObjectClassSchema.AUXILIARY && oc.getType() != LDAPObjectClassSchema.ABSTRACT) {
                return false;
            }
            return true;
        }
        String lastRDN = getLastRDN();
        if (lastRDN == null) {
            return true;
        }
        String attrName = propName.substring(LDAP_PREFIX.length());
        String lattrName = attrName.toLowerCase();
        // A value used in the last RDN cannot be edited. For example, in cn=Smith,ou=People the
        // ldap.cn value "Smith" is locked and "J. Smith" is not.
        if (lastRDN.toLowerCase().contains(lattrName)) {
            String[][] typesAndValues = LdapDN.getRDNTypesAndValues(lastRDN);
            if (typesAndValues != null) {
                for (int i = 0; i < typesAndValues[0].length; ++i) {
                    if (lattrName.equalsIgnoreCase(typesAndValues[0][i])) {
                        String rdnAttrValue = typesAndValues[1][i];
                        if (rdnAttrValue != null && rdnAttrValue.equalsIgnoreCase((String) singleValue)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public NodePropertyDescriptor[] getPropertyDescriptors() {
        NodePropertyDescriptor[] descs = super.getPropertyDescriptors();
        if (this.sharedLdapPropDescs != null) {
            NodePropertyDescriptor[] ldapDescs = this.sharedLdapPropDescs.values().toArray(new NodePropertyDescriptor[0]);
            int count = ldapDescs.length;
            // Shared descriptors are added only where no instance descriptor with the same
            // lowercase name exists, so an instance descriptor always takes priority.
            for (int i = 0; i < ldapDescs.length; ++i) {
                if (super.getPropertyDescriptor(ldapDescs[i].getName().toLowerCase()) != null) {
                    ldapDescs[i] = null;
                    --count;
                }
            }
            if (count > 0) {
                NodePropertyDescriptor[] allDescs = new NodePropertyDescriptor[descs.length + count];
                System.arraycopy(descs, 0, allDescs, 0, descs.length);
                int descIndex = descs.length;
                for (NodePropertyDescriptor ldapDesc : ldapDescs) {
                    if (ldapDesc != null) {
                        allDescs[descIndex++] = ldapDesc;
                    }
                }
                return allDescs;
            }
        }
        return descs;
    }

    @Override
    public NodePropertyDescriptor getPropertyDescriptor(String propName) {
        String name = propName;
        if (propName.startsWith(LDAP_PREFIX)) {
            // LDAP descriptors are stored under lowercase names. Instance descriptors are tried
            // first, then the shared ones for the entry's object classes.
            name = propName.toLowerCase(); // Ldap uses case-insensitive properties
            NodePropertyDescriptor desc = super.getPropertyDescriptor(name);
            if (desc != null) {
                return desc;
            }
            if (this.sharedLdapPropDescs != null) {
                desc = this.sharedLdapPropDescs.get(name);
                return desc;
            }
            return null;
        }
        return super.getPropertyDescriptor(name);
    }

    @Override
    protected void initStaticPropertyDescriptors() throws IntrospectionException {
        super.initStaticPropertyDescriptors();

        // Add static properties.
        addNewStaticPropertyDescriptor("displayName").setHidden(true);
        addNewStaticPropertyDescriptor(PROP_DN).setReadOnly(true);

        NodePropertyDescriptor pd = addNewStaticPropertyDescriptor(PROP_PARENT_DN);
        pd.setReadOnly(true);
        pd.setHidden(true);

        pd = addNewStaticPropertyDescriptor(PROP_LAST_RDN);
        pd.setReadOnly(true);
        pd.setHidden(true);
    }

    @Override
    protected void initPropertyDescriptors() throws IntrospectionException {
        super.initPropertyDescriptors();

        // Add shared properties for the attributes of the entry.
        if (this.entry != null) {
            String[] objectClasses = LdapUtil.getAttributeValues(this.entry, "objectClass");
            // Shared descriptors come from the object classes. Every attribute actually present,
            // named by its base name without subtype, also gets its own descriptor, marked binary
            // if the entry holds it with the binary subtype.
            this.sharedLdapPropDescs = this.ldapServerSupport.getSharedPropertyDescriptors(objectClasses);
            LDAPAttributeSet attrSet = this.entry.getAttributeSet();
            int size = attrSet.size();
            for (int i = 0; i < size; ++i) {
                LDAPAttribute attr = attrSet.elementAt(i);
                String attrName = LdapUtil.getBaseName(attr.getName());
                if (getPropertyDescriptor(LDAP_PREFIX + attrName) == null) {
                    NodePropertyDescriptor pd = addPropertyDescriptorsForAttribute(attrName, false);
                    if (attr.hasSubtype("binary") && pd instanceof LdapPropertyDescriptor)
                    {
                        ((LdapPropertyDescriptor) pd).setBinary(true);
                    }
                }
            }
        }
    }

    @Override
    public void prepareForEditing() throws CancelException {
        if (!getLdapServerSupport().connect()) {
            throw new CancelException();
        }
        Date lastReadTime = (Date) getClientProperty(CLIENT_PROP_LAST_READ_TIME);
        // An entry read less than 60 seconds ago is reused, and an older one is read again. For
        // example, 30 s after the last read nothing is sent; after 61 s the entry is re-read.
        if (lastReadTime != null && System.currentTimeMillis() < lastReadTime.getTime() + 60 * 1000) {
            return;
        }
        try {
            setLDAPEntry(readEntry(getDN(), getAllAttrs()));
        } catch (LDAPException ex) {
            String msg = buildErrorMessage("LdapEntryNode.readFailed", getDN(), null, null, ex, null, false);
            JMessageBox.showInformationDialog(null, msg);
            throw new CancelException();
        }
    }

    @Override
    public void save() throws SaveFailedException, CancelException {
        // Cleared first, so getLastModifiedAttributesNames only reports what this save sent. After
        // an add, or a save with no changes, the set is empty.
        this.modifications = null;
        if (isNewEntry()) {
            add();
        } else {
            modify();
        }
    }

    @Override
    public void reset() throws ResetFailedException, CancelException {
        // entry is cleared first so that setLDAPEntry does not return early when there is no
        // snapshot. Reloading the same entry still drops cached values and descriptors.
        LDAPEntry e = this.origEntry != null ? this.origEntry : this.entry;
        this.entry = null;
        setLDAPEntry(e);
    }

    @Override
    public void refresh() {
        assert (EventQueue.isDispatchThread());
        // Must run on the event thread. A failed read leaves the node without an entry and stores
        // the exception, which makes it read-only.
        if (!this.ldapServerSupport.connectIfNotCanceled()) {
            return;
        }
        try {
            setClientProperty(CLIENT_PROP_LDAP_EXCEPTION, null);
            setLDAPEntry(readEntry(getDN(), getAllAttrs()));
        } catch (LDAPException ex) {
            setLDAPEntry(null);
            setClientProperty(CLIENT_PROP_LDAP_EXCEPTION, ex);
        }
    }

    @Override
    public void refreshChildren() {
        assert (EventQueue.isDispatchThread());
        // Refreshing does nothing while children were never loaded or are still loading.
        if (this.childrenState == ChildrenState.CHILDREN_NOT_LOADED
                || this.childrenState == ChildrenState.CHILDREN_LOADING) {
            return;
        }

        String nodeFilter = getNodeFilter();
        String filter = nodeFilter == null ? "(objectClass=*)" : nodeFilter;
        LdapNodeOp.refreshChildrenAsync(this, getLdapServerSupport(), getDN(), 1, filter, getAttrs(), null);
    }

    @Override
    public NewType[] getNewTypes() {
        // Read-only entries offer nothing to create. The nested and dynamic group types appear
        // only when the schema defines their object classes.
        if (isReadOnly()) {
            return null;
        }
        boolean addNestedGroup = false;
        boolean addDynamicGroup = false;
        if (this.ldapServerSupport != null) {
            LDAPSchema ls = this.ldapServerSupport.getLDAPSchema();
            if (ls != null) {
                LDAPObjectClassSchema oc = ls.getObjectClass("dirxImportGroup");
                if (oc != null) {
                    addNestedGroup = true;
                }
                oc = ls.getObjectClass("dirxGroupOfUrls");
                if (oc != null) {
                    addDynamicGroup = true;
                }
            }
        }
        ArrayList<NewType> newList = new ArrayList<>();
        newList.add(new NewLdapEntryOther(this));
        newList.add(new NewLdapEntry(this, "cn",
                new String[]{"inetOrgPerson", "organizationalPerson", "person", "top"},
                "Internet Organizational Person", "Creates a new Internet Organizational Person",
                IconCache.getIcon("siemens/DirXjdiscover/api/resources/ldap/person.gif")));
        newList.add(new NewLdapEntry(this, "cn",
                new String[]{"organizationalPerson", "person", "top"},
                "Organizational Person", "Creates a new Organizational Person",
                IconCache.getIcon("siemens/DirXjdiscover/api/resources/ldap/person.gif")));
        newList.add(new NewLdapEntry(this, "cn",
                new String[]{"groupOfNames", "top"},
                "Group", "Creates a new group",
                IconCache.getIcon("siemens/DirXjdiscover/api/resources/ldap/group.gif")));
        if (addNestedGroup) {
            newList.add(new NewLdapEntry(this, "cn",
                    new String[]{"groupOfNames", "dirxImportGroup", "top"},
                    "Group with SubGroups", "Creates a new nested group",
                    IconCache.getIcon("siemens/DirXjdiscover/api/resources/ldap/group.gif")));
        }
        if (addDynamicGroup) {
            newList.add(new NewLdapEntry(this, "cn", new String[]{"dirxGroupOfUrls", "top"},
                    "Group of Urls", "Creates a new dynamic group",
                    IconCache.getIcon("siemens/DirXjdiscover/api/resources/ldap/group.gif")));
        }
        newList.add(new NewLdapEntry(this, "ou",
                new String[]{"organizationalUnit", "top"},
                "Organizational Unit", "Creates a new Organizational Unit",
                IconCache.getIcon("siemens/DirXjdiscover/api/resources/ldap/organizationalUnit.gif")));

        return (newList.toArray(new NewType[0]));
    }

    @Override
    protected SystemAction[] createActions() {
        return SystemAction.concatActions(new SystemAction[]{
            SystemAction.getSingleton(NewAction.class),
            SystemAction.getSingleton(LdapSearchAction.class),
            null,
            SystemAction.getSingleton(CutAction.class),
            SystemAction.getSingleton(CopyAction.class),
            SystemAction.getSingleton(PasteAction.class),
            null,
            SystemAction.getSingleton(DeleteAction.class),
            SystemAction.getSingleton(RenameAction.class),
            SystemAction.getSingleton(LdapResetPasswordAction.class),
            SystemAction.getSingleton(LdapLockAccountAction.class),
            SystemAction.getSingleton(LdapUnlockAccountAction.class),
            null,
            SystemAction.getSingleton(LdapMoveToAction.class),
            SystemAction.getSingleton(LdapCopyToAction.class),
            getExportAction()
        }, super.createActions(), true);
    }

    @Override
    public Cookie getCookie(Class cookieClass) {
        if (cookieClass == RenameCookie.class) {
            return this;
        }
        if (cookieClass == NewPropertyDescriptorCookie.class) {
            return this;
        }
        return super.getCookie(cookieClass);
    }

    @Override
    public Class[] getPropertyPageClasses() {
        return new Class[]{
            NodeAllPropertiesPPage.class
        };
    }

    @Override
    public NodePropertyPageDescriptor[] getPropertyPageDescriptors() {
        // An entry with an empty DN only gets the name page.
        if (getDN() == null || getDN().length() == 0) {
            return new NodePropertyPageDescriptor[]{
                new NodePropertyPageDescriptor(NamePropertyPage.class, "displayName")
            };
        }
        LDAPException ldapEx = (LDAPException) getClientProperty(CLIENT_PROP_LDAP_EXCEPTION);
        ResourceBundle bundle = BundleUtil.getBundle(LdapEntryNode.class);
        ArrayList<NodePropertyPageDescriptor> ppdArray = new ArrayList<>();

        if (this.entry != null && ldapEx == null) {
            String[] objectClasses = LdapUtil.getAttributeValues(this.entry, "objectclass");
            if (objectClasses != null) {
                initPropertyPageDescriptors();
                pageDescriptors.get(objectClasses, ppdArray);
            }
        }
        ppdArray.add(new NodePropertyPageDescriptor(LdapEntryGeneralPage.class));
        if (LdapUtil.hasObjectClass(this.entry, "dirxImportGroup")) {
            // This replaces the first page, which is the first configured page if any, or
            // otherwise the general page.
            ppdArray.set(0, new NodePropertyPageDescriptor(
                    GroupOfNamesDynamicPropertyPage.class, null, "General", null, null, null));
            ppdArray.add(new NodePropertyPageDescriptor(
                    GroupImportedMembersPropertyPage.class, null, "Resolved Members!!!", null, null,
                    new HelpCtx(GroupImportedMembersPropertyPage.class.getName() + ".resolveMembers")));
            ppdArray.add(new NodePropertyPageDescriptor(
                    GroupImportedHierarchyPropertyPage.class, "dirxImportedGroups", "Imported group hierarchy", null,
                    null, new HelpCtx(GroupImportedHierarchyPropertyPage.class.getName())));
        }
        if (LdapUtil.hasObjectClass(this.entry, "dirxGroupOfUrls")) {
            // Inserted in front of all other pages.
            ppdArray.add(0, new NodePropertyPageDescriptor(GroupOfUrlPropertyPage.class, null, "General", null, null,
                    null));
            ppdArray.add(new NodePropertyPageDescriptor(GroupResolveMembersPropertyPage.class,
                    null, "Resolved Members!!!", null, null,
                    new HelpCtx(GroupResolveMembersPropertyPage.class.getName() + ".resolveMembers")));
        }

        // With a stored read exception the all-attributes page is left out.
        if (ldapEx == null) {
            ppdArray.add(new NodePropertyPageDescriptor(NodeAllPropertiesPPage.class,
                    null,
                    bundle.getString("LdapEntryNode.AllAttributesPPage.title"),
                    bundle.getString("LdapEntryNode.AllAttributesPPage.toolTipText")));
        }

        return ppdArray.toArray(new NodePropertyPageDescriptor[0]);
    }

    public boolean isIconBaseUpdateEnabled() {
        return !getFlagProperty(FLAG_ICONBASE_UPDATE_DISABLED);
    }

    public void setIconBaseUpdateEnabled(boolean iconBaseUpdateEnabled) {
        this.setFlagProperty(null, FLAG_ICONBASE_UPDATE_DISABLED, !iconBaseUpdateEnabled);
    }

    public boolean isPropertyEmpty(String propName) {
        if (propName.startsWith(LDAP_PREFIX)) {
            if (this.entry == null) {
                return true;
            }
            String attrName = propName.substring(LDAP_PREFIX.length());
            LDAPAttribute attr = this.entry.getAttribute(attrName);
            if (attr == null) {
                attr = this.entry.getAttribute(attrName + ";binary");
                if (attr == null) {
                    return true;
                }
            }
            return attr.size() == 0;
        }
        return super.getProperty(propName) == null;
    }

    private boolean valueEquals(Object oldValue, Object newValue) {
        if (newValue instanceof String) {
            // An empty string counts as null, matching a missing attribute.
            if (((String) newValue).isEmpty()) {
                newValue = null;
            }
        }
        return Utilities.safeEquals(oldValue, newValue);
    }

    private void clearValueCache() {
        if (this.clientProperties == null) {
            return;
        }
        // Only cached attribute arrays are removed. Other client properties, such as the read
        // time, node filter, stored exception and async handler, are kept.
        this.clientProperties.keySet().removeIf(propName -> propName.startsWith(LDAP_PREFIX));
        if (this.clientProperties.isEmpty()) {
            this.clientProperties = null;
        }
    }

    private void checkObjectClassChanges(Object oldValue, Object newValue) throws IllegalArgumentException {
        LDAPSchema schema = getLdapServerSupport().getLDAPSchema();
        if (schema == null) {
            return;
        }
        // Without a schema no checks are made. Otherwise each removed class must be unknown or of
        // type 1 or 2, and each added class must be known and of type 1 or 2. Names are compared
        // ignoring case.
        String[] oldOC = new String[0];
        String[] newOC = new String[0];
        if (oldValue instanceof String) {
            oldOC = new String[]{(String) oldValue};
        } else if (oldValue instanceof String[]) {
            oldOC = (String[]) oldValue;
        }
        if (newValue instanceof String) {
            newOC = new String[]{(String) newValue};
        } else if (newValue instanceof String[]) {
            newOC = (String[]) newValue;
        }
        for (String s : oldOC) {
            if (Utilities.indexOfIgnoreCase(newOC, s) < 0) {
                LDAPObjectClassSchema oc = schema.getObjectClass(s);
                if (oc != null && oc.getType() != LDAPObjectClassSchema.AUXILIARY
                        && oc.getType() != LDAPObjectClassSchema.ABSTRACT) {
                    throw new IllegalArgumentException(BundleUtil.getFormatedString(LdapEntryNode.class, "LdapEntryNode.setProperty.ocRemoveError", new Object[]{s}));
                }
            }
        }

        // Only classes that were not there before are checked. For example, [person, top] to
        // [person, top, foo] checks only "foo".
        for (String s : newOC) {
            if (Utilities.indexOfIgnoreCase(oldOC, s) < 0) {
                LDAPObjectClassSchema oc = schema.getObjectClass(s);
                if (oc == null) {
                    throw new IllegalArgumentException(BundleUtil.getFormatedString(LdapEntryNode.class, "LdapEntryNode.setProperty.ocUnknownError", new Object[]{s}));
                }
                if (oc.getType() != LDAPObjectClassSchema.AUXILIARY
                        && oc.getType() != LDAPObjectClassSchema.ABSTRACT) {
                    throw new IllegalArgumentException(BundleUtil.getFormatedString(LdapEntryNode.class, "LdapEntryNode.setProperty.ocAddError", new Object[]{s}));
                }
            }
        }
    }

    private void updateRDN(String attrName, LDAPAttribute oldAttr) {
        String lattrName = attrName.toLowerCase();
        // These substring checks on DN and RDN are a quick filter. The exact type match happens in
        // the loop below.
        if (!getDN().toLowerCase().contains(lattrName)) {
            return;
        }
        String lastRDN = getLastRDN();
        if (lastRDN == null || !lastRDN.toLowerCase().contains(lattrName)) {
            return;
        }
        String[][] typesAndValues = LdapDN.getRDNTypesAndValues(lastRDN);
        if (typesAndValues == null) {
            return;
        }
        for (int i = 0; i < typesAndValues[0].length; ++i) {
            if (!lattrName.equalsIgnoreCase(typesAndValues[0][i])) {
                continue;
            }
            String oldRDNAttrValue = typesAndValues[1][i];
            LDAPAttribute newAttr = this.entry.getAttributeSet().getAttribute(attrName);

            String[] oldValues = oldAttr != null ? oldAttr.getStringValueArray() : EMPTY_STRING_ARRAY;
            String[] newValues = newAttr != null ? newAttr.getStringValueArray() : EMPTY_STRING_ARRAY;

            // If the RDN has no value for this type yet, the first new value is used.
            if (oldRDNAttrValue == null) {
                if (newValues.length > 0) {
                    String newRDNAttrValue = newValues[0];
                    typesAndValues[1][i] = newRDNAttrValue;
                    String newRDN = LdapDN.makeRDN(typesAndValues);
                    setLastRDN(newRDN);
                }
            } else {
                int oldIndex = Utilities.indexOfIgnoreCase(oldValues, oldRDNAttrValue);
                int newIndex = Utilities.indexOfIgnoreCase(newValues, oldRDNAttrValue);
                // The RDN is only rewritten when its current value was removed. The replacement is
                // the new value at the same index, otherwise the first new value, otherwise "".
                // For example, cn=Smith with cn [Smith, Jones] changed to [Smyth, Jones] gives
                // cn=Smyth.
                if (oldIndex >= 0 && newIndex < 0) {
                    String newRDNAttrValue;
                    if (oldIndex < newValues.length) {
                        newRDNAttrValue = newValues[oldIndex];
                    } else {
                        if (newValues.length > 0) {
                            newRDNAttrValue = newValues[0];
                        } else {
                            newRDNAttrValue = "";
                        }
                    }
                    typesAndValues[1][i] = newRDNAttrValue;
                    String newRDN = LdapDN.makeRDN(typesAndValues);
                    setLastRDN(newRDN);
                }
            }
            break;
        }
    }

    protected void preSave() throws SaveFailedException, CancelException {
    }

    protected void postSave() throws SaveFailedException, CancelException {
    }

    private void add() throws SaveFailedException, CancelException {
        if (this.entry == null) {
            return;
        }
        LdapServerSupport lss = getLdapServerSupport();
        if (!lss.connect()) {
            return;
        }
        preSave();
        // The password policy control is attached only when the server lists this control OID as
        // supported. Error messages then also include the password policy details.
        boolean passwordPolicy = lss.isServerControlSupported("1.3.6.1.4.1.42.2.27.8.5.1");
        LdapConnection ldc = getLdapConnection();
        try {
            if (passwordPolicy) {
                LDAPConstraints cons = ldc.getConstraints();
                LdapUtil.appendServerControl(cons, new LDAPPasswordPolicyControl());
                ldc.add(this.entry, cons);
            } else {
                ldc.add(this.entry);
            }
        } catch (LDAPException e) {
            throw new SaveFailedException(buildErrorMessage("LdapEntryNode.addFailed",
                    this.entry.getDN(), null, null, e, ldc, passwordPolicy));
        }
        // The snapshot is cleared only after a successful add.
        this.origEntry = null;
        postSave();
    }

    private void modify() throws SaveFailedException, CancelException {
        // No snapshot means nothing was edited, so no request is sent.
        if (this.origEntry == null) {
            return;
        }
        LDAPModificationSet modSet = diff(this.entry, this.origEntry);
        if (modSet != null) {
            // This is recorded before connecting. If the connection fails, the modifications stay
            // set but the snapshot remains and the entry is still modified.
            this.modifications = modSet;
            LdapServerSupport lss = getLdapServerSupport();
            if (!lss.connect()) {
                return;
            }
            preSave();
            boolean passwordPolicy = lss.isServerControlSupported("1.3.6.1.4.1.42.2.27.8.5.1");
            LdapConnection ldc = getLdapConnection();
            try {
                if (passwordPolicy) {
                    LDAPConstraints cons = ldc.getConstraints();
                    LdapUtil.appendServerControl(cons, new LDAPPasswordPolicyControl());
                    ldc.modify(this.entry.getDN(), modSet, cons);
                } else {
                    ldc.modify(this.entry.getDN(), modSet);
                }
            } catch (LDAPException e) {
                throw new SaveFailedException(buildErrorMessage("LdapEntryNode.modifyFailed",
                        this.entry.getDN(), null, null, e, ldc, passwordPolicy));
            }
        }
        // The snapshot is dropped only after the server accepted the change, or when there was
        // none. A failure throws above and keeps it for the next save.
        this.origEntry = null;
        if (modSet != null) {
            postSave();
        }
    }

    private LDAPModificationSet diff(LDAPEntry newEntry, LDAPEntry oldEntry) {
        LDAPSchema schema = getLdapServerSupport().getLDAPSchema();
        String lastRDN = LdapDN.getLastRDN(newEntry.getDN());
        String[][] lastRDNtypesAndValues = LdapDN.getRDNTypesAndValues(lastRDN);

        LDAPAttributeSet newAttrSet = newEntry.getAttributeSet();
        LDAPAttributeSet oldAttrSet = oldEntry.getAttributeSet();
        int numNewAttrs = newAttrSet.size();
        int numOldAttrs = oldAttrSet.size();
        LDAPModificationSet modSet = new LDAPModificationSet();
        for (int i = 0; i < numNewAttrs; ++i) {
            LDAPAttribute newAttr = newAttrSet.elementAt(i);
            String attrName = newAttr.getName();

            LDAPAttribute oldAttr = oldAttrSet.getAttribute(attrName);
            if (oldAttr == null) {
                oldAttr = oldAttrSet.getAttribute(attrName + ";binary");
            }

            if (oldAttr != null) {
                boolean useAddDeleteValue = false;
                // Attributes that appear in the last RDN are sent as value-level ADD and DELETE,
                // not REPLACE. That way only the values that really changed are part of the
                // request, and an unchanged naming value is never touched.
                for (int j = 0; j < lastRDNtypesAndValues[0].length; ++j) {
                    if (attrName.equalsIgnoreCase(lastRDNtypesAndValues[0][j])) {
                        useAddDeleteValue = true;
                        break;
                    }
                }

                // Attributes with more than 100 values also use ADD and DELETE when the schema
                // gives them an EQUALITY rule, so only the difference is sent. With 101 values and
                // one edit, one DELETE and one ADD go out instead of all 101 values.
                if (newAttr.size() > 100 && schema != null) {
                    LDAPAttributeSchema attr = schema.getAttribute(attrName);
                    if (attr != null) {
                        if (attr.getQualifier("EQUALITY") != null) {
                            useAddDeleteValue = true;
                        }
                    }
                }

                if (useAddDeleteValue) {
                    diffAddDeleteValue(modSet, newAttr, oldAttr);
                } else {
                    diffReplaceValue(modSet, newAttr, oldAttr);
                }
            } else {
                // An attribute that is new to the entry is sent as ADD, except userPassword, which
                // is always sent as REPLACE.
                if (LdapUtil.getBaseName(attrName).equalsIgnoreCase("userPassword")) {
                    modSet.add(LDAPModification.REPLACE, newAttr);
                } else {
                    modSet.add(LDAPModification.ADD, newAttr);
                }
            }
        }

        for (int i = 0; i < numOldAttrs; ++i) {
            LDAPAttribute oldAttr = oldAttrSet.elementAt(i);
            String attrName = oldAttr.getName();
            if (newAttrSet.getAttribute(attrName) == null) {
                // An old "name;binary" attribute is only deleted if the new set has neither the
                // same name nor its base name. The 7 is the length of ";binary", so "photo;binary"
                // is kept while "photo" still exists.
                if (!attrName.endsWith(";binary")
                        || newAttrSet.getAttribute(attrName.substring(0, attrName.length() - 7)) == null) {
                    modSet.add(LDAPModification.DELETE, new LDAPAttribute(attrName));
                }
            }
        }
        // Null means nothing differs. modify() then sends no request and skips postSave.
        return modSet.size() == 0 ? null : modSet;
    }

    private void diffReplaceValue(LDAPModificationSet modSet, LDAPAttribute newAttr, LDAPAttribute oldAttr) {
        int numValues = newAttr.size();
        // A different value count means a REPLACE at once, with no per-value comparison.
        if (numValues != oldAttr.size()) {
            modSet.add(LDAPModification.REPLACE, newAttr);
            return;
        }
        byte[][] newValues = newAttr.getByteValueArray();
        byte[][] oldValues = oldAttr.getByteValueArray();
        for (int i = 0; i < numValues; ++i) {
            // Values are compared position by position, so a reordering also counts as a change.
            // For example, [a, b] against [b, a] sends one REPLACE.
            if (!java.util.Arrays.equals(oldValues[i], newValues[i])) {
                modSet.add(LDAPModification.REPLACE, newAttr);
                return;
            }
        }
    }

    private void diffAddDeleteValue(LDAPModificationSet modSet,
            LDAPAttribute newAttr, LDAPAttribute oldAttr) {
        byte[][] newValues = newAttr.getByteValueArray();
        byte[][] oldValues = oldAttr.getByteValueArray();

        byte[][] removed = new byte[oldValues.length][];
        int addedCount = newValues.length;
        int removedCount = 0;
        int firstNewIndex = 0;
        int lastNewIndex = newValues.length - 1;

        for (byte[] oldValue : oldValues) {
            boolean found = false;
            for (int j = firstNewIndex; j <= lastNewIndex; ++j) {
                byte[] newValue = newValues[j];
                if (java.util.Arrays.equals(oldValue, newValue)) {
                    newValues[j] = null;
                    --addedCount;
                    found = true;

                    // Each matched new value is set to null so it is consumed once, and the scan
                    // window [firstNewIndex, lastNewIndex] shrinks whenever an end value is
                    // consumed. For example, old [a, b, c] and new [b, c, d] send DELETE [a] and
                    // ADD [d]. Values are compared byte for byte, so a change of case alone counts
                    // as a change.
                    if (j == firstNewIndex) {
                        ++firstNewIndex;
                        while (firstNewIndex <= lastNewIndex && newValues[firstNewIndex] == null) {
                            ++firstNewIndex;
                        }
                    }
                    if (j == lastNewIndex) {
                        --lastNewIndex;
                        while (lastNewIndex >= firstNewIndex && newValues[lastNewIndex] == null) {
                            --lastNewIndex;
                        }
                    }

                    break;
                }
            }
            if (!found) {
                removed[removedCount++] = oldValue;
            }
        }

        if (removedCount > 0) {
            byte[][] removed2 = new byte[removedCount][];
            System.arraycopy(removed, 0, removed2, 0, removedCount);
            LDAPAttribute removedAttr = new LDAPAttribute(newAttr.getName());
            for (byte[] value : removed2) {
                removedAttr.addValue(value);
            }
            modSet.add(LDAPModification.DELETE, removedAttr);
        }

        if (addedCount > 0) {
            byte[][] added = new byte[addedCount][];
            int addedIndex = 0;
            for (int i = firstNewIndex; i <= lastNewIndex; ++i) {
                if (newValues[i] != null) {
                    added[addedIndex++] = newValues[i];
                }
            }
            LDAPAttribute addedAttr = new LDAPAttribute(newAttr.getName());
            for (byte[] value : added) {
                addedAttr.addValue(value);
            }
            modSet.add(LDAPModification.ADD, addedAttr);
        }
    }

    private NodePropertyDescriptor addPropertyDescriptorsForAttribute(String attrName, boolean required) {
        if (attrName == null) {
            return null;
        }
        String propName = LDAP_PREFIX + attrName;
        // Registered under the lowercase name, matching getPropertyDescriptor.
        NodePropertyDescriptor pd = this.ldapServerSupport.getSharedPropertyDescriptor(propName, required);
        if (pd != null) {
            addPropertyDescriptor(propName.toLowerCase(), pd);
        }
        return pd;
    }

    // NewPropertyDescriptorCookie

    @Override
    public NodePropertyDescriptor newPropertyDescriptor() {
        NodePropertyDescriptor pd = null;
        NewPropertyDialog newPropertyDialog = NewPropertyDialog.newDialog(null);
        newPropertyDialog.initializeAttrValue(this);
        newPropertyDialog.show();
        // Only a return status of 1 adds a descriptor; anything else returns null.
        if (1 == newPropertyDialog.getReturnStatus()) {
            pd = addPropertyDescriptorsForAttribute(newPropertyDialog.getValue(), false);
        }
        return (pd);
    }

    // ILdapServerSupportNode

    @Override
    public LdapServerSupport getLdapServerSupport() {
        return this.ldapServerSupport;
    }

    void setLdapServerSupport(LdapServerSupport ldapServerSupport) {
        // The server support can be set only once. The node registers for queue updates unless
        // auto update was turned off.
        if (this.ldapServerSupport != null) {
            throw new IllegalStateException();
        }
        this.ldapServerSupport = ldapServerSupport;
        if (ldapServerSupport != null && !getFlagProperty(FLAG_DONT_AUTO_UPDATE)) {
            ldapQueueListener.addNode(ldapServerSupport.getLdapConnection(), this);
        }
    }

    public final LdapConnection getLdapConnection() {
        return getLdapServerSupport().getLdapConnection();
    }

    // ILdapDNNode

    @Override
    public String getDN() {
        // Never null; an unnamed node yields "".
        String dn = getName();
        return dn != null ? dn : "";
    }

    public void setDN(String dn) {
        String oldDN = getDN();
        // Null is stored as "". An equal DN changes nothing; any other DN fires PROP_DN and marks
        // the node modified.
        if (dn == null) {
            dn = "";
        }
        if (Utilities.safeEquals(oldDN, dn)) {
            return;
        }
        setName(dn);
        firePropertyChange(PROP_DN, oldDN, dn);
        setModified(true);
    }

    public LDAPUrl getLDAPUrl() {
        LdapConnection ldc = getLdapConnection();
        return new LDAPUrl(ldc.getHost(), ldc.getPort(), getDN());
    }

    public String getUrl() {
        return getLDAPUrl().toString();
    }

    public String getParentDN() {
        return LdapDN.getParentDN(getDN());
    }

    public void setParentDN(String parentDN) {
        // The parent can only change for entries not yet on the server. The last RDN is kept.
        if (!isNewEntry()) {
            throw new IllegalStateException("Only allowed for a new entry");
        }
        String oldDN = this.entry.getDN();
        String oldParentDN = LdapDN.getParentDN(oldDN);
        String oldRDN = LdapDN.getLastRDN(oldDN);
        String newDN = LdapDN.makeDN(oldRDN, parentDN);
        if (LdapDN.equals(oldDN, newDN)) {
            return;
        }
        setDN(newDN);
        firePropertyChange(PROP_PARENT_DN, oldParentDN, parentDN);
    }

    public String getLastRDN() {
        return LdapDN.getLastRDN(getDN());
    }

    public void setLastRDN(String newRDN) {
        setLastRDN(newRDN, true);
    }

    public void setLastRDN(String newRDN, boolean deleteOldRDN) {
        // Only new entries may change the RDN this way. Existing entries are renamed on the server
        // through renameSetName.
        if (!isNewEntry()) {
            throw new IllegalStateException("Only allowed for a new entry");
        }
        internalSetLastRDN(newRDN, deleteOldRDN);
    }

    /**
     * Package-level entry point without the new-entry check.
     */
    void internalSetLastRDN(String newRDN, boolean deleteOldRDN) {
        String oldDN = this.entry.getDN();
        String oldRDN = LdapDN.getLastRDN(oldDN);
        String parentDN = LdapDN.getParentDN(oldDN);
        String newDN = LdapDN.makeDN(newRDN, parentDN);
        if (LdapDN.equals(oldDN, newDN)) {
            return;
        }

        // The copy must be taken before any RDN attribute is touched, so the later diff still sees
        // the old values.
        if (this.origEntry == null) {
            this.origEntry = LdapUtil.cloneLDAPEntry(this.entry);
        }
        LDAPAttributeSet attrSet = this.entry.getAttributeSet();

        String[][] oldTypesAndValues = oldRDN != null ? LdapDN.getRDNTypesAndValues(oldRDN) : null;
        String[][] newTypesAndValues = newRDN != null ? LdapDN.getRDNTypesAndValues(newRDN) : null;

        String[] oldTypes = oldTypesAndValues != null ? oldTypesAndValues[0] : EMPTY_STRING_ARRAY;
        String[] oldValues = oldTypesAndValues != null ? oldTypesAndValues[1] : EMPTY_STRING_ARRAY;

        String[] newTypes = newTypesAndValues != null ? newTypesAndValues[0] : EMPTY_STRING_ARRAY;
        String[] newValues = newTypesAndValues != null ? newTypesAndValues[1] : EMPTY_STRING_ARRAY;

        // The attributes of alias entries are never adjusted to the RDN; only the DN changes.
        if (!getFlagProperty(FLAG_ALIAS)) {
            // update newAttributes
            for (int i = 0; i < newTypes.length; ++i) {
                String newPropName = LDAP_PREFIX + newTypes[i];
                Object oldPropValue = null;

                LDAPAttribute attr = attrSet.getAttribute(newTypes[i]);

                if (attr != null) {
                    oldPropValue = getProperty(newPropName);

                    String[] values = attr.getStringValueArray();
                    int oldTypeIndex = Utilities.indexOfIgnoreCase(oldTypes, newTypes[i]);
                    if (oldTypeIndex >= 0) {
                        if (Utilities.safeEqualsIgnoreCase(newValues[i], oldValues[oldTypeIndex])) {
                            continue;
                        }

                        // With deleteOldRDN, the old value is replaced in place or removed. For
                        // example, cn=A to cn=B turns cn [A, X] into [B, X], and if B is already
                        // present only A is removed. Without deleteOldRDN, B is appended: [A, X,
                        // B].
                        if (deleteOldRDN && oldValues[oldTypeIndex] != null) {
                            if (newValues[i] == null
                                    || Utilities.indexOfIgnoreCase(values, newValues[i]) >= 0) {
                                attr.removeValue(oldValues[oldTypeIndex]);
                            } else {
                                int oldValueIndex = Utilities.indexOfIgnoreCase(values, oldValues[oldTypeIndex]);
                                if (oldValueIndex >= 0) {
                                    values[oldValueIndex] = newValues[i];
                                    attrSet.remove(newTypes[i]);
                                    attrSet.add(new LDAPAttribute(newTypes[i], values));
                                } else {
                                    attr.addValue(newValues[i]);
                                }
                            }
                        } else if (Utilities.indexOfIgnoreCase(values, newValues[i]) < 0) {
                            attr.addValue(newValues[i]);
                        }
                    } else if (Utilities.indexOfIgnoreCase(values, newValues[i]) < 0) {
                        attr.addValue(newValues[i]);
                    }
                } else {
                    attrSet.add(new LDAPAttribute(newTypes[i], newValues[i]));
                }

                // The cache is cleared before the value is read again, so the event carries the
                // updated attribute and not a cached array.
                setClientProperty(newPropName, null);
                Object newPropValue = getProperty(newPropName);
                firePropertyChange(newPropName, oldPropValue, newPropValue);
            }

            // delete old attributes
            if (deleteOldRDN) {
                // Only types that disappear from the RDN lose their old value. For example, cn=A
                // to uid=a removes A from cn and drops cn entirely if it becomes empty.
                for (int i = 0; i < oldTypes.length; ++i) {
                    if (Utilities.indexOfIgnoreCase(newTypes, oldTypes[i]) < 0) {
                        LDAPAttribute attr = attrSet.getAttribute(oldTypes[i]);
                        if (attr != null) {
                            String oldPropName = LDAP_PREFIX + oldTypes[i];
                            Object oldPropValue = getProperty(oldPropName);

                            attr.removeValue(oldValues[i]);
                            if (attr.size() == 0) {
                                attrSet.remove(oldTypes[i]);
                            }
                            setClientProperty(oldPropName, null);

                            firePropertyChange(oldPropName, oldPropValue, null);
                        }
                    }
                }
            }
        }

        // The DN is changed last, after the attributes match the new RDN, so listeners of the DN
        // event see a consistent entry.
        setDN(newDN);
        if (isIconBaseUpdateEnabled()) {
            setIconBaseWithoutEvent(null);
            fireIconChange();
        }
        firePropertyChange(PROP_LAST_RDN, oldRDN, newRDN);
    }

    public boolean isNewEntry() {
        return getFlagProperty(FLAG_NEW_ENTRY);
    }

    public void setNewEntry(boolean fNewEntry) {
        boolean oldNewEntry = isNewEntry();
        this.setFlagProperty(null, FLAG_NEW_ENTRY, fNewEntry);

        if (oldNewEntry != fNewEntry) {
            // New entries get writable copies of the ParentDN and LastRDN descriptors. Removing
            // them makes the read-only static descriptors apply again.
            NodePropertyDescriptor parentDesc = getPropertyDescriptor(PROP_PARENT_DN);
            NodePropertyDescriptor lastRDNDesc = getPropertyDescriptor(PROP_LAST_RDN);
            if (fNewEntry) {
                parentDesc = (NodePropertyDescriptor) parentDesc.clone();
                parentDesc.setReadOnly(false);
                addPropertyDescriptor(PROP_PARENT_DN, parentDesc);

                lastRDNDesc = (NodePropertyDescriptor) lastRDNDesc.clone();
                lastRDNDesc.setReadOnly(false);
                addPropertyDescriptor(PROP_LAST_RDN, lastRDNDesc);
            } else {
                removePropertyDescriptor(PROP_PARENT_DN);
                removePropertyDescriptor(PROP_LAST_RDN);
            }

        }
    }

    public boolean isDNAsDisplayNameLast() {
        return getFlagProperty(FLAG_DN_AS_DISPLAY_NAME_LAST);
    }

    public void setDNAsDISPLAYNAME_LAST(boolean dnAsDISPLAYNAME_LAST) {
        this.setFlagProperty(null, FLAG_DN_AS_DISPLAY_NAME_LAST, dnAsDISPLAYNAME_LAST);
    }

    public LDAPEntry getEntry() {
        if (this.entry == null) {
            // Reads the entry lazily. A read error is dropped, so this may still return null.
            try {
                setLDAPEntry(readEntry(getDN(), getAllAttrs()));
            } catch (LDAPException e) {
                // ignored
            }
        }
        return this.entry;
    }

    public LDAPEntry getLDAPEntry() {
        return this.entry;
    }

    public void setLDAPEntry(LDAPEntry entry) {
        // Passing the current entry object again does nothing. reset() relies on this by clearing
        // entry first.
        if (this.entry == entry) {
            return;
        }

        // Replacing the entry discards unsaved edits: the snapshot, cached values and descriptors
        // all belong to the old entry.
        this.entry = entry;
        this.origEntry = null;
        clearValueCache();
        removeAllPropertyDescriptors();

        setDN(entry != null ? entry.getDN() : null);
        this.setFlagProperty(null, FLAG_ALIAS,
                entry != null && LdapUtil.hasObjectClass(entry, "alias"));
        if (isIconBaseUpdateEnabled()) {
            setIconBaseWithoutEvent(null);
            fireIconChange();
        }
        // A property change with a null name tells listeners that every property may have changed.
        firePropertyChange(null, null, null);
    }

    void clearOrigEntry() {
        this.origEntry = null;
    }

    protected String[] getAttrs() {
        return selectedAttrs;
    }

    protected String[] getAllAttrs() {
        // For protocol version 2 no attribute list is passed.
        if (getLdapServerSupport().getVersion() == 2) {
            return null;
        }
        return allAttrs;
    }

    /**
     * Falls back to the default icon when there are no object classes or none maps to an icon.
     */
    private String getIconBaseForEntry(LDAPEntry entry) {
        String iconBase = null;

        String[] objectClasses = LdapUtil.getAttributeValues(entry, "objectclass");
        if (objectClasses != null) {
            iconBase = LdapUtil.getIconBaseForObjectClass(objectClasses, entry.getDN());
        }

        return iconBase != null ? iconBase : DEFAULT_ICON;
    }

    public String getNodeFilter() {
        return (String) getClientProperty(CLIENT_PROP_NODE_FILTER);
    }

    public void setNodeFilter(String ldapNodeFilter) {
        setClientProperty(CLIENT_PROP_NODE_FILTER, ldapNodeFilter);
        refreshChildren();
    }

    @Override
    public void stopAsyncLoadingChildren() {
        Thread asyncHandler = getAsyncHandler();
        if (asyncHandler != null) {
            asyncHandler.interrupt();
        }
    }

    @Override
    public boolean isAsyncLoadingChildren() {
        return getAsyncHandler() != null;
    }

    @Override
    public void loadChildren(boolean async) {
        if (this.childrenState != ChildrenState.CHILDREN_NOT_LOADED) {
            return;
        }
        // The state becomes LOADING before the request, so repeated calls and refreshChildren
        // ignore this node until the load finishes.
        this.childrenState = ChildrenState.CHILDREN_LOADING;
        String nodeFilter = getNodeFilter();
        String filter = nodeFilter == null ? "(objectClass=*)" : nodeFilter;
        if (async) {
            LdapNodeOp.loadChildrenAsync(this, getLdapServerSupport(), getDN(),
                    1, filter, getAttrs(), new LdapNodeOp.AsyncCallbacks() {
                @Override
                public void finished(Node[] nodes, LDAPException ex) {
                    Thread oldAsyncHandler = getAsyncHandler();
                    setAsyncHandler(null);
                    // The result is ignored if the children were unloaded or reloaded in the
                    // meantime, so stale results never replace newer children.
                    if (LdapEntryNode.this.childrenState != ChildrenState.CHILDREN_LOADING) {
                        if (oldAsyncHandler != null) {
                            firePropertyChange("asyncThread", oldAsyncHandler, null);
                        }
                        return;
                    }
                    LdapEntryNode.this.childrenState = nodes != null ? ChildrenState.CHILDREN_LOADED
                            : ChildrenState.CHILDREN_ERROR;

                    Window w = null;
                    try {
                        w = WaitCursor.show();
                        // This also removes the wait node added in waiting().
                        removeAllChildren();

                        int numUnavailableEntries = 0;
                        // Example: numSubordinates 50 with 30 nodes returned gives 20 unavailable
                        // entries. When the attribute is missing, the count stays 0.
                        int numSubordinates = LdapUtil.getIntValue(LdapEntryNode.this.entry, "numSubordinates", -1);
                        if (numSubordinates > 0) {
                            numUnavailableEntries = numSubordinates - (nodes != null ? nodes.length : 0);
                        }

                        if (ex != null) {
                            // Result code 10000 is shown as the not-connected node, and the node
                            // is collapsed after the current event. Any other error adds an error
                            // node in front of the partial results.
                            if (ex.getLDAPResultCode() == 10000) {
                                addChild(LdapUtil.createNotConnectedNode());
                                EventQueue.invokeLater(() -> fireCollapseNode());
                            } else {
                                addChild(new LdapErrorNode(LdapEntryNode.this.getLdapServerSupport(), ex,
                                        numUnavailableEntries));
                            }
                        }

                        if (nodes != null) {
                            addChildren(nodes);
                        }

                        if (oldAsyncHandler != null) {
                            firePropertyChange("asyncThread", oldAsyncHandler, null);
                        }
                    } finally {
                        WaitCursor.hide(w);
                    }
                }

                @Override
                public void waiting(Thread asyncHandler) {
                    // The handler is registered with StopAction so the user can interrupt the load
                    // through stopAsyncLoadingChildren.
                    setAsyncHandler(asyncHandler);
                    StopAction stopAction = (StopAction) SystemAction.getSingleton(StopAction.class);
                    stopAction.addThread(asyncHandler);
                    addChild(Node.createWaitNode());
                    firePropertyChange("asyncThread", null, asyncHandler);
                }
            });
        } else {
            // The synchronous path only records success or error; LdapNodeOp adds the children.
            if (LdapNodeOp.loadChildren(this, getLdapServerSupport(), getDN(), 1,
                    filter, getAttrs())) {
                this.childrenState = ChildrenState.CHILDREN_LOADED;
            } else {
                this.childrenState = ChildrenState.CHILDREN_ERROR;
            }
        }
    }

    private Thread getAsyncHandler() {
        return (Thread) getClientProperty(CLIENT_PROP_ASYNC_HANDLER);
    }

    private void setAsyncHandler(Thread asyncHandler) {
        setClientProperty(CLIENT_PROP_ASYNC_HANDLER, asyncHandler);
    }

    boolean hasNumSubordinates() {
        if (this.entry == null) {
            return false;
        }
        LDAPAttribute attr = this.entry.getAttribute("numSubordinates");
        return attr != null && attr.size() > 0;
    }

    void updateNumSubordinates() {
        // Only entries whose numSubordinates was read are updated. A leaf change is fired only
        // when the state actually flips.
        if (LdapUtil.getIntValue(this.entry, "numSubordinates", -1) < 0) {
            return;
        }
        boolean oldLeaf = isLeaf();
        LdapUtil.updateNumSubordinates(getLdapConnection(), this.entry);
        boolean newLeaf = isLeaf();
        if (oldLeaf != newLeaf) {
            fireLeafChange(oldLeaf, newLeaf);
        }
    }

    protected LDAPEntry readEntryReferral(String dn, String parentDN, String[] attrs) throws LDAPException {
        // The read time is recorded before the request, so a failed read also postpones the next
        // re-read in prepareForEditing.
        setClientProperty(CLIENT_PROP_LAST_READ_TIME, new Date());
        return LdapUtil.readEntryCancelableReferralNew(getLdapConnection(),
                dn, parentDN,
                getLdapServerSupport().stripUnavailableAttrs(attrs));
    }

    protected LDAPEntry readEntry(String dn, String[] attrs) throws LDAPException {
        setClientProperty(CLIENT_PROP_LAST_READ_TIME, new Date());
        return LdapUtil.readEntryCancelable(getLdapConnection(), dn,
                getLdapServerSupport().stripUnavailableAttrs(attrs));
    }

    protected SystemAction getExportAction() {
        // Resolved by name through the system class loader. Without that class the action is null.
        try {
            Class<?> exportActionClass = Class.forName(
                    "siemens.DirXjdiscover.modules.Ldap.actions.LdapExportAction", true,
                    TopManager.getDefault().systemClassLoader());
            return SystemAction.getSingleton(exportActionClass);
        } catch (ClassNotFoundException ex) {
            return (null);
        }
    }

    // rename/destroy enabled

    public boolean isRenameEnabled() {
        return !getFlagProperty(FLAG_RENAME_DISABLED);
    }

    public void setRenameEnabled(boolean renameEnabled) {
        this.setFlagProperty(null, FLAG_RENAME_DISABLED, !renameEnabled);
    }

    // RenameCookie

    @Override
    public String renameGetName() {
        return LdapDN.getLastRDN(getDN());
    }

    @Override
    public void renameSetName(String newName) {
        renameSetName(newName, true);
    }

    public void renameSetName(String newName, boolean deleteOldRDN) {
        if (!getLdapServerSupport().connect()) {
            return;
        }
        String dn = getDN();
        String parentDN = LdapDN.getParentDN(dn);
        String newDN = LdapDN.makeDN(newName, parentDN);
        // keep the old RDN values if a dropped RDN attribute is mandatory
        if (deleteOldRDN && !renameCheckMandatory(dn, newName)) {
            // If an attribute dropped from the RDN is mandatory, its old value is kept on the
            // server even if the caller asked to delete it.
            deleteOldRDN = false;
        }
        try {
            LdapConnection ldc = getLdapConnection();
            // The server is renamed first and the local DN is updated only on success. Failures
            // are shown in a dialog and not thrown.
            ldc.rename(dn, newName, deleteOldRDN);
            setDN(newDN);
        } catch (LDAPException e) {
            String message = buildErrorMessage("LdapEntryNode.renameFailed", dn, newDN, null, e, null, false);
            JMessageBox.showInformationDialog(null, message);
        }
    }

    /**
     * Returns false if an attribute type of the old RDN is missing in the new RDN and is mandatory.
     */
    private boolean renameCheckMandatory(String dn, String newRDN) {
        String oldRDN = LdapDN.getLastRDN(dn);
        if (LdapDN.equals(oldRDN, newRDN)) {
            return true;
        }
        String[][] oldTypesAndValues = LdapDN.getRDNTypesAndValues(oldRDN);
        String[][] newTypesAndValues = LdapDN.getRDNTypesAndValues(newRDN);
        // Example: renaming cn=A to uid=a returns false if cn is mandatory for this entry.
        for (int i = 0; i < oldTypesAndValues[0].length; ++i) {
            boolean found = false;
            String type = oldTypesAndValues[0][i];
            for (int j = 0; j < newTypesAndValues[0].length; ++j) {
                if (type.equalsIgnoreCase(newTypesAndValues[0][j])) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                NodePropertyDescriptor pd = getPropertyDescriptor(LDAP_PREFIX + type);
                if (pd != null && pd.isMandatory()) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isDestroyEnabled() {
        return !getFlagProperty(FLAG_DESTROY_DISABLED);
    }

    public void setDestroyEnabled(boolean destroyEnabled) {
        this.setFlagProperty(null, FLAG_DESTROY_DISABLED, !destroyEnabled);
    }

    // client properties

    public final Object getClientProperty(String key) {
        return this.clientProperties != null ? this.clientProperties.get(key) : null;
    }

    public final Object setClientProperty(String key, Object value) {
        // The map is created only when a non-null value is stored. A null value removes the key,
        // and the previous value is returned.
        if (this.clientProperties == null) {
            if (value == null) {
                return null;
            }
            this.clientProperties = new HashMap<>();
        }
        return value != null ? this.clientProperties.put(key, value) : this.clientProperties.remove(key);
    }

    /**
     * Handle the meta specific dxmPassword if necessary.
     * If the ldap tree contains a property attribute "ldap.dxmPassword"
     * then it is DirXmetahub enabled and we need to update the dxmPassword too.
     *
     * @throws java.lang.Exception
     */
    private void handleDxmPasswordIfNecessary(Object pwdValue) throws Exception {

        // Only done when the entry has an ldap.dxmPassword descriptor and a config server is set.
        // The connection binds as the current bind DN with the fixed users container suffix
        // appended, using the same bind password, and is closed in every case.
        NodePropertyDescriptor dxmPasswordPropDesc = getPropertyDescriptor("ldap.dxmPassword");
        if (null != dxmPasswordPropDesc) {
            LdapConnection metaHostLdc = new LdapConnection();
            LdapServerProfile serverProfile = this.ldapServerSupport.getLdapServerProfile();
            LdapServerProfile.PasswordManagementOptions options = serverProfile.getPasswordManagementOptions();

            // For example, the bind DN "cn=admin,o=x" becomes
            // "cn=admin,o=x,dxmC=Users,dxmC=DirXmetahub".
            String mirroredUser = serverProfile.getBind().getBindDN()
                    + ",dxmC=Users,dxmC=DirXmetahub";
            String password = getLdapServerSupport().getBindPassword();

            String mhServer = options.getMetaHubConfigServer();
            if (null == mhServer || mhServer.length() < 1) {
                return;
            }
            if (null == pwdValue) {
                setProperty("ldap.dxmPassword", null);
                return;
            }

            if (options.isMetaHubConfigSSL()) {
                metaHostLdc.setSocketFactory(new LdapSSLSocketFactory());
            }
            metaHostLdc.connect(options.getMetaHubConfigServer(),
                    (options.isMetaHubConfigSSL()
                    ? options.getMetaHubConfigSSLPort()
                    : options.getMetaHubConfigPort()),
                    mirroredUser, password);
            try {
                String pwdString = pwdValue instanceof byte[]
                        ? new String((byte[]) pwdValue, StandardCharsets.UTF_8) : pwdValue.toString();
                String chiperText = LdapPasswordUtil.createDxmPasswordValue(this.entry, metaHostLdc, pwdString);
                // A binary descriptor gets the bytes of the cipher text in the platform default
                // charset.
                if (dxmPasswordPropDesc instanceof LdapPropertyDescriptor
                        && ((LdapPropertyDescriptor) dxmPasswordPropDesc).isBinary()) {
                    setProperty("ldap.dxmPassword", chiperText.getBytes());
                } else {
                    setProperty("ldap.dxmPassword", chiperText);
                }
            } finally {
                metaHostLdc.disconnect();
            }
        }
    }

    protected Set<String> getLastModifiedAttributesNames() {
        HashSet<String> modifiedAttrNames = new HashSet<>();
        if (modifications != null) {
            for (int i = 0; i < modifications.size(); i++) {
                LDAPModification mod = modifications.elementAt(i);
                modifiedAttrNames.add(mod.getAttribute().getName());
            }
        }
        return modifiedAttrNames;
    }

    private static class PropertyPages {

        private String objectClass;
        private NodePropertyPageDescriptor[] pageDescs;

        public void readObject(XmlElement e) {
            this.objectClass = e.getAttribute("objectClass");
            ArrayList<NodePropertyPageDescriptor> arr = new ArrayList<>(e.getChildCount());
            for (int i = 0; i < e.getChildCount(); i++) {
                XmlElement pe = e.getChild(i);
                // Child elements with any other name are ignored.
                if (pe.getName().equals("propertypage")) {
                    NodePropertyPageDescriptor pageDesc = new NodePropertyPageDescriptor((Class) null);
                    pageDesc.readObject(pe);
                    arr.add(pageDesc);
                }
            }
            this.pageDescs = arr.toArray(new NodePropertyPageDescriptor[0]);
        }
    }

    private static class PropertyPageDescriptors {

        private PropertyPages[] propertyPages;

        /**
         * The first block whose object class the entry has, ignoring case, wins. Blocks are tried
         * in file order, and no match adds nothing.
         */
        public void get(String[] objectClasses, List<NodePropertyPageDescriptor> ppdArray) {
            if (this.propertyPages == null) {
                return;
            }
            for (PropertyPages propertyPages : this.propertyPages) {
                if (Utilities.indexOfIgnoreCase(objectClasses, propertyPages.objectClass) >= 0) {
                    NodePropertyPageDescriptor[] pageDescs = propertyPages.pageDescs;
                    Collections.addAll(ppdArray, pageDescs);
                    return;
                }
            }
        }

        public void readObject(XmlElement e) {
            ArrayList<PropertyPages> arr = new ArrayList<>(e.getChildCount());
            for (int i = 0; i < e.getChildCount(); i++) {
                XmlElement pe = e.getChild(i);
                if (pe.getName().equals("propertypages")) {
                    PropertyPages pages = new PropertyPages();
                    pages.readObject(pe);
                    arr.add(pages);
                }
            }
            this.propertyPages = arr.toArray(new PropertyPages[0]);
        }
    }

    private static class RenameHook implements NodeActionHook {

        @Override
        public boolean isInterested(Node[] activatedNodes) {
            // Enabled only for exactly one node that can be renamed. The server is contacted only
            // when the RDN actually changed.
            return (activatedNodes.length > 0
                    && (activatedNodes[0] instanceof LdapEntryNode));
        }

        @Override
        public boolean enable(Node[] activatedNodes) {
            return (activatedNodes.length == 1) && activatedNodes[0].canRename();
        }

        @Override
        public void performAction(ActionEvent e, Node[] activatedNodes) {
            LdapEntryNode entry = (LdapEntryNode) activatedNodes[0];
            String oldName = entry.renameGetName();
            if (!entry.getLdapServerSupport().connect())
             {
                return;
            }
            Window owner = SystemAction.getSourceWindow(e);
            LdapRenameDialog dialog = LdapRenameDialog.newDialog(owner);
            dialog.setLdapServerSupport(entry.getLdapServerSupport());
            dialog.setObjectClasses(LdapUtil.getAttributeValues(
                    entry.getLDAPEntry(), "objectClass"));
            dialog.setRDN(oldName);
            dialog.show();
            if (dialog.getReturnStatus() == 1) {
                String newName = dialog.getRDN();
                if (newName != null && !LdapDN.equals(newName, oldName)) {
                    entry.renameSetName(newName, dialog.isDeleteOldRDN());
                }
            }
        }
    }

    private static class NewLdapEntry extends NewType {

        private final LdapEntryNode parent;
        private final String[] objectClasses;
        private final String displayName;
        private final String shortDescription;
        private final Icon icon;
        private final int sortPriority;

        public NewLdapEntry(LdapEntryNode parent,
                String rdnType,
                String[] objectClasses,
                String displayName,
                String shortDescription,
                Icon icon) {
            this(parent, rdnType, objectClasses, displayName, shortDescription, icon, 0);
        }

        public NewLdapEntry(LdapEntryNode parent,
                String rdnType,
                String[] objectClasses,
                String displayName,
                String shortDescription,
                Icon icon,
                int sortPriority) {
            this.parent = parent;
            this.objectClasses = objectClasses;
            this.displayName = displayName;
            this.shortDescription = shortDescription;
            this.icon = icon;
            this.sortPriority = sortPriority;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public String getShortDescription() {
            return shortDescription;
        }

        @Override
        public Icon getIcon() {
            return icon;
        }

        @Override
        public int getSortPriority() {
            return sortPriority;
        }

        @Override
        public void create(ActionEvent e) {
            if (!this.parent.getLdapServerSupport().connect())
             {
                return;
            }
            Window owner = SystemAction.getSourceWindow(e);
            // The DN starts with an empty RDN in front of the parent DN. The RDN is filled in
            // through the properties dialog.
            String newDN = "," + this.parent.getDN();
            LDAPAttribute ocAttr = new LDAPAttribute("objectClass", this.objectClasses);
            LDAPAttributeSet attrSet = new LDAPAttributeSet(
                    new LDAPAttribute[]{ocAttr});
            LDAPEntry newEntry = new LDAPEntry(newDN, attrSet);
            LdapEntryNode newNode = this.parent.getLdapServerSupport()
                    .createEntryNode(newEntry);
            newNode.setNewEntry(true);
            NodeCustomizerDialog propertiesDialog = NodeCustomizerDialog
                    .newDialog(owner);
            propertiesDialog.setNodes(new Node[]{newNode});
            propertiesDialog.setVisible(true);
        }
    }

    private static class NewLdapEntryOther extends NewType {

        private final LdapEntryNode parent;

        public NewLdapEntryOther(LdapEntryNode parent) {
            this.parent = parent;
        }

        @Override
        public String getDisplayName() {
            return BundleUtil.getString(LdapEntryNode.class,
                    "LdapEntryNode.newEntryOther");
        }

        @Override
        public int getSortPriority() {
            // Sorts after the fixed entry types.
            return 1000;
        }

        @Override
        public void create(ActionEvent e) {
            if (!this.parent.getLdapServerSupport().connect())
             {
                return;
            }
            Window owner = SystemAction.getSourceWindow(e);
            NewEntryDialog dlg = NewEntryDialog.newDialog(owner);
            dlg.setLdapServerSupport(this.parent.getLdapServerSupport());
            dlg.show();

            if (dlg.getReturnStatus() == 1) {
                String[] objectClasses = dlg.getObjectClasses();

                String newDN = "," + this.parent.getDN();
                LDAPAttribute ocAttr = new LDAPAttribute("objectClass", objectClasses);
                LDAPAttributeSet attrSet = new LDAPAttributeSet(
                        new LDAPAttribute[]{ocAttr});
                LDAPEntry newEntry = new LDAPEntry(newDN, attrSet);
                LdapEntryNode newNode = this.parent.getLdapServerSupport().createEntryNode(newEntry);
                newNode.setNewEntry(true);
                NodeCustomizerDialog propertiesDialog = NodeCustomizerDialog
                        .newDialog(owner);
                propertiesDialog.setNodes(new Node[]{newNode});
                propertiesDialog.setVisible(true);
            }
        }
    }

    // new entry

    private static class NewEntryDialog extends JBaseDialog {

        /**
         * Up to five previously used object classes that still exist in the schema are put at the
         * top of the list. lastHistoryItemIndex marks the row with the separator border.
         */
        private static final int MAX_HISTORY = 5;

        private static final String[] excludeObjectClasses = {"dSA", "root", "subEntry"};

        private final ArrayList<String> historyOCs = new ArrayList<>();
        private LDAPSchema schema;

        // Variables declaration - do not modify//GEN-BEGIN:variables
        private JnbLabel objectClassLabel;
        private JScrollPane objectClassScrollPane;
        private JxList objectClassList;
        private JnbLabel auxObjectClassesLabel;
        private JScrollPane auxObjectClassesScrollPane;
        private JCheckList auxObjectClassesList;

        // End of variables declaration//GEN-END:variables

        private boolean stateOK = true;
        private int lastHistoryItemIndex = -1;

        public NewEntryDialog(Frame owner) {
            super(owner, true);
        }

        public NewEntryDialog(Dialog owner) {
            super(owner, true);
        }

        public static NewEntryDialog newDialog(Component owner) {
            owner = ownerWindowForComponent(owner);
            if (owner instanceof Dialog) {
                return new NewEntryDialog((Dialog) owner);
            }
            return new NewEntryDialog((Frame) owner);
        }

        public void setLdapServerSupport(LdapServerSupport ldapServerSupport) {
            ArrayList<LDAPObjectClassSchema> structuralOCs = new ArrayList<>();
            ArrayList<LDAPObjectClassSchema> auxiliaryOCs = new ArrayList<>();

            this.schema = ldapServerSupport.getLDAPSchema();
            if (this.schema != null) {
                for (LDAPObjectClassSchema oc : Collections.list((Enumeration<LDAPObjectClassSchema>) this.schema.getObjectClasses())) {
                    if (Utilities.indexOfIgnoreCase(excludeObjectClasses, oc.getName()) < 0
                            && !ldapServerSupport.isObjectClassHidden(oc.getName())) {
                        // Classes of type 0 go into the main list and those of type 2 into the
                        // checkable list. Excluded, hidden and all other types are not offered.
                        if (oc.getType() == LDAPObjectClassSchema.STRUCTURAL) {
                            structuralOCs.add(oc);
                        } else if (oc.getType() == LDAPObjectClassSchema.AUXILIARY) {
                            auxiliaryOCs.add(oc);
                        }
                    }
                }
            }

            DisplayNameComparator ocComparator = new DisplayNameComparator() {
                @Override
                public String getDisplayName(Object obj) {
                    if (obj instanceof LDAPObjectClassSchema) {
                        return ((LDAPObjectClassSchema) obj).getName();
                    }
                    return obj != null ? obj.toString() : null;
                }
            };
            this.objectClassList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            this.objectClassList.setCellRenderer(new DisplayNameListCellRenderer(ocComparator) {
                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    Icon icon = NewEntryDialog.this.getObjectClassIcon((LDAPObjectClassSchema) value);
                    ((JLabel) c).setIcon(icon);
                    Border border = null;
                    if (index == lastHistoryItemIndex) {
                        border = ListSeparatorBorder.createBlackListSeparatorBorder();
                    }
                    ((JComponent) c).setBorder(border);
                    return c;
                }
            });

            SortedListModel structuralOCsModel = new SortedListModel(structuralOCs.toArray(), ocComparator);

            Settings settings = SettingsManager.getUserGeneralSettings();
            String s = settings.getString("LastUsedObjectClasses");
            if (s != null) {
                String[] sa = Utilities.string2array(s, ",");
                if (sa != null) {
                    this.historyOCs.addAll(Arrays.asList(sa));
                }
            }
            
            if (this.schema != null) {
                int index = 0;
                for (String name : this.historyOCs) {
                    LDAPObjectClassSchema oc = this.schema.getObjectClass(name);
                    if (oc != null) {
                        structuralOCsModel.insertElementAt(oc, index);
                        this.lastHistoryItemIndex = index;
                        if (++index >= MAX_HISTORY) {
                            break;
                        }
                    }
                }
            }
            this.objectClassList.setModel(structuralOCsModel);

            this.auxObjectClassesList.setCellRenderer(new CheckListCellRenderer(ocComparator));
            this.auxObjectClassesList.setModel(new SortedListModel(auxiliaryOCs.toArray(), ocComparator));

            // When there is history, its newest entry is preselected.
            if (lastHistoryItemIndex >= 0) {
                objectClassList.setSelectedIndex(0);
            }
            updateState();
        }

        public LDAPObjectClassSchema getSelectedObjectClass() {
            return (LDAPObjectClassSchema) this.objectClassList.getSelectedValue();
        }

        public LDAPObjectClassSchema[] getSelectedAuxiliaryObjectClasses() {
            Object[] values = this.auxObjectClassesList.getCheckSelectedValues();
            LDAPObjectClassSchema[] auxOCs = new LDAPObjectClassSchema[values.length];
            for (int i = 0; i < values.length; ++i) {
                auxOCs[i] = (LDAPObjectClassSchema) values[i];
            }
            return auxOCs;
        }

        public String[] getObjectClasses() {
            // Returns the selected class with all its superiors, then each checked class with its
            // superiors, without duplicates. With no selection it returns an empty array.
            LDAPObjectClassSchema oc = getSelectedObjectClass();
            if (oc == null) {
                return new String[0];
            }
            ArrayList<String> ocNames = new ArrayList<>();
            addObjectClassAndSuperiorsNames(ocNames, oc);
            LDAPObjectClassSchema[] auxOCs = getSelectedAuxiliaryObjectClasses();
            for (LDAPObjectClassSchema auxOC : auxOCs) {
                addObjectClassAndSuperiorsNames(ocNames, auxOC);
            }
            return ocNames.toArray(new String[0]);
        }

        private void addObjectClassAndSuperiorsNames(ArrayList<String> ocNames, LDAPObjectClassSchema oc) {
            String name = oc.getName();
            // The contains check stops revisits, so shared or cyclic superiors are added only
            // once.
            if (ocNames.contains(name)) {
                return;
            }
            ocNames.add(name);
            String[] superiors = oc.getSuperiors();
            if (superiors != null) {
                for (String s : superiors) {
                    LDAPObjectClassSchema superior = this.schema.getObjectClass(s);

                    // the superior may be given as an OID
                    if (null == superior && s.contains(".")) {
                        for (LDAPObjectClassSchema objectClass : Collections.list((Enumeration<LDAPObjectClassSchema>) this.schema.getObjectClasses())) {
                            if (objectClass.getID().equals(s)) {
                                superior = objectClass;
                                break;
                            }
                        }
                    }

                    if (superior != null) {
                        addObjectClassAndSuperiorsNames(ocNames, superior);
                    }
                }
            }
        }

        private Icon getObjectClassIcon(LDAPObjectClassSchema oc) {
            String iconBase = LdapUtil.getIconBaseForObjectClass(new String[]{
                oc.getName()
            });
            if (iconBase != null) {
                Icon icon = IconCache.getIcon(iconBase, BeanInfo.ICON_COLOR_16x16);
                if (icon != null) {
                    return icon;
                }
            }
            // Without an icon of its own, the first superior that has one supplies it.
            ArrayList<String> ocNames = new ArrayList<>();
            addObjectClassAndSuperiorsNames(ocNames, oc);
            for (String ocName : ocNames) {
                iconBase = LdapUtil.getIconBaseForObjectClass(new String[]{
                    ocName
                });
                if (iconBase != null) {
                    Icon icon = IconCache.getIcon(iconBase, BeanInfo.ICON_COLOR_16x16);
                    if (icon != null) {
                        return icon;
                    }
                }
            }
            return null;
        }

        private void updateState() {
            boolean newStateOK = getSelectedObjectClass() != null;
            // Errors are only added or removed when the state flips, so addError and removeError
            // stay balanced.
            if (this.stateOK != newStateOK) {
                this.stateOK = newStateOK;
                ErrorManager errorManager = this.mainPanel.getErrorManager();
                if (!this.stateOK) {
                    errorManager.addError();
                } else {
                    errorManager.removeError();
                }
            }
        }

        @Override
        protected void initComponents() {
            // GEN-BEGIN:initComponents
            ResourceBundle bundle = BundleUtil.getBundle(LdapEntryNode.class);

            this.objectClassLabel = new JnbLabel();
            this.objectClassScrollPane = new JScrollPane();
            this.objectClassList = new JxList();
            this.auxObjectClassesLabel = new JnbLabel();
            this.auxObjectClassesScrollPane = new JScrollPane();
            this.auxObjectClassesList = new JCheckList();

            setTitle(bundle.getString("LdapEntryNode.newEntryDialog.title"));
            setSizePersistence(true);

            this.objectClassLabel.setLabelFor(this.objectClassList);
            this.objectClassLabel.setTextWithMnemonic(bundle.getString("LdapEntryNode.newEntryDialog.objectClassLabel.text"));
            this.contentPanel.add(this.objectClassLabel, newFieldConstraints(0, 0));

            this.objectClassList.addListSelectionListener(e -> updateState());
            this.objectClassList.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                    // A left double click accepts the dialog.
                    if (isEnabled() && SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                        okButton.doClick();
                    }
                }
            });
            this.objectClassScrollPane.setViewportView(this.objectClassList);
            this.contentPanel.add(this.objectClassScrollPane, new GridBagConstraints(
                    0,
                    1,
                    1,
                    1,
                    1.0,
                    1.0,
                    GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH,
                    DEFAULT_INSETS,
                    0,
                    0));

            this.auxObjectClassesLabel.setLabelFor(this.auxObjectClassesList);
            this.auxObjectClassesLabel.setTextWithMnemonic(bundle.getString("LdapEntryNode.newEntryDialog.auxObjectClassesLabel.text"));
            this.contentPanel.add(this.auxObjectClassesLabel, newFieldConstraints(1, 0));

            this.auxObjectClassesScrollPane.setViewportView(this.auxObjectClassesList);

            this.contentPanel.add(this.auxObjectClassesScrollPane, new GridBagConstraints(
                    1,
                    1,
                    1,
                    1,
                    1.0,
                    1.0,
                    GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH,
                    DEFAULT_INSETS,
                    0,
                    0));

            // Glue
            DialogUtilities.addGridBagLayoutFiller(this.contentPanel, null);
            // GEN-END:initComponents
        }

        @Override
        protected void okButtonActionPerformed(ActionEvent e) {
            LDAPObjectClassSchema oc = getSelectedObjectClass();
            if (oc != null) {
                // The chosen class moves to the front of the stored history.
                this.historyOCs.remove(oc.getName());
                this.historyOCs.add(0, oc.getName());
                Settings settings = SettingsManager.getUserGeneralSettings();
                settings.setString("LastUsedObjectClasses", String.join(",", this.historyOCs));
            }
            super.okButtonActionPerformed(e);
        }
    }

    private static class NewPropertyDialog extends JBaseDialog {

        // Variables declaration - do not modify//GEN-BEGIN:variables
        private JnbLabel newPropertyLabel;
        private JxComboBox propertyCombo;
        private JLabel noteLabel;

        // End of variables declaration//GEN-END:variables

        public NewPropertyDialog(Frame owner) {
            super(owner, true);
        }

        public NewPropertyDialog(Dialog owner) {
            super(owner, true);
        }

        public static NewPropertyDialog newDialog(Component owner) {
            owner = ownerWindowForComponent(owner);
            if (owner instanceof Dialog) {
                return new NewPropertyDialog((Dialog) owner);
            }
            return new NewPropertyDialog((Frame) owner);
        }

        public void initializeAttrValue(LdapEntryNode entryNode) {
            LdapServerSupport serverSupport = entryNode.getLdapServerSupport();
            LDAPSchema schema = serverSupport.getLDAPSchema();
            if (null != schema) {
                for (String attrName : LdapUtil.getSchemaAttributeNames(schema)) {
                    String propName = LDAP_PREFIX + attrName;
                    // Schema attributes the entry lacks are offered unless their shared descriptor
                    // is read-only. Three present attributes are still offered unless read-only.
                    if (entryNode.getPropertyDescriptor(propName) == null) {
                        NodePropertyDescriptor propertyDescriptor = serverSupport.getSharedPropertyDescriptor(propName);
                        if (null != propertyDescriptor && propertyDescriptor.isReadOnly()) {
                            continue;
                        }
                        this.propertyCombo.addItem(attrName);
                    } else // attribute is already set in entry
                    {
                        if (propName.equalsIgnoreCase("ldap.administrativeRole")
                                || propName.equalsIgnoreCase("ldap.structuralObjectClass")
                                || propName.equalsIgnoreCase("ldap.accessControlScheme")) {
                            NodePropertyDescriptor propertyDescriptor = entryNode.getPropertyDescriptor(propName);
                            if (null != propertyDescriptor && propertyDescriptor.isReadOnly()) {
                                continue;
                            }
                            this.propertyCombo.addItem(attrName);
                        }
                    }
                }
            }
            this.propertyCombo.setSelectedItem(null);
        }

        public String getValue() {
            // Reads the editor text, so a name typed in but not in the list is accepted.
            return (String) propertyCombo.getEditor().getItem();
        }

        @Override
        protected void initComponents() {
            // GEN-BEGIN:initComponents
            ResourceBundle bundle = BundleUtil.getBundle(LdapEntryNode.class);

            this.newPropertyLabel = new JnbLabel();
            this.propertyCombo = new JxComboBox();
            this.noteLabel = new JLabel();

            setTitle(bundle.getString("LdapEntryNode.newPropertyDialog.title"));

            this.newPropertyLabel.setLabelFor(this.propertyCombo.getEditor().getEditorComponent());
            this.newPropertyLabel.setTextWithMnemonic(bundle.getString("LdapEntryNode.newPropertyDialog.newPropertyLabel.text"));
            this.contentPanel.add(this.newPropertyLabel, newLabelConstraints(0, 0));

            this.propertyCombo.setEditable(true);
            this.propertyCombo.setMandatory(true);
            this.propertyCombo.setMaximumRowCount(16);
            this.propertyCombo.setModel(new SortedComboBoxModel());
            this.contentPanel.add(this.propertyCombo, newFieldConstraints(1, 0));

            this.noteLabel.setText(bundle.getString("LdapEntryNode.newPropertyDialog.noteLabel.text"));
            this.contentPanel.add(this.noteLabel, newFieldConstraints(0, 1, 2, 1));

            // Glue
            DialogUtilities.addGridBagLayoutFiller(this.contentPanel, null);
            // GEN-END:initComponents
        }
    }
}
