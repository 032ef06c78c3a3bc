package siemens.DirXjdiscover.api.ldap.beans;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.UIManager;

import siemens.DirXjdiscover.api.beans.JnbComboBox;
import siemens.DirXjdiscover.api.beans.JnbLabel;
import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.actions.ActionGroup;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * A bean for viewing/editing attributes containing phone numbers. 
 * <P>
 * This component serves as a customized version of JnbLdapPrintableString 
 * bean which provides adequate visual feedback about the format of 
 * the edited string twards its adhece to phone number format recommendation.
 * The bean also activates a phone number format dialog that facilitates 
 * country code selection.  
 * <P>
 * The format of the phone number is composed of 3 parts <BR>
 * <BR>&nbsp;&nbsp;+&lt;country code&gt;&nbsp;&lt;area code&gt;&nbsp;&lt;local number&gt;<BR>
 * <P>
 * whereby <country code> represents an int constant.
 * <P>
 * A resource bundle [DirXEngine]siemens.DirXjdiscover.api.ldap.beans.countrycode.properties holds 
 * a record for each country of the world: its phone number and its name.
 */
public class JnbLdapTelephoneNumber extends JnbLdapPrintableString {
    
    /**
     * Key for obtaining the boolean value of the flag indicating whether to check the phone number format.
     * 
     * @see "siemens.DirXjdiscover.api.ldap.beans.CheckNumberFormatAction".
     * @see "siemens.DirXjdiscover.api.settings.Settings"
     */    
    public static final String KEY_CHECK_NUMBER_FORMAT = "checkPhoneNumberFormat";
           
    /** Action for activating the phone number format dialog. */    
    private class CheckNumberFormatAction extends SystemAction {
        
        /** Constructor. Sets the action's name and tooltip text. */            
        public CheckNumberFormatAction() {
            // A new action is built each time the popup is shown, so its enabled state copies the
            // bean's enabled state at that moment.
            super();
            initFromBundle("JnbLdapTelephoneNumber.CheckNumberFormat");
            this.setEnabled(JnbLdapTelephoneNumber.this.isEnabled());
        }

        /** Opens the modal phone number format dialog. */            
        public void actionPerformed(java.awt.event.ActionEvent e) {
            // The result of the dialog is not used here; any value change is applied inside
            // postDialogProcessing.
            showNumberDialog();
        }

    }
    
    /** Saved phone number country code. */        
    private String country;
    
    /** Saved phone number area code. */            
    private String area;
    
    /** Saved phone number local number. */            
    private String localNumber;
    
    /** Flag indicating whether to check the phone number format whenever possible. */        
    private boolean checkNumberFormat;

    /**
     * Creates a new JnbLdapTelephoneNumber instance. 
     */    
    public JnbLdapTelephoneNumber() {
        super();
        // hide the edit action
        this.setShowEditAction(false);
        // The check flag is kept per user in the general settings and defaults to true when no
        // value has been stored yet; postDialogProcessing writes it back.
        Settings settings = SettingsManager.getUserGeneralSettings();
        this.checkNumberFormat = settings.getBoolean(KEY_CHECK_NUMBER_FORMAT, true);
    }
    
    /** 
     * Overriden to split checked phone number and tooltip for 
     * correctly formated number. 
     */    
    protected void textChanged() {
        // Splitting first keeps country, area and localNumber in step with the current text,
        // because isNumberFormatOK reads those fields.
        String number = getNumber();
        splitNumber(number);
        // The format status is only shown while the value can be edited; a read-only or disabled
        // bean keeps its normal colours and no format tooltip.
        if (this.isEditable() && this.isEnabled()) {
            handleFormatStatus();
        }
    }
    
    /** 
     * Sign incorrect phone number format: 
     * if the new text value (number) matches the format recommendation then 
     * the normal editor's colour is set, 
     * otherwise error colour is set and  
     * the tooltip text is changed.  
     * @see #isNumberFormatOK()
     */      
    protected void updateColors() {
        // The normal colours are set first so that handleFormatStatus can override them with the
        // error colours when the format is wrong.
        super.updateColors();
        if (this.isEditable() && this.isEnabled()) {
            handleFormatStatus();
        }
    }

