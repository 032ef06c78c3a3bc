/*
 * Lets a TopComponentAction hand its enable check and execution, for the activated TopComponent,
 * to an attached hook.
 */
package siemens.DirXjdiscover.api.util.actions;

import java.awt.event.ActionEvent;

import siemens.DirXjdiscover.api.windows.TopComponent;

public interface TopComponentActionHook {
  
  public boolean isInterested(TopComponent tc);
  
  /**
   * Throwing NotInterestedException makes the action try the next interested hook, then fall back
   * to its own logic.
   */
  public boolean enable(TopComponent tc)  throws NotInterestedException;

  public void performAction(ActionEvent ev, TopComponent tc) throws NotInterestedException;

}
