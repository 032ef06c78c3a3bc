/*
 * Edits an LDAP FacsimileTelephoneNumber value whose text field shows only the number, while the
 * fax parameter flags live in the shared faxNumber object. setLdapValue parses a whole value into
 * faxNumber and shows its number; getLdapValue and getValue turn faxNumber back into a string.
 * Typing in the field reaches faxNumber through textChanged and setNumber, both of which create
 * the object when it is missing. The detail dialog is a FaxNumberDialog: preDialogProcessing
 * copies the flags from faxNumber into its checkboxes, and postDialogProcessing copies them back
 * only when the superclass accepts the dialog.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import siemens.DirXjdiscover.api.ldap.syntaxes.LdapFacsimileTelephoneNumber;
import siemens.DirXjdiscover.api.util.BundleUtil;

/**
 * A component representing the LDAP attribute syntax FacsimileTelephoneNumber.
 *
 */
public class JnbLdapFacsimileTelephoneNumber extends JnbLdapTelephoneNumber {

    /**
     * Parsed value holding the number and the fax flags; null until a value is set or the number
     * is first edited, and getLdapValue returns null while it is null.
     */
    private LdapFacsimileTelephoneNumber faxNumber;
    /**
     * Passed to the dialog only while faxNumber is non-null, so with no value yet the parameter
     * panel keeps its current visibility.
     */
    private boolean showFaxParameters = true;

    /**
     * Returns LDAP attribute value. 
     * @return The Fax Number formatted as a String, or {@code null} if attribute value is {@code null}.
     * @see #getValue()
     * @see #setLdapValue(String)
     */
    @Override
    public String getLdapValue() {
        // A component that never received a value reports null, not an empty string.
        if (null == faxNumber) {
            return null;
        }
        return faxNumber.toString();
    }

    /**
     * Sets LDAP attribute value.
     * @param ldapValue String representation of the Fax Number.
     * @see #getLdapValue()
     */
    @Override
    public void setLdapValue(String ldapValue) {
        // Replaces the whole object, so every flag comes from the parsed string and any flag set
        // earlier is dropped.
        faxNumber = new LdapFacsimileTelephoneNumber(ldapValue);
        setText(faxNumber.getNumber());
    }

    /**
     * Sets if fax paramters are shown in the detail dialog. 
     * @param showFaxParameters If {@code true} show the fax parameters.
     * @see #isShowFaxParameters()
     */
    public void setShowFaxParameters(boolean showFaxParameters) {
        this.showFaxParameters = showFaxParameters;
    }

    /**
     * Returns if fax paramters are shown in the detail dialog. 
     * @return {@code true} if fax parameters are shown.
     * @see #setShowFaxParameters(boolean)
     */
    public boolean isShowFaxParameters() {
        return showFaxParameters;
    }

    /**
     * @param value a FacsimileTelephoneNumber or its string representation, or null
     * @see #getValue()
     * @see #setLdapValue(String)
     */
    @Override
    public void setValue(Object value) {
        // Any object is reduced to its toString form, so a FacsimileTelephoneNumber and its string
        // representation give the same result.
        setLdapValue((value != null) ? value.toString() : null);
    }

    /**
     * @return the LDAP value string of the FacsimileTelephoneNumber
     * @see #setValue(Object)
     * @see #getLdapValue()
     */
    @Override
    public Object getValue() {
        // Returns the serialized String, not a syntax object.
        return getLdapValue();
    }

    @Override
    protected TelephoneNumberDialog createNumberDetailDialog() {
        // The factory chooses the constructor that matches the kind of window that owns this
        // component.
        return FaxNumberDialog.newDialog(this);
    }

    @Override
    protected TelephoneNumberDialog preDialogProcessing() {
        // The cast expects the superclass to hand back a FaxNumberDialog; any other
        // TelephoneNumberDialog would throw ClassCastException here.
        FaxNumberDialog dialog = (FaxNumberDialog) super.preDialogProcessing();

        // With no value yet, the checkboxes keep their initial unselected state and
        // showFaxParameters is not applied.
        if (null != faxNumber) {
            dialog.setTwoDimensional(faxNumber.isTwoDimensional());
            dialog.setFineResolution(faxNumber.isFineResolution());
            dialog.setUnlimitedLength(faxNumber.isUnlimitedLength());
            dialog.setB4Length(faxNumber.isB4Length());
            dialog.setA3Width(faxNumber.isA3Width());
            dialog.setB4Width(faxNumber.isB4Width());
            dialog.setUncompressed(faxNumber.isUncompressed());
            dialog.setShowFaxParameters(showFaxParameters);
        }

        return dialog;
    }

