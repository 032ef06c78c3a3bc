package siemens.DirXjdiscover.api.ldap;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import netscape.ldap.LDAPUrl;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeTransferHandler;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.JxCheckBox;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.TaskRunner;
import siemens.DirXjdiscover.api.util.datatransfer.DefaultTransferable;
import siemens.DirXjdiscover.api.util.datatransfer.ExClipboard;
import siemens.DirXjdiscover.api.util.datatransfer.MultiTransferable;

/**
 * Transfer handler for LDAP entries.
 */
public class LdapEntryNodeTransferHandler extends NodeTransferHandler {

    /**
     * DataFlavor(Class, name) uses the Java serialized-object MIME type, which is why
     * LdapEntryData is Serializable.
     */
    public static final DataFlavor ldapEntryFlavor =
            new DataFlavor(LdapEntryData.class, "LDAP Entry");
    public static final DataFlavor ldapUrlFlavor =
            new DataFlavor(LDAPUrl.class, "LDAP Url");
    /**
     * Wraps several single-entry transferables. importData reads each of them back through
     * ldapEntryFlavor.
     */
    public static final DataFlavor multiLdapEntryFlavor =
            MultiTransferable.createMultiFlavor("ldap-entry-node", "Multiple LDAP Entries");

    /* Get default instance.
     */
    public static LdapEntryNodeTransferHandler getDefault() {
        // Created on first call and shared by all later callers.
        if (defaultTransferHandler == null) {
            defaultTransferHandler = new LdapEntryNodeTransferHandler();
        }
        return defaultTransferHandler;
    }
    private static LdapEntryNodeTransferHandler defaultTransferHandler;

    /*
     * Get source actions supported for given node.
     */
    public int getSourceActions(Node source) {
        // Returns an action bitmask. Non-entry nodes and root entries offer none.
        if (!(source instanceof LdapEntryNode)) {
            return 0; // no action
        }
        LdapEntryNode ldapEntryNode = (LdapEntryNode) source;

        // the root node cannot be moved or copied because it doesn't have any parent
        if (LdapDN.isRoot(ldapEntryNode.getDN())) {
            return 0; // no action
        }
        // cannot cut if not able to rename: 3 = copy or move, 1 = copy
        return source.canRename() ? 3 : 1;
    }

    /*
     * The custom DataFlavor for multi-selected nodes.
     * @return the multi data flavor.
     */
    public DataFlavor getMultiFlavor(Node source) {
        return multiLdapEntryFlavor;
    }

    /** Create transferable for given node.
     * @param source the node
     * @return transferable.
     */
    public Transferable createTransferable(Node source) {
        // Null tells the caller that nothing can be exported from this node.
        if (!(source instanceof LdapEntryNode)) {
            return null;
        }
        if (((LdapEntryNode) source).getLdapServerSupport().getName() == null) {
            // entries of the default server cannot be transferred
            return null;
        }
        // The server ID and DN are captured now, so later changes to the node do not reach the
        // transferable.
        return new LdapEntryTransferable((LdapEntryNode) source);
    }

    /** Mark the node as cut after a move into the clipboard.
     * @param source the node
     * @param t transferable
     * @param action action
     * @param clipboard whether transferable is in clipboard
     */
    public void exportDone(Node source, Transferable t, int action, boolean clipboard) {
        // Only the node is flagged here; the entries are moved later by importData at the
        // destination. A move outside the clipboard is not flagged.
        if (!(source instanceof LdapEntryNode)) {
            return;
        }
        // 2 = move
        if (clipboard && action == 2) {
            source.setCut(true);
        }
    }

    /*
     * Tells us if able to import given data flavors to given node.
     * @param target the node to import to
     * @param transferFlavors the offered data flavors
     * @param action action
     * @return true if given data flavors can be imported
     */
    public boolean canImport(Node target, DataFlavor[] transferFlavors, int action) {
        // The action is not checked. The URL and string flavors this handler exports are not
        // accepted on import.
        if (!(target instanceof LdapEntryNode)) {
            return false;
        }
        LdapEntryNode ldapEntryNode = (LdapEntryNode) target;
        if (ldapEntryNode.isReadOnly()) {
            return false;
        }
        // if server is not connected
        if (!ldapEntryNode.getLdapServerSupport().isConnected()) {
            return false;
        }
        // are we able to process given data flavors?
        return DefaultTransferable.isDataFlavorSupported(transferFlavors, ldapEntryFlavor)
                || DefaultTransferable.isDataFlavorSupported(transferFlavors, multiLdapEntryFlavor);
    }

