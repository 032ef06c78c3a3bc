package siemens.DirXjdiscover.api.swing;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JToolBar;

import siemens.DirXjdiscover.api.util.actions.ActionGroup;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * ActionToolBar is based on {@link ActionGroup}.<br>
 * It just calls {@link SystemAction#getToolbarPresenter()} for every {@link SystemAction} in the
 * given {@link ActionGroup} and adds the ToolbarPresenter to the toolbar.<br>
 * If the action group contains a <code>null</code> item, a separator is added.
 */
public class ActionToolBar extends JToolBar {

  private ActionGroup actionGroup;

  /** just creates and initializes the component, but doesn't add any actions */
  public ActionToolBar() {
    setBorder(BorderFactory.createEtchedBorder());
    setFloatable(false);
    setRollover(true);
    setOpaque(false);
  }

  /** creates a ToolBar based on the given ActionGroup */
  public ActionToolBar(ActionGroup actionGroup) {
    this();
    this.actionGroup = actionGroup;
    // The toolbar is filled only here, from the group's contents at construction time. A null
    // group fails in addActions, and the no-argument constructor never calls it.
    addActions();
  }

  /**
   * calls {@link SystemAction#getToolbarPresenter()} for every {@link SystemAction} in the given
   * {@link ActionGroup} and adds the ToolbarPresenter to the toolbar.<br>
   * If the action group contains a <code>null</code> item, a separator is added.
   */
  private void addActions() {
    SystemAction[] actions = actionGroup.toArray();

    for (int i = 0; i < actions.length; i++) {
      SystemAction action = actions[i];

      if (action != null) {
        JComponent c = action.getToolbarPresenter();

        // A null presenter adds nothing, not even a separator. Only a null action in the group
        // yields a separator.
        if (c != null)
          add(c);
      }
      else
        addSeparator();
    }
  }
}
