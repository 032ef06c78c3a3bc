/*
 * Builds the property page for an LDAP query folder: a name row and a description row, each a
 * label beside a text field, followed by an LDAP filter panel spanning both columns. The two text
 * fields are tied to the node's "displayName" and "shortDescription" properties, and the filter's
 * server list is filled with the server profiles. All layout happens once in the constructor;
 * getPreferredSize later pads the height for short filters when the page is not embedded.
 */
package siemens.DirXjdiscover.api.ldap.customizer;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.border.TitledBorder;

import siemens.DirXjdiscover.api.beans.JnbLabel;
import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapFilter;
import siemens.DirXjdiscover.api.nodes.customizer.AdvancedNodePropertyPage;
import siemens.DirXjdiscover.api.nodes.customizer.NodePropertyPageDescriptor;
import siemens.DirXjdiscover.api.util.BundleUtil;

/**
 * Property page component for an LDAP query folder.
 */
public class LdapQueryFolderPropertyPage extends AdvancedNodePropertyPage
{
    /**
     * Label.
     */
    private JnbLabel nameLabel = new JnbLabel();

    /**
     * Text field.
     */
    private JnbTextField nameField = new JnbTextField();


    /**
     * Label and field for the folder's description, laid out as the second row under the name.
     */
    private JnbLabel descLabel = new JnbLabel();
    private JnbTextField descField = new JnbTextField();
    /**
     * LDAP filter component.
     */
    private JnbLdapFilter filter = new JnbLdapFilter();


    public LdapQueryFolderPropertyPage(NodePropertyPageDescriptor pageDesc)
    {
        super(pageDesc);

        // Every text below comes from this class's resource bundle, so each key used must exist
        // there or getString throws MissingResourceException.
        ResourceBundle bundle = BundleUtil.getBundle(LdapQueryFolderPropertyPage.class);

        nameLabel.setTextWithMnemonic(bundle.getString("LdapQueryFolderPropertyPage.nameLabel.text"));
        nameField.setColumns(20);
        // Binds the field to the node property of this name instead of holding a value of its own.
        nameField.setNodePropertyName("displayName");

        descLabel.setTextWithMnemonic(bundle.getString("LdapQueryFolderPropertyPage.descLabel.text"));
        descField.setColumns(20);
        descField.setNodePropertyName("shortDescription");

        filter.setBorder(new TitledBorder(bundle.getString("LdapQueryFolderPropertyPage.filter.title")));
        // the server list of the filter, from which the folder's server is selected
        filter.getLdapServerComponent().addAllServerProfiles();

        setLayout(new GridBagLayout());
        Insets insets = new Insets(3, 3, 3, 3);
        GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            insets, 0, 0);
        add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            insets, 0, 0));
        add(nameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            insets, 0, 0));
        add(descLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            insets, 0, 0));
        add(descField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            insets, 0, 0));
        // The filter starts at column 0 with a width of 2, so it sits under both the labels and
        // the fields; weightx 1.0 lets it widen with the page.
        add(filter, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            insets, 0, 0));
        addGridBagLayoutFiller();
    }


    /**
     * Outside an embedded context, adds 29 pixels of height for each filter line short of five: a
     * filter with 2 lines gets 3 * 29 = 87 extra pixels, while one with 5 or more lines gets none.
     */
    public Dimension getPreferredSize()
    {
        Dimension dim = super.getPreferredSize();

        if (!getContext().getCustomizerContext().isEmbedded()) {
            int extraLines = 5 - filter.getFilterLineCount();
            if (extraLines > 0) {
                dim.height += extraLines * 29;
            }
        }
        return dim;
    }


    public String getTitle()
    {
        // The title is looked up on each call rather than stored in a field.
        return BundleUtil.getString(LdapQueryFolderPropertyPage.class, "LdapQueryFolderPropertyPage.title");
    }
}