    /**
     * @return the popup actions for this component.
     * This method is called whenever the popup menu has to be shown.
     * <P>
     * Overriden to add CheckNumberFormatAction to the popup menu.
     */    
    protected ActionGroup getPopupActions() {        
        ActionGroup res = super.getPopupActions();
        // Index 0 puts the format action at the top of the popup menu.
        res.addAction(0, new CheckNumberFormatAction());
        return res;
    }
    
    /**
     * @return the phone number or null if no value is set.
     * Called internally when a number must be retrieved from the bean.
     */    
    protected String getNumber() {
        // Null when no value is set; splitNumber handles that case.
        return this.getLdapValue();
    }
    
    /**
     * Called internally when the phone number has to be set.
     * @param number the phone number string of the format "+\d+ .*".
     */    
    protected void setNumber(String number) {
        this.setLdapValue(number);
    }
    
    /** Called internally when the <code>TelephoneNumberDialog</code> is created. */
    protected TelephoneNumberDialog createNumberDetailDialog() {
        // Hook for subclasses that need a different dialog.
        return TelephoneNumberDialog.newDialog(this);
    }
    
    /** 
     * Called internally from <code>showNumberDialog()'</code> before the dialog is shown. 
     * @return <code>TelephoneNumberDialog</code> modal dialog for the phone number editing.
     * @see #showNumberDialog()
     * @see #postDialogProcessing(TelephoneNumberDialog)
     */
    protected TelephoneNumberDialog preDialogProcessing() {
            
        // The text is split again so the dialog starts from the current value.
        String number = getNumber();
        splitNumber(number);
    
        TelephoneNumberDialog dialog = createNumberDetailDialog();
        // A code missing from the country list is not lost: the dialog keeps it and still writes
        // it into the assembled number.
        dialog.setCountry(country);
        dialog.setArea(area);
        dialog.setLocalNumber(localNumber);
        // The check box starts from the stored user flag.
        dialog.setCheckNumberFormat(checkNumberFormat);

        return dialog;
    }

    /** 
     * Called internally from <code>showNumberDialog()</code> after the dialog 
     * has been closed.
     *
     * @return true, when user has pressed the OK button, false otherwise.
     * @see #showNumberDialog()
     * @see #preDialogProcessing()
     */
    protected boolean postDialogProcessing(TelephoneNumberDialog dialog) {
        // The flag is stored and flushed before setNumber, so any format check caused by the new
        // value already uses the flag just chosen.
        boolean res = false;        
        // return status 1: dialog confirmed with OK
        if (1 == dialog.getReturnStatus()) {            
            checkNumberFormat = dialog.isCeckNumberFormat();
            Settings settings = SettingsManager.getUserGeneralSettings();
            settings.setBoolean(KEY_CHECK_NUMBER_FORMAT, checkNumberFormat);            
            settings.flush();
            
            // Null when every dialog field was left empty, which clears the value.
            setNumber(dialog.getPhoneNumber());
            res = true;
        }        
        return res;
    }
     
    /**
     * @return true if checkNumberFormat flag is false or 
     *         the current text value (number) matches the format recommendation,
     *         otherwise false.
     */
    private boolean isNumberFormatOK() {        
        // nothing to check
        if (false == checkNumberFormat) {
            // With checking switched off, every value counts as correct.
            return true;
        }
    
        String value = getNumber();
         
        // All components of the number are set
        if (null != country && null != area && null != localNumber) {
            // All three parts were found by the last splitNumber call. A value without a leading
            // '+' or with fewer than three parts leaves at least one of them null.
            return true;
        }
        
        // If component array is not set because no value is set
        if (null == value) {
            return true;
        }

        // If no data is set
        if (0 == value.compareTo("")) {
            return true;
        }
        
        // Inconsistent required data
        return false;
    }
    
