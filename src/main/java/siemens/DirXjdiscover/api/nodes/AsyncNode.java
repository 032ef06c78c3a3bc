package siemens.DirXjdiscover.api.nodes;

/**
 * Node that supports asynchronous loading of children.
 */
public interface AsyncNode
{
    /** Name of node property to hold the thread that is used for asynchronous loading of children */
    String PROP_ASYNC_THREAD = "asyncThread";

    /** Stops a currently running asynchronous loading of children <br>
     *  If no asynchronous loading is in progress, the call is ignored.
     */
    void stopAsyncLoadingChildren();

    /** Returns <tt>true</tt> if there is an asynchronous loading of this nodes children in progress. */
    boolean isAsyncLoadingChildren();

    /** Loads the children of this node.
     *
     *  @param async  flag, if true the children are loaded asynchronously, otherwise loading is synchronously.
     */
    void loadChildren( boolean async );
}
