/*
 * Keeps a process-wide map from target types to editor bean classes, and creates editor beans from
 * it on request. Every access synchronizes on the class and creates the map lazily through
 * initialize.
 */
package siemens.DirXjdiscover.api.nodes;

import java.util.HashMap;

import siemens.DirXjdiscover.api.util.ErrorLogger;

public class NodeEditorBeanManager
{
  private static HashMap registry;
  
  /**
   * Passing a null editor class removes any registration for that type.
   */
  public static synchronized void registerEditorBean(Class targetType, Class editorBeanClass)
  {
    initialize();
    if (editorBeanClass != null) {
      registry.put(targetType, editorBeanClass);
    } else {
      registry.remove(targetType);
    }
  }
  
  /**
   * Creates a new bean on each call through the class's no-argument constructor. Lookup uses the
   * exact class with no superclass fallback, and it returns null when the type is not registered
   * or instantiation fails, with the failure logged.
   */
  public static synchronized NodeEditorBean findEditorBean(Class targetType)
  {
    initialize();
    
    Class editorBeanClass = (Class)registry.get(targetType);
    if (editorBeanClass != null) {
      try
      {
        return (NodeEditorBean)editorBeanClass.newInstance();
      }
      catch (Exception ex)
      {
        ErrorLogger.exception("Couldn't instantiate editor bean \"" + editorBeanClass.getName() + "\".", ex);
      }
    }
    return null;
  }
  
  private static synchronized void initialize()
  {
    if (registry != null) {
      return;
    }
    registry = new HashMap();
  }
}
