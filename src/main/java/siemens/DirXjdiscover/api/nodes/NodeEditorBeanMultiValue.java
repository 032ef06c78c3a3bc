/*
 * Lets a multi-value editor create one new value, and the creation can be cancelled.
 */
package siemens.DirXjdiscover.api.nodes;

public abstract interface NodeEditorBeanMultiValue
{
  public abstract Object createNewValue()
    throws CancelException;
}
