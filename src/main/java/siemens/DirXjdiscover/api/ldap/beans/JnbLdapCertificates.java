/*
 * Shows a multi-valued certificate attribute as an unsorted table with horizontal lines, draws
 * each cell with the certificate renderer and sizes each row to its content.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import siemens.DirXjdiscover.api.beans.JnbMultiValue;
import siemens.DirXjdiscover.api.ldap.editors.LdapCertificateRenderer;
import siemens.DirXjdiscover.api.nodes.views.NodePropertyCellRenderer;

public class JnbLdapCertificates extends JnbMultiValue {
  public JnbLdapCertificates() {
    super();

    this.setSortingEnabled(false);

    this.setShowHorizontalLines(true);
    getTable().setAutoResizeRowHeight(true);
  }

  @Override
  protected NodePropertyCellRenderer createNodePropertyCellRenderer() {
    return new NodePropertyCellRenderer(LdapCertificateRenderer.class);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);

    // Rows are sized automatically, so their heights are recomputed each time the enabled state
    // changes.
    getTable().updateRowHeights(null);
  }
}
