/*
 * Shows one X.509 certificate in a modal tabbed dialog. The General tab holds a certificate view
 * and a small issuer/subject tree. The Details tab holds a sortable name/value table, plus a text
 * area that shows the full value of the selected row. Callers get an instance from newDialog,
 * which picks the Frame or Dialog constructor from the parent's window, and then call
 * setX509Certificate, which passes the same certificate to the certificate view, the tree and the
 * table model. That method uses fields that initComponents creates, and the table model keeps
 * parallel per-row lists whose hidden extra columns feed the cell renderer's tool tips.
 */
package siemens.DirXjdiscover.api.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import siemens.DirXjdiscover.api.ldap.LdapDN;
import siemens.DirXjdiscover.api.swing.ErrorHandlerPanel;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.swing.JCertificate;
import siemens.DirXjdiscover.api.swing.JTabbedBaseDialog;
import siemens.DirXjdiscover.api.swing.JxScrollPane;
import siemens.DirXjdiscover.api.swing.JxTable;
import siemens.DirXjdiscover.api.swing.JxTree;
import siemens.DirXjdiscover.api.swing.table.TableSorter;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.ErrorLogger;

/**
 * Simple Dialog to show properties of a certificate.
 */
public class X509CertPropertiesDialog extends JTabbedBaseDialog {

    /**
     * Certificate view placed at the top of the General tab; setX509Certificate hands it each
     * non-null certificate.
     */
    private JCertificate certificateBean;

    private JPanel treePanel;
    private JxScrollPane treeScrollPane;
    /**
     * Its model is replaced on every setX509Certificate call with an issuer root and, when the
     * labels differ, a subject child.
     */
    private JxTree certPathTree;

    /**
     * Sorting wrapper installed as the table's model, so the table's row indices are view indices
     * that must be converted before indexing propertyTableModel, as updateTextArea does.
     */
    private TableSorter propertyTableSorter;
    private JxTable propertyTable;
    /**
     * Unsorted model holding the rows; the sorter reads from it.
     */
    private CertPropertyTableModel propertyTableModel;
    private JScrollPane propertyTableScrollPane;

    private JScrollPane propertyTextAreaScrollPane;
    /**
     * Read-only, line-wrapped area showing the whole value of the selected row, for values too
     * long to read in a table cell.
     */
    private JTextArea propertyTextArea;

    // ===============================================================================================================

    /**
     * Creates a new view for a Frame.
     * 
     * @param parent
     *            the parent.
     */
    public X509CertPropertiesDialog(Frame parent) {
        // The true flag makes the dialog modal, as newDialog promises.
        super(parent, true);
    }

    // ===============================================================================================================

    /**
     * Creates a new view for a Dialog.
     * 
     * @param parent
     *            the parent.
     */
    public X509CertPropertiesDialog(Dialog parent) {
        super(parent, true);
    }

    // ===============================================================================================================

    /**
     * Creates a new (modal) dialog for the appropriate parent type, an existing AWT Component resp. a Swing JComponent.
     * 
     * @param parent
     *            a (Swing J)Component
     * @return a new (modal) X509CertPropertiesDialog.
     */
    public static X509CertPropertiesDialog newDialog(Component parent) {

        // A component that is not itself a window is replaced by its enclosing window, which is
        // null when the component has no window yet.
        if (parent != null && !(parent instanceof Window)) {
            parent = SwingUtilities.windowForComponent(parent);
        }

        if (parent instanceof Dialog) {
            return new X509CertPropertiesDialog((Dialog) parent);
        }

        // Reached for Frame parents and for a null parent; null casts to Frame without error.
        return new X509CertPropertiesDialog((Frame) parent);
    }

    // ===============================================================================================================

