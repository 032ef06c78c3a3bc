/*
 * Shows an LDAP policy as a read-only summary: one opaque label carries the policy's rendered
 * text, with its full string as the tooltip. The constructor builds the widgets, applies
 * background and border, gives the certificate labels 11-point fonts, and then renders the policy
 * held. setLdapPolicy stores a policy and re-renders it, while getLdapPolicy returns that same
 * object unchanged. A private DN helper picks a readable part of a DN by trying common name,
 * person name and organization, and finally falls back to the last RDN.
 */
package siemens.DirXjdiscover.api.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.api.ldap.LdapDN;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapInteger;
import siemens.DirXjdiscover.api.ldap.syntaxes.LdapPolicy;

/**
 * Component for editing ldap policy.
 */
public class JLdapPolicy extends JPanel
{
   /**
    * Read once, when the class loads, from the look and feel's accentColor key; it colours the
    * info label text.
    */
   private static final Color INFO_COLOR =  UIManager.getColor("accentColor");
   
   public JLdapPolicy()
   {
      super();
      initComponents();
      // The widgets are created before colours, border, fonts and the view are applied, because
      // each of those steps touches them.
      updateColors();
      updateBorder();
      
      Font baseFont = certIssuedToLabel.getFont();
      // Labels use bold and values use plain, both derived at 11 points from the issued-to label's
      // default font.
      Font boldFont = baseFont.deriveFont(Font.BOLD, 11.0f);
      Font plainFont = baseFont.deriveFont(Font.PLAIN, 11.0f);
      certIssuedToLabel.setFont(boldFont);
      certIssuedToValue.setFont(plainFont);
      certIssuedByLabel.setFont(boldFont);
      certIssuedByValue.setFont(plainFont);
      certValidFromLabel.setFont(boldFont);
      certValidFromValue.setFont(plainFont);
      certValidToLabel.setFont(boldFont);
      certValidToValue.setFont(plainFont);
      
      certInfoLabel.setFont(plainFont);
      certInfoLabel.setForeground(INFO_COLOR);
      updateView();
   }
   
   /**
    * Return the policy.
    */
   public LdapPolicy getLdapPolicy()
   {
      return ldapPolicy;
   }

   /**
    * Set the policy to edit.
    */
   public void setLdapPolicy(LdapPolicy policy)
   {
      ldapPolicy = policy;
      updateView();
   }

   /**
    * Update ui to show policy.
    */
   private void updateView()
   {
      String icon = "siemens/DirXjdiscover/api/resources/ldap/certificateError.gif";
      String issuedTo = null;
      String issuedBy = null;
      String issuedToShort = null;
      String issuedByShort = null;
      String validFrom = null;
      String validTo = null;
      String invalidErrorMsg = null;
      boolean valid = true;

      if (ldapPolicy != null)
      {         
         // The label is only refreshed when a policy is held; with null it keeps its previous
         // text.
         m_label.setText(ldapPolicy.toRender());
         m_label.setToolTipText(ldapPolicy.toString());      
      }


      // update UI with results
      certIssuedToValue.setText(issuedToShort);
      certIssuedByValue.setText(issuedByShort);
      certIssuedToValue.setToolTipText(issuedTo);
      certIssuedByValue.setToolTipText(issuedBy);
      certValidFromValue.setText(validFrom);
      certValidToValue.setText(validTo);
      // A stored error message takes precedence over the locally computed validity message.
      certInfoLabel.setText(errorMessage != null ? errorMessage : invalidErrorMsg);
   }


   /**
    * Try to find a meaningful part of the DN for display
    */
   private String getDisplayDNPart(String DN)
   {
      // Null and empty DNs are returned unchanged.
      if (null == DN)
         return DN;
      if (0 == DN.length())
         return DN;

      String displayValue = null;
      // search common name
      displayValue = findDNPart(DN, "CN");
      if (null == displayValue)
      {
         // search common name
         displayValue = findDNPart(DN, "CommonName");
      }
      if (null == displayValue)
      {
         // search person name
         String surname = null;
         String givenname = null;
         surname = findDNPart(DN, "SN");
         if (null == surname)
            surname = findDNPart(DN, "surname");
         givenname = findDNPart(DN, "GN");
         if (null == givenname)
            givenname = findDNPart(DN, "givenname");
         // Either name part alone is enough: GN Anna with SN Smith yields "Anna Smith", while GN
         // Anna alone yields "Anna".
         if (null == surname && null == givenname)
            displayValue = null;
         else
         {
            StringBuffer buffer = new StringBuffer();
            if (null != givenname)
               buffer.append(givenname);
            if (null != givenname && null != surname)
               buffer.append(" ");
            if (null != surname)
               buffer.append(surname);
            displayValue = buffer.toString();
         }
      }
      if (null == displayValue)
      {
         // search organization name
         displayValue = findDNPart(DN, "O");
      }
      if (null == displayValue)
      {
         // search organization name
         displayValue = findDNPart(DN, "organization");
      }
      if (null == displayValue)
      {
         // No known type matched, so LdapDN.getLastRDN supplies the fallback value.
         displayValue = LdapDN.getLastRDN(DN);
      }
      return displayValue;
   }

