/*
 * Provides a read-only label bound to one node property. The label's text, or its icon, is
 * refreshed from the node. updateNode does nothing, so nothing is ever written back, and
 * resetComponent also does nothing, so a reset leaves the current content in place. All binding
 * state is held in the support object created in the constructor.
 */
package siemens.DirXjdiscover.api.beans;

import javax.swing.Icon;
import javax.swing.SwingConstants;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBean;
import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;
import siemens.DirXjdiscover.api.swing.JxLabel;

/**
 * NodeBoundBean to display node properties in a label.
 */
public class JnbLabel extends JxLabel
        implements NodeBoundBean {
    private LabelNodeBoundBeanSupport nbSupport;

    public JnbLabel() {
        // The no-argument form starts with empty text. The icon-only forms pass null text.
        this("", null, SwingConstants.LEADING);
    }

    public JnbLabel(Icon image) {
        this(null, image, SwingConstants.CENTER);
    }

    public JnbLabel(Icon image, int horizontalAlignment) {
        this(null, image, horizontalAlignment);
    }

    public JnbLabel(String text) {
        this(text, null, SwingConstants.LEADING);
    }

    public JnbLabel(String text, int horizontalAlignment) {
        this(text, null, horizontalAlignment);
    }

    public JnbLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
        // The support is created through an overridable factory during construction. An override
        // runs before the subclass's own fields are initialised, so it must not depend on them.
        nbSupport = createNodeBoundBeanSupport();
    }

    protected LabelNodeBoundBeanSupport createNodeBoundBeanSupport() {
        return new LabelNodeBoundBeanSupport();
    }

    protected LabelNodeBoundBeanSupport getNodeBoundBeanSupport() {
        return nbSupport;
    }

    @Override
    public void setNodePropertyName(String nodePropName) {
        getNodeBoundBeanSupport().setNodePropertyName(nodePropName);
    }

    @Override
    public String getNodePropertyName() {
        return getNodeBoundBeanSupport().getNodePropertyName();
    }

    @Override
    public void setNode(Node node) {
        getNodeBoundBeanSupport().setNode(node);
    }

    @Override
    public Node getNode() {
        return getNodeBoundBeanSupport().getNode();
    }

    protected class LabelNodeBoundBeanSupport extends NodeBoundBeanSupport {
        @Override
        protected void resetComponent() {
        }

        @Override
        protected void updateComponent(Node node, String nodePropName)
        throws Exception {

            // With no property name set, the label is left untouched.
            if (nodePropName != null) {
                Object property = node.getProperty(nodePropName);
                String strValue = null;
                if (property instanceof Icon) {
                    // An Icon value is shown as the icon, and the text is then set to null so that
                    // only the icon appears.
                    JnbLabel.this.setIcon((Icon) property);
                } else {
                    if (null != property) {
                        // Other non-null values are turned into text by the inherited
                        // getValueAsString. A null property clears the text.
                        strValue = getValueAsString(property);
                    }
                }
                JnbLabel.this.setText(strValue);
            }
        }

        @Override
        protected void updateNode(Node node, String nodePropName)
        throws Exception {
        }
    }
}