    /**
     * Splits the value into country, area and local number parts.
     * Format: +cc  aaaa  ln ...
     */
    private void splitNumber(String number) {        
        // All parts are reset first, so a value that cannot be parsed leaves no stale parts
        // behind.
        country = null;
        area = null;
        localNumber = null;
        if (null == number) {
            return;
        }        
        
        // Worked example: "+49 (89) 1234 5" gives country "49", area "89" and localNumber "1234
        // 5". "089 1234" gives no country, area "089" and localNumber "1234".
        int idx = 0;
        int start = 0; 
        char buffer[] = number.trim().toCharArray();
        int bufferLen = buffer.length;
        if (0 == bufferLen) {
            return;
        }
        // A country code is only read after a leading '+'. Without one, the first token becomes
        // the area code.
        if ('+' == buffer[idx]) {            
            if (1 == bufferLen) {
                // A lone "+" leaves all parts null.
                return;
            }
            
            // Whitespace after the '+' is skipped, so "+ 49" also gives "49".
            for (idx++; idx < bufferLen && Character.isWhitespace(buffer[idx]); idx++) { }
            start = idx;
            // The country code stops at the first non-digit. If no digit follows the '+', country
            // becomes an empty string rather than null.
            for (; 
                idx < bufferLen && !Character.isWhitespace(buffer[idx]) && buffer[idx] >= '0' && buffer[idx] <= '9' && buffer[idx] != '(';
                idx++) { }
            country = new String(buffer, start, idx - start);
        }
        // "+49" on its own sets only the country.
        if (idx == bufferLen) {
            return;
        }
        
        // Whitespace and an opening bracket before the area code are skipped.
        for (; idx < bufferLen && (Character.isWhitespace(buffer[idx]) || buffer[idx] == '('); idx++) { }
        start = idx;
        // The area code ends at whitespace or a closing bracket.
        for (; 
            idx < bufferLen && !Character.isWhitespace(buffer[idx]) && buffer[idx] != ')';
            idx++) { }
        area = new String(buffer, start, idx - start);
        // A single remaining token is treated as the local number, not the area code. For example,
        // "+49 1234" gives country "49" and localNumber "1234".
        if (idx == bufferLen) {
            localNumber = area;
            area = null;
            return;
        }
        
        // Whitespace and the closing bracket after the area code are skipped. Everything that
        // follows, inner spaces included, is the local number.
        for (; idx < bufferLen && (Character.isWhitespace(buffer[idx]) || buffer[idx] == ')'); idx++) { }    
        localNumber = new String(buffer, idx, bufferLen - idx);
    }
    
    
    /**
     * Handle registered color with highest precedence reffering to 
     * PhoneNumber format. If they are not defined 
     * fall back to the general error colors.
     */    
    private void handleFormatStatus() {
        String tooltip = null;
        if (!isNumberFormatOK()) {
            // The keys specific to phone numbers take precedence over the general error colours.
            // If neither is defined, null is passed on as the colour.
            Color bg = UIManager.getColor("TelephoneNumber.formatErrorBackground");
            Color fg = UIManager.getColor("TelephoneNumber.formatErrorForeground");
            if (bg == null) {
                bg = UIManager.getColor("errorBackground");
            }
            if (fg == null) {
                fg = UIManager.getColor("errorForeground");
            }
            this.setBackground(bg);
            this.setForeground(fg);
            tooltip = BundleUtil.getString(JnbLdapTelephoneNumber.class, "JnbLdapTelephoneNumber.toolTipText"); 
        } else {
            // Restores the normal colours once the format is valid again.
            super.updateColors();
            tooltip = null;
        }
        this.setToolTipText(tooltip);
    }
    
    /** 
     * Called internally from <code>actionPerformed()</code>.
     * Opens the modal phone number format dialog.
     * @see CheckNumberFormatAction#actionPerformed(java.awt.event.ActionEvent)
     *
     * @return true, when user has changed phone number value by pressing 
     *         the OK button, false otherwise.
     */
    private boolean showNumberDialog() {
        TelephoneNumberDialog dialog = preDialogProcessing();
        // For a bean that cannot be edited, the dialog is opened with its input fields disabled
        // and only a Close button.
        dialog.setEnabled(this.isEditable());
        // The dialog is modal, so this call blocks until it is closed and postDialogProcessing
        // sees the final state.
        dialog.show();
        return postDialogProcessing(dialog);
    }
       
    /**
     * <code>TelephoneNumberDialog</code> is a modal dialog for the phone number editing.
     */
    protected static class TelephoneNumberDialog extends JBaseDialog {
        private javax.swing.JPanel phoneDetailsPanel;
        private JnbTextField numberField;
        private JnbLabel countryLabel;
        private JnbComboBox countryBox;
        private JnbLabel areaLabel;
        private JnbTextField areaField;
        private JnbLabel localNumberLabel;
        private JnbTextField localNumberField;
        private JCheckBox chkNumberFormat;

