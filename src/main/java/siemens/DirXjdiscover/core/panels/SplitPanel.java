package siemens.DirXjdiscover.core.panels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JSplitPane;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.DirXjdiscover.api.windows.TopComponentContainer;

/**
 * Two panes side by side or one above the other. A child's layoutConstraints "left" or "right"
 * place it horizontally, "top" or "bottom" vertically; a child without constraints takes the
 * first free place. The divider location is kept in the settings.
 */
public class SplitPanel extends TopComponent implements TopComponentContainer
{
	private static final String DIVIDER_LOCATION = "dividerLocation";

	private final JSplitPane splitPane;

	private TopComponent selectedTopComponent;

	public SplitPanel()
	{
		super(TYPE_SPLIT, false);
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setBorder(null);
		getContentPane().add(splitPane, BorderLayout.CENTER);
	}

	@Override
	public void setConfigNode(Node configNode)
	{
		// The child panes are built before init runs, because init recurses into them, and before
		// the own state is restored, so the divider location applies to both sides.
		PanelSupport.createTopComponents(this, configNode);
		super.setConfigNode(configNode);
	}

	@Override
	public TopComponent[] getTopComponents()
	{
		List<TopComponent> tcs = new ArrayList<>(2);
		Component c = splitPane.getLeftComponent();
		if (c instanceof TopComponent)
			tcs.add((TopComponent) c);
		c = splitPane.getRightComponent();
		if (c instanceof TopComponent)
			tcs.add((TopComponent) c);
		return tcs.toArray(new TopComponent[0]);
	}

	@Override
	public boolean containsTopComponent(TopComponent component)
	{
		return component != null
				&& (splitPane.getLeftComponent() == component || splitPane.getRightComponent() == component);
	}

	@Override
	public TopComponent getSelectedTopComponent()
	{
		return PanelSupport.getSelectedOrFirstTopComponent(this, selectedTopComponent);
	}

	@Override
	public void setSelectedTopComponent(TopComponent component)
	{
		// Both sides are always visible, so selecting only remembers the component.
		if (!containsTopComponent(component))
			throw new IllegalArgumentException("not a child of this split pane");
		selectedTopComponent = component;
	}

	@Override
	public boolean addTopComponent(TopComponent component, Object constraints)
	{
		if (!canAdd(component, constraints))
			return false;
		PanelSupport.removeFromOldContainer(this, component);
		String side = getSide(constraints);
		if (JSplitPane.TOP.equals(side) || JSplitPane.BOTTOM.equals(side))
			splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.add(component, side);
		return true;
	}

	@Override
	public void removeTopComponent(TopComponent component)
	{
		if (!containsTopComponent(component))
			return;
		splitPane.remove(component);
		if (selectedTopComponent == component)
			selectedTopComponent = null;
	}

	@Override
	public boolean canAdd(TopComponent component, Object constraints)
	{
		String side = getSide(constraints);
		if (component == null || side == null)
			return false;
		// "top" is the same place as "left", and "bottom" the same as "right".
		Component c = JSplitPane.LEFT.equals(side) || JSplitPane.TOP.equals(side) ? splitPane.getLeftComponent()
				: splitPane.getRightComponent();
		return c == null || c == component;
	}

	/**
	 * Maps the constraints to JSplitPane's "left", "right", "top" or "bottom" (case ignored);
	 * null takes the first free side. Anything else gives null.
	 */
	private String getSide(Object constraints)
	{
		if (constraints == null)
			return splitPane.getLeftComponent() == null ? JSplitPane.LEFT : JSplitPane.RIGHT;
		String s = constraints.toString().trim().toLowerCase();
		if (JSplitPane.LEFT.equals(s) || JSplitPane.RIGHT.equals(s) || JSplitPane.TOP.equals(s)
				|| JSplitPane.BOTTOM.equals(s))
			return s;
		return null;
	}

	@Override
	protected void restoreState(Settings settings)
	{
		int dividerLocation = settings.getInt(DIVIDER_LOCATION, -1);
		if (dividerLocation >= 0)
			splitPane.setDividerLocation(dividerLocation);
	}

	@Override
	protected void saveState(Settings settings)
	{
		settings.setInt(DIVIDER_LOCATION, splitPane.getDividerLocation());
	}
}
