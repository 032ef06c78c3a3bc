package siemens.DirXjdiscover.api.util.actions;

import java.awt.event.ActionEvent;

import siemens.DirXjdiscover.api.views.View;

/**
 * This hook is used to define who listens to particular {@link ViewAction} instances and
 * what they are doing with this.
 */
public interface ViewActionHook {
 	
	/**
	 * Specifies whether this hook is interested in the current action.
	 * @param view The activated view
	 * @return true if this hook is interested in the action.
	 */
	boolean isInterested(View view);

	/**
	 * Specifies the conditions under which this action is enabled.
	 * @param view The activated view
	 * @return true if this action should be enabled in the given activated view.
	 */
	boolean enable(View view) throws siemens.DirXjdiscover.api.util.actions.NotInterestedException;

	/**
	 * Performs the action.
	 * @param e  the currently occuring event
	 * @param view The activated view
	 */
	void performAction(ActionEvent e, View view) throws siemens.DirXjdiscover.api.util.actions.NotInterestedException;

}
