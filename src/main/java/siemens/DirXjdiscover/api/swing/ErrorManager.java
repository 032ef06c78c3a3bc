/*
 * Counts errors for a component and its subcomponents, disables the registered components while
 * the count is non-zero, and fires property changes. Toward the nearest ancestor ErrorHandler's
 * manager, this manager counts as at most one error. It adds one when its own count goes from 0 to
 * 1 and removes it when the count returns to 0. The parent link is looked up again whenever the
 * component gains or loses its ancestor, and the one-error share moves with it. Each addError must
 * be matched by exactly one removeError.
 */
package siemens.DirXjdiscover.api.swing;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * Errors can be added and removed. Registered components are disabled when there are errors.
 */
public class ErrorManager {
   /**
    * Property name for the error state.
    */
   public static final String PROP_ERROR = "error"; //$NON-NLS-1$

   /**
    * Property name for errorCount.
    */
   public static final String PROP_ERROR_COUNT = "errorCount"; //$NON-NLS-1$

   /**
    * Property name for forwardErrorsToParent.
    */
   public static final String PROP_FORWARD_ERRORS_TO_PARENT = "forwardErrorsToParent"; //$NON-NLS-1$

   private JComponent component;
   /**
    * Holds exactly one of this manager's errors while this manager has errors and forwarding is
    * on.
    */
   private ErrorManager parentErrorManager;
   private int errorCount=0;
   /**
    * A component appears at most once, because registration checks contains first.
    */
   private ArrayList disablingComponents;
   private PropertyChangeSupport changeSupport;
   private boolean forwardErrorsToParent=true;

   /**
    * Creates a new ErrorManager instance, that is used for this component and all it's subcomponents.
    *
    * @param component the component this ErrorManager is for
    */
   public ErrorManager(JComponent component) {
      this.component=component;

      // The search starts at the parent, so a component that is itself an ErrorHandler is never
      // its own parent.
      setParentErrorManager(findErrorManager(component.getParent()));
      // JComponent fires "ancestor" with the parent from addNotify and with null from
      // removeNotify.
      component.addPropertyChangeListener("ancestor", new PropertyChangeListener() { //$NON-NLS-1$
         @Override
         public void propertyChange(PropertyChangeEvent e) {
            Component parent=(Component) e.getNewValue();
            if (parent!=null) {
               setParentErrorManager(findErrorManager(parent));
            } else {
               setParentErrorManager(null);
            }
         }
      });
   }

   private void setParentErrorManager(ErrorManager parentEM) {
      // Ending here when the parent is unchanged avoids removing and re-adding the same error.
      if (parentEM==parentErrorManager) {
         return;
      }
      // The share leaves the old parent before it joins the new one. Example: moving a manager
      // with 3 errors from A to B gives A -1 and B +1.
      if (forwardErrorsToParent && parentErrorManager!=null && hasErrors()) {
         parentErrorManager.removeError();
      }
      parentErrorManager=parentEM;
      if (forwardErrorsToParent && parentErrorManager!=null && hasErrors()) {
         parentErrorManager.addError();
      }
   }

   public JComponent getComponent() {
      return component;
   }

   public static ErrorManager findErrorManager(Component comp) {
      ErrorHandler errorHandler=findErrorHandler(comp);
      if (errorHandler==null) {
         return null;
      }
      return errorHandler.getErrorManager();
   }

   public static ErrorHandler findErrorHandler(Component comp) {
      if (comp==null) {
         return null;
      }
      // The check covers comp itself before walking up through getParent.
      do {
         if (comp instanceof ErrorHandler) {
            return (ErrorHandler) comp;
         }
      }
      while ((comp=comp.getParent())!=null);

      return null;
   }

   /**
    * Returns true, if there are errors.
    *
    * @return See description.
    */
   public boolean hasErrors() {
      return (errorCount!=0);
   }

   public int getErrorCount() {
      return errorCount;
   }