   private String findDNPart(String DN, String rdnType)
   {
      // Scans the RDNs in the order LdapDN.getRDNs returns them, and each component of a
      // multi-valued RDN. The first component whose type equals rdnType, ignoring case, wins, so
      // later duplicates are ignored; null means no match.
      String[] rdns = LdapDN.getRDNs(DN);
      for (int i = 0; i < rdns.length; i++)
      {
         String[] rdnComps = LdapDN.getRDNComponents(rdns[i]);
         for (int j = 0; j < rdnComps.length; j++)
         {
            if (0 == LdapDN.getRDNComponentType(rdnComps[j]).compareToIgnoreCase(rdnType))
               return LdapDN.getRDNComponentValue(rdnComps[j]);
         }
      }
      return null;
   }


   // ---- attributes ---------------------------------------------------------

   private LdapPolicy ldapPolicy;
   /**
    * Shown in the info label, where it overrides the computed message in updateView.
    */
   private String errorMessage;
   /**
    * Starts true, so the panel is framed by default.
    */
   private boolean  showBorder = true;
   private JLabel dn;
   private JLabel connlimit;
   private JLabel prio;
   private JnbTextField dnValue;
   private JnbTextField connlimitValue;
   private JnbTextField prioValue;
   /**
    * Read-only summary label for the policy.
    */
   private JLabel m_label;
   private JLabel certIcon;
   private JLabel certIssuedToLabel;
   private JLabel certIssuedToValue;
   private JLabel certIssuedByLabel;
   private JLabel certIssuedByValue;
   private JLabel certValidFromLabel;
   private JLabel certValidFromValue;
   private JLabel certValidToLabel;
   private JLabel certValidToValue;
   private JLabel certInfoLabel;


   // ---- class JLdapPolicy --------------------------------------------------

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
      // The info label is updated immediately, not only on the next updateView.
      certInfoLabel.setText(errorMessage);
   }

   // ------------------------------------------------------------------------

   /**
    * Set component foreground.
    */
   public void setForeground(Color fg)
   {
      super.setForeground(fg);
      // super() can call setForeground while the look and feel installs its colours, before
      // initComponents has created any labels.
      if (certIssuedToLabel == null)
         return;
      certIssuedToLabel.setForeground(fg);
      certIssuedToValue.setForeground(fg);
      certIssuedByLabel.setForeground(fg);
      certIssuedByValue.setForeground(fg);
      certValidFromLabel.setForeground(fg);
      certValidFromValue.setForeground(fg);
      certValidToLabel.setForeground(fg);
      certValidToValue.setForeground(fg);
   }

   /**
    * Set enable state of component.
    */
   public void setEnabled(boolean enabled)
   {
      super.setEnabled(enabled);
      // Only the three text fields follow the enable state; the background is then recomputed.
      dnValue.setEnabled(enabled);
      prioValue.setEnabled(enabled);
      connlimitValue.setEnabled(enabled);
      updateColors();
   }

   private void updateColors()
   {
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
      ResourceBundle bundle = ResourceBundle.getBundle("siemens.DirXjdiscover.api.swing.Bundle");
      certIssuedToLabel = new JLabel();
      certIssuedToValue = new JLabel();
      certIssuedByLabel = new JLabel();
      certIssuedByValue = new JLabel();
      certValidFromLabel = new JLabel();
      certValidFromValue = new JLabel();
      certValidToLabel = new JLabel();
      certValidToValue = new JLabel();
      certInfoLabel = new JLabel();
      
      m_label = new JLabel();
      m_label.setOpaque(true);
      SwingUtil.installBorder(m_label);
      // An inactive foreground on an opaque alternate background marks the summary as not
      // editable.
      m_label.setForeground(UIManager.getColor("TextField.inactiveForeground"));
      m_label.setBackground(UIManager.getColor("Alternate.background"));
      
      dn = new JLabel();
      connlimit = new JLabel();
      prio = new JLabel();
      dnValue = new JnbTextField();
      // The limit and priority fields use the integer field type while being held as JnbTextField.
      connlimitValue = new JnbLdapInteger();
      prioValue = new JnbLdapInteger();

      // Of the five columns and rows, only the last column takes extra width and only the last row
      // has a tiny weight, so spare height collects below the content and the content stays at the
      // top.
      setLayout(new GridBagLayout());
      ((GridBagLayout)getLayout()).rowHeights = new int[] {0, 0, 0, 0, 0};
      ((GridBagLayout)getLayout()).columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 1.0};
      ((GridBagLayout)getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 1.0E-4};
      
      // The summary label sits at column 0, row 0, spanning three rows, anchored to the top and
      // stretched horizontally, with insets of 5 top, 3 left and 6 right.
      add(m_label,              new GridBagConstraints(0, 0, 1, 3, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 3, 0, 6), 0, 0));
   }
}
