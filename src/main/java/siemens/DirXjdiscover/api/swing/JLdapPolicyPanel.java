/*
 * A Swing form for viewing and editing an LdapPolicy: a user-class choice (single entry, all
 * users, anonymous, subtree or wildcard), numeric limits, quotas, DSA contact fields, two
 * checkboxes and eight lists of DNs for forbidden and required search bases and targets.
 * setLdapPolicy pushes a policy into the widgets through updateView and updateViewCommon.
 * getLdapPolicy reads the widgets back, writing into that same policy object, or into a new one
 * when none was set. setLdapServerSupport hands the server connection to every DN editor and reads
 * the server's version from its root DSE through MyServerPolicy; when that version is below
 * ADD_ATTRIBUTES, six of the list panels are hidden. MyLdapDNs wraps each DN list with an LDAP DN
 * cell editor that follows the current server support, and every widget is built from
 * initComponents, which the constructor runs before anything else.
 */
package siemens.DirXjdiscover.api.swing;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.IntrospectionException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellEditor;

import netscape.ldap.LDAPEntry;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.beans.JnbCheckBox;
import siemens.DirXjdiscover.api.beans.JnbMultiValue;
import siemens.DirXjdiscover.api.beans.JnbQuota;
import siemens.DirXjdiscover.api.beans.JnbRadioButton;
import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.api.ldap.ILdapServerSupportNode;
import siemens.DirXjdiscover.api.ldap.LdapDN;
import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.LdapUtil;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapDN;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapInteger;
import siemens.DirXjdiscover.api.ldap.editors.LdapDNPropertyEditor;
import siemens.DirXjdiscover.api.ldap.syntaxes.LdapPolicy;
import siemens.DirXjdiscover.api.nodes.CancelException;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.nodes.NodeEditorBeanMultiValue;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.nodes.views.NodePropertyCellEditor;
import siemens.DirXjdiscover.api.nodes.views.NodePropertyCellRenderer;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.Utilities;

/**
 * Holds the current policy reference plus one widget per policy attribute. The list ...Label
 * fields are never added to the layout; they only carry the title and tooltip text that
 * initComponents copies into the titled list panels.
 */
public class JLdapPolicyPanel extends JPanel
{
   /**
    * Policy being edited; set by setLdapPolicy and updated in place by getLdapPolicy. While it is
    * null, getLdapPolicy builds a fresh LdapPolicy on each call and updateView changes nothing.
    */
   protected LdapPolicy ldapPolicy;
   protected String errorMessage;
   /**
    * Server connection given to the DN editors and used for the version check; null until
    * setLdapServerSupport is called, which is also the value initComponents sees during
    * construction.
    */
   protected LdapServerSupport serverSupport;
   /**
    * Chooses in updateBorder between a bevel with padding and padding alone; defaults to the
    * bevel.
    */
   protected boolean showBorder = true;

   protected JLabel dn;
   protected JLabel connlimit;
   protected JLabel sizelimit;
   protected JLabel timelimit;
   protected JLabel prio;
   protected JnbTextField dnValue;
   protected JnbLdapInteger connlimitValue;
   protected JnbLdapInteger prioValue;
   protected JnbLdapInteger sizelimitValue;
   protected JnbLdapInteger timelimitValue;
   protected JLabel userLabel;
   protected JLabel userWildcardLabel;
   protected JLabel forbiddenLabel;
   protected JLabel forbiddenSubLabel;
   protected JLabel requiredLabel;
   protected JLabel requiredSubLabel;
   protected JnbLdapDN userValue;
   private JnbTextField userWildcard;
   /**
    * The eight DN lists come in pairs of a plain list and a Sub list, each pair mapped one-to-one
    * to the plain and ...Sub setters and getters of LdapPolicy.
    */
   protected MyLdapDNs otherUsersList;
   protected MyLdapDNs otherUsersListSub;
   protected MyLdapDNs requiredotherUsersList;
   protected MyLdapDNs requiredotherUsersListSub;
   protected JLabel forbiddenTargetLabel;
   protected JLabel forbiddenTargetSubLabel;
   protected JLabel requiredTargetLabel;
   protected JLabel requiredTargetSubLabel;
   protected MyLdapDNs forbiddenTargetList;
   protected MyLdapDNs forbiddenTargetListSub;
   protected MyLdapDNs requiredTargetList;
   protected MyLdapDNs requiredTargetListSub;

   protected JLabel quotaMaxOpsLabel;
   protected JnbQuota quotaMaxOpsValue;
   protected JLabel quotaMaxResLabel;
   protected JnbQuota quotaMaxResValue;
   protected JLabel minsblimit;
   protected JnbLdapInteger minsblimitValue;
   protected JLabel tlsRequiredLabel;
   protected JnbCheckBox tlsRequiredButton;
   protected JnbCheckBox discloseViolationButton;
   protected JLabel mustContactDSA;
   protected JLabel prefContactDSA;
   protected JnbTextField mustContactDSAValue;
   protected JnbTextField prefContactDSAValue;

   /**
    * reqTargetPanel is the two-column grid holding all eight titled list panels, and each
    * JTitledPanel wraps exactly one MyLdapDNs list.
    */
   protected JPanel reqTargetPanel;
   protected JTitledPanel reqTargetPanelNosub;
   protected JTitledPanel reqTargetPanelSub;
   protected JTitledPanel forbTargetPanelNosub;
   protected JTitledPanel forbTargetPanelSub;
   protected JTitledPanel reqSBPanelNosub;
   protected JTitledPanel reqSBPanelSub;
   protected JTitledPanel forbSBPanelNosub;
   protected JTitledPanel forbSBPanelSub;

   /**
    * limitPanel holds limitPrioPanel (priority and size limit) on the left and limitConnPanel
    * (connection and time limit) on the right.
    */
   protected JPanel limitPanel;
   protected JPanel limitSizePanel;
   protected JPanel limitTimePanel;
   protected JPanel limitPrioPanel;
   protected JPanel limitConnPanel;

   /**
    * Visible only while the all-users radio button is selected, and its state is read into the
    * policy only in that case.
    */
   private JnbCheckBox inheritButton;
   /**
    * The button group keeps the five user-class radio buttons mutually exclusive;
    * selectedEntryOnylButton starts selected, so the single-entry branch of getLdapPolicy is the
    * default.
    */
   private ButtonGroup userClassButtonGroup;
   private JnbRadioButton selectedEntryOnylButton;
   private JnbRadioButton selectedAllButton ;
   private JnbRadioButton selectAnonymousButton ;
   private JnbRadioButton selectedUserSubUserEntryButton ;
   private JnbRadioButton selectedWildcardUserEntryButton ;
   private TitledBorder scopeBorder;
   private JPanel scopePanel;
   
   /**
    * Lowest packed version, in the encoding of MyServerPolicy.toVersion (major shifted left 32
    * bits, minor shifted left 16, plus build), at which the six extra list panels stay visible;
    * the comparison is >=, so an equal version counts as supported.
    */
   protected static final long ADD_ATTRIBUTES            = 0x00090003007CL;

   /**
    * True only once a server is seen whose root DSE reports a DirX vendor version at or above
    * ADD_ATTRIBUTES; with no server support it is false, because getDirXversion then returns -1.
    */
   protected boolean supportsAddAttributes;

   /** Creates a new policy panel */
   public JLdapPolicyPanel()
   {
      // initComponents must come first because the later calls and every other method use the
      // widgets it creates. With ldapPolicy still null here, updateView changes nothing, so the
      // form starts with its built-in defaults.
      initComponents ();
      updateColors();
      updateBorder();
      updateView();
   }

   /**
    * Passes the connection to all eight lists and the user DN editor, then checks the server
    * version. A null argument is still handed on, but the lists keep their earlier connection
    * because MyLdapDNs.setLdapServerSupport ignores null; the version check and panel hiding are
    * skipped for null.
    */
   public void setLdapServerSupport(LdapServerSupport lss)
   {
      this.serverSupport = lss;
      this.otherUsersList.setLdapServerSupport(serverSupport);
      this.otherUsersListSub.setLdapServerSupport(serverSupport);
      this.requiredotherUsersList.setLdapServerSupport(serverSupport);
      this.requiredotherUsersListSub.setLdapServerSupport(serverSupport);
      this.forbiddenTargetList.setLdapServerSupport(serverSupport);
      this.forbiddenTargetListSub.setLdapServerSupport(serverSupport);
      this.requiredTargetList.setLdapServerSupport(serverSupport);
      this.requiredTargetListSub.setLdapServerSupport(serverSupport);
      this.userValue.setLdapServerSupport(serverSupport);
      if(lss != null){
         // A new MyServerPolicy is made for each check, so its version cache starts empty every
         // time.
         MyServerPolicy sp = new MyServerPolicy();
         long dirXversion = sp.getDirXversion(serverSupport);
         // Recomputed on every non-null call, so switching to another server updates the flag.
         supportsAddAttributes = (dirXversion >= ADD_ATTRIBUTES);
         // On older servers only the plain forbidden search-base panel and the plain forbidden
         // target panel remain visible. A server whose version cannot be read counts as older,
         // because getDirXversion then returns -1, which is below ADD_ATTRIBUTES.
         if (!supportsAddAttributes) {
            forbSBPanelSub.setVisible(false);
            reqSBPanelNosub.setVisible(false);
            reqSBPanelSub.setVisible(false);
            forbTargetPanelSub.setVisible(false);
            reqTargetPanelSub.setVisible(false);
            reqTargetPanelNosub.setVisible(false);
         }
      }
   }

