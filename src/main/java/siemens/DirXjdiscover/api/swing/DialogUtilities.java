package siemens.DirXjdiscover.api.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.JTabbedPane;

/**
 * Contains utility methods for JDialog.
 */
public class DialogUtilities {
   private DialogUtilities() {
      throw new AssertionError("Class not instantiable");
   }

   /**
    * Returns the first component in this container that is accepted by the
    * XLayoutFocusTraversalPolicy; JTabbedPanes are searched for an inner component first.
    * 
    * @param container The Container that is scanned for a focussable Component.
    * @return the focussable component, or null if there is none.
    */
   public static Component getFirstFocusable(Container container) {
      // Depth-first in child order; hidden or undisplayable containers yield null without
      // searching their children.
      if (container.isVisible() && container.isDisplayable()) {
         Component[] components = container.getComponents();
         for (Component component : components) {
            if (XLayoutFocusTraversalPolicy.testAccept(component)) {
               // An accepted tabbed pane is returned itself only if it holds no accepted
               // component.
               if (component instanceof JTabbedPane tabbedPane) {
                  Component componentInTab = getFirstFocusable(tabbedPane);
                  if (componentInTab!=null) return componentInTab;
               }
               return component;
            }
            else if (component instanceof Container container2) {
               Component component2 = getFirstFocusable(container2);
               if (component2!=null) return component2;
            }
         }
         return null;
      }
      else return null;
   }

   /**
    * Adds a filler into a Container that uses a GridBagLayout.
    * 
    * @param container    The Container whith the GridBagLayout. If the Container uses a different LayoutManager, the
    *                     content is not modified; it can be null.
    * @param filler       the filler component; can be null
    */
   public static void addGridBagLayoutFiller(Container container, Component filler) {
      if (container == null || !(container.getLayout() instanceof GridBagLayout)) {
         return;
      }

      // gridy RELATIVE places the filler below the previously added component. A weighty of 0.001
      // lets it take the extra vertical space when the other rows have weight 0, and almost none
      // otherwise. A null filler becomes glue.
      container.add(
            Objects.requireNonNullElse(filler, Box.createGlue()),
            new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.001, //
                  GridBagConstraints.CENTER, GridBagConstraints.NONE, //
                  new Insets(0, 0, 0, 0), //
                  0, 0));
   }
}