   public void registerComponentForDisabling(Component comp) {
      if (comp==null) {
         return;
      }
      if (disablingComponents==null) {
         disablingComponents=new ArrayList<>();
      }
      // A component registered while errors exist is disabled at once, without waiting for a
      // status change.
      if (!disablingComponents.contains(comp)) {
         disablingComponents.add(comp);
      }
      if (hasErrors()) {
         comp.setEnabled(false);
      }
   }

   public void unregisterComponentForDisabling(Component comp) {
      if (comp==null) {
         return;
      }
      if (disablingComponents==null) {
         return;
      }
      // Unregistering does not re-enable a component that is currently disabled.
      disablingComponents.remove(comp);
   }

   /**
    * Adds a listener to receive bound properties changes.
    *
    * @param l See description.
    */
   public void addPropertyChangeListener(PropertyChangeListener l) {
      if (changeSupport==null) {
         changeSupport=new PropertyChangeSupport(this);
      }
      changeSupport.addPropertyChangeListener(l);
   }

   /**
    * Removes a listener from the list that's notified when some
    * bound property has changed.
    *
    * @param l See description.
    */
   public void removePropertyChangeListener(PropertyChangeListener l) {
      if (changeSupport!=null) {
         changeSupport.removePropertyChangeListener(l);
      }
   }

   public void addError() {
      int oldErrorCount=errorCount;
      errorCount++;

      if (forwardErrorsToParent) {
         // The parent is told only on the 0-to-1 step. Example: 0→1 adds one to the parent, while
         // 1→2 does not.
         if (parentErrorManager!=null && oldErrorCount==0) {
            parentErrorManager.addError();
         }
      }
      changed(oldErrorCount, errorCount);
   }

   public void removeError() {
      int oldErrorCount=errorCount;
      errorCount--;
      // A removeError with no matching addError throws here.
      if (errorCount<0) {
         throw new java.lang.IllegalStateException("errorCount < 0");
      }

      if (forwardErrorsToParent) {
         // Only the step back to 0 withdraws the one error held by the parent.
         if (parentErrorManager!=null && errorCount==0) {
            parentErrorManager.removeError();
         }
      }
      changed(oldErrorCount, errorCount);
   }

   private void changed(int oldErrorCount, int newErrorCount) {
      // Only crossings of zero count as a status change; 2→3 leaves the registered components as
      // they are.
      boolean statusChanged=((newErrorCount==0 && oldErrorCount!=0) || (newErrorCount!=0 && oldErrorCount==0));
      if (statusChanged && disablingComponents!=null) {
         for (int i=0; i<disablingComponents.size(); i++) {
            Component c=(Component) disablingComponents.get(i);
            // Components are enabled only when the count returns to 0.
            c.setEnabled(newErrorCount==0);
         }
      }
      if (changeSupport!=null) {
         if (statusChanged) {
            // The boolean error property fires only on a status change; the count property is
            // fired on every change.
            changeSupport.firePropertyChange(PROP_ERROR, oldErrorCount!=0, newErrorCount!=0);
         }
         changeSupport.firePropertyChange(PROP_ERROR_COUNT, oldErrorCount, newErrorCount);
      }
   }

   /**
    * {@code true}, if the errors were forwarded to parent.
    */
   public boolean getForwardErrorsToParent() {
      return forwardErrorsToParent;
   }

   public void setForwardErrorsToParent(boolean forward) {
      if (forwardErrorsToParent==forward) {
         return;
      }
      // A manager that is in error moves its share right away: turning forwarding on adds one
      // error to the parent, and turning it off removes it.
      if (parentErrorManager!=null && hasErrors()) {
         if (forward) {
            parentErrorManager.addError();
         }
         else {
            parentErrorManager.removeError();
         }
      }
      forwardErrorsToParent=forward;
      if (changeSupport!=null) {
         // The old value is the negation of the new one, because the method returned early when
         // nothing changed.
         changeSupport.firePropertyChange(PROP_FORWARD_ERRORS_TO_PARENT, !forwardErrorsToParent, forwardErrorsToParent);
      }
   }
}
