/*
 * Edits an LDAP policy that applies to a group, using widgets inherited from the policy panel base
 * class. The constructor creates and lays out the widgets, then applies background, border and the
 * current policy in that order. setLdapPolicy loads a policy into the fields, and getLdapPolicy
 * reads the fields back into a policy object. setLdapServerSupport passes one server helper to the
 * group DN chooser and to eight list widgets. When that server reports a version value below a
 * fixed threshold, it also hides six of the titled list panels. setEnabled, setShowBorder and
 * updateColors keep the enable state, border and background in step.
 */
package siemens.DirXjdiscover.api.swing;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapDN;
import siemens.DirXjdiscover.api.ldap.syntaxes.LdapPolicy;
import siemens.DirXjdiscover.api.util.BundleUtil;

/**
 * Panel for editing a group-specific ldap policy.
 */
public class JLdapGroupPolicyPanel extends JLdapPolicyPanel
{
   /**
    * When true, updateBorder draws a lowered bevel around the 3-pixel padding; it starts true, so
    * a new panel is framed.
    */
   private boolean  showBorder = true;
   private JLabel dn;
   /**
    * Mandatory chooser for the group DN; getLdapPolicy copies its value into the policy DN, and
    * updateView fills it from the policy.
    */
   private JnbLdapDN groupValue;

   public JLdapGroupPolicyPanel()
   {
      super();
      // The widgets must exist before the colour, border and view updates run, because updateView
      // writes into groupValue and the text fields.
      initComponents();
      updateColors();
      updateBorder();
      updateView();
   }
   
