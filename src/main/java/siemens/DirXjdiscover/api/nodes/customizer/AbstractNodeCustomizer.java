package siemens.DirXjdiscover.api.nodes.customizer;

import java.awt.LayoutManager;

import javax.swing.JPanel;

import siemens.DirXjdiscover.api.nodes.CancelException;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.ResetFailedException;
import siemens.DirXjdiscover.api.nodes.SaveFailedException;
import siemens.DirXjdiscover.api.util.HelpCtx;

/**
 * Base class of node customizers. It keeps the context and the editable
 * state and calls {@link #enabledChanged} when the editable state changes.
 * Subclasses show the nodes given to {@link #setNodes} and write them in {@link #save}.
 */
@SuppressWarnings("serial")
public abstract class AbstractNodeCustomizer extends JPanel implements NodeCustomizer {

    private NodeCustomizerContext context;

    private boolean editable;

    /**
     * Creates a customizer with the given layout.
     *
     * @param layout the layout manager
     */
    public AbstractNodeCustomizer(LayoutManager layout) {
        super(layout);
    }

    @Override
    public int getFlags() {
        return 0;
    }

    @Override
    public void setContext(NodeCustomizerContext context) {
        this.context = context;
    }

    @Override
    public NodeCustomizerContext getContext() {
        return context;
    }

    @Override
    public boolean hasMultiNodeSupport() {
        return false;
    }

    @Override
    public void setNodes(Node[] nodes) {
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
        enabledChanged(editable && !isReadOnly());
    }

    @Override
    public void save() throws SaveFailedException, CancelException {
    }

    @Override
    public void reset() throws ResetFailedException, CancelException {
    }

    @Override
    public void dispose() {
    }

    @Override
    public HelpCtx getHelpCtx() {
        return new HelpCtx(getClass());
    }

    /**
     * Called when the customizer becomes enabled or disabled for editing.
     * The default implementation does nothing.
     *
     * @param enabled true if the customizer can be edited
     */
    protected void enabledChanged(boolean enabled) {
    }
}
