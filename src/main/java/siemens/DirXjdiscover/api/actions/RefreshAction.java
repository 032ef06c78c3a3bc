package siemens.DirXjdiscover.api.actions;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.concurrent.ConcurrentLinkedQueue;

import siemens.DirXjdiscover.api.cookies.RefreshCookie;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.TaskRunner;
import siemens.DirXjdiscover.api.util.actions.TopComponentAction;
import siemens.DirXjdiscover.api.windows.TopComponent;

/** Refresh the contents of the active <code>TopComponent</code> and
 * its related components.
 * <p>
 * This requires that the active <code>TopComponent</code> provides a
 * <code>RefreshCookie</code>.
 * @see RefreshCookie
 * @see siemens.DirXjdiscover.api.windows.TopComponent
 * @see siemens.DirXjdiscover.api.util.actions.SystemAction
 */
public class RefreshAction extends TopComponentAction
{
	/**
	 * Stays null until the first queueAsync call and is set back to null after each run, so each
	 * action invocation gets its own batch of runnables.
	 */
	private ConcurrentLinkedQueue<RefreshAsyncRunnable>
		asyncRunnablesQueue;					// async operations to be executed

	/**
     * Initializes the action from the bundle entries for "Refresh".
     */
    public RefreshAction()
    {
        initFromBundle("Refresh");
    }
    
    /**
     * Check if the active <code>TopComponent</code>
     * provides a <code>RefreshCookie</code>.
     * @param activated the currently active <code>TopComponent</code>
     * @return <code>true</code> if the active
     * <code>TopComponent</code> provides a <code>RefreshCookie</code>
     */
    protected boolean enable(TopComponent activated)
    {
        if (activated == null)
        	return false;
        
        return activated.getCookie(RefreshCookie.class) != null;
    }

    /**
     * Refresh the related <code>TopComponent</code>s' data.
     * @param e the activated <code>ActionEvent</code>
     * @param activated the activated <code>TopComponent</code>
     */
    protected void performAction(ActionEvent e, TopComponent activated)
    {
		// Only related components that offer a RefreshCookie are refreshed; the others are skipped
		// without error.
		TopComponent[] tcs = activated.getRelatedTopComponents();
		for (int i = 0; i < tcs.length; i++) {
			RefreshCookie refreshCookie = (RefreshCookie) tcs[i].getCookie(RefreshCookie.class);
			if (refreshCookie != null)
				refreshCookie.refresh();
		}
		// Queued asynchronous work is started only after every synchronous refresh call has
		// returned.
		executeAsync(e);
    }
    
    /**
     * Executes registered queue's async operations.
     * <p>
     * The queue is reset afterwards, so it can be refilled for the next
     * invocation of the action.
     * @param e the source action event
     */
    void executeAsync(ActionEvent e)
    {
        // do nothing in case no async runnables are registered
        if (this.asyncRunnablesQueue == null)
        	return;
        
        Window owner = getSourceWindow(e);
    	TaskRunner taskRunner = new TaskRunner(owner, getName()) {
    		@Override
    		public Object run() throws Exception {
    	    	// Drains the queue with poll(), so each runnable runs at most once. An interrupt
    	    	// stops the loop after the current runnable has finished.
    	    	for (RefreshAsyncRunnable runnable; 
    	    		(runnable  = RefreshAction.this.asyncRunnablesQueue.poll()) != null;)
    	    	{
    	    		// The runnable receives the running TaskRunner, so it can use that runner for
    	    		// its own work and check for interruption.
    	    		runnable.refreshAsync(this);
    	    		if (isInterrupted())
    	    			break;
    	    	}
    	    	return null;
    		}
    	};
    	
    	taskRunner.executeLogException();
    	// Clearing the field lets the next queueAsync call create a fresh queue for the next
    	// invocation.
    	this.asyncRunnablesQueue = null;
    }
    
    /**
     * Queues a runnable for execution after the synchronous refresh
     * operations of the next action invocation.
     * <p>
     * Executing the queued runnables stops in case the task runner
     * is interrupted.
     * @param asyncRunnable the runnable which will be queued for refresh
     */
    public void queueAsync(RefreshAction.RefreshAsyncRunnable asyncRunnable)
    {
        // Created lazily. A ConcurrentLinkedQueue lets the task thread poll entries while other
        // threads add new ones.
        if (this.asyncRunnablesQueue == null)
        	this.asyncRunnablesQueue = new ConcurrentLinkedQueue<RefreshAction.RefreshAsyncRunnable>();
        	
        this.asyncRunnablesQueue.add(asyncRunnable);
    }
    
    /**
     * An object which may queue an operation for asynchronous refresh.
     * @see RefreshAction#queueAsync(RefreshAsyncRunnable) 
     *
     */
    public static interface RefreshAsyncRunnable
    {
    	/**
    	 * Refresh all contents asynchronously through the passed TaskRunner.
    	 * @param taskRunner the taskRunner to be used for asynchronous refresh
    	 */
    	public void refreshAsync(TaskRunner taskRunner);
    }

    @Override
    public HelpCtx getHelpCtx()
  {
      return new HelpCtx(RefreshAction.class);
  }
	
}