    /*
     * Import given transferable to given node.
     * @param target the node to import to
     * @param t the transferable
     * @param action to move or copy
     * @return true if transferable was imported, false otherwise
     */
    public boolean importData(Node target, Transferable t, int action) {
        if (!(target instanceof LdapEntryNode)) {
            return false;
        }
        LdapEntryNode ldapEntryNode = (LdapEntryNode) target;
        LdapServerSupport destLdapServerSupport = ldapEntryNode.getLdapServerSupport();
        String destDN = ldapEntryNode.getDN();

        // Get source LdapServerSupports and DNs
        LdapServerSupport[] srcLdapServerSupports;
        String[] srcDNs;

        try {
            // Read the transferred data
            if (t.isDataFlavorSupported(LdapEntryNodeTransferHandler.ldapEntryFlavor)) {
                LdapEntryData data;
                data = (LdapEntryData) t.getTransferData(LdapEntryNodeTransferHandler.ldapEntryFlavor);
                srcLdapServerSupports = new LdapServerSupport[]{data.getLdapServerSupport()};
                srcDNs = new String[]{data.getDN()};
            } else if (t.isDataFlavorSupported(LdapEntryNodeTransferHandler.multiLdapEntryFlavor)) {
                MultiTransferable.Data multiData = (MultiTransferable.Data) t.getTransferData(LdapEntryNodeTransferHandler.multiLdapEntryFlavor);
                Transferable[] transferables = multiData.getTransferables();
                srcLdapServerSupports = new LdapServerSupport[transferables.length];
                srcDNs = new String[transferables.length];
                for (int i = 0; i < transferables.length; i++) {
                    // Every inner transferable must supply ldapEntryFlavor.
                    LdapEntryData data = (LdapEntryData) transferables[i].getTransferData(LdapEntryNodeTransferHandler.ldapEntryFlavor);
                    srcLdapServerSupports[i] = data.getLdapServerSupport();
                    srcDNs[i] = data.getDN();
                }
            } else {
                return false;
            }
        } catch (UnsupportedFlavorException ex) {
            // Theoretically never should happen.
            return false;
        } catch (IOException ex) {
            String msg = BundleUtil.getString(LdapEntryNodeTransferHandler.class, "LdapEntryNodeTransferHandler.ioerror");
            JMessageBox.showInformationDialog(null, msg);
            return false;
        }

        // Checks cyclic copy and move
        boolean copyWithChildrenAllowed = true;
        for (int i = 0; i < srcLdapServerSupports.length; i++) {
            if (srcLdapServerSupports[i] == destLdapServerSupport && LdapDN.isDescendantOrEqual(destDN, srcDNs[i])) {
                if (action == 2) {
                    String msg = BundleUtil.getFormatedString(LdapEntryNodeTransferHandler.class, "LdapEntryNodeTransferHandler.canNotMove", new Object[]{srcDNs[i], destDN});
                    JMessageBox.showInformationDialog(null, msg);
                    return false;
                } else {
                    // oups, cyclic copy - only add child entries is applicable
                    copyWithChildrenAllowed = false;
                }
            }
        }
        // ask user if confirm copy or move
        int result = userConfirm(action, srcDNs, destDN, copyWithChildrenAllowed);
        // userConfirm returns -1 for any answer other than Yes.
        if (result < 0) {        //cancelled by user
            return false;
        }
        // move or copy the data
        transfer(action, srcLdapServerSupports, srcDNs, destLdapServerSupport, destDN, (result > 0));

        // remove clipboard contents after drag and drop move
        if (action == 2) {
            // Cleared only when the clipboard still holds this very transferable, compared by
            // identity. Pasting it again would try to move entries that are already gone from
            // their source DNs.
            if (ExClipboard.getDefault().getContents(null) == t) {
                ExClipboard.getDefault().setContents(new DefaultTransferable(DataFlavor.stringFlavor, ""), null);
            }
        }
        return true;
    }

