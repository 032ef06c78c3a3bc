package siemens.DirXjdiscover.core.panels;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.profiles.Profile;
import siemens.DirXjdiscover.api.profiles.ProfileEvent;
import siemens.DirXjdiscover.api.profiles.ProfileListener;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.views.View;
import siemens.DirXjdiscover.api.views.Views;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.DirXjdiscover.api.windows.TopComponentContainer;
import siemens.DirXjdiscover.api.windows.nodes.TopComponentNode;

/**
 * The views area of the main window. It shows the pane tree of one View, built from the View's
 * first TopComponentNode child, and reports itself to the registry as the activated view. While
 * it is displayable it follows the active view of the active profile.
 */
public class ViewRootPanel extends TopComponent implements TopComponentContainer
{
	private static final String PROP_ACTIVATED_VIEW = "activatedView";

	private TopComponent pane;

	private View view;

	/** The Views node listened to; node listeners are held weakly, so the listeners are fields. */
	private Views views;

	private final PropertyChangeListener viewsListener = new ViewsListener();

	private final ProfileListener profileListener = new MyProfileListener();

	public ViewRootPanel()
	{
		super(TYPE_VIEW_ROOT, false);
	}

	/**
	 * Shows the panes of the view; null only clears. Showing the view already shown does nothing.
	 */
	public void showView(View view)
	{
		if (view == this.view && pane != null)
			return;
		clear();
		this.view = view;
		if (view == null)
			return;
		Node paneNode = view.getChild(TopComponentNode.class);
		if (paneNode == null)
		{
			ErrorLogger.config("View \"" + view.getName() + "\" has no pane.");
			return;
		}
		// Containers build their children in setConfigNode, so init reaches the whole pane tree.
		addTopComponent(TopComponent.createFromNodeAndInit(paneNode), null);
		firePropertyChange(PROP_ACTIVATED_VIEW, getRegistry().getActivatedView(), this);
		focusPane();
	}

	/**
	 * Removes the panes; their removeNotify saves their state into the active profile's settings.
	 */
	public void clear()
	{
		if (pane != null)
			removeTopComponent(pane);
		view = null;
	}

	/**
	 * Gives focus to the first tree pane, else to the first focusable pane, so the registry
	 * activates it (focus listener of TopComponent).
	 */
	private void focusPane()
	{
		if (pane == null)
			return;
		TopComponent tc = findTopComponent(pane, TYPE_TREE);
		final TopComponent target = tc != null ? tc : pane;
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				if (target.isDisplayable() && target.getParentTopComponentContainer() != null)
					target.requestFocus();
			}
		});
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		// Only now is this component registered, so the registry sees the event.
		if (pane != null)
		{
			firePropertyChange(PROP_ACTIVATED_VIEW, null, this);
			focusPane();
		}
		TopManager.getDefault().getProfileManager().addProfileListener(profileListener);
		listenToViews(Profile.getActive());
	}

	@Override
	public void removeNotify()
	{
		TopManager.getDefault().getProfileManager().removeProfileListener(profileListener);
		listenToViews(null);
		super.removeNotify();
	}

	/**
	 * Moves the active-view listener to the Views of the profile and shows its active view, if
	 * it has one.
	 */
	private void listenToViews(Profile profile)
	{
		if (views != null)
			views.removePropertyChangeListener(viewsListener);
		views = profile != null ? profile.getViews() : null;
		if (views != null)
		{
			views.addPropertyChangeListener(viewsListener);
			if (views.getActiveView() != null)
				showView(views.getActiveView());
		}
	}

	@Override
	public TopComponent[] getTopComponents()
	{
		return pane != null ? new TopComponent[] {pane} : EMPTY_ARRAY;
	}

	@Override
	public boolean containsTopComponent(TopComponent component)
	{
		return component != null && component == pane;
	}

	@Override
	public TopComponent getSelectedTopComponent()
	{
		return pane;
	}

	@Override
	public void setSelectedTopComponent(TopComponent component)
	{
		if (!containsTopComponent(component))
			throw new IllegalArgumentException("not the pane of this view");
	}

	@Override
	public boolean addTopComponent(TopComponent component, Object constraints)
	{
		if (!canAdd(component, constraints))
			return false;
		if (component == pane)
			return true;
		if (pane != null)
			removeTopComponent(pane);
		PanelSupport.removeFromOldContainer(this, component);
		pane = component;
		getContentPane().add(component, BorderLayout.CENTER);
		revalidate();
		repaint();
		return true;
	}

	@Override
	public void removeTopComponent(TopComponent component)
	{
		if (!containsTopComponent(component))
			return;
		pane = null;
		getContentPane().remove(component);
		revalidate();
		repaint();
	}

	@Override
	public boolean canAdd(TopComponent component, Object constraints)
	{
		return component != null;
	}

	/**
	 * Shows the view that becomes active.
	 */
	private class ViewsListener implements PropertyChangeListener
	{
		@Override
		public void propertyChange(PropertyChangeEvent e)
		{
			if (e.getSource() == views && Views.PROP_ACTIVE_VIEW.equals(e.getPropertyName()))
				showView((View) e.getNewValue());
		}
	}

	/**
	 * Removes the panes while the closed profile is still active, so they save into its settings,
	 * and follows the views of the opened profile.
	 */
	private class MyProfileListener implements ProfileListener
	{
		@Override
		public void profileOpened(ProfileEvent ev)
		{
			listenToViews(ev.getProfile());
		}

		@Override
		public void profileClosed(ProfileEvent ev)
		{
			listenToViews(null);
			clear();
		}
	}
}
