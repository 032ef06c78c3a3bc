/*
 * Shows an editor for one or more nodes, picking one of three ways: a customizer class shared by
 * all the nodes, a paged customizer built from their shared property page descriptors, or a
 * fallback all-properties customizer. setNodes tears down the previous editor, builds the new one
 * and adds the one listener to every node that is shown. That listener calls setNodes again when
 * the read-only state or the page descriptors change, and the inSetNodes flag stops this from
 * recursing. save and reset pass the request to the current customizer and to each node, showing a
 * dialog before rethrowing the first failure. The panel also serves as the customizer's context
 * and keeps extra buttons that callers place into a button area by constraint.
 */
package siemens.DirXjdiscover.api.nodes.customizer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.beans.BeanInfo;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.nodes.CancelException;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeAdapter;
import siemens.DirXjdiscover.api.nodes.NodeDescriptorsEvent;
import siemens.DirXjdiscover.api.nodes.NodeEvent;
import siemens.DirXjdiscover.api.nodes.ResetFailedException;
import siemens.DirXjdiscover.api.nodes.SaveFailedException;
import siemens.DirXjdiscover.api.nodes.VetoException;
import siemens.DirXjdiscover.api.swing.HtmlUtilities;
import siemens.DirXjdiscover.api.swing.JBasePanel;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.ToolTipManagerEx;
import siemens.DirXjdiscover.api.swing.WaitCursor;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.HelpCtx;

public class NodeCustomizerPanel extends JBasePanel implements NodeCustomizerContext {

    /**
     * Bold heading placed north of the customizer; it is added only when the chosen customizer
     * asks for a title.
     */
    private final JLabel titleLabel;
    /**
     * One shared instance is added to each shown node in setNodes and removed in dispose, so
     * removal matches by this same object.
     */
    private final Listener listener = new Listener();
    /**
     * Stays null until the first addExtraButton call, and dispose resets it to null, so every
     * reader checks for null first.
     */
    private ArrayList<ExtraButtonInfo> extraButtons;
    /**
     * Fixed at construction; addCustomizer reads it to decide whether a customizer with flag 8
     * still gets a scroll pane.
     */
    private boolean embedded;
    /**
     * Starts as the empty array so that dispose, getNodes and the save or reset loops work before
     * the first setNodes; it is the panel's own copy and may be narrowed to the first node only.
     */
    private Node[] nodes = Node.EMPTY_ARRAY;
    /**
     * Cached and reused by later setNodes calls only while it is the displayed customizer;
     * otherwise setNodes clears it.
     */
    private NodePagedCustomizer pagedCustomizer;
    private NodeAllPropertiesCustomizer defaultCustomizer;
    /**
     * The raw customizer, not its wrapping panels; it stays null when there are no nodes, for the
     * empty-customizer case, or when instantiation failed before a fallback was chosen.
     */
    private Component curCustomizer;
    /**
     * Reentrancy guard: node listeners can fire while setNodes runs, and a nested call would tear
     * down the half-built editor.
     */
    private boolean inSetNodes;

    public NodeCustomizerPanel() {
        this(false);
    }

