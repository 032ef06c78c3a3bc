package siemens.DirXjdiscover.api.util.actions;

import java.awt.event.ActionEvent;

import siemens.DirXjdiscover.api.views.ViewGroup;

/**
 * This hook is used to define who listens to particular {@link ViewGroupAction} instances and
 * what they are doing with this.
 */
public interface ViewGroupActionHook {
 	
	/**
	 * Specifies whether this hook is interested in the current action.
	 * @param viewGroup The activated viewGroup
	 * @return true if this hook is interested in the action.
	 */
	boolean isInterested(ViewGroup viewGroup);

	/**
	 * Specifies the conditions under which this action is enabled.
	 * @param viewGroup The activated viewGroup
	 * @return true if this action should be enabled in the given activated viewGroup.
	 */
	boolean enable(ViewGroup viewGroup) throws siemens.DirXjdiscover.api.util.actions.NotInterestedException;

	/**
	 * Performs the action.
	 * @param e  the currently occuring event
	 * @param viewGroup The activated viewGroup
	 */
	void performAction(ActionEvent e, ViewGroup viewGroup) throws siemens.DirXjdiscover.api.util.actions.NotInterestedException;


}
