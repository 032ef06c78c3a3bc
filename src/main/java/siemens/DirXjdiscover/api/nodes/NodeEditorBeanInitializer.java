/*
 * Hook through which an editor bean is initialized.
 */
package siemens.DirXjdiscover.api.nodes;

public abstract interface NodeEditorBeanInitializer
{
  public abstract void initializeEditorBean();
}