    public NodeCustomizerPanel(boolean embedded) {
        super(new BorderLayout());
        this.embedded = embedded;
        // The tooltip is recomputed from the first node on every hover, so it stays current even
        // without updateTitle.
        titleLabel = new JLabel() {
            @Override
            public String getToolTipText(MouseEvent e) {
                if (nodes.length > 0)
                    return HtmlUtilities.buildToolTipText(nodes[0].getShortDescription());
                return super.getToolTipText(e);
            }
        };
        titleLabel.setBorder(new EmptyBorder(0, 0, 3, 0));
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 13.0f));
        ToolTipManagerEx.registerComponent(titleLabel);
    }

    private NodePagedCustomizer createPagedCustomizer() {
        var customizer = new NodePagedCustomizer();
        customizer.setContext(this);
        // Each change event from the paged customizer passes its current help context on to
        // updateHelp.
        customizer.addChangeListener(evt -> updateHelp(customizer.getHelpCtx()));
        return customizer;
    }

    private NodeAllPropertiesCustomizer createDefaultCustomizer() {
        var customizer = new NodeAllPropertiesCustomizer();
        customizer.setContext(this);
        return customizer;
    }

    public Node[] getNodes() {
        return nodes;
    }

    /**
     * Sets the new nodes that are edited in the customizer.
     *
     * @param newNodes the nodes that are edited in the customizer.
     */
    public void setNodes(Node[] newNodes, boolean editable) {
        // A nested call made while a rebuild is running is ignored, not queued.
        if (inSetNodes) return;
        try {
            inSetNodes = true;
            // Must run before nodes is replaced, because dispose detaches the listener from the
            // old array and disposes the old customizer. newNodes must not be null, since its
            // length is read.
            dispose();
            // Take copy of the specified array
            nodes = new Node[newNodes.length];
            System.arraycopy(newNodes, 0, nodes, 0, newNodes.length);
            // Clears the previous customizer wrapper and the title label.
            removeAll();
            curCustomizer = null;
            if (nodes.length > 0) {
                boolean bCreated = false;
                boolean bShowTitle = true;
                // check if all nodes have the same non-null customizer class
                boolean bAllCustomizersEqual = true;
                // Classes are compared by identity. If every node returns null, the nodes count as
                // equal but the null check below rejects the result.
                Class customizerClass0 = nodes[0].getCustomizerClass();
                for (int i = 1; i < nodes.length; i++)
                    if (nodes[i].getCustomizerClass() != customizerClass0) {
                        bAllCustomizersEqual = false;
                        break;
                    }
                if (bAllCustomizersEqual && customizerClass0 != null)
                    if (customizerClass0 == Node.EMPTY_CUSTOMIZER_CLASS) {
                        // empty customizer: show neither a customizer nor a title
                        bCreated = true;
                        bShowTitle = false;
                    } else
                        try {
                            // customizer class can be used for all nodes
                            Component customizer = null;
                            // The class needs a no-argument constructor and must yield a
                            // Component; any failure, including a failed cast, is caught below and
                            // the panel falls back to page descriptors.
                            customizer = (Component) customizerClass0.getDeclaredConstructor().newInstance();
                            addCustomizer(customizer);
                            curCustomizer = customizer;
                            // A plain Component that is not a NodeCustomizer is shown without
                            // receiving the nodes, and the title stays on by default.
                            if (customizer instanceof NodeCustomizer nodeCustomizer) {
                                try {
                                    nodeCustomizer.setContext(this);
                                    nodeCustomizer.setEditable(editable);
                                    // Example: three nodes are selected and the customizer has no
                                    // multi-node support, so only the first node is edited, and
                                    // later only that node gets the listener.
                                    if (!nodeCustomizer.hasMultiNodeSupport() && nodes.length > 1)
                                        nodes = new Node[]{nodes[0]};
                                    nodeCustomizer.setNodes(nodes);
                                    updateHelp(nodeCustomizer.getHelpCtx());
                                } catch (Exception ex) {
                                    TopManager.getDefault().notifyException(ex);
                                    ErrorLogger.exception("", ex);
                                }
                                // Bit 4 of the flags turns the title on; without it the title is
                                // hidden.
                                bShowTitle = (nodeCustomizer.getFlags() & 4) != 0;
                            }
                            bCreated = true;
                        } catch (Exception ex) {
                            TopManager.getDefault().notifyException(ex);
                            ErrorLogger.exception("", ex);
                        }

                if (!bCreated) {
                    // check if all nodes have the same non-null property pages
                    boolean bAllPagesEqual = true;
                    // Arrays.equals compares element by element with equals; two null results
                    // count as equal but are rejected below, so the default customizer is used.
                    NodePropertyPageDescriptor[] pageDescs0 = getPropertyPageDescriptorsForNode(nodes[0]);
                    for (int i = 1; i < nodes.length; i++)
                        if (!Arrays.equals(getPropertyPageDescriptorsForNode(nodes[i]), pageDescs0)) {
                            bAllPagesEqual = false;
                            break;
                        }
                    if (bAllPagesEqual && pageDescs0 != null) {
                        if (pagedCustomizer == null) pagedCustomizer = createPagedCustomizer();
                        // Added without a constraint, so it lands in BorderLayout's center, and
                        // unlike the other customizers it gets no wrapping panel.
                        add(pagedCustomizer);
                        curCustomizer = pagedCustomizer;
                        pagedCustomizer.setPages(pageDescs0);
                        pagedCustomizer.setEditable(editable);
                        if (!pagedCustomizer.hasMultiNodeSupport() && nodes.length > 1)
                            nodes = new Node[]{nodes[0]};
                        pagedCustomizer.setNodes(nodes);
                        updateHelp(pagedCustomizer.getHelpCtx());
                        bCreated = true;
                        bShowTitle = pagedCustomizer.isShowTitle();
                    }
                }

                if (!bCreated) {
                    // show default customizer
                    if (defaultCustomizer == null) defaultCustomizer = createDefaultCustomizer();
                    defaultCustomizer.setEditable(editable);
                    if (!defaultCustomizer.hasMultiNodeSupport() && nodes.length > 1) nodes = new Node[]{nodes[0]};
                    defaultCustomizer.setNodes(nodes);
                    // The fallback editor offers no node-specific help.
                    updateHelp(HelpCtx.NO_HELP_AVAILABLE);
                    addCustomizer(defaultCustomizer);
                    curCustomizer = defaultCustomizer;
                    bShowTitle = (defaultCustomizer.getFlags() & 4) != 0;
                }

                if (bShowTitle) {
                    updateTitle();
                    add(titleLabel, BorderLayout.NORTH);
                }
            }
            // Drops cached customizers that are not in use, so a later call builds a fresh one
            // instead of reviving a disposed one.
            if (curCustomizer != pagedCustomizer) pagedCustomizer = null;
            if (curCustomizer != defaultCustomizer) defaultCustomizer = null;
            // Reached when the node array is empty or when nothing at all was added.
            if (getComponentCount() == 0) updateHelp(HelpCtx.NO_HELP_AVAILABLE);
            // Runs after any narrowing, so only the nodes actually shown are watched and protected
            // from unloading.
            for (Node node : nodes) {
                node.addNodeListener(listener);
            }
            revalidate();
            repaint();
        } finally {
            inSetNodes = false;
        }
    }

    /**
     * Requires a non-empty nodes array. Example: two nodes named "A" and "B" give the title "A,
     * ..." with the first node's icon and description.
     */
    private void updateTitle() {
        Node node = nodes[0];
        String title = node.getDisplayName();
        if (title == null || title.isEmpty())
            title = BundleUtil.getString(NodeCustomizerPanel.class, "NodeCustomizerPanel.untitled");
        if (nodes.length > 1) title += ", ...";
        titleLabel.setText(title);
        titleLabel.setIcon(node.getIcon(BeanInfo.ICON_COLOR_16x16));
        titleLabel.setToolTipText(HtmlUtilities.buildToolTipText(node.getShortDescription()));
    }

    /**
     * Flags work as bits. Bit 2 clear adds 9-pixel padding. Bit 1 clear adds a scroll pane unless
     * bit 8 is set and the panel is not embedded. Example: flags 8 gives padding and a scroll pane
     * only when embedded. A plain Component gets neither, but every customizer ends up in a
     * bordered JBasePanel.
     */
    private void addCustomizer(Component customizer) {
        Component c = customizer;
        if (customizer instanceof NodeCustomizer nodeCustomizer) {
            if ((nodeCustomizer.getFlags() & 2) == 0) {
                JPanel panel = new JPanel(new BorderLayout(), false);
                panel.setBorder(new EmptyBorder(9, 9, 9, 9));
                panel.add(c, BorderLayout.CENTER);
                c = panel;
            }
            if ((nodeCustomizer.getFlags() & 1) == 0
                    && ((nodeCustomizer.getFlags() & 8) == 0
                    || isEmbedded())) {
                JScrollPane scrollPane = new JScrollPane(c);
                scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
                c = scrollPane;
            }
        }

        var panel = new JBasePanel(new BorderLayout(), false);
        panel.setBorder(UIManager.getBorder("BasePanel.contentBorder"));
        panel.add(c, BorderLayout.CENTER);
        add(panel, BorderLayout.CENTER);
    }

    /**
     * Prefers explicit descriptors and otherwise wraps each page class. It returns null when both
     * are missing or there are no classes, so that node falls through to the default customizer.
     */
    private NodePropertyPageDescriptor[] getPropertyPageDescriptorsForNode(Node node) {
        NodePropertyPageDescriptor[] pageDescs = node.getPropertyPageDescriptors();
        if (pageDescs == null) {
            Class[] pageClasses = node.getPropertyPageClasses();
            if (pageClasses == null || pageClasses.length == 0) return null;
            pageDescs = new NodePropertyPageDescriptor[pageClasses.length];
            for (int i = 0; i < pageClasses.length; i++)
                pageDescs[i] = new NodePropertyPageDescriptor(pageClasses[i]);
        }
        return pageDescs;
    }

    /**
     * Called when the help context is changed.
     *
     * @param helpCtx the new help context, which may be the one from the customized node.
     */
    protected void updateHelp(HelpCtx helpCtx) {
    }

    /**
     * Called when the read-only state of the nodes changes.
     */
    protected void readOnlyChanged() {
    }

    /**
     * Without a NodeCustomizer, for example a plain component or no nodes, the panel reports
     * read-only.
     */
    public boolean isReadOnly() {
        if (curCustomizer instanceof NodeCustomizer nodeCustomizer)
            return nodeCustomizer.isReadOnly();
        return true;
    }

    public boolean isEditable() {
        if (curCustomizer instanceof NodeCustomizer nodeCustomizer)
            return nodeCustomizer.isEditable();
        return false;
    }

    public void setEditable(boolean editable) {
        if (curCustomizer instanceof NodeCustomizer nodeCustomizer)
            nodeCustomizer.setEditable(editable);
    }

    /**
     * True only when the current NodeCustomizer sets bit 0x10.
     */
    public boolean doNotDisableSaveButton() {
        return curCustomizer instanceof NodeCustomizer nodeCustomizer
                && (nodeCustomizer.getFlags() & 0x10) != 0;
    }

    /**
     * Nodes are prepared in order, and a CancelException from one node stops the nodes after it.
     */
    public void prepareForEditing() throws CancelException {
        for (Node node : nodes)
            node.prepareForEditing();
    }

    /**
     * The customizer saves first and then each node. At the first failure the message is shown and
     * the exception rethrown, so later nodes stay unsaved; the finally block always restores the
     * cursor.
     */
    public void save() throws SaveFailedException, CancelException {
        try {
            WaitCursor.show(this);
            if (curCustomizer instanceof NodeCustomizer nodeCustomizer)
                try {
                    nodeCustomizer.save();
                } catch (SaveFailedException ex) {
                    JMessageBox.showInformationDialog(this, ex.getLocalizedMessage());
                    throw ex;
                }

            // Updates the nodes' properties
            for (Node node : nodes) {
                try {
                    node.save();
                } catch (SaveFailedException ex) {
                    JMessageBox.showInformationDialog(this, ex.getLocalizedMessage());
                    throw ex;
                }
            }
        } finally {
            WaitCursor.hide(this);
        }
    }

    /**
     * Runs in the opposite order to save: the nodes reset first, then the customizer, so the
     * customizer can reload from the restored node values.
     */
    public void reset() throws ResetFailedException, CancelException {
        try {
            WaitCursor.show(this);
            // Resets the nodes' properties
            for (Node node : nodes) {
                try {
                    node.reset();
                } catch (ResetFailedException ex) {
                    JMessageBox.showInformationDialog(this, ex.getLocalizedMessage());
                    throw ex;
                }
            }
            if (curCustomizer instanceof NodeCustomizer nodeCustomizer)
                try {
                    nodeCustomizer.reset();
                } catch (ResetFailedException ex) {
                    JMessageBox.showInformationDialog(this, ex.getLocalizedMessage());
                    throw ex;
                }
        } finally {
            WaitCursor.hide(this);
        }
    }

    /**
     * Also called at the start of every setNodes, so extra buttons registered for the previous
     * customizer are dropped along with it.
     */
    public void dispose() {
        for (Node node : nodes)
            node.removeNodeListener(listener);
        if (curCustomizer instanceof NodeCustomizer nodeCustomizer)
            nodeCustomizer.dispose();
        if (extraButtons != null)
            extraButtons = null;
    }

    public void requestFocus() {
        // Paged and tabbed customizers pass focus on to their first component; otherwise focus
        // moves past this panel.
        if (curCustomizer != null && (curCustomizer instanceof NodePagedCustomizer || curCustomizer instanceof JTabbedPane))
            curCustomizer.transferFocus();
        else
            transferFocus();
    }

    /*
     * NodeCustomizerContext methods
     */

    protected void extraButtonAdded(Component button, Object constraints) {
    }

    protected void extraButtonRemoved(Component button) {
    }

    public void addExtraButtons(JPanel buttonArea, Object constraints) {
        // constraints must not be null, because its equals is called; matching buttons are added
        // in the order they were registered.
        if (extraButtons == null) return;
        for (ExtraButtonInfo ebi : extraButtons) {
            if (constraints.equals(ebi.constraints()))
                buttonArea.add(ebi.button());
        }
    }

    /**
     * Each addInfo row holds a reference component and the constraints meaning "before it" and
     * "after it". Example: row {okButton, "beforeOk", "afterOk"} with constraints "afterOk"
     * inserts the button just after okButton. If no row matches, or the reference is not in the
     * area, nothing is added.
     */
    public void addExtraButton(JPanel buttonArea, Object[][] addInfo, Component button, Object constraints) {
        if (constraints.equals("beforeAllButtons"))
            buttonArea.add(button, 0);
        else if (constraints.equals("afterAllButtons"))
            buttonArea.add(button);
        else {
            // determine previous or next component
            Component refButton = null;
            boolean before = true;
            for (Object[] objects : addInfo) {
                if (constraints.equals(objects[1])
                        || constraints.equals(objects[2])) {
                    refButton = (Component) objects[0];
                    before = constraints.equals(objects[1]);
                    break;
                }
            }
            if (refButton == null) return;
            Component[] comps = buttonArea.getComponents();
            for (int i = 0; i < comps.length; i++) {
                if (comps[i] == refButton) {
                    buttonArea.add(button, before ? i : i + 1);
                    break;
                }
            }
        }
    }

    @Override
    public void clickSaveOrOK() {
    }

    @Override
    public void clickResetOrCancel() {
    }

    public void addExtraButton(Component button, Object constraints) {
        if (extraButtons == null)
            extraButtons = new ArrayList<ExtraButtonInfo>();
        // Removing first keeps each button listed once, with the latest constraints.
        removeExtraButton(button);
        ExtraButtonInfo ebi = new ExtraButtonInfo(button, constraints);
        extraButtons.add(ebi);
        extraButtonAdded(button, constraints);
    }

    public void removeExtraButton(Component button) {
        if (extraButtons == null) return;
        // find info for button
        int i, size = extraButtons.size();
        // Matches by identity and removes only the first entry found.
        for (i = 0; i < size; i++) {
            ExtraButtonInfo ebi = extraButtons.get(i);
            if (ebi.button() == button) {
                extraButtons.remove(i);
                extraButtonRemoved(button);
                break;
            }
        }
    }

    public boolean isEmbedded() {
        return embedded;
    }

    /**
     * Extra button info.
     */
    private record ExtraButtonInfo(Component button, Object constraints) {
    }

    /**
     * Inner listener class.
     */
    private class Listener extends NodeAdapter {
        public void propertyChange(PropertyChangeEvent e) {
            String propertyName = e.getPropertyName();
            // handle read-only change
            if (propertyName == null || "readOnly".equals(propertyName)) {
                setNodes(NodeCustomizerPanel.this.nodes, isEditable());
                readOnlyChanged();
            }
            // handle title change
            if (propertyName == null || "displayName".equals(propertyName)
                    || "icon".equals(propertyName)
                    || "shortDescription".equals(propertyName))
                updateTitle();
        }

        /**
         * Only a change to the page descriptors triggers a rebuild; other descriptor events are
         * ignored.
         */
        public void descriptorsChanged(NodeDescriptorsEvent e) {
            if (e.getID() == NodeDescriptorsEvent.NODE_PROPERTY_PAGE_DESCRIPTORS_CHANGED)
                setNodes(NodeCustomizerPanel.this.nodes, isEditable());
        }

        /**
         * Blocks unloading of any node currently displayed; setNodes or dispose must detach it
         * first.
         */
        public void vetoableUnload(NodeEvent e) throws VetoException {
            Node unloadNode = e.getNode();
            for (Node node : NodeCustomizerPanel.this.nodes)
                if (unloadNode == node)
                    throw new VetoException();
        }
    }

}