   /**
    * Reads the widgets back into a policy. If a policy was set, it is modified in place and the
    * same object is returned, so every holder of that reference sees the changes; otherwise a new
    * LdapPolicy is built on every call. Both branches pick the user class from the first selected
    * radio button in the order all, anonymous, subtree, wildcard, falling back to single entry.
    */
   public LdapPolicy getLdapPolicy()
   {
      if (ldapPolicy != null) {

         // The inherit flag is recorded only for the all-users class; the other classes leave it
         // as it was on the policy.
         if (selectedAllButton.isSelected()){
           ldapPolicy.setIsAll();
           ldapPolicy.setIsInherit(inheritButton.isSelected());
         }else if (selectAnonymousButton.isSelected()){
           ldapPolicy.setIsAnonymous();
         }else if (selectedUserSubUserEntryButton.isSelected()){
           // Subtree and single entry both take the DN from userValue, while wildcard takes the
           // raw text of userWildcard.
           ldapPolicy.setIsSubUser();
           ldapPolicy.setDn(userValue.getDN());
         }else if(selectedWildcardUserEntryButton.isSelected()){
           ldapPolicy.setIsWildcardUser();
           ldapPolicy.setWildcard(userWildcard.getText());
         } else {
            ldapPolicy.setIsUser();
            ldapPolicy.setDn(userValue.getDN());
         }
         // A null text clears the connection limit. Text that Integer.valueOf cannot parse, such
         // as "12a", is silently ignored and leaves the earlier limit on the policy; "12" sets 12.
         String s = connlimitValue.getText();
         if (s != null) {
            try { Integer i = Integer.valueOf(s);
               ldapPolicy.setConnLimit(i);
            } catch (Exception e) {}
         } else {
            ldapPolicy.setConnLimit(null);
         }
	 // Fills the remaining shared attributes into ldapPolicy itself; this in-place variant writes
	 // the list fields even when they are empty.
	 getCommonLdapPolicyValues();
         // Unlike the other integer fields, a null priority text leaves the priority unchanged
         // instead of clearing it.
         s = prioValue.getText();
         if (s != null) {
            try {
               Integer i = Integer.valueOf(s);
               ldapPolicy.setPrio(i);
            } catch (Exception e) {}
         }
         return ldapPolicy;
      } else {
         // Fresh policy for the case where none was set; fields not written below keep the values
         // LdapPolicy's constructor gives them.
         LdapPolicy p = new LdapPolicy();

         if (selectedAllButton.isSelected()){
           p.setIsAll();
           p.setIsInherit(inheritButton.isSelected());
         }else if (selectAnonymousButton.isSelected()){
           p.setIsAnonymous();
         }else if (selectedUserSubUserEntryButton.isSelected()){
           p.setIsSubUser();
           p.setDn(userValue.getDN());
         }else if(selectedWildcardUserEntryButton.isSelected()){
           p.setIsWildcardUser();
           p.setWildcard(userWildcard.getText());
         } else {
            p.setDn(userValue.getDN());
         }
         String s = connlimitValue.getText();
         if (s != null) {
            try { Integer i = Integer.valueOf(s);
               p.setConnLimit(i);
            } catch (Exception e) {}
         } else {
            p.setConnLimit(null);
         }
         // Uses the variant that writes each list only when it has entries, so empty lists stay at
         // the new policy's defaults.
         getCommonLdapPolicy(p);
         s = prioValue.getText();
         if (s != null) {
            try {
               Integer i = Integer.valueOf(s);
               p.setPrio(i);
            } catch (Exception e) {}
         }
         return p;
      }
   }

   /**
    * Copies size and time limits, minimum level, quotas, DSA names, both checkboxes and the eight
    * DN lists into p. Every integer field follows one rule: null text clears it, unparseable text
    * is ignored, and valid text sets it. Lists are written only when non-null and non-empty, so an
    * emptied list overwrites nothing already in p.
    */
   protected void getCommonLdapPolicy(LdapPolicy p)
   {
      String s = sizelimitValue.getText();
      if (s != null) {
         try { Integer i = Integer.valueOf(s);
            p.setSizeLimit(i);
         } catch (Exception e) {}
      } else {
         p.setSizeLimit(null);
      }
      s = timelimitValue.getText();
      if (s != null) {
         try { Integer i = Integer.valueOf(s);
            p.setTimeLimit(i);
         } catch (Exception e) {}
      } else {
         p.setTimeLimit(null);
      }
      s = minsblimitValue.getText();
      if (s != null) {
         try { Integer i = Integer.valueOf(s);
            p.setMinSbLevel(i);
         } catch (Exception e) {}
      } else {
         p.setMinSbLevel(null);
      }
      // Both branches of each quota and DSA test pass the same value on, so a null simply clears
      // that attribute; the cast expects the widget value to be a String or null.
      s=(String)quotaMaxOpsValue.getValue();
      if (s != null){
         p.setMaxOpsQuota(s);
      } else {
         p.setMaxOpsQuota(null);
      }
      s=(String)quotaMaxResValue.getValue();
      if (s != null){
         p.setMaxResQuota(s);
      } else {
         p.setMaxResQuota(null);
      }

      s=(String)mustContactDSAValue.getValue();
      if (s != null) p.setMustContactDsa(s);
      else p.setMustContactDsa(null);
      s=(String)prefContactDSAValue.getValue();
      if (s != null) p.setPrefContactDsa(s);
      else p.setPrefContactDsa(null);

      boolean b = tlsRequiredButton.isSelected();
      p.setIsTlsRequired(b);
      b = discloseViolationButton.isSelected();
      p.setIsDiscloseViolation(b);
      // Each getValues result is cast to String[], so the lists are expected to hold strings.
      String [] fbsb = (String [])otherUsersList.getValues();
      if (fbsb != null && fbsb.length > 0) { p.setForbiddensearchBases(fbsb); }
      String [] fbsbsub = (String [])otherUsersListSub.getValues();
      if (fbsbsub != null && fbsbsub.length > 0) { p.setForbiddensearchBasesSub(fbsbsub); }
      String [] reqsb = (String [])requiredotherUsersList.getValues();
      if (reqsb != null && reqsb.length > 0) { p.setRequiredsearchBases(reqsb); }
      String [] reqsbsub = (String [])requiredotherUsersListSub.getValues();
      if (reqsbsub != null && reqsbsub.length > 0) { p.setRequiredsearchBasesSub(reqsbsub); }

      String [] fbt = (String [])forbiddenTargetList.getValues();
      if (fbt != null && fbt.length > 0) { p.setForbiddenTargets(fbt); }
      String [] fbtsub = (String [])forbiddenTargetListSub.getValues();
      if (fbtsub != null && fbtsub.length > 0) { p.setForbiddenTargetsSub(fbtsub); }
      String [] reqt = (String [])requiredTargetList.getValues();
      if (reqt != null && reqt.length > 0) { p.setRequiredTargets(reqt); }
      String [] reqtsub = (String [])requiredTargetListSub.getValues();
      if (reqtsub != null && reqtsub.length > 0) { p.setRequiredTargetsSub(reqtsub); }
   }