        /** This field holds the original non-localized country value. */        
        private String countryOriginal;        
        /**
         * Several countries can share one code. number2country keeps the first entry in key order,
         * while country2number maps every display string back to its code.
         */
        private java.util.HashMap number2country;
        private java.util.HashMap country2number;

        /** Creates a new modal instance of <code>TelephoneNumberDialog</code>.
         * 
         * @param owner - a component which will be used as "owner" of the 
         *                created dialog box
         */
        public static TelephoneNumberDialog newDialog(Component owner) {
            // Any owner window that is not a Dialog is cast to Frame.
            owner = ownerWindowForComponent(owner);
            if (owner instanceof Dialog)
                return new TelephoneNumberDialog((Dialog) owner);
            return new TelephoneNumberDialog((Frame) owner);
        }

        /** Creates a new modal <code>TelephoneNumberDialog</code> owned by
         *  the given frame.
         */
        public TelephoneNumberDialog(Frame owner) {
            // The second argument makes the dialog modal.
            super(owner, true);
        }

        /** Creates a new modal <code>TelephoneNumberDialog</code> owned by
         *  the given dialog.
         */
        public TelephoneNumberDialog(Dialog owner) {
            super(owner, true);
        }

        /** Sets the country code.
         *  @param country country code
         *  @see #getPhoneNumber
         */
        public void setCountry(String country) {
            // The code is looked up by its display string. An unknown code, including null, clears
            // the selection and keeps the raw code in countryOriginal.
            Object obj = number2country.get(country);
            if (null != obj) {
                countryBox.setSelectedItem(obj);
                // A known code drops any raw code left from an earlier call, so assembleNumber
                // cannot append it twice.
                countryOriginal = null;
            } else {
                countryBox.setSelectedIndex(-1);
                countryOriginal = country;
                // Prevent user from losing data in "non-standard" country code
                updateNumberLabel();
            }
        }

        /** Sets the area code.
         *  @param area area code
         *  @see #getPhoneNumber
         */
        public void setArea(String area) {
            areaField.setText(area);
        }

        /** Sets the local number.
         *  @param localNumber local number
         *  @see #getPhoneNumber
         */
        public void setLocalNumber(String localNumber) {
            localNumberField.setText(localNumber);
        }

        /** Returns new phone number.
         *   @return new phone number
         */
        public String getPhoneNumber() {
            return assembleNumber();
        }

        /** Sets "check number format" flag.
         *  @param checkNumberFormat checkNumberFormat
         *  @see #isCeckNumberFormat
         */
        public void setCheckNumberFormat(boolean checkNumberFormat) {
            chkNumberFormat.setSelected(checkNumberFormat);
        }

        /** Returns "check number format" value.
         *  @return "check number format" value
         */
        public boolean isCeckNumberFormat() {
            return chkNumberFormat.isSelected();
        }

        /** Enables/disables dialog components.
         *  @param enabled enabled flag
         */
        public void setEnabled(boolean enabled) {
            // Only the three input fields are disabled. The check box stays usable, and the window
            // itself is not disabled.
            countryBox.setEnabled(enabled);
            areaField.setEnabled(enabled);
            localNumberField.setEnabled(enabled);

            if (!enabled) {
                // In read-only mode only the Close button is left, so the user cannot confirm any
                // change.
                buttonPanel.removeAll();
                buttonPanel.add(closeButton);
            }
        }

        /** Requests focus for the first component that still needs input. 
         */
        protected void focusDefaultComponent() {
            // Focus goes to the first field still empty, in the order country, area, local number.
            if (null == countryBox.getSelectedItem()) {
                countryBox.requestFocus();
            } else if (   null == areaField.getText() 
                       || 0 == areaField.getText().length() ) {
                areaField.requestFocus();
            } else {
                localNumberField.requestFocus();
            }
        }

