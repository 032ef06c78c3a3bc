package siemens.DirXjdiscover.api;

import java.awt.Component;
import java.awt.MenuItem;
import java.net.URL;
import java.util.Vector;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.help.InvalidHelpSetContextException;
import javax.swing.AbstractButton;

import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.Trace;

/** Provides support for Content sensitive help.
 */
public abstract class JavaHelp {
	
	/** HelpSet of this application.
	 * Default is null.
	 */
	protected HelpSet mainHS = null;
	
	
	/** HelpBroker of this application.
	 */
	protected static HelpBroker mainHB = null;

	/** The list of CSHButton which must be initialized after the HelpBroker is set.
	 */
	protected static Vector cshButton = new Vector();
	
	/**
	 * Requires both mainHB and mainHS to be set. An invalid home ID is ignored, and the help
	 * viewer is still displayed.
	 */
	public void showDefault() {
		try {
			mainHB.setCurrentID(mainHS.getHomeID());
		}
		catch (InvalidHelpSetContextException ignored) {}
		mainHB.setDisplayed(true);
	}
	
	public void enableHelpKey(Component comp, HelpCtx ctx) {
		// The trace guard means the message string is only built when this trace key is enabled.
		if(Trace.isEnabled("help.enableHelpKey")) {
			Trace.printlnNC("help.enableHelpKey", "HelpID: " + ctx.getHelpID() + ", Component: " + comp.getClass().getName());
		}
		// This always passes a null HelpSet to the broker.
		enableHelpKey(comp, ctx, null);
	}
	
	/** Implementation of enableHelpKey().
	 * @param comp The compoment to which the Help ID should be associated with.
	 * @param ctx The help context.
	 * @param hs The help set.
	 */
	private void enableHelpKey(Component comp, HelpCtx ctx, HelpSet hs) {
		mainHB.enableHelpKey(comp, ctx.getHelpID(), hs);
	}
	
	public void enableHelpOnButton(Component comp, HelpCtx ctx)
		throws IllegalArgumentException {
		if(Trace.isEnabled("help.enableHelpOnButton")) {
			Trace.printlnNC("help.enableHelpOnButton", "HelpID: " + ctx.getHelpID() + ", Component: " + comp.getClass().getName());
		}
		enableHelpOnButton(comp, ctx, null);
	}
	
	/** Implementation of enableHelpOnButton().
	 * @param comp The compoment to which the Help ID should be associated with.
	 * @param ctx The help context.
	 * @param hs The help set.
	 */
	private void enableHelpOnButton(Component comp, HelpCtx ctx, HelpSet hs)
		throws IllegalArgumentException {
		mainHB.enableHelpOnButton(comp, ctx.getHelpID(), hs);
	}
	
	/**
	 * A null helpID passes a null ID string to CSH instead of failing.
	 */
	public static void setHelpID(Component comp, HelpCtx helpID) {
		if(Trace.isEnabled("help.setHelpID")) {
			Trace.printlnNC("help.setHelpID", "HelpID: " + (helpID != null ? helpID.getHelpID() : "null") + ", Component: " + comp.getClass().getName());
		}
		CSH.setHelpIDString(comp, helpID != null ? helpID.getHelpID() : null);
	}
	
	public static void setHelpID(MenuItem comp, HelpCtx helpID) {
		if(Trace.isEnabled("help.setHelpID")) {
			Trace.printlnNC("help.setHelpID", "HelpID: " + (helpID != null ? helpID.getHelpID() : "null") + ", MenuItem: " + comp.getClass().getName());
		}
		CSH.setHelpIDString(comp, helpID != null ? helpID.getHelpID() : null);
	}

	public void addHelpSet(String helpSet) {
		addHelpSet(helpSet, null);
	}
	
	/**
	 * Without a class loader, this falls back to the TopManager's loader, so a TopManager must
	 * already be installed. A help set that cannot be found only logs a warning. Load errors are
	 * logged and not rethrown.
	 */
	public void addHelpSet(String helpSet, ClassLoader classLoader) {
		if(Trace.isEnabled("help.addHelpSet")) {
			Trace.printlnNC("help.addHelpSet", "HelpSet: " + helpSet);
		}
		ClassLoader cl = (null != classLoader) ? classLoader : TopManager.getDefault().systemClassLoader();
		URL url = HelpSet.findHelpSet(cl, helpSet);
		if(null != url) {
			try {
				HelpSet hs = new HelpSet(cl, url);
				mainHS.add(hs);
			} catch (HelpSetException ex) {
				ErrorLogger.exception("Error with HelpSet: " + helpSet, ex);
			}
		} else {
			ErrorLogger.warning("HelpSet '" + helpSet + "' not found!");
		}
	}


	/**
	 * Buttons registered before a HelpBroker exists are queued in cshButton instead of getting a
	 * tracker, so they stay inert until that queue is processed.
	 */
	public static void addCSHTrackerToButton(AbstractButton abstractButton) {
		if(null != mainHB) {
			abstractButton.addActionListener(new CSH.DisplayHelpAfterTracking(mainHB));
		} else {
			cshButton.add(abstractButton);
		}
	}



}
