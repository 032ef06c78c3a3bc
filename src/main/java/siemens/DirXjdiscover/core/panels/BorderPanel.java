package siemens.DirXjdiscover.core.panels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import siemens.DirXjdiscover.api.windows.TopComponent;

/**
 * Panes in a BorderLayout. A child's layoutConstraints "north", "south", "east", "west" or
 * "center" (case ignored) choose its place; a child without constraints goes to the center.
 */
public class BorderPanel extends ContainerPanel
{
	private static final String[] REGIONS = {BorderLayout.NORTH, BorderLayout.SOUTH, BorderLayout.EAST,
			BorderLayout.WEST, BorderLayout.CENTER};

	/** The children in the order they were added. */
	private final List<TopComponent> topComponents = new ArrayList<>();

	public BorderPanel()
	{
		this(TYPE_OTHER);
	}

	protected BorderPanel(int type)
	{
		super(type);
	}

	@Override
	public TopComponent[] getTopComponents()
	{
		return topComponents.toArray(new TopComponent[0]);
	}

	@Override
	public boolean containsTopComponent(TopComponent component)
	{
		return topComponents.contains(component);
	}

	@Override
	public boolean addTopComponent(TopComponent component, Object constraints)
	{
		if (!canAdd(component, constraints))
			return false;
		PanelSupport.removeFromOldContainer(this, component);
		getContentPane().add(component, getRegion(constraints));
		if (!topComponents.contains(component))
			topComponents.add(component);
		revalidate();
		return true;
	}

	@Override
	public void removeTopComponent(TopComponent component)
	{
		if (!topComponents.remove(component))
			return;
		getContentPane().remove(component);
		forgetSelection(component);
		revalidate();
		repaint();
	}

	@Override
	public boolean canAdd(TopComponent component, Object constraints)
	{
		String region = getRegion(constraints);
		if (component == null || region == null)
			return false;
		// A region holds one pane.
		Component c = ((BorderLayout) getContentPane().getLayout()).getLayoutComponent(region);
		return c == null || c == component;
	}

	/**
	 * Maps the constraints to a BorderLayout region; null gives the center, an unknown name null.
	 */
	private static String getRegion(Object constraints)
	{
		if (constraints == null)
			return BorderLayout.CENTER;
		String s = constraints.toString().trim();
		for (String region : REGIONS)
			if (region.equalsIgnoreCase(s))
				return region;
		return null;
	}
}
