package siemens.DirXjdiscover.api.beans;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPasswordField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBean;
import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.swing.ErrorManager;
import siemens.DirXjdiscover.api.util.actions.ActionGroup;

/**
 * Nbed JPasswordField.
 */
public class JnbPasswordField extends JPasswordField implements NodeBoundBean, NodeEditorBean, DisableWhenNotEditing {

    /** Bound property name: mandatory. */
    public static final String PROP_MANDATORY = "mandatory";

    /** Bound property name: error. */
    public static final String PROP_ERROR = "error";

    /**
     * Created after the superclass constructor has run. Overridden methods called from that
     * constructor see it as null, so some of them check for null.
     */
    private final transient PasswordFieldNodeBoundBeanSupport nbSupport;

    private boolean disableWhenNotEditing = true;

    private boolean postOnFocusLost = true;

    private String hintText;

    public JnbPasswordField() {
        this(null, 0);
    }

    public JnbPasswordField(String text) {
        this(text, 0);
    }

    public JnbPasswordField(int columns) {
        this(null, columns);
    }

    public JnbPasswordField(String text, int columns) {
        super(text, columns);

        this.nbSupport = createNodeBoundBeanSupport();

        // Right-clicks show the popup built by getPopupActions(), which subclasses may override.
        this.addMouseListener(new JnbTextField.PopupMouseListener(this) {
            @Override
            protected ActionGroup getPopupActions() {
                return JnbPasswordField.this.getPopupActions();
            }
        });

        this.addFocusListener(this.nbSupport);
        // setDocument may run from the superclass constructor while nbSupport is still null. The
        // listener is attached again here, once the field has been assigned.
        this.getDocument().addDocumentListener(this.nbSupport);
    }

    /**
     * Sets the document instance of this component. The node bound support listener is moved to the new document.
     * 
     * @param doc document
     */
    @Override
    public void setDocument(Document doc) {
        // Moves the listener so the old document no longer drives node updates. Doc must not be
        // null, because it is dereferenced before the superclass sees it.
        if (this.getDocument() != null) {
            this.getDocument().removeDocumentListener(this.nbSupport);
        }

        doc.addDocumentListener(this.nbSupport);
        super.setDocument(doc);
    }

    // ---------------------------------------------------------------
    // protected methods

    /** Creates the NodeBoundBeanSupport. */
    protected PasswordFieldNodeBoundBeanSupport createNodeBoundBeanSupport() {
        return new PasswordFieldNodeBoundBeanSupport();
    }

    protected PasswordFieldNodeBoundBeanSupport getNodeBoundBeanSupport() {
        return this.nbSupport;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void disableForNotEditing(boolean disable) {
        // A read-only property descriptor keeps the field non-editable even while editing is
        // enabled.
        this.setEditable(!disable && !this.nbSupport.isDescReadOnly());
    }

    @Override
    public boolean getDisableWhenNotEditing() {
        return this.disableWhenNotEditing;
    }

    @Override
    public void setDisableWhenNotEditing(boolean disableWhenNotEditing) {
        this.disableWhenNotEditing = disableWhenNotEditing;
    }

    /** Indicates if the text field sends a <code>propertyChange</code> when the focus is lost. */
    public boolean isPostOnFocusLost() {
        return this.postOnFocusLost;
    }

    /** Returns true if the component has errors which means the values are invalid. */
    public boolean hasErrors() {
        return this.nbSupport.hasErrors();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setNodePropertyName(String nodePropName) {
        this.nbSupport.setNodePropertyName(nodePropName);
    }

    /** Sets posting of the event. */
    public void setPostOnFocusLost(boolean postOnFocusLost) {
        this.postOnFocusLost = postOnFocusLost;
    }

    /** True if this field is mandatory. */
    public boolean isMandatory() {
        return this.nbSupport.isMandatory();
    }

    /** Sets mandatory property. */
    public void setMandatory(boolean mandatory) {
        // The support returns the previous flag, so the event fires only on a real change.
        boolean oldMandatory = this.nbSupport.setMandatory(mandatory);
        if (oldMandatory != mandatory) {
            this.firePropertyChange(PROP_MANDATORY, oldMandatory, mandatory);
        }
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Released on removal; addNotify looks the manager up again from the new ancestors.
        this.nbSupport.setErrorManager(null);
    }

    /** Sets the editable property. */
    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);

        // Guards calls made during superclass construction, before nbSupport is assigned.
        if (this.nbSupport != null) {
            this.nbSupport.updateMandatory();
        }

        this.updateColors();
    }

