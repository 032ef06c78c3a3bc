/*
 * Asks the user, in an input dialog over the window the event came from, to pick one of the
 * profile manager's profiles, with the active profile preselected, then switches to the chosen one
 * through the top manager and reports any exception from the switch through notifyException.
 */
package siemens.DirXjdiscover.core;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.profiles.Profile;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * Lets the user choose one of the profiles of the profiles folder and switches to it.
 */
public class ProfileAction extends SystemAction
{
	public ProfileAction()
	{
		initFromBundle("Profile");
	}

	@Override
	public HelpCtx getHelpCtx()
	{
		return new HelpCtx(ProfileAction.class);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		CoreTopManager topManager = (CoreTopManager) TopManager.getDefault();
		ResourceBundle bundle = BundleUtil.getBundle(ProfileAction.class);
		String[] profiles = topManager.getProfileManager().getAllProfiles();
		Profile active = topManager.getProfileManager().getActiveProfile();
		// The preselected entry is the active profile's bare file name, e.g. "profiles/dev.xml"
		// gives "dev.xml"; it is null when no profile is active or the profile has no file name.
		String current = active != null && active.getFileName() != null ? new File(active.getFileName()).getName() : null;
		Object choice = JOptionPane.showInputDialog(SystemAction.getSourceWindow(e), bundle.getString("Profile.Message"),
				bundle.getString("Profile.Title"), JOptionPane.PLAIN_MESSAGE, null, profiles, current);
		// Cancelling gives null, and choosing the entry that is already current also returns, so
		// neither case switches.
		if (choice == null || choice.equals(current))
			return;
		try
		{
			topManager.switchProfile((String) choice);
		}
		catch (Exception ex)
		{
			topManager.notifyException(ex);
		}
	}
}
