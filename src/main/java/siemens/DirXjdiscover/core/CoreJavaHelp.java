package siemens.DirXjdiscover.core;

import java.net.URL;

import javax.help.CSH;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.AbstractButton;

import siemens.DirXjdiscover.api.JavaHelp;
import siemens.DirXjdiscover.api.util.ErrorLogger;

/**
 * The program's help: the help set "help/help.hs" of the class path, or an empty one.
 */
public class CoreJavaHelp extends JavaHelp
{
	/** Class path resource of the main help set. */
	public static final String HELP_SET = "help/help.hs";

	/**
	 * Loads the main help set, creates the help broker and gives it to the queued help buttons.
	 */
	public CoreJavaHelp(ClassLoader classLoader)
	{
		URL url = HelpSet.findHelpSet(classLoader, HELP_SET);
		if (url != null)
		{
			try
			{
				mainHS = new HelpSet(classLoader, url);
			}
			catch (HelpSetException ex)
			{
				ErrorLogger.exception("Error with HelpSet: " + HELP_SET, ex);
			}
		}
		else
			ErrorLogger.warning("HelpSet '" + HELP_SET + "' not found!");
		if (mainHS == null)
			mainHS = new HelpSet();
		mainHB = mainHS.createHelpBroker();
		for (Object button : cshButton)
			((AbstractButton) button).addActionListener(new CSH.DisplayHelpAfterTracking(mainHB));
		cshButton.clear();
	}
}
