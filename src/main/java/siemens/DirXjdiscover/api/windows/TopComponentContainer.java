package siemens.DirXjdiscover.api.windows;

/**
 * Objects which may contain simple TopComponents should implement this interface.
 * It is a container which manages the order of their TopComponent children,
 * allows children to be added and removed once the TopComponentContainer has
 * been created, and can be queried to discover what its children
 * TopComponentContainers are.
 * 
 */
public interface TopComponentContainer {

	/**
	 * Returns this instance's parent TopComponentContainer if it exists,
	 * or 'null' if it is a 'root' component container.
	 * @return this instance's parent TopComponentContainer, or
	 *         'null' if it doesn't have a parent
	 */
	public TopComponentContainer getParentTopComponentContainer();


        /**
         * Returns an array of all the TopComponents this instance contains.
         * @return an array of all the TopComponents this instance
         *         contains. The array contains no duplicates
         *         and no null-references.
         */
	public TopComponent [] getTopComponents();

        /**
         * Returns true whenever this instance contains the specified
         * TopCompoent descendant.
	 * @param component the TopComponent to be tested
         * @return true if this instance contains the specified
         *         TopComponent.
         */
	public boolean containsTopComponent(TopComponent component);


	/**
	 * Returns the currently selected TopComponent.
	 * All other TopComponents are considered to be inactive.
	 * @return the currently active TopComponent.
	 */
	public TopComponent getSelectedTopComponent();


	/**
	 * Makes the specified TopComponent the "selected"
	 * component of its parent container.  The selected
	 * component should be activated.
	 * @param component the TopComponent that should become
	 *        the _selected_ one.
	 */
	public void setSelectedTopComponent(TopComponent component);

	/**
	 * Add the specified TopComponent to be a child of this instance
	 * of TopComponentContainer.
	 * If the TopComponent is already a child of another TopComponentContainer
	 * instance then it <I>must</I> be detached from that parent.
	 * If the specified TopComponent is not <code>qualified</code> to be
	 * child of this instance it <I>must</I> return 'false' and
	 * and must not change the already contained componentsd.
	 * @see #canAdd
	 * @param component the TopComponent ro be added
	 * @param constraints the constraints the new component should use
	 *        when added to this instance
	 * @return true if TopComponent could be added,
	 *         false otherwise
	 * @see #canAdd
	 */
	public boolean addTopComponent(TopComponent component, Object constraints);

	/**
	 * Removes the specified TopComponent from the set of its children
	 * @param component the TopComponent to be removed
	 */
	public void removeTopComponent(TopComponent component);

	/**
	 * Returns true if the specified TopComponent could be been added
	 * to this instance with the specified constraints.
	 * @param component the TopComponent which is checked
	 * @param constraints the constraints the component should
	 *        have when added to this page
	 * @return true if the page could be contained by this page with the
	 *         specified constraints
	 */
	public boolean canAdd (TopComponent component, Object constraints);
}