    @Override
    protected boolean postDialogProcessing(TelephoneNumberDialog dialog) {
        // A false result from the superclass leaves faxNumber unchanged and is passed on.
        if (super.postDialogProcessing(dialog)) {
            // A dialog of another type still counts as accepted, but no flags are copied.
            if (dialog instanceof FaxNumberDialog) {
                if (null == faxNumber) {
                    // Created here so the flags chosen in the dialog are kept even when no value
                    // existed before.
                    faxNumber = new LdapFacsimileTelephoneNumber();
                }
                FaxNumberDialog faxDialog = (FaxNumberDialog) dialog;
                faxNumber.setTwoDimensional(faxDialog.isTwoDimensional());
                faxNumber.setFineResolution(faxDialog.isFineResolution());
                faxNumber.setUnlimitedLength(faxDialog.isUnlimitedLength());
                faxNumber.setB4Length(faxDialog.isB4Length());
                faxNumber.setA3Width(faxDialog.isA3Width());
                faxNumber.setB4Width(faxDialog.isB4Width());
                faxNumber.setUncompressed(faxDialog.isUncompressed());
            }
            return true;
        }
        return false;
    }

    @Override
    protected String getNumber() {
        // Reads the visible text, which textChanged keeps in step with faxNumber.
        return getText();
    }

    @Override
    protected void setNumber(String number) {
        // Lazily creates the value so a number can be set before any LDAP value arrived.
        if (null == faxNumber) {
            faxNumber = new LdapFacsimileTelephoneNumber();
        }
        faxNumber.setNumber(number);
        setText(number);
    }

    /**
     * faxNumber is updated before super.textChanged, so anything the superclass triggers that
     * calls getValue already sees the new number with the old flags.
     */
    @Override
    protected void textChanged() {
        // Update fax number when text changed to ensure call of getValue() provides also the number.
        String number = getText();
        if (null == faxNumber) {
            faxNumber = new LdapFacsimileTelephoneNumber();
        }
        faxNumber.setNumber(number);
        super.textChanged();
    }

    ///////////////////////////////////////////////////////////////////////
    // Inner classes

    protected static class FaxNumberDialog extends TelephoneNumberDialog {
        /**
         * Titled panel holding the seven flag checkboxes; hiding it hides all fax parameters at
         * once.
         */
        private JPanel faxParamPanel;

        private JCheckBox chkTwoDimensional;
        private JCheckBox chkFineResolution;
        private JCheckBox chkUnlimitedLength;
        private JCheckBox chkB4Length;
        private JCheckBox chkA3Width;
        private JCheckBox chkB4Width;
        private JCheckBox chkUncompressed;

        /**
         * Anything other than a Dialog is cast to Frame, so a null owner window reaches the Frame
         * constructor and another window type would throw ClassCastException.
         */
        public static TelephoneNumberDialog newDialog(final Component owner) {
            Component ownerWindow = ownerWindowForComponent(owner);
            if (ownerWindow instanceof Dialog) {
                return new FaxNumberDialog((Dialog) ownerWindow);
            }
            return new FaxNumberDialog((Frame) ownerWindow);
        }

        public FaxNumberDialog(Frame owner) {
            super(owner);
        }

        public FaxNumberDialog(Dialog owner) {
            super(owner);
        }

        /**
         * pack() resizes the dialog to fit after the panel appears or disappears.
         */
        public void setShowFaxParameters(boolean show) {
            faxParamPanel.setVisible(show);
            pack();
        }

        public boolean isShowFaxParameters() {
            return faxParamPanel.isVisible();
        }

        public boolean isTwoDimensional() {
            return chkTwoDimensional.isSelected();
        }

        public void setTwoDimensional(boolean twoDimensional) {
            chkTwoDimensional.setSelected(twoDimensional);
        }

        public boolean isFineResolution() {
            return chkFineResolution.isSelected();
        }

        public void setFineResolution(boolean fineResolution) {
            chkFineResolution.setSelected(fineResolution);
        }

        public boolean isUnlimitedLength() {
            return chkUnlimitedLength.isSelected();
        }

        public void setUnlimitedLength(boolean unlimitedLength) {
            chkUnlimitedLength.setSelected(unlimitedLength);
        }

        public boolean isB4Length() {
            return chkB4Length.isSelected();
        }

        public void setB4Length(boolean b4Length) {
            this.chkB4Length.setSelected(b4Length);
        }

        public boolean isA3Width() {
            return chkA3Width.isSelected();
        }