   /**
    * Same copy as getCommonLdapPolicy, but into ldapPolicy, which must be non-null. Here each list
    * is written unconditionally, so a list the user emptied replaces the old values with the empty
    * result of getValues.
    */
   protected void getCommonLdapPolicyValues()
   {
      String s = sizelimitValue.getText();
      if (s != null) {
         try { Integer i = Integer.valueOf(s);
            ldapPolicy.setSizeLimit(i);
         } catch (Exception e) {}
      } else {
         ldapPolicy.setSizeLimit(null);
      }
      s = timelimitValue.getText();
      if (s != null) {
         try { Integer i = Integer.valueOf(s);
            ldapPolicy.setTimeLimit(i);
         } catch (Exception e) {}
      } else {
         ldapPolicy.setTimeLimit(null);
      }
      s = minsblimitValue.getText();
      if (s != null) {
         try { Integer i = Integer.valueOf(s);
            ldapPolicy.setMinSbLevel(i);
         } catch (Exception e) {}
      } else {
         ldapPolicy.setMinSbLevel(null);
      }
      s = (String) quotaMaxOpsValue.getValue();
      if (s != null) {
         ldapPolicy.setMaxOpsQuota(s);
      } else {
         ldapPolicy.setMaxOpsQuota(null);
      }
      s = (String) quotaMaxResValue.getValue();
      if (s != null) {
         ldapPolicy.setMaxResQuota(s);
      } else {
         ldapPolicy.setMaxResQuota(null);
      }

      s = (String) mustContactDSAValue.getValue();
      if (s != null) {
         ldapPolicy.setMustContactDsa(s);
      } else {
         ldapPolicy.setMustContactDsa(null);
      }
       
      s = (String) prefContactDSAValue.getValue();
      if (s != null) {
         ldapPolicy.setPrefContactDsa(s);
      } else {
         ldapPolicy.setPrefContactDsa(null);
      }

      boolean b = tlsRequiredButton.isSelected();
      ldapPolicy.setIsTlsRequired(b);
      b = discloseViolationButton.isSelected();
      ldapPolicy.setIsDiscloseViolation(b);
      String [] fbsb = (String [])otherUsersList.getValues();
      ldapPolicy.setForbiddensearchBases(fbsb);
      String [] fbsbsub = (String [])otherUsersListSub.getValues();
      ldapPolicy.setForbiddensearchBasesSub(fbsbsub);
      String [] reqsb = (String [])requiredotherUsersList.getValues();
      ldapPolicy.setRequiredsearchBases(reqsb);
      String [] reqsbsub = (String [])requiredotherUsersListSub.getValues();
      ldapPolicy.setRequiredsearchBasesSub(reqsbsub);

      String [] fbt = (String [])forbiddenTargetList.getValues();
      ldapPolicy.setForbiddenTargets(fbt);
      String [] fbtsub = (String [])forbiddenTargetListSub.getValues();
      ldapPolicy.setForbiddenTargetsSub(fbtsub);
      String [] reqt = (String [])requiredTargetList.getValues();
      ldapPolicy.setRequiredTargets(reqt);
      String [] reqtsub = (String [])requiredTargetListSub.getValues();
      ldapPolicy.setRequiredTargetsSub(reqtsub);
   }

   /**
    * Pushes the shared attributes of ldapPolicy into the widgets and does nothing when no policy
    * is set. A null scalar leaves its widget untouched, so a value from an earlier policy stays on
    * screen. The two checkboxes are always set, and each list is reset to null when the policy's
    * array is null or empty.
    */
   protected void updateViewCommon()
   {
      if (ldapPolicy != null) {
         Integer sizelimitval = ldapPolicy.getSizeLimit();
         Integer timelimitval = ldapPolicy.getTimeLimit();
         Integer minsbval = ldapPolicy.getMinsSbLevel();
         String maxOpsQuotaval = ldapPolicy.getMaxOpsQuota();
         String maxResQuotaval = ldapPolicy.getMaxResQuota();
	 String mustval = ldapPolicy.getMustContactDsa();
	 String prefval = ldapPolicy.getPrefContactDsa();
         boolean istlsval = ldapPolicy.isTlsRequired();
         boolean isdiscloseval = ldapPolicy.isDiscloseViolation();

         if (sizelimitval != null) { sizelimitValue.setText(sizelimitval.toString());}
         if (timelimitval != null) { timelimitValue.setText(timelimitval.toString());}
         if (minsbval != null) { minsblimitValue.setText(minsbval.toString());}
         if (maxOpsQuotaval != null) { quotaMaxOpsValue.setValue(maxOpsQuotaval);}
         if (maxResQuotaval != null) { quotaMaxResValue.setValue(maxResQuotaval);}
	 if (mustval != null) { mustContactDSAValue.setValue(mustval); }
	 if (prefval != null) { prefContactDSAValue.setValue(prefval); }
         tlsRequiredButton.setSelected(istlsval);
         discloseViolationButton.setSelected(isdiscloseval);
         String [] fbs = ldapPolicy.getForbiddensearchBases();
         if(fbs != null && fbs.length != 0){
           otherUsersList.setValue(fbs);
         } else {
           otherUsersList.setValue(null);
         }
         String [] fbssub = ldapPolicy.getForbiddensearchBasesSub();
         if(fbssub != null && fbssub.length != 0){
           otherUsersListSub.setValue(fbssub);
         } else {
           otherUsersListSub.setValue(null);
         }
         String [] reqsb = ldapPolicy.getRequiredsearchBases();
         if(reqsb != null && reqsb.length != 0){
           requiredotherUsersList.setValue(reqsb);
         } else {
           requiredotherUsersList.setValue(null);
         }
         String [] reqsbsub = ldapPolicy.getRequiredsearchBasesSub();
         if(reqsbsub != null && reqsbsub.length != 0){
           requiredotherUsersListSub.setValue(reqsbsub);
         } else {
           requiredotherUsersListSub.setValue(null);
         }
         String [] fbt = ldapPolicy.getForbiddenTargets();
         if(fbt != null && fbt.length != 0){
           forbiddenTargetList.setValue(fbt);
         } else {
           forbiddenTargetList.setValue(null);
         }
         String [] fbtsub = ldapPolicy.getForbiddenTargetsSub();
         if(fbtsub != null && fbtsub.length != 0){
           forbiddenTargetListSub.setValue(fbtsub);
         } else {
           forbiddenTargetListSub.setValue(null);
         }
         String [] reqt = ldapPolicy.getRequiredTargets();
         if(reqt != null && reqt.length != 0){
           requiredTargetList.setValue(reqt);
         } else {
           requiredTargetList.setValue(null);
         }
         String [] reqtsub = ldapPolicy.getRequiredTargetsSub();
         if(reqtsub != null && reqtsub.length != 0){
           requiredTargetListSub.setValue(reqtsub);
         } else {
           requiredTargetListSub.setValue(null);
         }
      }
   }

   /**
    * Stores the reference, not a copy, then refreshes the widgets from it, so later getLdapPolicy
    * calls write back into this same object. A null argument clears the reference but leaves the
    * widgets as they were.
    */
   public void setLdapPolicy(LdapPolicy policy)
   {
      ldapPolicy = policy;
      updateView();
   }

   /**
    * Selects the radio button matching the policy's class flags, tested in the order all,
    * anonymous, subtree, wildcard, else single entry; the first true flag wins. The DN goes to
    * userValue for subtree and single entry, and the wildcard text goes to userWildcard.
    * Connection limit and priority are written only when non-null.
    */
   private void updateView()
    {
        if (ldapPolicy != null) {
           String dnstr = ldapPolicy.getDn();
           Integer connlimit = ldapPolicy.getConnLimit();
           ldapPolicy.getSizeLimit();
           ldapPolicy.getTimeLimit();
           ldapPolicy.getMaxOpsQuota();
           Integer prio = ldapPolicy.getPrio();

           if (ldapPolicy.isAll()){
             selectedAllButton.setSelected(true);
             inheritButton.setVisible(true);
             inheritButton.setSelected(ldapPolicy.isInherit());
           }else if (ldapPolicy.isAnonymous()){
             selectAnonymousButton.setSelected(true);
             inheritButton.setVisible(false);
           }else if (ldapPolicy.isSubUser()){
             inheritButton.setVisible(false);
             selectedUserSubUserEntryButton.setSelected(true);
             userValue.setDN(dnstr);
           }else if (ldapPolicy.isWildcardUser()){
             inheritButton.setVisible(false);
             selectedWildcardUserEntryButton.setSelected(true);
             userWildcard.setText(ldapPolicy.getWildcard());
           } else {
             inheritButton.setVisible(false);
             selectedEntryOnylButton.setSelected(true);
             userValue.setDN(dnstr);
           }
           if (connlimit != null) { connlimitValue.setText(connlimit.toString());}
           if (prio != null) { prioValue.setText(prio.toString());}
           updateViewCommon();
           // Needed because setSelected on a radio button does not fire its ActionListener, so
           // without this the field visibility would not follow the selection made above.
           selectionChanged();
        }
    }

