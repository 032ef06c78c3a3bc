package siemens.DirXjdiscover.api.swing;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * basic class for a panel that can handle a error manager.
 */
public class ErrorHandlerPanel extends JPanel implements ErrorHandler {
   private ErrorManager errorManager;

   public ErrorHandlerPanel() {
   }

   public ErrorHandlerPanel(boolean isDoubleBuffered) {
      super(isDoubleBuffered);
   }

   public ErrorHandlerPanel(LayoutManager layout) {
      super(layout);
   }

   public ErrorHandlerPanel(LayoutManager layout, boolean isDoubleBuffered) {
      super(layout, isDoubleBuffered);
   }

   @Override
   public ErrorManager getErrorManager() {
      // Created on first request; it then links to the nearest ErrorHandler above this panel.
      if (errorManager==null) {
         errorManager=new ErrorManager(this);
      }

      return errorManager;
   }

   /**
    * Returns true, if there are errors.
    *
    * @return See description.
    */
   public boolean hasErrors() {
      // Does not create a manager; no manager means no errors.
      return (errorManager!=null) ? errorManager.hasErrors() : false;
   }

   @Override
   public void requestFocus() {
      // Passes focus on to the next component instead of taking it.
      transferFocus();
   }
}
