/*
 * Defines a node-bound bean that can save or reset its page, and either call may be cancelled.
 */
package siemens.DirXjdiscover.api.nodes;

public abstract interface NodeBoundPageBean
  extends NodeBoundBean
{
  public abstract void save()
    throws SaveFailedException, CancelException;
  
  public abstract void reset()
    throws ResetFailedException, CancelException;
}