  /**
   * Syncs visibility to the chosen user class. The inherit checkbox shows only for all users; the
   * DN editor and its label are shown and mandatory for single entry and subtree; the wildcard
   * field is shown and mandatory only for wildcard. It is called from each radio button's
   * listener, from updateView and at the end of initComponents.
   */
  private void selectionChanged(){
    if(selectedAllButton.isSelected()) {
      inheritButton.setVisible(true);
    } else  {
      inheritButton.setVisible(false);
    }

    if (selectedEntryOnylButton.isSelected() || selectedUserSubUserEntryButton.isSelected()) {
      userValue.setMandatory(true);
      userValue.setVisible(true);
      userLabel.setVisible(true);
    } else {
      userValue.setMandatory(false);
      userValue.setVisible(false);
      userLabel.setVisible(false);
    }
    // Runs after the DN block and hides the DN editor again for the wildcard case; each hidden
    // field is also made non-mandatory.
    if (selectedWildcardUserEntryButton.isSelected()) {
      userWildcard.setVisible(true);
      userWildcard.setMandatory(true);
      userWildcardLabel.setVisible(true);
      userValue.setVisible(false);
      userLabel.setVisible(false);
    } else {
      userWildcard.setVisible(false);
      userWildcard.setMandatory(false);
      userWildcardLabel.setVisible(false);
    }
  }

   private String getDisplayDNPart(final String DN)
   {
     if(DN == null || DN.length() == 0)
       return DN;
       
     String displayValue = null;

     displayValue = findDNPart(DN, "CN");
     if(null == displayValue)
       displayValue = findDNPart(DN, "CommonName");
   
     if(null == displayValue) {
       String surname = null;
       String givenname = null;

       surname = findDNPart(DN, "SN");
       if(null == surname)
         surname = findDNPart(DN, "surname");
       
       givenname = findDNPart(DN, "GN");
       if(null == givenname)
         givenname = findDNPart(DN, "givenname");

       if((null == surname) && (null == givenname)) {
         displayValue = null;
       }
       else {
         StringBuffer buffer = new StringBuffer();
         if(null != givenname)
           buffer.append(givenname);

         if((null != givenname) && (null != surname))
           buffer.append(" ");

         if(null != surname)
           buffer.append(surname);

         displayValue = buffer.toString();
       }
     }

     if(null == displayValue)
       displayValue = findDNPart(DN, "O");
     if(null == displayValue)
       displayValue = findDNPart(DN, "organization");
     if(null == displayValue)
       displayValue = LdapDN.getLastRDN(DN);

     return displayValue;
   }

   private String findDNPart(final String DN, final String rdnType)
   {
     String[] rdns = LdapDN.getRDNs(DN);
     for(int i = 0; i < rdns.length; ++i) {
       String[] rdnComps = LdapDN.getRDNComponents(rdns[i]);
       for(int j = 0; j < rdnComps.length; ++j) {
         if(0 == LdapDN.getRDNComponentType(rdnComps[j]).
                                     compareToIgnoreCase(rdnType)) {
           return LdapDN.getRDNComponentValue(rdnComps[j]);
         }
       }
     }

     return null;
   }

   public String getErrorMessage()
   {
      return errorMessage;
   }

   public void setErrorMessage(String errorMessage)
   {
      this.errorMessage = errorMessage;
   }

   public void setForeground(Color fg)
   {
      super.setForeground(fg);
   }

   /**
    * Propagates the state to every input widget, then recolors the background. Text fields get
    * both setEnabled and setEditable, while the lists, quotas, minimum level, DSA fields,
    * checkboxes and radio buttons get setEnabled only.
    */
   public void setEnabled(boolean enabled)
   {
      super.setEnabled(enabled);
      dnValue.setEnabled(enabled);
      dnValue.setEditable(enabled);
      prioValue.setEnabled(enabled);
      prioValue.setEditable(enabled);
      connlimitValue.setEnabled(enabled);
      connlimitValue.setEditable(enabled);
      sizelimitValue.setEnabled(enabled);
      sizelimitValue.setEditable(enabled);
      timelimitValue.setEnabled(enabled);
      timelimitValue.setEditable(enabled);
      userValue.setEnabled(enabled);
      userValue.setEditable(enabled);
      userWildcard.setEnabled(enabled);
      userWildcard.setEditable(enabled);
      this.selectedAllButton.setEnabled(enabled);
      this.selectedEntryOnylButton.setEnabled(enabled);
      this.selectAnonymousButton.setEnabled(enabled);
      this.selectedUserSubUserEntryButton.setEnabled(enabled);
      this.selectedWildcardUserEntryButton.setEnabled(enabled);
      this.inheritButton.setEnabled(enabled);
      this.otherUsersList.setEnabled(enabled);
      this.otherUsersListSub.setEnabled(enabled);
      this.requiredotherUsersList.setEnabled(enabled);
      this.requiredotherUsersListSub.setEnabled(enabled);
      this.quotaMaxOpsValue.setEnabled(enabled);
      this.quotaMaxResValue.setEnabled(enabled);
      this.minsblimitValue.setEnabled(enabled);
      this.tlsRequiredButton.setEnabled(enabled);
      this.discloseViolationButton.setEnabled(enabled);
      this.prefContactDSAValue.setEnabled(enabled);
      this.mustContactDSAValue.setEnabled(enabled);
      this.forbiddenTargetList.setEnabled(enabled);
      this.forbiddenTargetListSub.setEnabled(enabled);
      this.requiredTargetList.setEnabled(enabled);
      this.requiredTargetListSub.setEnabled(enabled);
      // Must come last because updateColors reads isEnabled(), which super.setEnabled has just
      // changed.
      updateColors();
   }

   /**
    * Takes the look-and-feel colors for an active or an inactive text field, chosen by the panel's
    * own enabled state.
    */
   private void updateColors()
   {
      setBackground(UIManager.getColor(isEnabled()?
            "TextField.background" : "TextField.inactiveBackground"));
   }

   public boolean isShowBorder()
   {
      return showBorder;
   }

    /**
     * Rebuilds the border at once, so the change shows without further calls.
     */
    public void setShowBorder(boolean showBorder)
    {
      this.showBorder = showBorder;
      updateBorder();
    }

    /**
     * Always keeps 3 pixels of empty padding on every side; when showBorder is set, a
     * SmallBevelBorder is placed outside that padding.
     */
    private void updateBorder()
   {
      Border innerBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
      if (showBorder) {
          Border outerBorder = new SmallBevelBorder(1);
          setBorder(BorderFactory.createCompoundBorder(outerBorder, innerBorder));
      } else
         setBorder(innerBorder);
   }

