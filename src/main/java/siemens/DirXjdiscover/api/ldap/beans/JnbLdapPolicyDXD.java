/*
 * Swing bean that shows one LdapPolicy in a JLdapPolicy view beside an edit button, and binds it
 * to a node property through the inner LdapPolicyNodeBoundBeanSupport. Values from the node arrive
 * via updateComponent and setLdapValue, which only refresh the view and actions. Values chosen in
 * the user or group policy dialog, or cleared by delete, go through setLdapPolicy, which also
 * calls callUpdateNode so that updateNode writes the LdapPolicy back. As an editor bean it
 * exchanges the policy's string form: getValue returns it and setValue parses it. A right-click
 * shows a popup with the details and delete actions.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

import siemens.DirXjdiscover.api.beans.DisableWhenNotEditing;
import siemens.DirXjdiscover.api.dialogs.LdapGroupPolicyPropertiesDialog;
import siemens.DirXjdiscover.api.dialogs.LdapPolicyPropertiesDialog;
import siemens.DirXjdiscover.api.dialogs.X509CertPropertiesDialog;
import siemens.DirXjdiscover.api.ldap.ILdapServerSupportNode;
import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.syntaxes.LdapPolicy;
import siemens.DirXjdiscover.api.nodes.CancelException;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBean;
import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.nodes.NodeEditorBeanInitializer;
import siemens.DirXjdiscover.api.nodes.NodeEditorBeanMultiValue;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.swing.JBeanButton;
import siemens.DirXjdiscover.api.swing.JButtonContainer;
import siemens.DirXjdiscover.api.swing.JLdapPolicy;
import siemens.DirXjdiscover.api.swing.PopupUtilities;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

public class JnbLdapPolicyDXD extends JButtonContainer implements NodeBoundBean, NodeEditorBean, NodeEditorBeanInitializer, NodeEditorBeanMultiValue, DisableWhenNotEditing {

    /**
     * Built by the overridable factory createNodeBoundBeanSupport during construction, after the
     * UI exists; every node, property name, descriptor and mandatory call is delegated to it.
     */
    private final LdapPolicyNodeBoundBeanSupport nodeBoundBeanSupport;
    /**
     * When set, newPolicy prefers it over the node's server support, while EditAction tries the
     * node's first and falls back to this.
     */
    protected LdapServerSupport ldapServerSupport;
    /**
     * Read only by newPolicy, which parses it into an LdapPolicy to prefill the dialog for a new
     * value.
     */
    protected String defaultValue = null;

    private LdapPolicy ldapPolicy;
    private JLdapPolicy ldapPolicyInfo;
    /**
     * Chosen on each dialog open: true gives LdapPolicyPropertiesDialog, false gives
     * LdapGroupPolicyPropertiesDialog.
     */
    private boolean isUserPolicy = true;
    private JBeanButton detailsButton;
    private JBeanButton editButton;
    private boolean disableWhenNotEditing = true;

    private DetailsAction detailsAction;
    private EditAction editAction;
    private DeleteAction deleteAction;

    private boolean showEditButton = true;
    private boolean showDetailsButton = false;
    private boolean showDeleteButton = true;

    /**
     * initActions must run before createUIComponents because the buttons are bound to the action
     * objects; the second call inside createUIComponents does nothing because the actions already
     * exist.
     */
    public JnbLdapPolicyDXD() {
        initActions();
        createUIComponents();

        nodeBoundBeanSupport = createNodeBoundBeanSupport();

        // This makes sure edit is on so an empty bean can still get a first value.
        editAction.setEnabled(true);
        addMouseListener(new MyMouseListener());
    }

    /**
     * Goes through setLdapPolicy rather than setLdapValue, so the support object is also asked to
     * write the value back.
     */
    public JnbLdapPolicyDXD(LdapPolicy ldp) {
        this();
        setLdapPolicy(ldp);
    }

    @Override
    public void initializeEditorBean() {
        setButtonSpacing(3);
        setShowDeleteButton(false);

        setBorder(new LineBorder(UIManager.getColor("Table.selectionBackground")));
    }

    @Override
    public Object createNewValue() throws CancelException {
        if (newPolicy() == false) {
            throw new CancelException();
        } else {
            return getValue();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Also forwards the state to the view and reruns updateActions, so the delete action
        // follows the enabled flag together with whether a policy is set.
        super.setEnabled(enabled);
        ldapPolicyInfo.setEnabled(enabled);
        updateActions();
        editAction.setEnabled(enabled);
    }

    @Override
    public void setForeground(Color fg) {
        super.setForeground(fg);
        ldapPolicyInfo.setForeground(fg);
    }

    @Override
    public void setBackground(Color bg) {
        super.setBackground(bg);
        ldapPolicyInfo.setBackground(bg);
    }

    /**
     * Returns the stored policy unchanged, or null when none is set.
     */
    public LdapPolicy getLdapValue() {
        if (null == ldapPolicy) {
            return null;
        } else {
            return ldapPolicy;
        }
    }

    /**
     * Does not call callUpdateNode, so reading a value from the node or resetting cannot write
     * back to it; it also clears any tooltip.
     */
    public void setLdapValue(LdapPolicy ldapValue) {
        ldapPolicy = ldapValue;
        setToolTipText(null);
        updateView();
        updateActions();
    }

    public boolean isMandatory() {
        return nodeBoundBeanSupport.isMandatory();
    }

    public void setMandatory(boolean mandatory) {
        nodeBoundBeanSupport.setMandatory(mandatory);
    }

    public boolean hasErrors() {
        return nodeBoundBeanSupport.hasErrors();
    }

    /**
     * @return true if detailsButton and deleteButton are shown.
     */
    public boolean isShowButtons() {
        return showDetailsButton && showDeleteButton;
    }

    /**
     * Shows or hides detailsButton and deleteButton.
     * @param showButtons If true, detailsButton and deleteButton is shown, if false they are hidden.
     */
    public void setShowButtons(boolean showButtons) {
        // updateButtons keeps the details button hidden whatever these flags hold; only
        // showEditButton affects what it shows.
        showDetailsButton = showButtons;
        showDeleteButton = showButtons;
        updateButtons();
    }

    public boolean isShowDetailsButton() {
        return showDetailsButton;
    }

    public void setShowDetailsButton(boolean showDetailsButton) {
        this.showDetailsButton = showDetailsButton;
        updateButtons();
    }

    public boolean isShowDeleteButton() {
        return showDeleteButton;
    }

    public void setShowDeleteButton(boolean showDeleteButton) {
        this.showDeleteButton = showDeleteButton;
        updateButtons();
    }

    public boolean isShowBorder() {
        return ldapPolicyInfo.isShowBorder();
    }

    public void setShowBorder(boolean showBorder) {
        ldapPolicyInfo.setShowBorder(showBorder);
    }

    @Override
    public void disableForNotEditing(boolean disable) {
        // Inverts the flag: disable true leaves the bean disabled, false enables it.
        setEnabled(!disable);
    }

    @Override
    public boolean getDisableWhenNotEditing() {
        return disableWhenNotEditing;
    }

    @Override
    public void setNodePropertyName(String nodePropName) {
        nodeBoundBeanSupport.setNodePropertyName(nodePropName);
    }

    @Override
    public void setDisableWhenNotEditing(boolean disableWhenNotEditing) {
        this.disableWhenNotEditing = disableWhenNotEditing;
    }

    /**
     * Takes effect on the next dialog opened by newPolicy or EditAction.
     */
    public void setIsUserPolicy(boolean isUserPolicy) {
        this.isUserPolicy = isUserPolicy;
    }

    @Override
    public String getNodePropertyName() {
        return nodeBoundBeanSupport.getNodePropertyName();
    }

    public void setDefault(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Protected so a subclass can supply another support object; it runs from the constructor,
     * before any subclass fields are initialised.
     */
    protected LdapPolicyNodeBoundBeanSupport createNodeBoundBeanSupport() {
        return new LdapPolicyNodeBoundBeanSupport();
    }

    @Override
    public void setNode(Node node) {
        nodeBoundBeanSupport.setNode(node);
    }

    /**
     * The details button is created and bound to its action, but only the edit button is placed
     * next to the policy view.
     */
    private void createUIComponents() {
        setButtonAutoOrientation(true);
        initActions();

        editButton = new JBeanButton();
        detailsButton = new JBeanButton();
        detailsButton.setAction(detailsAction);
        editButton.setAction(editAction);
        ldapPolicyInfo = new JLdapPolicy();
        add(ldapPolicyInfo);
        addButton(editButton);
    }

    private void updateView() {
        ldapPolicyInfo.setLdapPolicy(ldapPolicy);
    }

    public Node getNode() {
        return nodeBoundBeanSupport.getNode();
    }

    /**
     * revalidate lets the container lay out again after the edit button's visibility changes.
     */
    private void updateButtons() {
        detailsButton.setVisible(false);
        editButton.setVisible(showEditButton);
        editButton.setEnabled(showEditButton);
        revalidate();
    }

    /**
     * Opens the user or group dialog for a new value and returns true only when the dialog reports
     * status 1. Server support comes from the field, otherwise from the node, which must then
     * implement ILdapServerSupportNode for the cast to succeed. With no field and no node, the
     * dialog gets none. Any other status returns false and leaves the stored policy unchanged; on
     * acceptance setLdapPolicy stores the result and writes it back.
     */
    private boolean newPolicy() {
        LdapPolicyPropertiesDialog chooser;
        chooser = isUserPolicy ? LdapPolicyPropertiesDialog.newDialog(this) : LdapGroupPolicyPropertiesDialog.newDialog(this);
        chooser.setEnabled(true);
        if (ldapServerSupport != null) {
            chooser.setLdapServerSupport(ldapServerSupport);
        } else {
            Node node = nodeBoundBeanSupport.getNode();
            if (node != null) {
                LdapServerSupport lss;
                lss = ((ILdapServerSupportNode) node).getLdapServerSupport();
                chooser.setLdapServerSupport(lss);
            }
        }
        if (defaultValue != null) {
            LdapPolicy ldp = new LdapPolicy(defaultValue);
            chooser.setLdapPolicy(ldp);
        }
        chooser.show();
        int rc = chooser.getReturnStatus();
        if (rc != 1) {
            return false;
        }
        LdapPolicy ldp = chooser.getLdapPolicy();
        setLdapPolicy(ldp);
        return true;
    }

    @Override
    public void setPropertyDescriptor(NodePropertyDescriptor pd) {
        nodeBoundBeanSupport.setPropertyDescriptor(pd);
    }

    /**
     * The write-back path used by the dialogs and delete; a null policy clears the view, disables
     * delete and is written to the node as null.
     */
    private void setLdapPolicy(LdapPolicy pol) {
        ldapPolicy = pol;
        updateView();
        updateActions();

        // write back to backend
        nodeBoundBeanSupport.callUpdateNode();
    }

    /**
     * Builds the popup's entries on each right-click; initActions ensures the two actions exist
     * before the array is filled.
     */
    private SystemAction[] getActions() {
        initActions();
        return new SystemAction[]{
                    detailsAction,
                    null,
                    null,
                    null,
                    deleteAction
                };
    }

    public NodePropertyDescriptor getPropertyDescriptor() {
        return nodeBoundBeanSupport.getPropertyDescriptor();
    }

    /**
     * deleteAction serves as the marker for whether the three actions exist, so later calls create
     * nothing new and keep existing enabled states.
     */
    private void initActions() {
        if (deleteAction == null) {
            detailsAction = new DetailsAction();
            editAction = new EditAction();
            deleteAction = new DeleteAction();
            updateActions();
        }
    }

    /**
     * The null checks let this run before the actions exist. Details is always disabled. Edit
     * needs an enabled bean. Delete needs both a policy and an enabled bean.
     */
    private void updateActions() {
        if (detailsAction != null) {
            detailsAction.setEnabled(false);
        }

        if (editAction != null) {
            editAction.setEnabled(isEnabled());
        }
        if (deleteAction != null) {
            deleteAction.setEnabled(isEnabled() && ldapPolicy != null);
        }
    }

    /**
     * Stored only; it is consulted the next time newPolicy or EditAction opens a dialog.
     */
    public void setLdapServerSupport(LdapServerSupport lss) {
        ldapServerSupport = lss;
    }

    /**
     * Connects the bean to a node property: it reports emptiness, fills the bean from the node and
     * writes the bean's policy back.
     */
    protected class LdapPolicyNodeBoundBeanSupport extends NodeBoundBeanSupport {

        public LdapPolicyNodeBoundBeanSupport() {
        }

        @Override
        protected void propertyDescriptorChanged(NodePropertyDescriptor pd) {
            // A read-only descriptor disables the bean; any other descriptor leaves the enabled
            // state as it is.
            if (isDescReadOnly()) {
                JnbLdapPolicyDXD.this.disableForNotEditing(true); // disable user policy for read only layouts
            }
        }

        @Override
        protected boolean isEmpty() {
            return ldapPolicy == null;
        }

        @Override
        protected void resetComponent() {
            // Clears through setLdapValue, so resetting does not write null back to the node.
            JnbLdapPolicyDXD.this.setLdapValue(null);
        }

        @Override
        protected void updateComponent(Node node, String nodePropName) throws Exception {
            Object value = getPropertySingleValue(node, nodePropName);

            // Only an LdapPolicy instance is accepted here; any other value, a String included,
            // clears the bean, unlike setValue, which parses strings.
            if (value instanceof LdapPolicy ldapPolicyValue) {
                JnbLdapPolicyDXD.this.setLdapValue(ldapPolicyValue);
            } else {
                JnbLdapPolicyDXD.this.setLdapValue(null);
            }
        }

        @Override
        protected void updateNode(Node node, String nodePropName) throws Exception {
            // Writes the LdapPolicy object itself, or null, not its string form.
            LdapPolicy value = JnbLdapPolicyDXD.this.getLdapValue();
            setPropertySingleValue(node, nodePropName, value);
        }
    }

    private class MyMouseListener extends MouseAdapter {

        @Override
        public void mouseReleased(MouseEvent e) {
            // Acts on release of a single right click and builds a fresh popup each time; the
            // event point is in this component's coordinates, which is what showPopupOnScreen
            // receives.
            if (SwingUtilities.isRightMouseButton(e)) {
                if (e.getClickCount() == 1) {
                    Point pt = e.getPoint();
                    SystemAction[] actions = getActions();
                    JPopupMenu popup = SystemAction.createPopupMenu(actions);
                    if (popup != null) {
                        PopupUtilities.showPopupOnScreen(popup, JnbLdapPolicyDXD.this, pt.x, pt.y);
                    }
                }
            }
        }
    }

    @Override
    public void setValue(Object value) {
        // Three cases: an LdapPolicy is kept as it is, a String is parsed with the LdapPolicy
        // constructor, and anything else, null included, clears the bean; none of them writes back
        // to the node.
        if (value instanceof LdapPolicy ldapPolicyValue) {
            setLdapValue(ldapPolicyValue);
        } else {
            if (value instanceof String string) {
                setLdapValue(new LdapPolicy(string));
            } else {
                setLdapValue(null);
            }
        }
    }

    /**
     * Opens an X509CertPropertiesDialog with this bean as owner; updateActions keeps this action
     * disabled.
     */
    private class DetailsAction extends SystemAction {

        public DetailsAction() {
            initFromBundle("JnbLdapCertificate.Details");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            X509CertPropertiesDialog.newDialog(JnbLdapPolicyDXD.this).show();
        }
    }

    private class EditAction extends SystemAction {

        public EditAction() {
            // Besides the bundle entry, fixed English short and long descriptions are set on the
            // action.
            initFromBundle("JnbLdapPolicyDXD.Edit");
            putValue(Action.SHORT_DESCRIPTION, "edit");
            putValue(Action.LONG_DESCRIPTION, "edit ldap policy");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // isUserPolicy picks the user or the group dialog.
            LdapPolicyPropertiesDialog chooser = isUserPolicy ? LdapPolicyPropertiesDialog.newDialog(JnbLdapPolicyDXD.this) : LdapGroupPolicyPropertiesDialog.newDialog(JnbLdapPolicyDXD.this);
            chooser.setEnabled(true);
            // The dialog starts from the current policy, which is null when the bean is empty.
            chooser.setLdapPolicy(ldapPolicy);

            // try to reference the ldap server
            Node node = nodeBoundBeanSupport.getNode();
            // The node's server support is tried first and the field only when no node is bound,
            // the opposite order to newPolicy.
            if (node != null) {
                LdapServerSupport lss;
                lss = ((ILdapServerSupportNode) node).getLdapServerSupport();
                chooser.setLdapServerSupport(lss);
            } else if (ldapServerSupport != null) {
                chooser.setLdapServerSupport(ldapServerSupport);
            }

            chooser.show();
            int rc = chooser.getReturnStatus();
            // Status 1 is acceptance; any other status returns with the bean and node untouched.
            if (rc != 1) {
                return;
            }
            LdapPolicy ldp = chooser.getLdapPolicy();
            JnbLdapPolicyDXD.this.setLdapPolicy(ldp);
        }
    }

    @Override
    public Object getValue() {
        LdapPolicy lp = getLdapValue();
        if (lp == null) {
            return null;
        } else {
            return lp.toString();
        }
    }

    private class DeleteAction extends SystemAction {

        public DeleteAction() {
            initFromBundle("JnbLdapCertificate.Delete");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            JnbLdapPolicyDXD.this.setLdapPolicy(null);
        }
    }
}
