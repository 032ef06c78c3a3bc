package siemens.DirXjdiscover.api.util.actions;

import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Base class of the listeners that keep a presenter component (button, menu item) in step with
 * the properties of its action. The component is held weakly, so a listener registered on a
 * long-living action does not keep the component alive: once it has been collected,
 * {@link #getTarget()} returns <code>null</code> and the subclass unregisters the listener.
 */
public abstract class AbstractActionPropertyChangeListener implements PropertyChangeListener {
  private final WeakReference<JComponent> target;
  private final Action action;

  public AbstractActionPropertyChangeListener(JComponent c, Action a) {
    super();
    this.target = new WeakReference<JComponent>(c);
    this.action = a;
  }

  /**
   * @return the component, or <code>null</code> if it has been garbage collected
   */
  public JComponent getTarget() {
    return target.get();
  }

  public Action getAction() {
    return action;
  }
}