    /**
     * Creates and lays out every widget. It runs from the constructor while serverSupport is still
     * null, so the version lookup here yields -1 and supportsAddAttributes starts false;
     * setLdapServerSupport repeats the check later.
     */
    private void initComponents()
    {
        // Strings come from the bundle looked up for the JLdapPolicy class, the same bundle
        // createCommonUIElements uses.
        ResourceBundle bundle = BundleUtil.getBundle(JLdapPolicy.class);

        this.dn = new JLabel ();
        this.dnValue = new JnbTextField ();
        this.userLabel = new JLabel ();
        this.userValue = new JnbLdapDN ();
        this.userValue.setLdapServerSupport(serverSupport);
        MyServerPolicy sp = new MyServerPolicy();
        long dirXversion = sp.getDirXversion(serverSupport);
        supportsAddAttributes = (dirXversion >= ADD_ATTRIBUTES);
        this.userWildcardLabel = new JLabel ();
        this.userWildcard = new JnbTextField ();

        // Must run before the titled panels below, which copy text and tooltips from the labels it
        // creates, and before the layout code, which adds the widgets it creates.
        createCommonUIElements();
	this.inheritButton = new JnbCheckBox();
        this.userClassButtonGroup = new ButtonGroup();
        this.selectedEntryOnylButton = new JnbRadioButton();
        this.selectedAllButton = new JnbRadioButton() ;
        this.selectAnonymousButton = new JnbRadioButton();
        this.selectedUserSubUserEntryButton = new JnbRadioButton() ;
        this.selectedWildcardUserEntryButton = new JnbRadioButton() ;
        this.scopePanel = new JPanel();
        CellConstraints cc=new CellConstraints();

        this.dn.setText ("User:");
        // Main grid: a left-aligned label column, a 4dlu gap and a growing value column. The row
        // list has 39 entries, with odd entries as pref rows and even ones as gaps; widgets go
        // only into pref rows 1, 9, 13, 15, 17, 19, 23, 25 and 39, so editing the row list shifts
        // those indices.
        setLayout (new FormLayout (
              "left:pref,4dlu,pref:grow",
              "pref,3dlu,pref,3dlu,pref,5dlu,pref,3dlu,pref,3dlu,pref,5dlu,pref,3dlu,pref,9dlu,"+
              "pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,9dlu,pref,3dlu,pref,3dlu,pref,"+
              "3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref"));
        // scopePanel groups the user-class controls under a titled border and uses GridBagLayout,
        // with the five radio buttons side by side in grid row 0, columns 0 to 4.
        scopeBorder = BorderFactory.createTitledBorder(bundle.getString("JLdapPolicy.userClassTitle.text"));
        scopePanel.setLayout (new GridBagLayout());
        scopePanel.setBorder(scopeBorder);

        selectedEntryOnylButton.setTextWithMnemonic(bundle.getString("JLdapPolicy.userClassButton.text"));
        selectedEntryOnylButton.setToolTipText(bundle.getString("JLdapPolicy.userClassButton.tooltip"));
        // Each radio button's listener calls selectionChanged, so the visible fields follow a
        // click.
        selectedEntryOnylButton.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e) {
               selectionChanged();
            }
         });
        // Single entry is the default selection, so a fresh panel shows the DN editor once
        // selectionChanged runs at the end of this method.
        selectedEntryOnylButton.setSelected(true);
        userClassButtonGroup.add(selectedEntryOnylButton);
        scopePanel.add (
           selectedEntryOnylButton,
           new GridBagConstraints(0, 0, 1, 1, 1, 0,
              GridBagConstraints.WEST,
              GridBagConstraints.HORIZONTAL,
               new Insets(0, 6, 0, 6), 0, 0));

        selectedAllButton.setTextWithMnemonic(bundle.getString("JLdapPolicy.allUserClassButton.text"));
        selectedAllButton.setToolTipText(bundle.getString("JLdapPolicy.allUserClassButton.tooltip"));
        selectedAllButton.addActionListener(new ActionListener()
        {
           public void actionPerformed(ActionEvent e) {
              selectionChanged();
           }
        });
        userClassButtonGroup.add(selectedAllButton);
        scopePanel.add (
           selectedAllButton,
           new GridBagConstraints(1, 0, 1, 1, 1, 0,
              GridBagConstraints.WEST,
              GridBagConstraints.HORIZONTAL,
               new Insets(0, 6, 0, 6), 0, 0));
        selectAnonymousButton.setTextWithMnemonic(bundle.getString("JLdapPolicy.anonymousUserClassButton.text"));
        selectAnonymousButton.setToolTipText(bundle.getString("JLdapPolicy.anonymousUserClassButton.tooltip"));
        selectAnonymousButton.addActionListener(new ActionListener()
        {
           public void actionPerformed(ActionEvent e) {
              selectionChanged();
           }
        });
        userClassButtonGroup.add(selectAnonymousButton);
        scopePanel.add (
           selectAnonymousButton,
           new GridBagConstraints(2, 0, 1, 1, 1, 0,
              GridBagConstraints.WEST,
              GridBagConstraints.HORIZONTAL,
               new Insets(0, 6, 0, 6), 0, 0));

        selectedUserSubUserEntryButton.setTextWithMnemonic(bundle.getString("JLdapPolicy.subUserClassButton.text"));
        selectedUserSubUserEntryButton.setToolTipText(bundle.getString("JLdapPolicy.subUserClassButton.tooltip"));
        selectedUserSubUserEntryButton.addActionListener(new ActionListener()
        {
           public void actionPerformed(ActionEvent e) {
               selectionChanged();
            }
        });
        userClassButtonGroup.add (selectedUserSubUserEntryButton);
        scopePanel.add (
           selectedUserSubUserEntryButton,
           new GridBagConstraints(3, 0, 1, 1, 1, 0,
              GridBagConstraints.WEST,
              GridBagConstraints.HORIZONTAL,
               new Insets(0, 6, 0, 6), 0, 0));

        selectedWildcardUserEntryButton.setTextWithMnemonic(bundle.getString("JLdapPolicy.wildcardUserClassButton.text"));
        selectedWildcardUserEntryButton.setToolTipText(bundle.getString("JLdapPolicy.wildcardUserClassButton.tooltip"));
        selectedWildcardUserEntryButton.addActionListener(new ActionListener()
        {
           public void actionPerformed(ActionEvent e) {
               selectionChanged();
            }
        });
        userClassButtonGroup.add(selectedWildcardUserEntryButton);
        scopePanel.add (
           selectedWildcardUserEntryButton,
           new GridBagConstraints (4, 0, 1, 1, 1, 0,
              GridBagConstraints.WEST,
              GridBagConstraints.HORIZONTAL,
               new Insets(0, 6, 0, 6), 0, 0));

        inheritButton.setTextWithMnemonic(bundle.getString("JLdapPolicy.inheritButton.text"));
        inheritButton.setToolTipText(bundle.getString("JLdapPolicy.inheritButton.tooltip"));
	// The inherit checkbox, user label, DN editor and wildcard row sit in grid rows 5 to 8;
	// GridBagLayout gives the empty rows 1 to 4 no height, so only their order matters.
	scopePanel.add (
           inheritButton,
           new GridBagConstraints (0, 5, 1, 1, 1, 0,
              GridBagConstraints.WEST,
              GridBagConstraints.HORIZONTAL,
              new Insets (0, 6, 0, 6), 0, 0));

        userLabel.setText(bundle.getString("JLdapPolicy.chooser.text"));
        userLabel.setToolTipText(bundle.getString("JLdapPolicy.chooser.tooltip"));
        scopePanel.add(
           userLabel,
           new GridBagConstraints(0, 6, 1, 1, 1, 0,
              GridBagConstraints.WEST,
              GridBagConstraints.HORIZONTAL,
              new Insets(0, 6, 0, 6), 0, 0));
        // The DN editor spans all five radio-button columns.
        scopePanel.add (userValue,
              new GridBagConstraints (0, 7, 5, 1, 1, 0,
                 GridBagConstraints.WEST,
                 GridBagConstraints.HORIZONTAL,
                 new Insets (0, 6, 0, 6), 0, 0));

	userWildcardLabel.setText(bundle.getString("JLdapPolicy.wildcard.text"));
        userWildcardLabel.setToolTipText(bundle.getString("JLdapPolicy.wildcard.tooltip"));
        scopePanel.add(userWildcardLabel,
	   new GridBagConstraints(0, 8, 1, 1, 0.25, 0,
	    GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL,
              new Insets(0, 6, 0, 6), 0, 0));
        // The wildcard field spans columns 1 to 4, and its weightx of 8 against the label's 0.25
        // gives it nearly all the spare width.
        scopePanel.add(userWildcard,
           new GridBagConstraints(1, 8, 4, 1, 8, 0,
              GridBagConstraints.WEST,
              GridBagConstraints.HORIZONTAL,
              new Insets(0, 6, 0, 6), 0, 0));

        // Spans the scope panel across all three main columns: label, gap and value.
        add (scopePanel, cc.xywh (1, 1, 3, 1));

        // Two equally growing columns hold the priority and connection sub-panels side by side.
        limitPanel = new JPanel();
        limitPanel.setLayout(new FormLayout
           ("pref:grow,4dlu,pref:grow","pref,3dlu,pref,3dlu"));
        limitPrioPanel = new JPanel();
        limitPrioPanel.setLayout(new FormLayout
           ("left:pref,4dlu,pref:grow","pref,3dlu,pref,3dlu"));
        limitPrioPanel.add(prio, cc.xy(1, 1));
        limitPrioPanel.add(prioValue, cc.xy(3, 1));
        limitPrioPanel.add(sizelimit, cc.xy(1, 3));
        limitPrioPanel.add(sizelimitValue, cc.xy(3,3));
        limitConnPanel = new JPanel();
        limitConnPanel.setLayout(new FormLayout
           ("left:pref,4dlu,pref:grow","pref,3dlu,pref,3dlu"));
        limitConnPanel.add(connlimit, cc.xy(1, 1));
        limitConnPanel.add(connlimitValue, cc.xy(3, 1));
        limitConnPanel.add(timelimit, cc.xy(1, 3));
        limitConnPanel.add(timelimitValue, cc.xy(3,3));
        limitPanel.add(limitPrioPanel, cc.xy(1,1));
        limitPanel.add(limitConnPanel, cc.xy(3, 1));
        // The limits block sits in row 9 and spans all main columns.
        add (limitPanel, cc.xywh(1, 9, 3, 1));

        // Quota and minimum-level rows use the label and value columns of the main grid, and the
        // two checkboxes take one column each in row 19.
        add(quotaMaxOpsLabel, cc.xy(1, 13));
        add(quotaMaxOpsValue, cc.xy(3, 13));
        add(quotaMaxResLabel, cc.xy(1, 15));
        add(quotaMaxResValue, cc.xy(3, 15));
        add(minsblimit, cc.xy(1, 17));
        add(minsblimitValue, cc.xy(3, 17));
        add(tlsRequiredButton, cc.xy(1,19));
        add(discloseViolationButton, cc.xy(3, 19));

        add(mustContactDSA, cc.xy(1, 23));
        add(mustContactDSAValue, cc.xy(3, 23));
        add(prefContactDSA, cc.xy(1, 25));
        add(prefContactDSAValue, cc.xy(3, 25));

        // Two-column grid of the eight list panels: forbidden search bases in row 1, required
        // search bases in row 3, forbidden targets in row 5 and required targets in row 7, each
        // with the plain list on the left and the Sub list on the right.
        reqTargetPanel = new JPanel();
        reqTargetPanel.setLayout(new FormLayout
           ("pref:grow,4dlu,pref:grow",
            "pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu"));
        // set the titles of the associated searchbase and target panels

        forbSBPanelNosub = new JTitledPanel();
        // Each titled panel holds one list in a single growing column; title and tooltip are
        // copied as strings here, so later changes to the labels do not reach the panel.
        forbSBPanelNosub.setLayout(new FormLayout("pref:grow","pref,3dlu"));
        forbSBPanelNosub.setTitle(forbiddenLabel.getText());
        forbSBPanelNosub.setToolTipText(forbiddenLabel.getToolTipText());
        forbSBPanelNosub.add(otherUsersList, cc.xy(1, 1));
        forbSBPanelSub = new JTitledPanel();
        forbSBPanelSub.setLayout(new FormLayout("pref:grow","pref,3dlu"));
        forbSBPanelSub.setTitle(forbiddenSubLabel.getText());
        forbSBPanelSub.setToolTipText(forbiddenSubLabel.getToolTipText());
        forbSBPanelSub.add(otherUsersListSub, cc.xy(1, 1));
        reqSBPanelNosub = new JTitledPanel();
        reqSBPanelNosub.setLayout(new FormLayout("pref:grow","pref,3dlu"));
        reqSBPanelNosub.setTitle(requiredLabel.getText());
        reqSBPanelNosub.setToolTipText(requiredLabel.getToolTipText());
        reqSBPanelNosub.add(requiredotherUsersList, cc.xy(1, 1));
        reqSBPanelSub = new JTitledPanel();
        reqSBPanelSub.setLayout(new FormLayout("pref:grow","pref,3dlu"));
        reqSBPanelSub.setTitle(requiredSubLabel.getText());
        reqSBPanelSub.setToolTipText(requiredSubLabel.getToolTipText());
        reqSBPanelSub.add(requiredotherUsersListSub, cc.xy(1, 1));

        forbTargetPanelNosub = new JTitledPanel();
        forbTargetPanelNosub.setLayout(new FormLayout("pref:grow","pref,3dlu"));
        forbTargetPanelNosub.setTitle(forbiddenTargetLabel.getText());
        forbTargetPanelNosub.setToolTipText(forbiddenTargetLabel.getToolTipText());
        forbTargetPanelNosub.add(forbiddenTargetList, cc.xy(1, 1));
        forbTargetPanelSub = new JTitledPanel();
        forbTargetPanelSub.setLayout(new FormLayout("pref:grow","pref,3dlu"));
        forbTargetPanelSub.setTitle(forbiddenTargetSubLabel.getText());
        forbTargetPanelSub.setToolTipText(forbiddenTargetSubLabel.getToolTipText());
        forbTargetPanelSub.add(forbiddenTargetListSub, cc.xy(1, 1));
        reqTargetPanelNosub = new JTitledPanel();
        reqTargetPanelNosub.setTitle(requiredTargetLabel.getText());
        reqTargetPanelNosub.setToolTipText(requiredTargetLabel.getToolTipText());
        reqTargetPanelNosub.setLayout(new FormLayout("pref:grow","pref,3dlu"));
        reqTargetPanelNosub.add(requiredTargetList, cc.xy(1, 1));
        reqTargetPanelSub = new JTitledPanel();
        reqTargetPanelSub.setTitle(requiredTargetSubLabel.getText());
        reqTargetPanelSub.setToolTipText(requiredTargetSubLabel.getToolTipText());
        reqTargetPanelSub.setLayout(new FormLayout("pref:grow","pref,3dlu"));
        reqTargetPanelSub.add(requiredTargetListSub, cc.xy(1, 1));

        reqTargetPanel.add(forbSBPanelNosub, cc.xy(1, 1));
        reqTargetPanel.add(forbSBPanelSub, cc.xy(3, 1));
        reqTargetPanel.add(reqSBPanelNosub, cc.xy(1, 3));
        reqTargetPanel.add(reqSBPanelSub, cc.xy(3, 3));
        reqTargetPanel.add(forbTargetPanelNosub, cc.xy(1, 5));
        reqTargetPanel.add(forbTargetPanelSub, cc.xy(3, 5));
        reqTargetPanel.add(reqTargetPanelNosub, cc.xy(1, 7));
        reqTargetPanel.add(reqTargetPanelSub, cc.xy(3, 7));
        // Placed in row 39, the last row of the main grid.
        add(reqTargetPanel, cc.xywh(1, 39, 3, 1));

        // Starts the main editors enabled and editable; setEnabled on the panel later switches
        // them together.
        this.dnValue.setEnabled (true);
        this.prioValue.setEnabled (true);
        this.connlimitValue.setEnabled (true);
        this.sizelimitValue.setEnabled (true);
        this.timelimitValue.setEnabled (true);
        this.dnValue.setEditable(true);
        this.prioValue.setEditable(true);
        this.connlimitValue.setEditable(true);
        this.sizelimitValue.setEditable(true);
        this.timelimitValue.setEditable(true);
        this.userValue.setEnabled (true);
        this.userValue.setEditable(true);
        this.otherUsersList.setEnabled(true);
        this.otherUsersListSub.setEnabled(true);
        this.forbiddenTargetList.setEnabled(true);
        this.forbiddenTargetListSub.setEnabled(true);
        this.requiredTargetList.setEnabled(true);
        this.requiredTargetListSub.setEnabled(true);
        this.inheritButton.setEnabled (true);
        this.scopePanel.setEnabled (true);
        // Applies the visibility rules for the default single-entry selection: DN editor shown and
        // mandatory, inherit checkbox and wildcard field hidden.
        selectionChanged();
    }

    /**
     * Builds the widgets shared by the limits, quota, DSA and list sections, with texts and
     * tooltips from the bundle. It is protected, so a subclass may replace it, but initComponents
     * then relies on every field assigned here being non-null.
     */
    protected void createCommonUIElements(){
        ResourceBundle bundle = BundleUtil.getBundle(JLdapPolicy.class);
        this.connlimit = new JLabel ();
        this.connlimit.setText(bundle.getString("JLdapPolicy.connLimit.text"));
        this.connlimit.setToolTipText(bundle.getString("JLdapPolicy.connLimit.tooltip"));
        this.sizelimit = new JLabel ();
        this.sizelimit.setText(bundle.getString("JLdapPolicy.sizeLimit.text"));
        this.sizelimit.setToolTipText(bundle.getString("JLdapPolicy.sizeLimit.tooltip"));
        this.timelimit = new JLabel ();
        this.timelimit.setText(bundle.getString("JLdapPolicy.timeLimit.text"));
        this.timelimit.setToolTipText(bundle.getString("JLdapPolicy.timeLimit.tooltip"));
        this.prio = new JLabel ();
        this.prio.setText(bundle.getString("JLdapPolicy.priority.text"));
        this.prio.setToolTipText(bundle.getString("JLdapPolicy.priority.tooltip"));
        this.connlimitValue = new JnbLdapInteger ();
        // The connection limit may be empty and must be at least 0. Size and time limits may be
        // empty with no minimum set here, and priority keeps the widget's defaults.
        this.connlimitValue.setAllowEmptyValue(true);
        this.connlimitValue.setMinimumValue(0L);
        this.sizelimitValue = new JnbLdapInteger ();
        this.sizelimitValue.setAllowEmptyValue(true);
        this.timelimitValue = new JnbLdapInteger ();
        this.timelimitValue.setAllowEmptyValue(true);
        this.prioValue = new JnbLdapInteger ();
        this.forbiddenLabel = new JLabel ();
        this.forbiddenLabel.setText(bundle.getString("JLdapPolicy.forbSB.text"));
        this.forbiddenLabel.setToolTipText(bundle.getString("JLdapPolicy.forbSB.tooltip"));
        this.otherUsersList = new MyLdapDNs();
        this.forbiddenSubLabel = new JLabel ();
        this.forbiddenSubLabel.setText(bundle.getString("JLdapPolicy.forbSBsub.text"));
        this.forbiddenSubLabel.setToolTipText(bundle.getString("JLdapPolicy.forbSBsub.tooltip"));
        this.otherUsersListSub = new MyLdapDNs();
        this.requiredLabel = new JLabel ();
        this.requiredLabel.setText(bundle.getString("JLdapPolicy.requiredSB.text"));
        this.requiredLabel.setToolTipText(bundle.getString("JLdapPolicy.requiredSB.tooltip"));
        this.requiredotherUsersList = new MyLdapDNs();
        this.requiredSubLabel = new JLabel ();
        this.requiredSubLabel.setText(bundle.getString("JLdapPolicy.requiredSBsub.text"));
        this.requiredSubLabel.setToolTipText(bundle.getString("JLdapPolicy.requiredSBsub.tooltip"));
        this.requiredotherUsersListSub = new MyLdapDNs();
        this.forbiddenTargetLabel = new JLabel ();
        this.forbiddenTargetLabel.setText(bundle.getString("JLdapPolicy.forbTGT.text"));
        this.forbiddenTargetLabel.setToolTipText(bundle.getString("JLdapPolicy.forbTGT.tooltip"));
        this.forbiddenTargetList = new MyLdapDNs();
        this.forbiddenTargetSubLabel = new JLabel ();
        this.forbiddenTargetSubLabel.setText(bundle.getString("JLdapPolicy.forbTGTsub.text"));
        this.forbiddenTargetSubLabel.setToolTipText(bundle.getString("JLdapPolicy.forbTGTsub.tooltip"));
        this.forbiddenTargetListSub = new MyLdapDNs();
        this.requiredTargetLabel = new JLabel();
        this.requiredTargetLabel.setText(bundle.getString("JLdapPolicy.requiredTGT.text"));
        this.requiredTargetLabel.setToolTipText(bundle.getString("JLdapPolicy.requiredTGT.tooltip"));
        this.requiredTargetList = new MyLdapDNs ();
        this.requiredTargetSubLabel = new JLabel();
        this.requiredTargetSubLabel.setText(bundle.getString("JLdapPolicy.requiredTGTsub.text"));
        this.requiredTargetSubLabel.setToolTipText(bundle.getString("JLdapPolicy.requiredTGTsub.tooltip"));
        requiredTargetListSub  = new MyLdapDNs ();

        quotaMaxOpsLabel = new JLabel();
        quotaMaxOpsLabel.setText(bundle.getString("JLdapPolicy.maxopsquota.text"));
        quotaMaxOpsLabel.setToolTipText(bundle.getString("JLdapPolicy.maxopsquota.tooltip"));
        quotaMaxOpsValue = new JnbQuota();
        quotaMaxResLabel = new JLabel();
        quotaMaxResLabel.setText(bundle.getString("JLdapPolicy.maxresquota.text"));
        quotaMaxResLabel.setToolTipText(bundle.getString("JLdapPolicy.maxresquota.tooltip"));
        quotaMaxResValue = new JnbQuota();
        minsblimit = new JLabel();
        minsblimit.setText(bundle.getString("JLdapPolicy.minsblevel.text"));
        minsblimit.setToolTipText(bundle.getString("JLdapPolicy.minsblevel.tooltip"));
        minsblimitValue = new JnbLdapInteger();
        minsblimitValue.setAllowEmptyValue(true);
        // The minimum level may be empty; otherwise it must be at least 1.
        minsblimitValue.setMinimumValue(1L);
        tlsRequiredLabel = new JLabel();
        tlsRequiredButton = new JnbCheckBox();
        tlsRequiredButton.setTextWithMnemonic(bundle.getString("JLdapPolicy.tls.text"));
        tlsRequiredButton.setToolTipText(bundle.getString("JLdapPolicy.tls.tooltip"));
        discloseViolationButton = new JnbCheckBox();
        discloseViolationButton.setTextWithMnemonic(bundle.getString("JLdapPolicy.discloseViolation.text"));
        discloseViolationButton.setToolTipText(bundle.getString("JLdapPolicy.discloseViolation.tooltip"));
        mustContactDSA = new JLabel();
        mustContactDSA.setText(bundle.getString("JLdapPolicy.mustDSA.text"));
        mustContactDSA.setToolTipText(bundle.getString("JLdapPolicy.mustDSA.tooltip"));
        prefContactDSA = new JLabel();
        prefContactDSA.setText(bundle.getString("JLdapPolicy.prefDSA.text"));
        prefContactDSA.setToolTipText(bundle.getString("JLdapPolicy.prefDSA.tooltip"));
        mustContactDSAValue = new JnbTextField();
        prefContactDSAValue = new JnbTextField();
    }

    public void setNode(Node node)
   {
   }

   public Node getNode()
   {
      return null;
   }

   public void setPropertyDescriptor(NodePropertyDescriptor pd)
   {
   }

   public NodePropertyDescriptor getPropertyDescriptor()
   {
      return null;
   }

   public void setValue(Object value)
   {
   }

   public Object getValue()
   {
      return null;
   }

   /**
    * DN list widget: a multi-value table whose single column is edited with a ValueEditorLdapDN.
    * m_lss is the last non-null server support given to it, and it is pushed to the column editor
    * when it changes and when the enabled state changes.
    */
   public class MyLdapDNs extends JnbMultiValue{
     LdapServerSupport m_lss;

     public MyLdapDNs(){
       super();
       // Column 0's editor is what setLdapServerSupport, createValue and setEnabled look up later
       // to pass on the server support; they act on it only when it is a ValueEditorLdapDN.
       getTable().getColumnModel().getColumn(0).setCellEditor(propertyCellEditor);
       getTable().setAutoResizeRowHeight(true);
       getTable().setAutoResizeRowHeightOnEdit(true);
       setPreferredSize(new Dimension(250,60));
     }

     /**
      * Renders list cells through the LDAP DN property editor.
      */
     protected NodePropertyCellRenderer createNodePropertyCellRenderer()
     {
        return new NodePropertyCellRenderer(LdapDNPropertyEditor.class);
     }

     /**
      * Builds the DN cell editor from a NodePropertyDescriptor whose editor class is
      * ValueEditorLdapDN. If building the descriptor throws IntrospectionException, the trace is
      * printed and the no-argument editor is used instead; either way the editor receives the
      * current m_lss, which may still be null.
      */
     protected NodePropertyCellEditor createNodePropertyCellEditor()
     {
        NodePropertyDescriptor pd = null;
        try{
          pd = new NodePropertyDescriptor("dummy");
          pd.setPropertyEditorClass(ValueEditorLdapDN.class);
        } catch (IntrospectionException e) {
          e.printStackTrace();
        }
        if(pd != null){
          ValueEditorLdapDN ed = new ValueEditorLdapDN(pd);
          ed.setLdapServerSupport(m_lss);
          return ed;
        } else {
          ValueEditorLdapDN ed = new ValueEditorLdapDN();
          ed.setLdapServerSupport(m_lss);
          return ed;
        }
     }

     /**
      * Produces the value for a new list row. With a JnbLdapDN editor bean, it gives the bean
      * server support from m_lss or, when that is null, from the bound node, and returns the
      * bean's createNewValue result. Otherwise it falls back to the descriptor's property type:
      * null, primitive or array types give null, Boolean gives false, and any other type gives a
      * new instance from its no-argument constructor.
      */
     protected Object createValue() throws CancelException
     {
     // Uses the inherited descriptor when one is bound; otherwise builds one whose editor class is
     // ValueEditorLdapDN.
     NodePropertyDescriptor pd = getPropertyDescriptor();
     if (pd == null) {
	  try{
            pd = new NodePropertyDescriptor("dummy");
            pd.setPropertyEditorClass(ValueEditorLdapDN.class);
          } catch (IntrospectionException e) {
            e.printStackTrace();
          }
        }
        Class<?> editorBeanClass = JnbLdapDN.class;
        if (editorBeanClass != null && NodeEditorBeanMultiValue.class.isAssignableFrom(editorBeanClass)) {
            NodeEditorBean editorBean = NodePropertyCellEditor.createEditorBean(editorBeanClass);
            if (editorBean != null) {
               // When m_lss is null, the bound node is cast to ILdapServerSupportNode without a
               // check, so nodes bound here must implement it; with no bound node, the bean gets
               // no server support from this method.
               if (m_lss == null || !( editorBean instanceof JnbLdapDN)){
                  MultiValueNodeBoundBeanSupport nbs = getNodeBoundBeanSupport();
                  if (nbs != null) {
                     Node node = nbs.getNode();
                     if (node != null) {
                        LdapServerSupport lss = ((ILdapServerSupportNode) node).getLdapServerSupport();
                        if (editorBean instanceof JnbLdapDN) {
                           ((JnbLdapDN) editorBean).setLdapServerSupport(lss);
                        }
                     }
                  }
               } else {
                  ((JnbLdapDN) editorBean).setLdapServerSupport(m_lss);
               }
               Object o =  ((NodeEditorBeanMultiValue)editorBean).createNewValue();
               this.getModel();
               // After the value is created, the column editor is refreshed with m_lss, so
               // in-place edits use the same connection.
               javax.swing.table.TableCellEditor te = this.getTable().getColumnModel().getColumn(0).getCellEditor();
               if (te instanceof ValueEditorLdapDN){
                 ((ValueEditorLdapDN)te).setLdapServerSupport(m_lss);
               }
               return o;
            }
        }
        Class<?> propType = pd.getPropertyType();
        if (propType == null || propType.isPrimitive() || propType.isArray()) {
           return null;
        }
        try {
           // Boolean is special-cased because it has no public no-argument constructor for
           // newInstance to call.
           if ("java.lang.Boolean".equalsIgnoreCase(propType.getName())) {
              return false;
           } else {
              return propType.newInstance();
           }
        } catch (Exception ex) {
           // Failures are logged, reported through TopManager when one is available, and yield
           // null instead of a new row value.
           ErrorLogger.exception("Can't create new item (class " + propType.getName() + ")", ex);
           if (TopManager.isTopManagerAvailable()) {
              TopManager.getDefault().notifyException(ex);
           }
           return null;
        }
     }

     /**
      * Null is ignored, so an earlier connection survives; a non-null value is stored and passed
      * to column 0's editor if that editor is a ValueEditorLdapDN.
      */
     public void setLdapServerSupport(LdapServerSupport lss){
       if (lss != null) {
          m_lss = lss;
          javax.swing.table.TableCellEditor te = this.getTable().getColumnModel().getColumn(0).getCellEditor();
          if (te instanceof ValueEditorLdapDN){
            ((ValueEditorLdapDN)te).setLdapServerSupport(m_lss);
          }
       }
     }

     /**
      * Changes the state, refreshes row heights and installs a new DN editor. When the list is
      * bound to a node, the new editor goes on column 0, and both it and m_lss take the node's
      * server support, replacing any value set through setLdapServerSupport; that node must
      * implement ILdapServerSupportNode. Without a node, a new editor carrying m_lss and the
      * requested state is passed to the table's setCellEditor instead of to column 0.
      */
     public void setEnabled(boolean enabled){
       super.setEnabled(enabled);
       getTable().updateRowHeights(null);
       javax.swing.table.TableCellEditor te = this.getTable().getColumnModel().getColumn(0).getCellEditor();
       if (te instanceof ValueEditorLdapDN){
         ((ValueEditorLdapDN)te).setLdapServerSupport(m_lss);
       }
       if (getNode() != null){
          NodePropertyDescriptor pd = null;
          try{
            pd = new NodePropertyDescriptor("dummy");
            pd.setPropertyEditorClass(ValueEditorLdapDN.class);
          } catch (IntrospectionException e) {
            e.printStackTrace();
          }
          ValueEditorLdapDN ed = new ValueEditorLdapDN();
          if (pd != null){
            ed = new ValueEditorLdapDN(pd);
          }
          ed.setLdapServerSupport(m_lss);
          ed.setEnabled(true);
          getTable().getColumnModel().getColumn(0).setCellEditor(ed);
          Node node = this.getNode();
          LdapServerSupport lss = ((ILdapServerSupportNode) node).getLdapServerSupport();
          ed.setLdapServerSupport(lss);
          m_lss = lss;
       } else {
          ValueEditorLdapDN ed = new ValueEditorLdapDN();
          ed.setLdapServerSupport(m_lss);
          ed.setEnabled(enabled);
          getTable().setCellEditor(ed);
       }
     }
   }
   /**
    * Derives a comparable number for the server's DirX version from the vendorVersion attribute of
    * the root DSE. Versions are packed into one long, so a plain >= comparison orders them, and a
    * negative result means the version is unknown.
    */
   public class MyServerPolicy {
      private static final String VENDOR_PREFIX               = "vendorVersion:";
      private static final String DIRX_PREFIX                 = "dirxVersion:";
      private Properties properties;
      /**
       * Per-instance cache from vendor string to packed version, created on first use; only
       * successful parses are stored, so a failing string is parsed again on each call.
       */
      private HashMap vendorVersion2dirxVersionCache;

      private boolean matches(String vendorVersion, String key)
      {
         String value = properties.getProperty(key);
         if (value == null) {
            return false;
         } else if (value.startsWith(VENDOR_PREFIX)) {
            return vendorVersion.matches(value.substring(VENDOR_PREFIX.length()).trim());
         } else if (value.startsWith(DIRX_PREFIX)) {
            return matchedDirXversion(vendorVersion, value.substring(DIRX_PREFIX.length()).trim());
         } else {
            String[] values = Utilities.string2array(value, ", ");
            if (values == null) {
               return false;
            } else {
               for (int i = 0; i < values.length; i++) {
                  if (matches(vendorVersion, values[i])) {
                     return true;
                  }
               }
               return false;
            }
         }
      }

      /**
       * Compares the server's packed version with a required version given as text; an unreadable
       * value on either side counts as no match rather than as a lower version.
       */
      private boolean matchedDirXversion(String vendorVersion, String dirxVersion)
      {
         long currentVersion = vendorVersion2dirxversion(vendorVersion);
         long requiredVersion = toVersion(dirxVersion);
         if (currentVersion < 0 || requiredVersion < 0) {
            return false;
         } else {
            return (currentVersion >= requiredVersion);
         }
      }

      /**
       * Accepts only strings starting with "DirX" (case-sensitive). The result is the first
       * space-separated token that begins with a digit and parses to a version above zero; for
       * example, "DirX 6.1" skips "DirX" and returns toVersion("6.1").
       */
      private long vendorVersion2dirxversion(String vendorVersion)
      {
         if (!vendorVersion.startsWith("DirX")) {
            return -1;
         } else {
            if (vendorVersion2dirxVersionCache == null) {
               vendorVersion2dirxVersionCache = new HashMap();
            }
            Long lversion = (Long)vendorVersion2dirxVersionCache.get(vendorVersion);
            if (lversion != null) {
               return lversion.longValue();
            } else {
               StringTokenizer st = new StringTokenizer(vendorVersion, " ");
               while (st.hasMoreTokens()) {
                  String token = st.nextToken();

                  // Skips tokens that do not start with a digit so words are not parsed;
                  // StringTokenizer never returns empty tokens, so charAt(0) always has a
                  // character.
                  if (!Character.isDigit(token.charAt(0)))
                     continue;
                  
                  long version = toVersion(token);
                  // A token that parses to 0, such as "0.0", is passed over and the scan
                  // continues.
                  if (version > 0) {
                     vendorVersion2dirxVersionCache.put(vendorVersion, Long.valueOf(version));
                     return version;
                  }
               }
               return -1;
            }
         }
      }

      /**
       * Packs a dotted version into major << 32 plus minor << 16 plus build, trying the three-part
       * pattern first and the two-part one second, after dots are replaced by 'x'. "6.0.0-02"
       * becomes "6x0x0-02", and the three-part pattern reads 6, 0 and 0 (number parsing stops at
       * the dash), giving 6 << 32 = 25769803776. "6.1" fails the three-part pattern, matches the
       * two-part one with build 0, and gives (6 << 32) + (1 << 16) = 25769869312.
       */
      private long toVersion(String version)
      {
         // DirX version   example: 6.0.0-02 or 6.0
         String[] patterns = { "{0,number,integer}x{1,number,integer}x{2,number,integer}",
                               "{0,number,integer}x{1,number,integer}"};

         // replace all dots by 'x'
         version = version.replace('.', 'x');

         long major;
         long minor;
         long build;

         for (int i = 0; i < patterns.length; i++) {
            try {
               MessageFormat mf = new MessageFormat(patterns[i]);
               Object[] objs = mf.parse(version);
               major = ((Number)objs[0]).intValue();
               minor = ((Number)objs[1]).intValue();
               build = 0;
               if (objs.length > 2 && objs[2] != null) {
                  build = ((Number)objs[2]).intValue();
               }
               // Minor and build must each stay below 65536, or they spill into the next field and
               // break the ordering.
               return (major << 32) + (minor << 16) + build;
            } catch (ParseException e) {
               // try next pattern
            }
         }
         // Reached when neither pattern parses; -1 makes every caller treat the version as
         // unknown.
         return -1;
      }

      /**
       * Returns -1 when there is no server support, no root DSE or no vendorVersion value;
       * otherwise it returns vendorVersion2dirxversion's result, which is also -1 for non-DirX or
       * unreadable strings.
       */
      public long getDirXversion(LdapServerSupport lss)
      {
         if (lss == null) {
            return -1;
         } else {
            LDAPEntry rootDSE = lss.getRootDSE();
            if (rootDSE == null) {
               return -1;
            } else {
               // Only the first value of the vendorVersion attribute is considered.
               String vendorVersion = LdapUtil.getFirstValue(rootDSE, "vendorVersion");
               if (vendorVersion == null) {
                  return -1;
               } else {
                  return vendorVersion2dirxversion(vendorVersion);
               }
            }
         }
      }
   }
}
