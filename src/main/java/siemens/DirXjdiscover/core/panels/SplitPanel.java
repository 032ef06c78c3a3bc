package siemens.DirXjdiscover.core.panels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JSplitPane;

import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.windows.TopComponent;

/**
 * Two panes side by side or one above the other. A child's layoutConstraints "left" or "right"
 * place it horizontally, "top" or "bottom" vertically; a child without constraints takes the
 * first free place. The divider location is kept in the settings.
 */
public class SplitPanel extends ContainerPanel
{
	private static final String DIVIDER_LOCATION = "dividerLocation";

	private final JSplitPane splitPane;

	public SplitPanel()
	{
		super(TYPE_SPLIT);
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setBorder(null);
		getContentPane().add(splitPane, BorderLayout.CENTER);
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
		forgetSelection(component);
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
