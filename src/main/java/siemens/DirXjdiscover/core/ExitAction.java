/*
 * Asks the default TopManager to exit when fired; with the core manager, any exit hook or module
 * may veto, so the call can return with the program still running.
 */
package siemens.DirXjdiscover.core;

import java.awt.event.ActionEvent;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * Exits the program through {@link TopManager#exit()}.
 */
public class ExitAction extends SystemAction
{
	public ExitAction()
	{
		initFromBundle("Exit");
	}

	@Override
	public HelpCtx getHelpCtx()
	{
		return new HelpCtx(ExitAction.class);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		TopManager.getDefault().exit();
	}
}