    /** Returns the node property name. */
    @Override
    public String getNodePropertyName() {
        return this.nbSupport.getNodePropertyName();
    }

    // ---------------------------------------------------------------
    // private methods

    /** Updates the colors of this text field. */
    private void updateColors() {
        Color background = this.getDefaultBackground();
        Color foreground = this.getDefaultForeground();

        // The disabled look wins over the error look, so a non-editable field never shows error
        // colors.
        if (!this.isEditable() || !this.isEnabled()) {
            background = this.getDisabledBackground();
            foreground = this.getDisabledForeground();
        } else if (this.nbSupport != null && this.nbSupport.hasErrors()) {
            background = this.getErrorBackground();
            foreground = this.getErrorForeground();
        }

        this.setBackground(background);
        this.setForeground(foreground);
    }

    /** Returns the default foreground color of this component. */
    protected Color getDefaultForeground() {
        return UIManager.getColor("PasswordField.foreground");
    }

    /** Returns the default background color of this component. */
    protected Color getDefaultBackground() {
        return UIManager.getColor("PasswordField.background");
    }

    /** Returns the foreground color of this component if it is disabled or not editable. */
    protected Color getDisabledForeground() {
        // Falls back to the normal foreground when the look and feel defines no inactive color.
        Color fg = UIManager.getColor("PasswordField.inactiveForeground");
        if (fg == null) {
            fg = UIManager.getColor("PasswordField.foreground");
        }

        return fg;
    }

    /** Returns the background color of this component if it is disabled or not editable. */
    protected Color getDisabledBackground() {
        // Falls back to the generic control color.
        Color bg = UIManager.getColor("PasswordField.inactiveBackground");
        if (bg == null) {
            bg = UIManager.getColor("control");
        }

        return bg;
    }

    /**
     * Returns the foreground color of this component if the value in this component is not allowed.
     */
    protected Color getErrorForeground() {
        Color fg = UIManager.getColor("PasswordField.errorForeground");
        if (fg == null) {
            fg = NodeBoundBeanSupport.DEFAULT_ERROR_FOREGROUND;
        }

        return fg;
    }

    /**
     * Returns the background color of this component if the value in this component is not allowed.
     */
    protected Color getErrorBackground() {
        Color bg = UIManager.getColor("PasswordField.errorBackground");
        if (bg == null) {
            bg = NodeBoundBeanSupport.DEFAULT_ERROR_BACKGROUND;
        }

        return bg;
    }

    /**
     * Invoked, if the value in the component was changed.
     */
    protected void textChanged() {
        // to be overridden by the inherited class
    }

    /** Returns the popup action group. */
    protected ActionGroup getPopupActions() {
        return JnbTextField.getPopupActions(this);
    }

