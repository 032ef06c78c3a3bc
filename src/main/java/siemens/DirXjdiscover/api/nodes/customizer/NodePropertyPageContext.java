package siemens.DirXjdiscover.api.nodes.customizer;

import javax.swing.Icon;

/**
 * The context given to each property page of a customizer,
 * as described by <code>NodePropertyPage</code>s.
 */
public interface NodePropertyPageContext {
    /**
     * Gets the descriptor which was used to instantiate the
     * associated <code>NodePropertyPage</code> instance.
     *
     * @return the descriptor
     */
    NodePropertyPageDescriptor getPropertyPageDescriptor();

    /**
     * Gets the customizer context of this customizer.
     *
     * @return the customizer context
     */
    NodeCustomizerContext getCustomizerContext();

    /**
     * Gets the title of the page.
     *
     * @return the page title; may return <code>null</code> if this page is no longer visible
     */
    String getTitle();

    /**
     * Sets the title of the page.
     *
     * @param title the new title; <code>null</code> is allowed
     */
    void setTitle(String title);

    /**
     * Gets the tooltip text of the page.
     *
     * @return the tooltip text; may return <code>null</code> if this page is no longer visible
     */
    String getToolTipText();

    /**
     * Sets the tooltip text of the page.
     *
     * @param toolTipText the new tooltip text; <code>null</code> is allowed
     */
    void setToolTipText(String toolTipText);

    /**
     * Gets the icon of the page.
     *
     * @return the icon; may return <code>null</code> if this page is no longer visible
     */
    Icon getIcon();

    /**
     * Sets the icon of the page.
     *
     * @param icon the new icon; <code>null</code> is allowed
     */
    void setIcon(Icon icon);

    /**
     * Gets the disabled icon of the page.
     *
     * @return the disabled icon; may return <code>null</code> if this page is no longer visible
     */
    Icon getDisabledIcon();

    /**
     * Sets the disabled icon of the page.
     *
     * @param icon the disabled icon; <code>null</code> is allowed
     */
    void setDisabledIcon(Icon icon);

    /**
     * Gets a value specifying whether this page is enabled.
     *
     * @return <code>true</code> if this page is enabled;
     *  <code>false</code> otherwise
     */
    boolean isEnabled();

    /**
     * Enables or disables the page.
     * No change is performed if the page is invisible.
     *
     * @param enabled <code>true</code> if the page should be enabled;
     *  <code>false</code> otherwise
     */
    void setEnabled(boolean enabled);

    /**
     * Gets a value specifying whether this page is visible.
     *
     * @return <code>true</code> if the page is visible;
     *  <code>false</code> otherwise
     */
    boolean isVisible();

    /**
     * Shows or hides the page. No action is performed if
     * the page already has the desired visibility.
     *
     * @param visible <code>true</code> if the page should be shown;
     *  <code>false</code> otherwise
     */
    void setVisible(boolean visible);

    /**
     * Gets the zero-based index of the page represented by this context.
     * If this page is invisible, the return value is undefined.
     *
     * @return the zero-based index of the page represented by this
     *  context, or an undefined return value if the page is invisible
     */
    int getIndex();

    /**
     * Gets the zero-based index of the specified page.
     *
     * @param page the page
     * @return the zero-based index of the specified page,
     *  or <code>-1</code> if the page was not found
     */
    int getIndexOfPage(NodePropertyPage page);

    /**
     * Gets the number of pages.
     *
     * @return the number of pages, including the page represented
     *  by this context
     */
    int getPageCount();

    /**
     * Gets the page with the specified zero-based index.
     *
     * @param index the index
     * @return the page, or <code>null</code> if the page is
     *  not a node property page
     */
    NodePropertyPage getPageAt(int index);

    /**
     * Gets all visible pages of the customizer.
     *
     * @return all visible pages of the customizer; elements may be <code>null</code>
     */
    NodePropertyPage[] getPages();

    /**
     * Gets all pages of the customizer, regardless whether
     * they are visible or invisible.
     *
     * @return all pages of the customizer
     */
    NodePropertyPage[] getAllPages();

    /**
     * Gets the active page of the customizer, that is,
     * the currently selected page.
     *
     * @return the active page of the customizer
     */
    NodePropertyPage getActivePage();

    /**
     * Sets the page which customizer should make the active page.
     *
     * @param page the page which should be active
     */
    void setActivePage(NodePropertyPage page);

    /**
     * Gets the index of the currently active page.
     *
     * @return the index of the currently active page
     */
    int getActivePageIndex();

    /**
     * Sets the active page by its index.
     *
     * @param index the zero-based index of the page which should be
     * made the active page
     */
    void setActivePageIndex(int index);
}
