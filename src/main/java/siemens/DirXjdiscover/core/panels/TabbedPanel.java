/*
 * Shows each child pane as a tab titled with the pane's title and ignores layout constraints. The
 * child list, membership and selection all come straight from the JTabbedPane rather than from the
 * field ContainerPanel remembers. Adding a pane first moves it out of its old container. saveState
 * writes the selected tab index to the settings, and restoreState applies it after ContainerPanel
 * has built the tabs.
 */
package siemens.DirXjdiscover.core.panels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.windows.TopComponent;

/**
 * One tab per child pane, titled with the pane's title. The layoutConstraints of a child are not
 * used. The selected tab is kept in the settings.
 */
public class TabbedPanel extends ContainerPanel
{
	private static final String SELECTED_INDEX = "selectedIndex";

	private final JTabbedPane tabbedPane;

	public TabbedPanel()
	{
		super(TYPE_TABBED);
		tabbedPane = new JTabbedPane();
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
	}

	@Override
	public TopComponent[] getTopComponents()
	{
		List<TopComponent> tcs = new ArrayList<>(tabbedPane.getTabCount());
		for (int i = 0; i < tabbedPane.getTabCount(); i++)
		{
			Component c = tabbedPane.getComponentAt(i);
			if (c instanceof TopComponent)
				tcs.add((TopComponent) c);
		}
		return tcs.toArray(new TopComponent[0]);
	}

	@Override
	public boolean containsTopComponent(TopComponent component)
	{
		return component != null && tabbedPane.indexOfComponent(component) >= 0;
	}

	/**
	 * The selected tab; a tabbed pane shows one child at a time.
	 */
	@Override
	public TopComponent getSelectedTopComponent()
	{
		Component c = tabbedPane.getSelectedComponent();
		return c instanceof TopComponent ? (TopComponent) c : null;
	}

	@Override
	public void setSelectedTopComponent(TopComponent component)
	{
		if (!containsTopComponent(component))
			throw new IllegalArgumentException("not a tab of this tabbed pane");
		tabbedPane.setSelectedComponent(component);
	}

	@Override
	public boolean addTopComponent(TopComponent component, Object constraints)
	{
		if (!canAdd(component, constraints))
			return false;
		// Adding a pane that is already a tab returns true without moving it or creating a second
		// tab.
		if (containsTopComponent(component))
			return true;
		PanelSupport.removeFromOldContainer(this, component);
		tabbedPane.addTab(component.getTitle(), component);
		return true;
	}

	@Override
	public void removeTopComponent(TopComponent component)
	{
		if (!containsTopComponent(component))
			return;
		// The selection lives in the JTabbedPane, so no remembered selection has to be forgotten
		// here.
		tabbedPane.remove(component);
	}

	@Override
	public boolean canAdd(TopComponent component, Object constraints)
	{
		return component != null;
	}

	@Override
	protected void restoreState(Settings settings)
	{
		int index = settings.getInt(SELECTED_INDEX, -1);
		// A stored index is used only if it still names a tab, so 3 with two tabs is ignored, and
		// so is the default -1.
		if (index >= 0 && index < tabbedPane.getTabCount())
			tabbedPane.setSelectedIndex(index);
	}

	@Override
	protected void saveState(Settings settings)
	{
		// With no tabs this stores -1, which restoreState then ignores.
		settings.setInt(SELECTED_INDEX, tabbedPane.getSelectedIndex());
	}
}