    /**
     * {@inheritDoc}
     */

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The hint is drawn only over an empty document. For height 20 and font height 16, the
        // baseline is 20 - 8 + 1 = 13, at x = 4.
        if (this.getDocument().getLength() == 0 && this.hintText != null) {
            int height = this.getHeight();

            FontMetrics fm = this.getFontMetrics(this.getFont());

            g.setColor(UIManager.getColor("PasswordField.foreground"));
            g.drawString(this.hintText, 4, height - fm.getHeight() / 2 + 1);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        this.nbSupport.updateMandatory();
        this.updateColors();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setNode(Node node) {
        this.nbSupport.setNode(node);
    }

    /** Internal implementation of the NodeBoundBeanSupport. */
    protected class PasswordFieldNodeBoundBeanSupport extends NodeBoundBeanSupport implements FocusListener,
            DocumentListener {

        /**
         * Text last loaded from or written to the node. updateNode skips writes that would repeat
         * it.
         */
        private String lastStringValue;
        
        /**
         * {@inheritDoc}
         */

        @Override
        protected void propertyDescriptorChanged(NodePropertyDescriptor pd) {
            if (this.isDescReadOnly()) {
                JnbPasswordField.this.disableForNotEditing(true);
            }
        }

        /**
         * {@inheritDoc}
         */

        @Override
        protected boolean isEmpty() {
            // A disabled or non-editable field never counts as empty.
            return JnbPasswordField.this.isEditable() && JnbPasswordField.this.isEnabled()
                    && JnbPasswordField.this.getDocument().getLength() <= 0;
        }

        /**
         * {@inheritDoc}
         */

        @Override
        protected void resetComponent() {
            JnbPasswordField.this.setText(null);
            
            // Cleared so the next text entered is always written, even if it equals the earlier
            // value.
            this.lastStringValue=null;
        }

        /**
         * {@inheritDoc}
         */

        @Override
        protected void updateComponent(Node node, String nodePropName) throws Exception {
            Object value = JnbPasswordField.this.nbSupport.getPropertySingleValue(node, nodePropName);
            String strValue = this.getValueAsString(value);
            JnbPasswordField.this.setText(strValue);
            
            // Loading from the node sets the cache, so the document events from setText do not
            // write the same value back.
            this.lastStringValue=strValue;
        }

        /**
         * {@inheritDoc}
         */

        @Override
        protected void updateNode(Node node, String nodePropName) throws Exception {
                        
            // getPassword returns a char array, which is compared as a String.
            String text = new String(JnbPasswordField.this.getPassword());
            
            // Unchanged text is not written again, e.g. a focus loss after the document events
            // already posted the value.
            if (text.equals(this.lastStringValue)){
                return;
            }
            
            this.lastStringValue = text;
            
            Object value = this.getValueAsObject(text);
            
            
            JnbPasswordField.this.nbSupport.setPropertySingleValue(node, nodePropName, value);
        }

        /**
         * {@inheritDoc}
         */

        @Override
        protected void errorStateChanged(boolean hasErrors) {
            JnbPasswordField.this.updateColors();
            JnbPasswordField.this.setToolTipText(this.getErrorDescriptions());

            // The old value is always the opposite of the new one, so the event is never
            // suppressed as "no change".
            JnbPasswordField.this.firePropertyChange(PROP_ERROR, !hasErrors, hasErrors);
        }

        /**
         * {@inheritDoc}
         */

        @Override
        public void focusGained(FocusEvent e) {
            // nothing
        }

        /**
         * {@inheritDoc}
         */

        @Override
        public void focusLost(FocusEvent e) {
            // Deferred posting only. A disabled or read-only field never writes on focus loss.
            if (JnbPasswordField.this.postOnFocusLost && JnbPasswordField.this.isEditable() && JnbPasswordField.this.isEnabled()) {
                this.callUpdateNode();
            }
        }

        /**
         * {@inheritDoc}
         */

        @Override
        public void insertUpdate(DocumentEvent e) {
            this.update();
        }

        /**
         * {@inheritDoc}
         */

        @Override
        public void removeUpdate(DocumentEvent e) {
            this.update();
        }

        /**
         * {@inheritDoc}
         */

        @Override
        public void changedUpdate(DocumentEvent e) {
            this.update();
        }

        /**
         * Updates the mandatory flag, notifies about the text change and, unless posting is deferred to focus
         * loss, writes the value to the node.
         */
        private void update() {
            this.updateMandatory();
            JnbPasswordField.this.textChanged();

            // Posts at once unless posting is deferred and the field has focus, e.g. programmatic
            // setText while unfocused. Otherwise focusLost posts.
            if (!JnbPasswordField.this.postOnFocusLost || !JnbPasswordField.this.hasFocus()) {
                this.callUpdateNode();
            }
        }
    }

    public String getHintText() {
        return this.hintText;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
        // Repaints so paintComponent shows or hides the hint at once.
        this.repaint();
    }

    /** Returns the node bound to this component. */
    @Override
    public Node getNode() {
        return this.nbSupport.getNode();
    }

    @Override
    public void addNotify() {
        super.addNotify();

        // get the error manager of this component
        this.nbSupport.setErrorManager(ErrorManager.findErrorManager(this));
    }

    /** Sets the property descriptor for node. */
    @Override
    public void setPropertyDescriptor(NodePropertyDescriptor pd) {
        this.nbSupport.setPropertyDescriptor(pd);
    }

    /** Returns the property descriptor. */
    @Override
    public NodePropertyDescriptor getPropertyDescriptor() {
        return this.nbSupport.getPropertyDescriptor();
    }

    /**
     * Sets the value.
     */
    @Override
    public void setValue(Object value) {
        // Converted through the support's property conversion. The node is not touched here.
        String strValue = this.nbSupport.getValueAsString(value);
        this.setText(strValue);
    }

    @Override
    public Object getValue() {
        String text = new String(this.getPassword());
        return this.nbSupport.getValueAsObject(text);
    }
}
