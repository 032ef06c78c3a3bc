/*
 * Shows a set of property pages as tabs and presents them to callers as one node customizer by
 * fanning each customizer call out to every page that implements NodePropertyPage. setPages builds
 * the tabs from descriptors: it instantiates each page class reflectively, wraps the page in
 * optional border and scroll panels inside an ErrorHandlerPanel, and gives node pages a
 * PageContext. Three parallel arrays indexed by descriptor position, plus a map keyed by the
 * outermost tab component, link tabs back to pages and contexts. The change listener keeps exactly
 * one node page activated, and PageContext lets a page hide, reshow and restyle its own tab.
 * setContext must be called before setPages, because setPages reads the customizer context while
 * wrapping pages.
 */
package siemens.DirXjdiscover.api.nodes.customizer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.nodes.CancelException;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.ResetFailedException;
import siemens.DirXjdiscover.api.nodes.SaveFailedException;
import siemens.DirXjdiscover.api.swing.ErrorHandlerPanel;
import siemens.DirXjdiscover.api.swing.JErrorTabbedPane;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.HelpCtx;

/**
 * A composite node customizer comprising a number of property pages.
 *
 */
class NodePagedCustomizer extends JErrorTabbedPane
        implements NodeCustomizer {
    /**
     * Increment to be used for the scroll bars.
     */
    private static final int SCROLL_UNIT_INC = 27;

    /**
     * Maps the components added to the tabbed pane to their
     * context objects.
     */
    private final Hashtable<Component, PageContext> pageContextMap = new Hashtable<>();

    /**
     * The context which this customizer is active in.
     */
    private NodeCustomizerContext context;

    /**
     * Descriptors of the currently displayed property pages.
     */
    private NodePropertyPageDescriptor[] pageDescriptors;

    /**
     * Currently displayed property pages.
     */
    private Component[] curPages;

    /**
     * Components which are actually added to the JTabbedPane.
     * <code>curPages[index]</code> is embedded in the
     * corresponding (same index) value of this array.
     */
    private Component[] curPageComponents;

    /**
     * The page context for each page.
     * <code>curPages[index]</code> has a context described
     * by the corresponding (same index) value of this array.
     * The context of non node property pages is <code>null</code>.
     */
    private PageContext[] curPageContexts;

    /**
     * The node page that last received activate(), or null; the change listener compares against
     * it, and setPages uses its title to restore the selection after a rebuild.
     */
    private NodePropertyPage lastActivePage;

    /**
     * Creates a new customizer. Whenever the selected tab changes,
     * the previously active page is deactivated and the new one activated.
     */
    public NodePagedCustomizer() {
        // The check runs on a later event-dispatch pass, so it reads the selection as it stands
        // then rather than when the event fired.
        addChangeListener(e -> SwingUtilities.invokeLater(() -> {
            NodePropertyPage activePage = getActivePage();

            // Nothing happens when the page is unchanged, including moving between two non-node
            // tabs where both sides are null.
            if (activePage == lastActivePage)
                return;

            // The old page is deactivated before the new one is activated, so two pages are never
            // active at once.
            if (lastActivePage != null)
                lastActivePage.deactivate();

            lastActivePage = activePage;

            if (activePage != null)
                activePage.activate();
        }));
    }

    // NodeCustomizer implementation --------------------------------------------------------------

    @Override
    public int getFlags() {
        NodePropertyPage[] nodePropertyPages = getNodePropertyPages();

        // Only FLAG_DO_NOT_DISABLE_SAVE_BUTTON is passed up, and only when at least one page sets
        // it; the pages' other flags are not merged, and with no node pages the result is 0.
        for (NodePropertyPage nodePropertyPage : nodePropertyPages) {
            if ((nodePropertyPage.getFlags() & NodePropertyPage.FLAG_DO_NOT_DISABLE_SAVE_BUTTON) != 0)
                return NodePropertyPage.FLAG_DO_NOT_DISABLE_SAVE_BUTTON;
        }

        return 0;
    }

    @Override
    public NodeCustomizerContext getContext() {
        return context;
    }

    @Override
    public void setContext(NodeCustomizerContext context) {
        this.context = context;
    }

    @Override
    public boolean hasMultiNodeSupport() {
        // Every node page must support multiple nodes; with no node pages the loop is empty and
        // the result is true.
        for (NodePropertyPage nodePropertyPage : getNodePropertyPages()) {
            if (!nodePropertyPage.hasMultiNodeSupport()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void setNodes(Node[] nodes) {
        // Each page gets the same array; a page that throws is reported and logged, and the
        // remaining pages are still updated.
        for (NodePropertyPage nodePropertyPage : getNodePropertyPages()) {
            try {
                nodePropertyPage.setNodes(nodes);
            } catch (Exception ex) {
                TopManager.getDefault().notifyException(ex);
                ErrorLogger.exception(
                        "setNodes() failed.", ex);
            }
        }
    }

    @Override
    public boolean isReadOnly() {
        // Read-only only if every node page is read-only; with no node pages the result is true.
        for (NodePropertyPage nodePropertyPage : getNodePropertyPages()) {
            if (!nodePropertyPage.isReadOnly()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isEditable() {
        // Editable if at least one node page is editable; with no node pages the result is false.
        for (NodePropertyPage nodePropertyPage : getNodePropertyPages()) {
            if (nodePropertyPage.isEditable()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void setEditable(boolean editable) {
        // Failures are handled as in setNodes: reported, logged with the page title, and the loop
        // continues.
        for (NodePropertyPage nodePropertyPage : getNodePropertyPages()) {
            try {
                nodePropertyPage.setEditable(editable);
            } catch (Exception ex) {
                TopManager.getDefault().notifyException(ex);
                ErrorLogger.exception(
                        "setEditable( " + nodePropertyPage.getTitle() + " ) failed.", ex);
            }
        }
    }

    public boolean isShowTitle() {
        // The customizer shows a title unless any page sets FLAG_NO_TITLE to draw its own.
        for (NodePropertyPage nodePropertyPage : getNodePropertyPages()) {
            if ((nodePropertyPage.getFlags() & NodePropertyPage.FLAG_NO_TITLE) != 0) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void save()
            throws SaveFailedException,
            CancelException {
        // Pages are saved in descriptor order; an exception stops the loop, so earlier pages stay
        // saved and later ones are not saved.
        for (NodePropertyPage nodePropertyPage : getNodePropertyPages()) {
            nodePropertyPage.save();
        }
    }

    @Override
    public void reset()
            throws ResetFailedException,
            CancelException {
        // Same ordering as save: the first page that throws ends the reset for the pages after it.
        for (NodePropertyPage nodePropertyPage : getNodePropertyPages()) {
            nodePropertyPage.reset();
        }
    }

    @Override
    public void dispose() {
        // Because curPages is used, pages hidden through their context are disposed too.
        for (NodePropertyPage nodePropertyPage : getNodePropertyPages()) {
            nodePropertyPage.dispose();
        }
    }

    @Override
    public HelpCtx getHelpCtx() {
        // Help comes from the selected node page; a non-node tab or no selection yields
        // HelpCtx.DEFAULT_HELP.
        NodePropertyPage activePage = getActivePage();

        if (activePage == null)
            return HelpCtx.DEFAULT_HELP;

        return activePage.getHelpCtx();
    }

    // End NodeCustomizer implementation ----------------------------------------------------------

    // Protected implementation -------------------------------------------------------------------

    /**
     * Sets the property pages which this nodecustomizer should
     * display.
     *
     * @param pageDescriptors the array of pages
     */
    protected void setPages(NodePropertyPageDescriptor[] pageDescriptors) {
        // Arrays.equals uses the descriptor's equals, which compares class identity, layout, title
        // and help context but not icon or tool tip, so descriptors differing only in those keep
        // the existing pages.
        if (Arrays.equals(this.pageDescriptors, pageDescriptors)) {
            return;
        }

        this.pageDescriptors = pageDescriptors;

        // The old page's title is kept so a same-titled tab in the new set can be reselected;
        // lastActivePage is cleared so the listener never calls deactivate on a page from the old
        // set.
        String lastActiveTitle = lastActivePage != null ? lastActivePage.getTitle() : null;
        Component nextActivePageComponent = null;
        lastActivePage = null;

        // Old tabs are removed but their pages are not disposed here.
        removeAll();
        validate();

        // The arrays are sized to the descriptors; a slot stays null when its page could not be
        // built.
        curPages = new Component[pageDescriptors.length];
        curPageComponents = new Component[pageDescriptors.length];
        curPageContexts = new PageContext[pageDescriptors.length];
        pageContextMap.clear();

        for (int i = 0; i < pageDescriptors.length; i++) {
            NodePropertyPageDescriptor pageDesc = pageDescriptors[i];
            Class<?> pageClass = pageDesc.getPageClass();

            // Any failure while building one page is reported and logged, and that page is skipped
            // while the loop goes on.
            try {
                // try to use a constructor taking as argument the page
                // descriptor (like the recommended AdvancedNodePropertyPage),
                // automatically resort to constructors without arguments
                Component page;
                try {
                    // Only a NoSuchMethodException triggers the no-argument fallback; other
                    // constructor failures, or a class that is not a Component, reach the outer
                    // catch.
                    Constructor<?> ppdConstructor = pageClass.getConstructor(NodePropertyPageDescriptor.class);
                    page = (Component) ppdConstructor.newInstance(pageDesc);
                } catch (NoSuchMethodException ex) {
                    page = (Component) pageClass.getDeclaredConstructor().newInstance();
                }

                curPages[i] = page;

                // Non-node components get no border or scroll pane, only the ErrorHandlerPanel.
                NodePropertyPage nodePropertyPage = page instanceof NodePropertyPage ? (NodePropertyPage) page : null;
                Component c = page;
                JPanel panel;
                JScrollPane scrollPane;

                if (nodePropertyPage != null) {
                    // Wrapping goes from the inside out: the page, then a panel with a 9-pixel
                    // empty border, then a scroll pane, and the final wrapper is what the tab
                    // holds.
                    if ((nodePropertyPage.getFlags() & NodePropertyPage.FLAG_NO_BORDER) == 0) {
                        panel = new JPanel(new BorderLayout(), false);
                        panel.setBorder(new EmptyBorder(9, 9, 9, 9));
                        panel.add(c, BorderLayout.CENTER);
                        c = panel;
                    }

                    // With flags 1 there is never a scroll pane; with flags 8 there is one only
                    // when the customizer context is embedded; with neither flag there is always
                    // one.
                    if (
                            ((nodePropertyPage.getFlags() & NodePropertyPage.FLAG_NO_SCROLL_PANE) == 0) &&
                                    (((nodePropertyPage.getFlags() & NodePropertyPage.FLAG_NO_SCROLL_PANE_WHEN_NOT_EMBEDDED) == 0) ||
                                            context.isEmbedded())
                            ) {
                        scrollPane = new JScrollPane(c);
                        scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
                        // Both scroll bars move 27 pixels per unit step.
                        scrollPane.getHorizontalScrollBar().setUnitIncrement(SCROLL_UNIT_INC);
                        scrollPane.getVerticalScrollBar().setUnitIncrement(SCROLL_UNIT_INC);
                        c = scrollPane;
                    }
                }

                // The ErrorHandlerPanel is always the outermost layer, so it is the tab component
                // and the key in pageContextMap.
                ErrorHandlerPanel errorHandlerPanel = new ErrorHandlerPanel(new BorderLayout(), false);
                errorHandlerPanel.add(c, BorderLayout.CENTER);
                c = errorHandlerPanel;

                curPageComponents[i] = c;

                // Non-node pages get no context and no map entry, so selecting them makes
                // getActivePage return null.
                PageContext pageContext = null;

                if (nodePropertyPage != null) {
                    pageContext = new PageContext(pageDesc, c, nodePropertyPage);
                    pageContextMap.put(c, pageContext);
                    curPageContexts[i] = pageContext;
                }

                // The title comes from the page itself, then from the descriptor, and finally from
                // the component name.
                String title = nodePropertyPage != null ?
                        nodePropertyPage.getTitle() :
                        pageDesc.getTitle() != null ?
                                pageDesc.getTitle() :
                                page.getName();
                Icon icon = nodePropertyPage != null ?
                        nodePropertyPage.getIcon() :
                        pageDesc.getIcon();
                String toolTipText = nodePropertyPage != null ?
                        nodePropertyPage.getToolTipText() :
                        pageDesc.getToolTipText();

                // addTab appends the tab, so its tab index equals i only while no earlier page has
                // failed.
                addTab(title, icon, c, toolTipText);

                // The context is set after addTab because its title and icon accessors find the
                // tab through indexOfComponent.
                if (nodePropertyPage != null) {
                    nodePropertyPage.setContext(pageContext);
                }

                // The match ignores case; lastActiveTitle is nulled so only the first matching tab
                // is chosen.
                if (
                        (lastActiveTitle != null) &&
                                lastActiveTitle.equalsIgnoreCase(title)
                        ) {
                    nextActivePageComponent = c;
                    lastActiveTitle = null;
                }
            } catch (Exception ex) {
                TopManager.getDefault().notifyException(ex);
                ErrorLogger.exception("", ex);
            }
        }

        // Without a match the selection stays wherever the tabbed pane put it while the tabs were
        // added.
        if (nextActivePageComponent != null) {
            setSelectedComponent(nextActivePageComponent);
        }

        validate();
    }

    /**
     * Gets all node property pages of this customizer.
     * Pages which are not node property pages are left out.
     *
     * @return the pages
     */
    protected NodePropertyPage[] getNodePropertyPages() {
        // curPages covers hidden pages as well; null slots from failed pages fail the instanceof
        // test and are skipped.
        Component[] components = curPages;
        ArrayList<NodePropertyPage> pages = new ArrayList<>(components.length);

        for (Component c : components) {
            if (c instanceof NodePropertyPage) {
                pages.add((NodePropertyPage) c);
            }
        }

        return pages.toArray(new NodePropertyPage[0]);
    }

    /**
     * Gets the topmost node property page of this customizer.
     * Returns <code>null</code> if there is no such page
     * (e.g., if the selected page is not a node property page,
     * or if no page is currently visible at all).
     *
     * @return the topmost property page, or <code>null</code>
     */
    protected NodePropertyPage getActivePage() {
        int index = getSelectedIndex();

        if (index < 0)
            return null;

        // getComponentAt returns the outermost wrapper, which is the key under which the context
        // was stored.
        Component c = getComponentAt(index);
        PageContext pageContext = pageContextMap.get(c);

        return pageContext != null ? pageContext.page : null;
    }

    // End protected implementation ---------------------------------------------------------------

    // PageContext implementation -----------------------------------------------------------------

    /**
     * <I>Private.</I>
     * <P>
     * Context passed to property pages.
     */
    private class PageContext
            implements NodePropertyPageContext {
        /**
         * The descriptor the page was created from.
         */
        private final NodePropertyPageDescriptor pageDesc;

        /**
         * The component actually added to the tabbed pane which
         * contains this page.
         */
        private final Component component;

        /**
         * The page this context belongs to; the customizer uses it to turn a tab back into its
         * NodePropertyPage.
         */
        private final NodePropertyPage page;

        /**
         * Starts true because setPages adds every page as a tab before handing it its context.
         */
        private boolean visible = true;

        /**
         * title, toolTipText, icon, disabledIcon and enabled hold the tab's state only while the
         * page is hidden; while it is visible the tabbed pane holds that state.
         */
        private String title;

        private String toolTipText;

        private Icon icon;

        private Icon disabledIcon;

        private boolean enabled;

        /**
         * Creates a context for a page.
         *
         * @param pageDesc   the page descriptor
         * @param component  the component actually added to the tabbed pane
         * @param page       the page
         */
        public PageContext(NodePropertyPageDescriptor pageDesc, Component component, NodePropertyPage page) {
            this.pageDesc = pageDesc;
            this.component = component;
            this.page = page;
        }

        @Override
        public NodePropertyPageDescriptor getPropertyPageDescriptor() {
            return pageDesc;
        }

        @Override
        public NodeCustomizerContext getCustomizerContext() {
            return context;
        }

        @Override
        public String getTitle() {
            // While visible the value is read live from the tab; while hidden it is the copy taken
            // when the page was hidden.
            return visible ?
                    getTitleAt(getIndex()) :
                    title;
        }

        @Override
        public void setTitle(String title) {
            if (visible) {
                setTitleAt(getIndex(), title);
            } else {
                this.title = title;
            }
        }

        @Override
        public String getToolTipText() {
            return visible ?
                    getToolTipTextAt(getIndex()) :
                    toolTipText;
        }

        @Override
        public void setToolTipText(String toolTipText) {
            if (visible) {
                setToolTipTextAt(getIndex(), toolTipText);
            } else {
                this.toolTipText = toolTipText;
            }
        }

        @Override
        public Icon getIcon() {
            return visible ?
                    getRealIconAt(getIndex()) :
                    icon;
        }

        @Override
        public void setIcon(Icon icon) {
            if (visible) {
                setIconAt(getIndex(), icon);
            } else {
                this.icon = icon;
            }
        }

        @Override
        public Icon getDisabledIcon() {
            return visible ?
                    getDisabledIconAt(getIndex()) :
                    disabledIcon;
        }

        @Override
        public void setDisabledIcon(Icon icon) {
            if (visible) {
                setDisabledIconAt(getIndex(), icon);
            } else {
                disabledIcon = icon;
            }
        }

        @Override
        public boolean isEnabled() {
            return visible ?
                    isEnabledAt(getIndex()) :
                    enabled;
        }

        @Override
        public void setEnabled(boolean enabled) {
            // While hidden the state is stored, so showing the page again applies the latest
            // enabled state.
            if (visible) {
                setEnabledAt(getIndex(), enabled);
            } else {
                this.enabled = enabled;
            }
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        @Override
        public void setVisible(boolean visible) {
            // Repeating the current state does nothing, so tabs are never inserted or removed
            // twice.
            if (this.visible == visible)
                return;

            this.visible = visible;

            // The selection is read before the tab set changes, so it can be shifted afterwards.
            int selectedTabIndex = getSelectedIndex();

            if (visible) {
                int index = -1;

                // Finds this context's descriptor position, which fixes where the tab belongs
                // relative to its neighbours.
                for (int i = 0; i < curPageContexts.length; i++) {
                    if (curPageContexts[i] == this) {
                        index = i;
                        break;
                    }
                }

                // insert before the next page which is currently shown
                int tabIndex = getTabCount();

                // Example: with slots A, B and C, where A and B are hidden and C is tab 0, showing
                // A skips B at -1 and inserts before C at 0; if no later page is visible, the tab
                // is appended.
                for (int i = index + 1; i < curPageComponents.length; i++) {
                    int pageIndex = indexOfComponent(curPageComponents[i]);

                    if (pageIndex >= 0) {
                        tabIndex = pageIndex;
                        break;
                    }
                }

                // The tab is rebuilt from the values saved when the page was hidden, including any
                // changes made while it was hidden.
                insertTab(title, icon, component, toolTipText, tabIndex);

                if (disabledIcon != null) {
                    setDisabledIconAt(tabIndex, disabledIcon);
                }

                if (!enabled) {
                    setEnabledAt(tabIndex, false);
                }

                // Example: with tab 1 selected and an insert at 0, tab 2 is selected, so the same
                // page stays selected.
                if (tabIndex <= selectedTabIndex) {
                    setSelectedIndex(Math.min(selectedTabIndex + 1, getTabCount() - 1));
                }

                // The saved copies are cleared because, while the page is visible, the tab holds
                // the state, and hiding the page refills them.
                title = null;
                toolTipText = null;
                icon = null;
                disabledIcon = null;
                enabled = false;
            } else {
                // The tab's state is saved before removal so it can be restored and read back
                // while the page is hidden.
                int index = getIndex();

                title = getTitleAt(index);
                toolTipText = getToolTipTextAt(index);
                icon = getRealIconAt(index);
                disabledIcon = getDisabledIconAt(index);
                enabled = isEnabledAt(index);

                removeTabAt(index);

                // Example: with 2 selected and tab 1 removed, tab 1 is selected; when the last tab
                // goes, min(0, -1) gives -1 and the selection is cleared.
                if (index <= selectedTabIndex) {
                    setSelectedIndex(Math.min(Math.max(selectedTabIndex - 1, 0), getTabCount() - 1));
                }
            }
        }

        @Override
        public int getIndex() {
            // Returns -1 while the page is hidden, since its wrapper is then not a tab.
            return indexOfComponent(component);
        }

        @Override
        public int getIndexOfPage(NodePropertyPage page) {
            // Searches every context, hidden ones included; a hidden page's wrapper is not a tab,
            // so the result is -1.
            for (Enumeration<PageContext> e = pageContextMap.elements(); e.hasMoreElements(); ) {
                PageContext pageContext = e.nextElement();

                if (pageContext.page == page) {
                    return indexOfComponent(pageContext.component);
                }
            }

            return -1;
        }

        @Override
        public int getPageCount() {
            // Counts visible tabs, including non-node tabs.
            return getTabCount();
        }

        @Override
        public NodePropertyPage getPageAt(int index) {
            Component c = getComponentAt(index);
            PageContext pageContext = pageContextMap.get(c);

            return pageContext != null ? pageContext.page : null;
        }

        @Override
        public NodePropertyPage[] getPages() {
            // Only visible tabs appear, in tab order; slots for non-node tabs are null.
            NodePropertyPage[] pages = new NodePropertyPage[getPageCount()];

            for (int i = 0; i < pages.length; i++) {
                pages[i] = getPageAt(i);
            }

            return pages;
        }

        @Override
        public NodePropertyPage[] getAllPages() {
            // Unlike getPages, this includes hidden pages and leaves out non-node components.
            return getNodePropertyPages();
        }

        @Override
        public NodePropertyPage getActivePage() {
            int index = getSelectedIndex();

            if (index < 0)
                return null;

            return getPageAt(index);
        }

        @Override
        public void setActivePage(NodePropertyPage page) {
            // A page that is hidden or unknown gives index -1, which clears the selection.
            setSelectedIndex(getIndexOfPage(page));
        }

        @Override
        public int getActivePageIndex() {
            return getSelectedIndex();
        }

        @Override
        public void setActivePageIndex(int index) {
            setSelectedIndex(index);
        }
    }

    // End PageContext implementation -------------------------------------------------------------

}