    /**
     * Set the X.509 Certificate to display.
     * 
     * @param cert
     *            the certificate; ignored if null.
     */
    public void setX509Certificate(X509Certificate cert) {

        // A null certificate leaves every view with its previous content.
        if (null != cert) {

            this.certificateBean.setCertificate(cert);

            // Tree labels use only the last RDN of each distinguished name, so the tree shows
            // short names rather than the full DNs.
            String lastSubject = LdapDN.getLastRDN(cert.getSubjectX500Principal().getName());
            String lastIssuer = LdapDN.getLastRDN(cert.getIssuerX500Principal().getName());

            DefaultMutableTreeNode issuer = new DefaultMutableTreeNode(lastIssuer);
            DefaultMutableTreeNode subject = new DefaultMutableTreeNode(lastSubject);

            // The subject is nested under the issuer only when the issuer label exists and differs
            // from the subject label; a self-signed certificate with equal labels shows a single
            // root node.
            if (!(lastIssuer == null || lastIssuer.equals(lastSubject))) {
                issuer.add(subject);
            }

            // Installing a fresh model rebuilds the whole tree, so repeated calls never accumulate
            // nodes.
            this.certPathTree.setModel(new DefaultTreeModel(issuer));
            this.propertyTableModel.setX509Certificate(cert);
        }
    }

    // ===============================================================================================================

    @Override
    protected void initComponents() {

        ResourceBundle bundle = BundleUtil.getBundle(X509CertPropertiesDialog.class);

        this.certificateBean = new JCertificate();

        this.treePanel = new JPanel();
        this.certPathTree = new JxTree();
        this.treeScrollPane = new JxScrollPane(this.certPathTree);

        this.propertyTableModel = new CertPropertyTableModel();
        this.propertyTable = new JxTable();
        // The sorter gets both the table and the raw model; the table only shows sorted rows once
        // setModel installs the sorter below.
        this.propertyTableSorter = new TableSorter(this.propertyTable, this.propertyTableModel);
        this.propertyTableScrollPane = new JScrollPane(this.propertyTable);

        this.propertyTextArea = new JTextArea();
        this.propertyTextAreaScrollPane = new JScrollPane(this.propertyTextArea);

        // Create panel from Tab General:
        createAndAddGeneralTabPanel();

        // Add nested components to Tab General:
        this.generalPanel.add(this.certificateBean, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, JBaseDialog.DEFAULT_INSETS, 0, 0));

        this.treePanel.setLayout(new BorderLayout());
        this.treePanel.setBorder(BorderFactory.createTitledBorder(BundleUtil.getString(bundle, "X509CertPropertiesDialog.detailsDialog.certPath.title")));
        this.treePanel.add(this.treeScrollPane, BorderLayout.CENTER);