        public void setA3Width(boolean a3Width) {
            chkA3Width.setSelected(a3Width);
        }

        public boolean isB4Width() {
            return chkB4Width.isSelected();
        }

        public void setB4Width(boolean b4Width) {
            chkB4Width.setSelected(b4Width);
        }

        public boolean isUncompressed() {
            return chkUncompressed.isSelected();
        }

        public void setUncompressed(boolean uncompressed) {
            chkUncompressed.setSelected(uncompressed);
        }

        /**
         * Passes the enabled state to the checkboxes too, so a disabled dialog also locks the fax
         * flags; this needs initComponents to have created them.
         */
        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);

            chkTwoDimensional.setEnabled(enabled);
            chkFineResolution.setEnabled(enabled);
            chkUnlimitedLength.setEnabled(enabled);
            chkB4Length.setEnabled(enabled);
            chkA3Width.setEnabled(enabled);
            chkB4Width.setEnabled(enabled);
            chkUncompressed.setEnabled(enabled);
        }

        ///////////////////////////////////////////////////////////////////////
        // Component initialization

        @Override
        protected void initComponents() {
            // The superclass call must come first because it provides contentPanel, which the fax
            // panel is added to below.
            super.initComponents();

            faxParamPanel = new JPanel(new GridBagLayout());

            chkTwoDimensional = new JCheckBox();
            chkFineResolution = new JCheckBox();
            chkUnlimitedLength = new JCheckBox();
            chkB4Length = new JCheckBox();
            chkA3Width = new JCheckBox();
            chkB4Width = new JCheckBox();
            chkUncompressed = new JCheckBox();

            ResourceBundle bundle = BundleUtil.getBundle(JnbLdapFacsimileTelephoneNumber.class);
            Insets defaultInsets = new Insets(3, 3, 3, 3);

            this.setTitle(bundle.getString("JnbLdapFacsimileTelephoneNumber.numberDialog.title"));
            this.faxParamPanel.setBorder(
                    BorderFactory.createTitledBorder(
                            bundle.getString("JnbLdapFacsimileTelephoneNumber.numberDialog.faxParam.borderTitle")));

            // Placed at column 0, row 1 of the content panel, with weights 1.0 so it takes extra
            // space in both directions.
            this.contentPanel.add(this.faxParamPanel,
                    new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH, defaultInsets, 0, 0));

            // Checkboxes
            chkTwoDimensional.setText(
                    bundle.getString("JnbLdapFacsimileTelephoneNumber.chkTwoDimensional.text"));
            // The checkboxes form a two-column grid: row 0 two-dimensional and fine resolution,
            // row 1 unlimited length and A3 width, row 2 B4 length and B4 width, row 3
            // uncompressed alone.
            this.faxParamPanel.add(chkTwoDimensional,
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.BOTH, defaultInsets, 0, 0));

            chkFineResolution.setText(
                    bundle.getString("JnbLdapFacsimileTelephoneNumber.chkFineResolution.text"));
            // The only checkbox with weights 1.0, so column 1 takes the extra width and row 0 the
            // extra height of the fax panel.
            this.faxParamPanel.add(chkFineResolution,
                    new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                            GridBagConstraints.WEST, GridBagConstraints.BOTH, defaultInsets, 0, 0));

            chkUnlimitedLength.setText(
                    bundle.getString("JnbLdapFacsimileTelephoneNumber.chkUnlimitedLength.text"));
            this.faxParamPanel.add(chkUnlimitedLength,
                    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.BOTH, defaultInsets, 0, 0));

            chkA3Width.setText(
                    bundle.getString("JnbLdapFacsimileTelephoneNumber.chkA3Width.text"));
            this.faxParamPanel.add(chkA3Width,
                    new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.BOTH, defaultInsets, 0, 0));

            chkB4Length.setText(
                    bundle.getString("JnbLdapFacsimileTelephoneNumber.chkB4Length.text"));
            this.faxParamPanel.add(chkB4Length,
                    new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.BOTH, defaultInsets, 0, 0));

            chkB4Width.setText(
                    bundle.getString("JnbLdapFacsimileTelephoneNumber.chkB4Width.text"));
            this.faxParamPanel.add(chkB4Width,
                    new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.BOTH, defaultInsets, 0, 0));

            chkUncompressed.setText(
                    bundle.getString("JnbLdapFacsimileTelephoneNumber.chkUncompressed.text"));
            this.faxParamPanel.add(chkUncompressed,
                    new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.BOTH, defaultInsets, 0, 0));

        }
    }
}
