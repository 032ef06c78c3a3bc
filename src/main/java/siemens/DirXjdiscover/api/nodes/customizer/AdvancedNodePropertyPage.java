package siemens.DirXjdiscover.api.nodes.customizer;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Icon;
import javax.swing.JPanel;

import siemens.DirXjdiscover.api.beans.DisableWhenNotEditing;
import siemens.DirXjdiscover.api.beans.JnbNodePropertyTable;
import siemens.DirXjdiscover.api.nodes.CancelException;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBean;
import siemens.DirXjdiscover.api.nodes.NodeBoundPageBean;
import siemens.DirXjdiscover.api.nodes.ResetFailedException;
import siemens.DirXjdiscover.api.nodes.SaveFailedException;
import siemens.DirXjdiscover.api.nodes.views.NodePropertyTableView;
import siemens.DirXjdiscover.api.swing.DialogUtilities;
import siemens.DirXjdiscover.api.util.HelpCtx;

/**
 * Base class of property pages. The page binds the node bound beans it
 * contains to the first node, enables them while the page is editable, and
 * saves and resets the node bound page beans it contains.
 * <p>
 * Title, icon, tool tip and help context are taken from the page descriptor.
 */
@SuppressWarnings("serial")
public class AdvancedNodePropertyPage extends JPanel implements NodePropertyPage {

    /**
     * The descriptor the page was created from; may be null.
     */
    private final NodePropertyPageDescriptor pageDesc;

    private NodePropertyPageContext context;

    /**
     * The nodes shown; null until setNodes is called and after dispose.
     */
    private Node[] nodes;

    private boolean editable;

    /**
     * Creates a property page.
     *
     * @param pageDesc the descriptor of the page, may be null
     */
    public AdvancedNodePropertyPage(NodePropertyPageDescriptor pageDesc) {
        this.pageDesc = pageDesc;
    }

    // NodePropertyPage implementation ------------------------------------------------------------

    @Override
    public int getFlags() {
        return 0;
    }

    @Override
    public void setContext(NodePropertyPageContext context) {
        this.context = context;
    }

    @Override
    public NodePropertyPageContext getContext() {
        return context;
    }

    @Override
    public boolean hasMultiNodeSupport() {
        // The beans are bound to one node only.
        return false;
    }

    @Override
    public void setNodes(Node[] nodes) {
        this.nodes = nodes;
        setNode(this, nodes != null && nodes.length > 0 ? nodes[0] : null);
        enabledChanged(isEditable() && !isReadOnly());
    }

    @Override
    public String getTitle() {
        return pageDesc != null ? pageDesc.getTitle() : null;
    }

    @Override
    public Icon getIcon() {
        return pageDesc != null ? pageDesc.getIcon() : null;
    }

    @Override
    public String getToolTipText() {
        return pageDesc != null ? pageDesc.getToolTipText() : null;
    }

    @Override
    public boolean isReadOnly() {
        return containsReadOnlyNode(nodes);
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
        // Before setNodes there is nothing to enable; setNodes calls enabledChanged then.
        if (nodes != null)
            enabledChanged(editable && !isReadOnly());
    }

    @Override
    public void activate() {
    }

    @Override
    public void deactivate() {
    }

    @Override
    public void save() throws SaveFailedException, CancelException {
        save(this);
    }

    @Override
    public void reset() throws ResetFailedException, CancelException {
        reset(this);
    }

    @Override
    public void dispose() {
        nodes = null;
        setNode(this, null);
    }

    @Override
    public HelpCtx getHelpCtx() {
        return pageDesc != null ? pageDesc.getHelpCtx() : null;
    }

    // End NodePropertyPage implementation --------------------------------------------------------

    /**
     * Called when the page becomes enabled or disabled for editing, i.e. when
     * the editable state or the nodes change. The default implementation
     * enables or disables the beans of the page which are to be disabled when not editing.
     *
     * @param enabled true if the page can be edited
     */
    protected void enabledChanged(boolean enabled) {
        enableBeans(this, enabled);
    }

    /**
     * Adds a filler below the components of this page, if it has a
     * <code>GridBagLayout</code>, so the components stay at the top.
     */
    protected void addGridBagLayoutFiller() {
        DialogUtilities.addGridBagLayoutFiller(this, null);
    }

    /**
     * Adds a filler below the components of the container, if it has a
     * <code>GridBagLayout</code>.
     *
     * @param container the container, may be null
     * @param filler the filler, or null for glue
     */
    protected void addGridBagLayoutFiller(Container container, Component filler) {
        DialogUtilities.addGridBagLayoutFiller(container, filler);
    }

    // Component tree utilities, also used by AdvancedNodeCustomizer --------------------------------

    /**
     * Binds all node bound beans in the container to the node. Beans are not
     * searched for nested beans; they bind their parts themselves.
     */
    static void setNode(Container container, Node node) {
        for (Component c : container.getComponents()) {
            if (c instanceof NodeBoundBean)
                ((NodeBoundBean) c).setNode(node);
            else if (c instanceof Container)
                setNode((Container) c, node);
        }
    }

    /**
     * Returns true if one of the nodes is read only; false for null.
     */
    static boolean containsReadOnlyNode(Node[] nodes) {
        if (nodes != null) {
            for (Node node : nodes) {
                if (node != null && node.isReadOnly())
                    return true;
            }
        }
        return false;
    }

    /**
     * Enables or disables all beans in the container which are to be disabled when not editing.
     */
    static void enableBeans(Container container, boolean enabled) {
        for (Component c : container.getComponents()) {
            if (c instanceof DisableWhenNotEditing) {
                DisableWhenNotEditing bean = (DisableWhenNotEditing) c;
                if (bean.getDisableWhenNotEditing())
                    bean.disableForNotEditing(!enabled);
            }
            else if (!(c instanceof NodeBoundBean) && c instanceof Container)
                enableBeans((Container) c, enabled);
        }
    }

    /**
     * Saves all node bound page beans in the container; a value still being edited in a property
     * table is committed first, and one that cannot be committed cancels the save.
     */
    static void save(Container container) throws SaveFailedException, CancelException {
        for (Component c : container.getComponents()) {
            if (c instanceof NodeBoundPageBean)
                ((NodeBoundPageBean) c).save();
            else if (c instanceof NodePropertyTableView) {
                if (!((NodePropertyTableView) c).stopEditing())
                    throw new CancelException();
            }
            else if ((!(c instanceof NodeBoundBean) || c instanceof JnbNodePropertyTable) && c instanceof Container)
                save((Container) c);
        }
    }

    /**
     * Resets all node bound page beans in the container.
     */
    static void reset(Container container) throws ResetFailedException, CancelException {
        for (Component c : container.getComponents()) {
            if (c instanceof NodeBoundPageBean)
                ((NodeBoundPageBean) c).reset();
            else if (!(c instanceof NodeBoundBean) && c instanceof Container)
                reset((Container) c);
        }
    }
}