        this.generalPanel.add(this.treePanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, JBaseDialog.DEFAULT_INSETS, 0, 0));

        // Add additional Tab "Details"
        DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

                // The superclass sets text, colors and focus border. The row passed in is a view
                // index, but table.getModel() is the sorter, so the tool-tip lookup follows the
                // same sort order as the visible cell.
                Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                // The tool tip text is kept in the model behind the visible columns
                // (columns 0-1 are visible, their tool tips are in 10-11)
                Object toolTipText = table.getModel().getValueAt(row, CertPropertyTableModel.TOOL_TIP_COLUMN_OFFSET + column);
                ((JComponent) c).setToolTipText(toolTipText != null ? toolTipText.toString() : null);

                return c;
            }
        };

        // Registered for Object.class so it covers both columns, since DefaultTableModel reports
        // Object as every column's class.
        this.propertyTable.setDefaultRenderer(Object.class, cellRenderer);
        // Each selection change refreshes the text area, so it always matches the current
        // selection.
        this.propertyTable.getSelectionModel().addListSelectionListener(e -> updateTextArea());
        // From here on the table shows the sorter, not the raw model.
        this.propertyTable.setModel(this.propertyTableSorter);

        this.propertyTextArea.setLineWrap(true);
        this.propertyTextArea.setEditable(false);

        ErrorHandlerPanel panel = createTabPanel();
        // The table spans three grid rows with weighty 1.0 while the text area gets 0.2, so extra
        // height goes to them roughly five to one.
        panel.add(this.propertyTableScrollPane, new GridBagConstraints(0, 0, 1, 3, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, JBaseDialog.DEFAULT_INSETS, 0, 0));
        panel.add(this.propertyTextAreaScrollPane, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.2, GridBagConstraints.CENTER, GridBagConstraints.BOTH, JBaseDialog.DEFAULT_INSETS, 0, 0));

        this.tabbedPane.addTab(BundleUtil.getString(bundle, "X509CertPropertiesDialog.detailsDialog.detailsTab.title"), panel);

        setSizePersistence(true);
        setTitle(BundleUtil.getString(bundle, "X509CertPropertiesDialog.detailsDialog.title"));

        // Keep only the Close button.
        this.buttonPanel.removeAll();
        // Clearing first drops whatever buttons the base dialog added, leaving closeButton as the
        // only button.
        this.buttonPanel.add(this.closeButton);
    }

    // ===============================================================================================================

    private void updateTextArea() {

        // getSelectedRow gives -1 when nothing is selected.
        int row = this.propertyTable.getSelectedRow();
        if (-1 != row) {
            // Sorting changes the row order, so the view row must be mapped to a model row; with
            // rows sorted by name, view row 0 may be model row 7.
            int modelRow = this.propertyTableSorter.convertRowIndexToModel(row);
            // Column 1 is the value; Date values appear in their toString form.
            this.propertyTextArea.setText(this.propertyTableModel.getValueAt(modelRow, 1).toString());
        } else {
            // With no selection the text is cleared.
            this.propertyTextArea.setText(null);
        }
    }

    // ===============================================================================================================

    private static class CertPropertyTableModel extends DefaultTableModel {

        /**
         * Extension OIDs with display names; an OID not listed here is shown as its dotted string
         * by getNameFromOID.
         */
        private static final Map<String, String> OID_2_NAME = Map.ofEntries(
                Map.entry("2.5.29.14", "Subject Key Identifier"), Map.entry("2.5.29.15", "Key Usage"),
                Map.entry("2.5.29.16", "Private Key Usage"), Map.entry("2.5.29.17", "Subject Alternative Name"),
                Map.entry("2.5.29.18", "Issuer Alternative Name"), Map.entry("2.5.29.19", "Basic Constraints"),
                Map.entry("2.5.29.30", "Name Constraints"), Map.entry("2.5.29.31", "CRL Distribution Points"),
                Map.entry("2.5.29.32", "Certificate Policies"), Map.entry("2.5.29.33", "Policy Mappings"),
                Map.entry("2.5.29.35", "Authority Key Identifier"), Map.entry("2.5.29.36", "Policy Constraints"),
                Map.entry("2.5.29.37", "Extended key usage"), Map.entry("1.3.6.1.5.5.7.1.1", "Authority Info Access")
        );

        /**
         * The three lists are parallel: index i of each holds the name, value and OID of table row
         * i, with a null OID for non-extension rows, so each row adds to all three.
         */
        private final List<String> fieldName = new ArrayList<>();
        private final List<Object>  fieldValue = new ArrayList<>();
        private final List<String> fieldOID = new ArrayList<>();

        /**
         * Added to a visible column index to reach its hidden tool-tip column; getValueAt answers
         * 10 and 11 although getColumnCount reports only 2.
         */
        private static final int TOOL_TIP_COLUMN_OFFSET = 10;

        private final ResourceBundle bundle;

        /**
         * The bundle supplies the row names and column headers.
         */
        CertPropertyTableModel() {
            super();
            this.bundle = BundleUtil.getBundle(X509CertPropertiesDialog.class);
        }

        public void setX509Certificate(X509Certificate cert) {

            // Old rows are dropped before new ones are added, so rows never mix two certificates.
            this.fieldName.clear();
            this.fieldValue.clear();
            this.fieldOID.clear();

            if (null != cert) {

                this.fieldName.add(BundleUtil.getString(this.bundle, "X509CertPropertiesDialog.certDetails.version"));
                // getVersion returns the version number, giving for example V3.
                this.fieldValue.add("V" + cert.getVersion());
                this.fieldOID.add(null);

                this.fieldName.add(BundleUtil.getString(this.bundle, "X509CertPropertiesDialog.certDetails.serialNumber"));
                // The serial's two's-complement bytes are hex encoded without separators; a serial
                // of 255 gives 00ff because BigInteger adds a leading sign byte.
                this.fieldValue.add(bytes2Hex(cert.getSerialNumber().toByteArray()));
                this.fieldOID.add(null);

                this.fieldName.add(BundleUtil.getString(this.bundle, "X509CertPropertiesDialog.certDetails.signatureAlgorithm"));
                this.fieldValue.add(cert.getSigAlgName());
                this.fieldOID.add(null);

                this.fieldName.add(BundleUtil.getString(this.bundle, "X509CertPropertiesDialog.certDetails.issuer"));
                this.fieldValue.add(cert.getIssuerX500Principal().getName());
                this.fieldOID.add(null);

                this.fieldName.add(BundleUtil.getString(this.bundle, "X509CertPropertiesDialog.certDetails.validFrom"));
                // Stored as a Date object and rendered through its toString.
                this.fieldValue.add(cert.getNotBefore());
                this.fieldOID.add(null);

                this.fieldName.add(BundleUtil.getString(this.bundle, "X509CertPropertiesDialog.certDetails.validTo"));
                this.fieldValue.add(cert.getNotAfter());
                this.fieldOID.add(null);

                this.fieldName.add(BundleUtil.getString(this.bundle, "X509CertPropertiesDialog.certDetails.subject"));
                this.fieldValue.add(cert.getSubjectX500Principal().getName());
                this.fieldOID.add(null);

                this.fieldName.add(BundleUtil.getString(this.bundle, "X509CertPropertiesDialog.certDetails.publicKey"));
                PublicKey pubKey = cert.getPublicKey();
                // The algorithm name comes first; the size suffix is added only for the two key
                // types below.
                String publicKeyString = pubKey.getAlgorithm();

                // For RSA the bit length of the modulus is shown, e.g. RSA (2048 Bits).
                if (pubKey instanceof RSAPublicKey rsaPublicKey) {
                    publicKeyString += " (" + rsaPublicKey.getModulus().bitLength() + " Bits)";
                }

                else if (pubKey instanceof DSAPublicKey dsaPublicKey) {
                    // For DSA the bit length of the public value y is shown; any other key type
                    // shows just the algorithm name.
                    publicKeyString += " (" + dsaPublicKey.getY().bitLength() + " Bits)";
                }

                // Pairs with the name added before the key was inspected, keeping the lists
                // aligned.
                this.fieldValue.add(publicKeyString);
                this.fieldOID.add(null);

                // Non-critical extensions are listed before critical ones; within each set the
                // order is the set's iteration order.
                Set<String> nonCritSet = cert.getNonCriticalExtensionOIDs();
                if (nonCritSet != null && !nonCritSet.isEmpty()) {
                    for (String oid : nonCritSet) {
                        this.fieldName.add(getNameFromOID(oid));
                        // getExtensionValue returns the encoded extension octets, shown here as
                        // one unbroken hex string.
                        this.fieldValue.add(bytes2Hex(cert.getExtensionValue(oid)));
                        this.fieldOID.add(oid);
                    }
                }

                Set<String> critSet = cert.getCriticalExtensionOIDs();
                if (critSet != null && !critSet.isEmpty()) {
                    for (String oid : critSet) {
                        this.fieldName.add(getNameFromOID(oid));
                        this.fieldValue.add(bytes2Hex(cert.getExtensionValue(oid)));
                        this.fieldOID.add(oid);
                    }
                }

                this.fieldName.add(BundleUtil.getString(this.bundle, "X509CertPropertiesDialog.certDetails.thumbprintAlgorithm"));
                // The algorithm row is added before the digest is computed, so it appears even if
                // hashing fails.
                this.fieldValue.add("sha1");
                this.fieldOID.add(null);

                try {
                    this.fieldName.add(BundleUtil.getString(this.bundle, "X509CertPropertiesDialog.certDetails.thumbprint"));
                    // The "SHA" digest is 20 bytes, so bytes2HexSplit prints 40 hex digits as ten
                    // groups of four.
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    byte[] hash = md.digest(cert.getEncoded());
                    this.fieldValue.add(bytes2HexSplit(hash, 4));
                    this.fieldOID.add(null);
                } catch (Exception ex) {
                    // A failure is logged and the rows built so far are kept.
                    ErrorLogger.exception("Error decoding Thumbprint", ex);
                }

                // A structure change makes the table read the column count and headers again as
                // well as the rows.
                fireTableStructureChanged();
            }
        }

        @Override
        public int getRowCount() {

            // An empty list gives zero rows, e.g. before any certificate is set.
            return this.fieldName != null ? this.fieldName.size() : 0;
        }

        @Override
        public int getColumnCount() {

            // Only two columns are reported, so the tool-tip columns 10 and 11 never appear in the
            // table.
            return 2;
        }

        @Override
        public String getColumnName(int columnIndex) {

            // Any column other than 0 and 1 gets a null header.
            String string = null;

            switch (columnIndex) {
                case 0:
                    string = BundleUtil.getString(this.bundle, "X509CertPropertiesDialog.certDetails.header.fieldname");
                    break;
                case 1:
                    string = BundleUtil.getString(this.bundle, "X509CertPropertiesDialog.certDetails.header.fieldvalue");
                    break;
                default:
                    break;
            }

            return string;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {

            // Every cell is read-only; the dialog only displays.
            return false;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {

            Object value = null;

            switch (columnIndex) {
                case 0:
                    value = this.fieldName.get(rowIndex);
                    break;
                case 1:
                // The value column's tool tip is the value itself.
                case 1 + TOOL_TIP_COLUMN_OFFSET:
                    value = this.fieldValue.get(rowIndex);
                    break;
                case 0 + TOOL_TIP_COLUMN_OFFSET:
                    // The name column's tool tip starts as the plain name.
                    value = this.fieldName.get(rowIndex);

                    // add OID to get more details:
                    String oid = this.fieldOID.get(rowIndex);
                    if (oid != null) {
                        value = value.toString() + " (" + oid + ")";
                    }
                    break;
                default:
                    // Other columns give null, which the renderer turns into no tool tip.
                    break;
            }

            return value;
        }

        private String bytes2Hex(byte[] bytes) {

            // Two hex digits per byte, so the buffer never grows.
            StringBuilder sb = new StringBuilder(bytes.length * 2);

            for (byte aByte : bytes) {
                sb.append(byte2Hex(aByte));
            }

            return sb.toString();
        }

        private String byte2Hex(byte b) {

            char[] hexDigit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
            // Shifting and masking pick out each nibble, and the mask also removes sign extension:
            // byte -1 gives (-1 >> 4) & 0x0f = 15 and -1 & 0x0f = 15, hence ff.
            char[] array = { hexDigit[(b >> 4) & 0x0f], hexDigit[b & 0x0f] };

            return new String(array);
        }

        private String getNameFromOID(String oid) {

            Object name = OID_2_NAME.get(oid);

            // Unknown OIDs fall back to the dotted OID string itself.
            return null != name ? name.toString() : oid;
        }

        private String bytes2HexSplit(byte[] in, int wordLength) {

            String hex = bytes2Hex(in);
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < hex.length(); i++) {
                sb.append(hex.charAt(i));
                // A space follows every full group of wordLength digits, including the last; 8
                // digits with wordLength 4 give "abcd ef01 " with a trailing space.
                if ((i + 1) % wordLength == 0) {
                    sb.append(" ");
                }
            }

            return sb.toString();
        }
    }
}