   /**
    * Set LDAP server support.
    * 
    * This can be used for looking up LDAP entries.
    */
   public void setLdapServerSupport(LdapServerSupport ldapServerSupport)
   {
      // The inherited field is stored first so that the same helper, including a null one, reaches
      // every list below and the group chooser.
      serverSupport = ldapServerSupport;
      otherUsersList.setLdapServerSupport(serverSupport);
      otherUsersListSub.setLdapServerSupport(serverSupport);
      requiredotherUsersList.setLdapServerSupport(serverSupport);
      requiredotherUsersListSub.setLdapServerSupport(serverSupport);
      forbiddenTargetList.setLdapServerSupport(serverSupport);
      forbiddenTargetListSub.setLdapServerSupport(serverSupport);
      requiredTargetList.setLdapServerSupport(serverSupport);
      requiredTargetListSub.setLdapServerSupport(serverSupport);
      groupValue.setLdapServerSupport(serverSupport);
    
      // The version check only runs when a helper is present; with null, supportsAddAttributes and
      // panel visibility keep whatever state they had.
      if (ldapServerSupport != null)
      {
         /*
          * check if the server version supports the additional attributes
          */
         MyServerPolicy sp = new MyServerPolicy();
         long dirXversion = sp.getDirXversion(serverSupport);
         
         // Only a version value at or above this threshold sets the flag true; any smaller value
         // sets it false and leads to the panels below being hidden.
         supportsAddAttributes = (dirXversion >= 38654902396L) ? true : false;
         
         if (!supportsAddAttributes)
         {
            // Six of the eight titled panels are hidden, and only forbSBPanelNosub and
            // forbTargetPanelNosub stay visible; this method only hides panels and never makes
            // them visible again.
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
    * Return the policy.
    */
   public LdapPolicy getLdapPolicy()
   {
      // When a policy was set, it is updated in place and the same object is returned, so the
      // caller and this panel share it; otherwise a new policy is built from the fields.
      if (ldapPolicy != null)
      {
         ldapPolicy.setIsGroup();
         ldapPolicy.setDn(groupValue.getDN());
         String s = connlimitValue.getText();
         if (s != null)
         {
            try
            {
               // Integer.valueOf does not trim its input, so "25" gives 25, while "", " 25" or
               // "abc" throw and the connection limit is cleared to null.
               Integer i = Integer.valueOf(s);
               ldapPolicy.setConnLimit(i);
            }
            catch (Exception e)
            {
               ldapPolicy.setConnLimit(null);
            }
         }
         else
            ldapPolicy.setConnLimit(null);
         s = prioValue.getText();
         if (s != null)
         {
            try
            {
               // A priority that fails to parse leaves the policy's earlier priority in place
               // instead of clearing it.
               Integer i = Integer.valueOf(s);
               ldapPolicy.setPrio(i);
            }
            catch (Exception e)
            {
               // ignore
            }
         }
         // In this branch the inherited common values are applied after the DN, the limit and the
         // priority.
         getCommonLdapPolicyValues();
         return ldapPolicy;
      }

      // nothing to do yet, so create an empty one
      LdapPolicy p = new LdapPolicy();
      p.setIsGroup();
      p.setDn(groupValue.getDN());

      String s = connlimitValue.getText();
      if (s != null)
      {
         try
         {
            // In this branch an unparsable limit is simply not set on the new policy.
            Integer i = Integer.valueOf(s);
            p.setConnLimit(i);
         }
         catch (Exception e)
         {
            // ignore
         }
      }
      else
         p.setConnLimit(null);

      // Here the common values are filled in before the priority, the reverse of the order in the
      // edit-in-place branch.
      getCommonLdapPolicy(p);
      
      // common
      s = prioValue.getText();
      if (s != null)
      {
         try
         {
            Integer i = Integer.valueOf(s);
            p.setPrio(i);
         }
         catch (Exception e)
         {
            // ignore
         }
      }

      return p;
   }

   /**
    * Set the policy to edit.
    */
   public void setLdapPolicy(LdapPolicy policy)
   {
      // The panel keeps a reference to the caller's own policy, and getLdapPolicy later writes
      // into that same object.
      ldapPolicy = policy;
      updateView();
   }

   /**
    * Update ui to show policy.
    */
   private void updateView()
   {
      // With no policy set, all fields keep their current contents.
      if (ldapPolicy != null)
      {
         String dnstr = ldapPolicy.getDn();
         Integer connlimit = ldapPolicy.getConnLimit();
         Integer prio = ldapPolicy.getPrio();
         groupValue.setDN(dnstr);
         
         // A null limit or priority leaves the field's current text unchanged.
         if (connlimit != null)
            connlimitValue.setText(connlimit.toString());
         if (prio != null)
            prioValue.setText(prio.toString());
         // The shared fields are filled by the inherited view update after the group-specific
         // ones.
         updateViewCommon();
      }
   }

   // ---- class JLdapGroupPolicyPanel ----------------------------------------

   /**
    * Return error message (if any).
    */
   public String getErrorMessage()
   {
      return errorMessage;
   }

   /**
    * Set error message.
    */
   public void setErrorMessage(String errorMessage)
   {
      this.errorMessage = errorMessage;
   }

   // ------------------------------------------------------------------------

   /**
    * Set component foreground.
    */
   public void setForeground(Color fg)
   {
      super.setForeground(fg);
   }

   /**
    * Set enable state of component.
    */
   public void setEnabled(boolean enabled)
   {
      // Only the inherited DN field and the group chooser follow the enable state here; the
      // background is recomputed afterwards because it depends on isEnabled.
      super.setEnabled(enabled);
      dnValue.setEnabled(enabled);
      dnValue.setEditable(enabled);
      groupValue.setEnabled(enabled);
      groupValue.setEditable(enabled);
      updateColors();
   }

   private void updateColors()
   {
      // The background takes the look and feel's text field colour, active or inactive depending
      // on isEnabled.
      setBackground(UIManager.getColor(isEnabled() ? "TextField.background" : "TextField.inactiveBackground"));
   }

   /**
    * Return showBorder.
    */
   public boolean isShowBorder()
   {
      return showBorder;
   }

   /**
    * Set showBorder.
    */
   public void setShowBorder(boolean showBorder)
   {
      this.showBorder = showBorder;
      updateBorder();
   }

   private void updateBorder()
   {
      // The 3-pixel empty border is kept in both cases, so the content spacing does not change
      // when the bevel is switched on or off.
      Border innerBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
      if (showBorder)
      {
         Border outerBorder = new SmallBevelBorder(BevelBorder.LOWERED);
         setBorder(BorderFactory.createCompoundBorder(outerBorder, innerBorder));
      }
      else
         setBorder(innerBorder);
   }


   private void initComponents()
   {
      // The label texts come from the resource bundle associated with JLdapPolicy.
      ResourceBundle bundle = BundleUtil.getBundle(JLdapPolicy.class);
      dn = new JLabel();
      connlimit = new JLabel();
      dnValue = new JnbTextField();
      userLabel = new JLabel();
      groupValue = new JnbLdapDN();
      groupValue.setLdapServerSupport(serverSupport);
      // The group DN is marked mandatory, while the inherited user field is marked optional.
      groupValue.setMandatory(true);
      userValue.setMandatory(false);
      // This runs before any of the inherited widgets are placed in the layout below.
      createCommonUIElements();
      
      CellConstraints cc = new CellConstraints();

      dn.setText("Group:");

      // There are three columns: left-aligned labels, a 4dlu gap, and a growing field column.
      // Content rows alternate with 3dlu gap rows, so widgets go in odd rows such as 3, 9 and 39.
      setLayout(new com.jgoodies.forms.layout.FormLayout("left:pref,4dlu,pref:grow",
            "pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref"));

      userLabel.setText(bundle.getString("JLdapPolicy.chooser.text"));
      userLabel.setToolTipText(bundle.getString("JLdapPolicy.chooser.tooltip"));

      add(userLabel, cc.xy(1, 3));
      add(groupValue, cc.xy(3, 3));

      // limitPanel splits its width into two growing halves, with priority and size limit on the
      // left and connection and time limit on the right.
      limitPanel = new JPanel();
      limitPanel.setLayout(new FormLayout("pref:grow,4dlu,pref:grow", "pref,3dlu,pref,3dlu"));
      limitPrioPanel = new JPanel();
      limitPrioPanel.setLayout(new FormLayout("left:pref,4dlu,pref:grow", "pref,3dlu,pref,3dlu"));
      limitPrioPanel.add(prio, cc.xy(1, 1));
      limitPrioPanel.add(prioValue, cc.xy(3, 1));
      limitPrioPanel.add(sizelimit, cc.xy(1, 3));
      limitPrioPanel.add(sizelimitValue, cc.xy(3, 3));
      limitConnPanel = new JPanel();
      limitConnPanel.setLayout(new FormLayout("left:pref,4dlu,pref:grow", "pref,3dlu,pref,3dlu"));
      limitConnPanel.add(connlimit, cc.xy(1, 1));
      limitConnPanel.add(connlimitValue, cc.xy(3, 1));
      limitConnPanel.add(timelimit, cc.xy(1, 3));
      limitConnPanel.add(timelimitValue, cc.xy(3, 3));
      limitPanel.add(limitPrioPanel, cc.xy(1, 1));
      limitPanel.add(limitConnPanel, cc.xy(3, 1));
      
      // The limit panel spans all three columns of row 9.
      add(limitPanel, cc.xywh(1, 9, 3, 1));
      add(quotaMaxOpsLabel, cc.xy(1, 13));
      add(quotaMaxOpsValue, cc.xy(3, 13));
      add(quotaMaxResLabel, cc.xy(1, 15));
      add(quotaMaxResValue, cc.xy(3, 15));

      add(minsblimit, cc.xy(1, 17));
      add(minsblimitValue, cc.xy(3, 17));
      add(tlsRequiredButton, cc.xy(1, 19));
      add(discloseViolationButton, cc.xy(3, 19));
      
      add(mustContactDSA, cc.xy(1, 23));
      add(mustContactDSAValue, cc.xy(3, 23));
      
      add(prefContactDSA, cc.xy(1, 25));
      add(prefContactDSAValue, cc.xy(3, 25));

      // Two-column grid of eight titled list panels: the left column holds the Nosub variants and
      // the right column the Sub variants. Rows 1, 3, 5 and 7 hold forbidden SB, required SB,
      // forbidden target and required target.
      reqTargetPanel = new JPanel();
      reqTargetPanel.setLayout(new FormLayout("pref:grow,4dlu,pref:grow", "pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu"));
      

      // Each titled panel copies its title and tooltip from the matching inherited label and wraps
      // exactly one list widget.
      forbSBPanelNosub = new JTitledPanel();
      forbSBPanelNosub.setLayout(new FormLayout("pref:grow", "pref,3dlu"));
      forbSBPanelNosub.setTitle(forbiddenLabel.getText());
      forbSBPanelNosub.setToolTipText(forbiddenLabel.getToolTipText());
      forbSBPanelNosub.add(otherUsersList, cc.xy(1, 1));     

      forbSBPanelSub = new JTitledPanel();
      forbSBPanelSub.setLayout(new FormLayout("pref:grow", "pref,3dlu"));
      forbSBPanelSub.setTitle(forbiddenSubLabel.getText());
      forbSBPanelSub.setToolTipText(forbiddenSubLabel.getToolTipText());
      forbSBPanelSub.add(otherUsersListSub, cc.xy(1, 1));     

      reqSBPanelNosub = new JTitledPanel();
      reqSBPanelNosub.setLayout(new FormLayout("pref:grow", "pref,3dlu"));
      reqSBPanelNosub.setTitle(requiredLabel.getText());
      reqSBPanelNosub.setToolTipText(requiredLabel.getToolTipText());
      reqSBPanelNosub.add(requiredotherUsersList, cc.xy(1, 1));     

      reqSBPanelSub = new JTitledPanel();
      reqSBPanelSub.setLayout(new FormLayout("pref:grow", "pref,3dlu"));
      reqSBPanelSub.setTitle(requiredSubLabel.getText());
      reqSBPanelSub.setToolTipText(requiredSubLabel.getToolTipText());
      reqSBPanelSub.add(requiredotherUsersListSub, cc.xy(1, 1));     

      forbTargetPanelNosub = new JTitledPanel();
      forbTargetPanelNosub.setLayout(new FormLayout("pref:grow", "pref,3dlu"));
      forbTargetPanelNosub.setTitle(forbiddenTargetLabel.getText());
      forbTargetPanelNosub.setToolTipText(forbiddenTargetLabel.getToolTipText());
      forbTargetPanelNosub.add(forbiddenTargetList, cc.xy(1, 1));     

      forbTargetPanelSub = new JTitledPanel();
      forbTargetPanelSub.setLayout(new FormLayout("pref:grow", "pref,3dlu"));
      forbTargetPanelSub.setTitle(forbiddenTargetSubLabel.getText());
      forbTargetPanelSub.setToolTipText(forbiddenTargetSubLabel.getToolTipText());
      forbTargetPanelSub.add(forbiddenTargetListSub, cc.xy(1, 1));     

      reqTargetPanelNosub = new JTitledPanel();
      reqTargetPanelNosub.setTitle(requiredTargetLabel.getText());
      reqTargetPanelNosub.setToolTipText(requiredTargetLabel.getToolTipText());
      reqTargetPanelNosub.setLayout(new FormLayout("pref:grow", "pref,3dlu"));
      reqTargetPanelNosub.add(requiredTargetList, cc.xy(1, 1));     

      reqTargetPanelSub = new JTitledPanel();
      reqTargetPanelSub.setTitle(requiredTargetSubLabel.getText());
      reqTargetPanelSub.setToolTipText(requiredTargetSubLabel.getToolTipText());
      reqTargetPanelSub.setLayout(new FormLayout("pref:grow", "pref,3dlu"));
      reqTargetPanelSub.add(requiredTargetListSub, cc.xy(1, 1));
      
      reqTargetPanel.add(forbSBPanelNosub, cc.xy(1, 1));
      reqTargetPanel.add(forbSBPanelSub, cc.xy(3, 1));
      reqTargetPanel.add(reqSBPanelNosub, cc.xy(1, 3));
      reqTargetPanel.add(reqSBPanelSub, cc.xy(3, 3));
      reqTargetPanel.add(forbTargetPanelNosub, cc.xy(1, 5));
      reqTargetPanel.add(forbTargetPanelSub, cc.xy(3, 5));
      reqTargetPanel.add(reqTargetPanelNosub, cc.xy(1, 7));
      reqTargetPanel.add(reqTargetPanelSub, cc.xy(3, 7));

      // The grid goes last, in row 39, spanning the full width.
      add(reqTargetPanel, cc.xywh(1,39,3,1));

      // Enable the editable fields
      dnValue.setEnabled(true);
      // All editable fields start enabled and editable; later calls to setEnabled change only the
      // DN field and the group chooser.
      prioValue.setEnabled(true);
      connlimitValue.setEnabled(true);
      dnValue.setEditable(true);
      prioValue.setEditable(true);
      connlimitValue.setEditable(true);
      sizelimitValue.setEditable(true);
      timelimitValue.setEditable(true);
      sizelimitValue.setEnabled(true);
      timelimitValue.setEnabled(true);

      groupValue.setEnabled(true);
      groupValue.setEditable(true);
      otherUsersList.setEnabled(true);
      otherUsersListSub.setEnabled(true);
      requiredotherUsersList.setEnabled(true);
      requiredotherUsersListSub.setEnabled(true);
      forbiddenTargetListSub.setEnabled(true);
      requiredTargetList.setEnabled(true);
      requiredTargetListSub.setEnabled(true);
      quotaMaxOpsValue.setEnabled(true);
      quotaMaxResValue.setEnabled(true);
   }
}
