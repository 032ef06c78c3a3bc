package siemens.DirXjdiscover.api.nodes.customizer;

import java.awt.BorderLayout;

import siemens.DirXjdiscover.api.nodes.CancelException;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.ResetFailedException;
import siemens.DirXjdiscover.api.nodes.SaveFailedException;

/**
 * Node customizer made of node bound beans, the customizer counterpart of
 * {@link AdvancedNodePropertyPage}: the beans it contains are bound to the
 * first node, enabled while the customizer is editable, and the node bound
 * page beans are saved and reset with it.
 */
@SuppressWarnings("serial")
public class AdvancedNodeCustomizer extends AbstractNodeCustomizer {

    /**
     * The nodes shown; null until setNodes is called and after dispose.
     */
    private Node[] nodes;

    /**
     * Creates a customizer with a <code>BorderLayout</code>.
     */
    public AdvancedNodeCustomizer() {
        super(new BorderLayout());
    }

    @Override
    public void setNodes(Node[] nodes) {
        this.nodes = nodes;
        AdvancedNodePropertyPage.setNode(this, nodes != null && nodes.length > 0 ? nodes[0] : null);
        enabledChanged(isEditable() && !isReadOnly());
    }

    @Override
    public boolean isReadOnly() {
        return AdvancedNodePropertyPage.containsReadOnlyNode(nodes);
    }

    @Override
    public void save() throws SaveFailedException, CancelException {
        AdvancedNodePropertyPage.save(this);
    }

    @Override
    public void reset() throws ResetFailedException, CancelException {
        AdvancedNodePropertyPage.reset(this);
    }

    @Override
    public void dispose() {
        nodes = null;
        AdvancedNodePropertyPage.setNode(this, null);
    }

    @Override
    protected void enabledChanged(boolean enabled) {
        AdvancedNodePropertyPage.enableBeans(this, enabled);
    }
}
