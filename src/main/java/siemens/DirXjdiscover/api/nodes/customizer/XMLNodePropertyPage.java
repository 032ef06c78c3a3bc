package siemens.DirXjdiscover.api.nodes.customizer;

import java.awt.BorderLayout;

/**
 * A property page based on an XML file.
 *
 */
public class XMLNodePropertyPage extends AdvancedNodePropertyPage {
    private XMLPanel xmlPanel;

    /**
     * Creates a property page with the given descriptor.
     *
     * @param pageDesc the property page's descriptor
     */
    public XMLNodePropertyPage(NodePropertyPageDescriptor pageDesc) {
        super(pageDesc);

        setLayout(new BorderLayout());

        // The page layout must be a String naming the XML resource. readObject sets it from the
        // xmlfile attribute.
        String name = (String) pageDesc.getPageLayout();
        xmlPanel = new XMLPanel(name);

        addGridBagLayoutFiller(xmlPanel.getComponent(), null);

        add(xmlPanel);
    }
}
