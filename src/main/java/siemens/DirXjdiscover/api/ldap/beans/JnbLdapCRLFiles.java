package siemens.DirXjdiscover.api.ldap.beans;

import siemens.DirXjdiscover.api.beans.JnbMultiValue;
import siemens.DirXjdiscover.api.ldap.editors.LdapCRLFileRenderer;
import siemens.DirXjdiscover.api.nodes.views.NodePropertyCellRenderer;

/**
 * JnbLdapCRLFiles
 * Multi-valued version of JnbLdapCRLFile - for CRL files. 
 * @see JnbMultiValue
 */
public class JnbLdapCRLFiles extends JnbMultiValue
{
   private static final long serialVersionUID = 2646414787991997075L;


   public JnbLdapCRLFiles()
   {
     super();
     // Sorting stays off so rows keep the order of the stored values. Row heights adapt to the
     // rendered content.
     setSortingEnabled(false);
     setShowHorizontalLines(true);
     getTable().setAutoResizeRowHeight(true);
     setMandatory(true);
   }

  
   @Override
   protected NodePropertyCellRenderer createNodePropertyCellRenderer()
   {
     // Each cell is drawn with LdapCRLFileRenderer.
     return new NodePropertyCellRenderer(LdapCRLFileRenderer.class);

   }


   @Override
   public void setEnabled(boolean enabled)
   {
      super.setEnabled(enabled);
      // recompute the row heights after the enabled state has changed
      getTable().updateRowHeights(null);
   }

}
