package siemens.DirXjdiscover.api.swing;

/**
 * Used to get the ErrorManager.
 */
public interface ErrorHandler {
   /**
    * Found by ErrorManager.findErrorHandler when walking up from a component.
    */
   public ErrorManager getErrorManager();
}
