package siemens.DirXjdiscover.api.util.actions;

import java.awt.event.ActionEvent;

import siemens.DirXjdiscover.api.nodes.Node;

/** Hook interface for node actions. A hook can intervene in the enable state
 * and the performAction method of a node action and provide special behavior.
 * The <code>enable</code> and <code>performAction</code> methods may throw
 * <code>NotInterestedException</code> which gives a hook a chance to say
 * "I can't handle the request".
 *
 */
public interface NodeActionHook {

    /** Tests whether this hook is interested in the given nodes.
     *  If this method returns false this hook is not consulted.
     *@return <code>true</code> if the hook is interested
     */
    boolean isInterested(Node[] activatedNodes);
    
    /** Fired whenever the node action that uses this hook
     * has to determine its enable state. This method is called
     * only if the {@link #isInterested} has returned true.
     *@param activatedNodes the set of activated nodes
     *@return <code>true</code> if the action should be enabled
     */
    boolean enable(Node[] activatedNodes) throws NotInterestedException;

    /**
     * Method invoked when the action has been invoked and
     * the action is be interested in the given node.
     * This method is called only if the {@link #isInterested} has returned true.
     *@param ae the event that caused this action to be invoked
     *@param activatedNodes the set of activated nodes
     */
    void performAction(ActionEvent ae, Node[] activatedNodes)  throws NotInterestedException;
    
}