        /** Initializes GUI components. */
        protected void initComponents() {

            java.util.ResourceBundle resources =
                BundleUtil.getBundle(JnbLdapTelephoneNumber.class);

            // The same 3-pixel insets are shared by every cell in the dialog.
            java.awt.Insets insets = new java.awt.Insets(3, 3, 3, 3);

            // ---- dialog --------
            setTitle(resources.getString("JnbLdapTelephoneNumber.numberDialog.title"));

            // ---- phoneDetailsPanel --------
            phoneDetailsPanel = new javax.swing.JPanel(new java.awt.GridBagLayout());

            // ---- numberField --------
            numberField = new JnbTextField();

            // ---- countryLabel --------
            countryLabel = new JnbLabel();

            // ---- countryBox --------
            countryBox = new JnbComboBox();

            // ---- areaLabel --------
            areaLabel = new JnbLabel();

            // ---- areaTextField --------
            areaField = new JnbTextField();

            // ---- numberLabel --------
            localNumberLabel = new JnbLabel();

            // ---- numberTextField --------
            localNumberField = new JnbTextField();

            // ---- chkNumberFormat --------
            chkNumberFormat = new JCheckBox();
         
            // ======== this ========
            phoneDetailsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resources.getString("JnbLdapTelephoneNumber.numberDialog.numberDetails.borderTitle")));
            contentPanel.add(phoneDetailsPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                                                       GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                       insets, 0, 0));

            // ---- numberField --------
            numberField.setEnabled(false);
            // Read-only preview of the assembled number, spanning both columns above the input
            // rows. updateNumberLabel keeps it up to date.
            phoneDetailsPanel.add(numberField, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0,
                                                                      GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                      insets, 0, 0));

            // ---- label1 --------
            countryLabel.setLabelFor(countryBox);
            countryLabel.setTextWithMnemonic(resources.getString("JnbLdapTelephoneNumber.numberDialog.countryLabel"));
            phoneDetailsPanel.add(countryLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                                                       GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                       insets, 0, 0));

            // ---- country list  --------
            initCountryBoxFromBundle();
            // Item events fire on both deselection and selection; each one rebuilds the preview.
            countryBox.addItemListener(new java.awt.event.ItemListener() {
                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    updateNumberLabel();
                }
            });
            phoneDetailsPanel.add(countryBox, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                                                                     GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                     insets, 0, 0));

            // ---- label2 --------
            areaLabel.setLabelFor(areaField);
            areaLabel.setTextWithMnemonic(resources.getString("JnbLdapTelephoneNumber.numberDialog.areaLabel"));
            phoneDetailsPanel.add(areaLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                                                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                    insets, 0, 0));

            // ---- areaTextField --------
            areaField.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
                // Every kind of document change rebuilds the preview, including text set through
                // setArea.
                public void insertUpdate(javax.swing.event.DocumentEvent e) {
                    updateNumberLabel();
                }

                public void changedUpdate(javax.swing.event.DocumentEvent e) {
                    updateNumberLabel();
                }

                public void removeUpdate(javax.swing.event.DocumentEvent e) {
                    updateNumberLabel();
                }
            });
            phoneDetailsPanel.add(areaField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                                                                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                    insets, 0, 0));

            // ---- number label --------
            localNumberLabel.setLabelFor(localNumberField);
            localNumberLabel.setTextWithMnemonic(resources.getString("JnbLdapTelephoneNumber.numberDialog.localNumberLabel"));
            phoneDetailsPanel.add(localNumberLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                                                                           GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                           insets, 0, 0));

            // ---- numberTextField --------
            localNumberField.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
                // Every kind of document change rebuilds the preview, including text set through
                // setLocalNumber.
                public void insertUpdate(javax.swing.event.DocumentEvent e) {
                    updateNumberLabel();
                }

                public void changedUpdate(javax.swing.event.DocumentEvent e) {
                    updateNumberLabel();
                }

                public void removeUpdate(javax.swing.event.DocumentEvent e) {
                    updateNumberLabel();
                }
            });
            phoneDetailsPanel.add(localNumberField, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                                                                           GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                           insets, 0, 0));

            // ---- chkNumberFormat --------
            chkNumberFormat.setText(resources.getString("JnbLdapTelephoneNumber.numberDialog.chkNumberFormat"));
            // Position it in contentPanel,
            // i.e. under the phoneDetailsPanel but
            // above the button area
            contentPanel.add(chkNumberFormat, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                                                     GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                                     insets, 0, 0));
        } 

        /** Initializes country box from the resource bundle
         *  and appropriate HashMaps.
         */
        private void initCountryBoxFromBundle() {
            // Without the combo box there is nothing to fill, and both maps stay null.
            if (null == countryBox) {
                return;
            }

            // Map countries to their phone numbers and vice versa.
            number2country = new java.util.HashMap();
            country2number = new java.util.HashMap();

            java.util.ResourceBundle me =
                BundleUtil.getBundle("siemens.DirXjdiscover.api.ldap.beans.countrycode");    

            // Sorted bundle keys and sorted combo box entries
            java.util.TreeSet treeSetOfOrigKeys = new java.util.TreeSet();
            // Keys are sorted so that the first-wins rule for shared codes does not depend on
            // bundle order. Display strings are sorted so the list is alphabetical by country
            // name.
            java.util.TreeSet treeSetOfVisuals = new java.util.TreeSet();

            // fill in treeSet for the originals
            for( java.util.Enumeration enu = me.getKeys(); enu.hasMoreElements(); ) {
                treeSetOfOrigKeys.add( enu.nextElement() );
            }

            // Iterate alphabetically sorted keys from the bundle
            java.util.Iterator presetCanKeyIter= treeSetOfOrigKeys.iterator();
            // The buffer is reused for every record.
            StringBuffer number = new StringBuffer();
            while(presetCanKeyIter.hasNext()) {
                // clear previous content
                number.setLength(0);
                String key = (String) presetCanKeyIter.next();
                // Each record holds the code and the name separated by a tab: array[0] is the code
                // and array[1] is the name.
                String dbValue = me.getString(key);
                // split the record into country code and country name
                String separator = "\t";
                String array[]= siemens.DirXjdiscover.api.util.Utilities.string2array(dbValue, separator);

                // construct visual value
                number.append(array[1]);
                // Display form is "name (+code)". For example, a record "49<tab>Name" is shown as
                // "Name (+49)".
                number.append(" (+");
                number.append(array[0]);
                number.append(")");
                String visual = number.toString();

                // The first display string found for a code wins.
                if ( false == number2country.containsKey(array[0])) {
                    number2country.put(array[0], visual);
                }
                // Every display string maps back to its code, so any shared-code entry selects the
                // right prefix.
                country2number.put(visual, array[0]);

                // Fill the country combo box
                treeSetOfVisuals.add(visual);
            }
            // The model is built from the sorted display strings; duplicate display strings appear
            // only once.
            javax.swing.DefaultComboBoxModel m = new javax.swing.DefaultComboBoxModel(treeSetOfVisuals.toArray());
            countryBox.setModel(m);
        }

        /** Assembles number value and returns it as string.
         *  @return number as string
         */
        private String assembleNumber() {
            // Example: "Name (+49)", area "89" and local "1234" give "+49 89 1234". Empty fields
            // are left out together with their separating space.
            StringBuffer number = new StringBuffer();
            String tmp = null;

            // Obtain phone number integer code from the selected country
            tmp = (String) countryBox.getSelectedItem();
            if (null != tmp) {
                // A selected entry missing from the map contributes no country prefix.
                tmp = (String) country2number.get(tmp);
                if (null != tmp) {
                    number.append("+");
                    number.append(tmp);
                }
                // Happily continue to assemble the whole number
            }
            // The original "+xxx " value might be a customer's 
            // preset because of country code absence in the bundle
            else if (null != countryOriginal) {
                // Used only while nothing is selected in the list, so a custom code survives the
                // round trip.
                number.append("+");
                number.append(countryOriginal);
            }

            // Without a country the result begins with a space; splitNumber trims it before
            // parsing.
            tmp = areaField.getText();
            if (null != tmp && 0 != tmp.compareTo("")) {
                number.append(" ");
                number.append(tmp);
            }

            tmp = localNumberField.getText();
            if (null != tmp && 0 != tmp.compareTo("")) {
                number.append(" ");
                number.append(tmp);
            }

            // Null rather than an empty string when every part is empty.
            return (number.length() > 0 ? number.toString() : null);
        } 

        /** Updates number label in the phone number format dialog
         *  to reflect user's changes made in the combo box.
         */
        private void updateNumberLabel() {
            // The preview shows exactly the string getPhoneNumber would return.
            numberField.setText(assembleNumber());
        } 

    }

}
