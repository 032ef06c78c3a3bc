/*
 * Builds the about dialog when the action fires. It puts the application name and the bundle's
 * version text in a General tab and places that tab in a tabbed pane. The core TopManager hands
 * the pane to its about listeners. The pane is then shown in a plain message box over the window
 * the event came from.
 */
package siemens.DirXjdiscover.core;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * Shows the about dialog: a tabbed pane with a General tab, handed to every AboutDialogListener.
 */
public class AboutAction extends SystemAction
{
	public AboutAction()
	{
		initFromBundle("About");
	}

	@Override
	public HelpCtx getHelpCtx()
	{
		return new HelpCtx(AboutAction.class);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		ResourceBundle bundle = BundleUtil.getBundle(AboutAction.class);
		String appName = TopManager.getDefault().getAppName();
		JPanel general = new JPanel(new BorderLayout());
		general.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		general.add(new JLabel(appName + " " + bundle.getString("About.Version")), BorderLayout.NORTH);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(bundle.getString("About.General"), general);
		TopManager topManager = TopManager.getDefault();
		// Only the core manager can fire the listeners, because fireAboutDialogCreated is
		// package-private; with any other TopManager the dialog shows the General tab alone.
		if (topManager instanceof CoreTopManager)
			((CoreTopManager) topManager).fireAboutDialogCreated(tabs);
		JMessageBox.showMessageDialog(SystemAction.getSourceWindow(e), tabs, bundle.getString("About.Title"),
				JMessageBox.PLAIN_MESSAGE);
	}
}