    /*
     * Show confirmation dialog.
     * @param action to perform
     * @param srcDNs the source nodes' DNs
     * @param destDN the DN of the destination node
     * @param copyWithChildrenAllowed if enabled the option to copy with children
     * @return choice: -1 = discard, 0 = copy without children, 1 = copy with children
     */
    private int userConfirm(int action, String[] srcDNs, String destDN, boolean copyWithChildrenAllowed) {
        ResourceBundle bundle = BundleUtil.getBundle(LdapEntryNodeTransferHandler.class);
        String message;
        // A single entry is named by its DN; several entries are reported only by their count.
        if (srcDNs.length == 1) {
            message = BundleUtil.getFormatedString(bundle, (action == 2) ? "LdapEntryNodeTransferHandler.move.question1" : "LdapEntryNodeTransferHandler.copy.question1", new Object[]{srcDNs[0], destDN});
        } else {
            message = BundleUtil.getFormatedString(bundle, (action == 2) ? "LdapEntryNodeTransferHandler.move.questionM" : "LdapEntryNodeTransferHandler.copy.questionM", new Object[]{srcDNs.length, destDN});
        }
        JxCheckBox withChildrenCheckBox = new JxCheckBox();
        withChildrenCheckBox.setTextWithMnemonic(bundle.getString("LdapEntryNodeTransferHandler.copy.withChildren"));
        if (!copyWithChildrenAllowed) {
            withChildrenCheckBox.setEnabled(false);
        }
        Object[] messageArray = new Object[]{message, withChildrenCheckBox};
        // the children option is offered only for copy (1)
        int result = JMessageBox.showConfirmDialog(null,
                (action == 1) ? (Object) messageArray : (Object) message,
                null,
                JOptionPane.YES_NO_OPTION);
        if (result != JOptionPane.YES_OPTION) {
            return -1;
        }
        // The checkbox is read even for a move, where it was never displayed and stays unselected.
        return withChildrenCheckBox.isSelected() ? 1 : 0;
    }

    /*
     * Move/copy the data.
     * @param action to perform
     * @param sourceLdapServerSupports the source LdapServerSupports
     * @param sourceDNs the source nodes' DNs
     * @param destinationLdapServerSupport the destination LdapServerSupport
     * @param destinationDN the DN of the destination node
     * @param copyWithChildren whether to copy with children
     */
    private void transfer(int action,
            LdapServerSupport[] sourceLdapServerSupports, String[] sourceDNs,
            LdapServerSupport destinationLdapServerSupport, String destinationDN,
            boolean copyWithChildren) {
        LdapTransferTask transferTask = new LdapTransferTask(
                action,
                sourceLdapServerSupports, sourceDNs,
                destinationLdapServerSupport, destinationDN,
                copyWithChildren);
        // The task receives its runner before executeLogException starts it. The status text is
        // read after that call returns.
        TaskRunner transferTaskRunner = new TaskRunner(null, null, transferTask);
        transferTask.setTaskRunner(transferTaskRunner);
        transferTaskRunner.executeLogException();
        TopManager.getDefault().setStatusText(transferTask.getStatusText());
    }

    /**
     * Transferable with LDAP entry data.
     */
    private static class LdapEntryTransferable implements Transferable {

        /**
         * Offering stringFlavor lets plain-text targets receive the DN.
         */
        private static final DataFlavor[] flavors = new DataFlavor[]{
            LdapEntryNodeTransferHandler.ldapEntryFlavor,
            LdapEntryNodeTransferHandler.ldapUrlFlavor,
            DataFlavor.stringFlavor
        };
        private final LdapEntryData data;
        private final LDAPUrl url;

        public LdapEntryTransferable(LdapEntryNode node) {
            data = new LdapEntryData(node);
            url = node.getLDAPUrl();
        }

        public DataFlavor[] getTransferDataFlavors() {
            // Cloned so that callers cannot alter the shared static array.
            return flavors.clone();
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return DefaultTransferable.isDataFlavorSupported(flavors, flavor);
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            if (flavor.equals(LdapEntryNodeTransferHandler.ldapEntryFlavor)) {
                return data;
            }
            if (flavor.equals(LdapEntryNodeTransferHandler.ldapUrlFlavor)) {
                return url;
            }
            if (flavor.equals(DataFlavor.stringFlavor)) {
                return data.getDN();
            }
            // Any other flavor is rejected, as the Transferable contract requires.
            throw new UnsupportedFlavorException(flavor);
        }
    }

    /**
     * The class for the transferred data.
     * It is serializable so it can be transferred throughout applications.
     */
    public static class LdapEntryData implements Serializable {

        /**
         * Only the server ID and DN are kept, so the data holds no server object. The server
         * support is looked up by ID on every getLdapServerSupport call.
         */
        private final String ldapServerSupportID;
        private final String dn;

        public LdapEntryData(LdapEntryNode node) {
            ldapServerSupportID = node.getLdapServerSupport().getID();
            dn = node.getDN();
        }

        public LdapServerSupport getLdapServerSupport() {
            return LdapServerSupport.getLdapServerSupportByID(ldapServerSupportID);
        }

        public String getDN() {
            return dn;
        }
    }
}
