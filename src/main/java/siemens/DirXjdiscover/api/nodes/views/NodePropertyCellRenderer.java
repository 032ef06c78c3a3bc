/*
 * Renders node property table cells by handing non-null values to a delegate renderer chosen from
 * the property descriptor's renderer class, or from a default class. When there is no delegate or
 * the value is null, it uses the inherited label rendering instead. Delegate instances are shared
 * through an ObjectCache keyed by class. setPropertyDescriptor picks the delegate before cells are
 * rendered. For strings containing newlines, setValue splits the text into lines, which
 * paintComponent draws one per row and getPreferredSize adds height for.
 */
package siemens.DirXjdiscover.api.nodes.views;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.swing.DefaultTableCellRendererEx;
import siemens.DirXjdiscover.api.swing.HtmlUtilities;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.ObjectCache;

public class NodePropertyCellRenderer extends DefaultTableCellRenderer {
	/**
	 * Used only when the descriptor names no renderer class of its own.
	 */
	private Class<?> defaultRendererClass;
	private NodePropertyDescriptor propertyDescriptor;
	/**
	 * Delegate for non-null values; when null, the inherited label rendering is used.
	 */
	private TableCellRenderer renderer;
	/**
	 * Created lazily on the first lookup; keyed by renderer class, so descriptors naming the same
	 * class share one instance.
	 */
	private ObjectCache rendererCache;
	/**
	 * Filled by setValue only for strings with a newline; when empty, painting and sizing use the
	 * inherited behaviour.
	 */
	private final List<String> lines = new ArrayList<String>();

	public NodePropertyCellRenderer() {
	}
	
	public NodePropertyCellRenderer(Class<?> defaultRendererClass) {
		this.defaultRendererClass = defaultRendererClass;
	}
	
	public NodePropertyCellRenderer(NodePropertyDescriptor propertyDescriptor) {
		setPropertyDescriptor(propertyDescriptor);
	}
	
	/**
	 * @return the new renderer, or null if it could not be created
	 */
	public static TableCellRenderer createRenderer(Class<?> rendererClass) {
		try {
			// Needs an accessible no-argument constructor; any failure, including a class that is
			// not a TableCellRenderer, is logged and gives null.
			return (TableCellRenderer) rendererClass.getDeclaredConstructor().newInstance();
		} catch(Exception ex) {
			ErrorLogger.error("Creation of renderer " + "\"" + rendererClass.getName() + "\"" + " failed.", ex);
			return null;
		}
	}

	public void setPropertyDescriptor(NodePropertyDescriptor propertyDescriptor) {
		// The same descriptor, compared by identity, keeps the current delegate and skips the
		// cache.
		if(this.propertyDescriptor == propertyDescriptor)
			return;
		
		this.propertyDescriptor = propertyDescriptor;
		
		if(propertyDescriptor == null) {
			setPropertyRenderer(null);
			
		} else {
			Class<?> rendererClass = propertyDescriptor.getPropertyRendererClass();
			if(rendererClass == null)
				rendererClass = defaultRendererClass;
			
			TableCellRenderer renderer = null;
			
			if(rendererClass != null) {
				if(rendererCache == null) {
					rendererCache = new ObjectCache();
					rendererCache.setCacheTimeLimit(5);
				}
				
				renderer = (TableCellRenderer) rendererCache.get(rendererClass);
				// On a cache miss a new instance is created and stored, so later descriptors with
				// this class reuse it.
				if(renderer == null) {
					renderer = createRenderer(rendererClass);
					rendererCache.put(rendererClass, renderer);
				}
			}
			
			setPropertyRenderer(renderer);
		}
	}

	private void setPropertyRenderer(TableCellRenderer renderer) {
		this.renderer = renderer;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
		    										int row, int column) {
		Component comp;
		
		// This instance is reused for every cell, so colors set for a previous cell are cleared
		// before rendering.
		setBackground(null);
		setForeground(null);
		
		TableCellRenderer renderer = this.renderer;
		// Null values never reach the delegate; they always take the inherited path.
		if(renderer == null || value == null) {
			comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if(comp instanceof JLabel) {
				JLabel labelComp = (JLabel) comp;
				labelComp.setToolTipText(HtmlUtilities.buildToolTipText(labelComp.getText()));
			}
		} else {
			// We have to clear all previous state from renderer.
			if(renderer instanceof DefaultTableCellRenderer) {
				DefaultTableCellRenderer defaultRenderer = (DefaultTableCellRenderer) renderer;
				defaultRenderer.setBackground(null);
				defaultRenderer.setForeground(null);
			}

			// Clear a tooltip left over from a previous cell
			if(renderer instanceof JComponent) {
				JComponent jcomp = (JComponent) renderer;
				jcomp.setToolTipText(null);
			}
			
			comp = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			if(comp instanceof JLabel) {
				JLabel labelComp = (JLabel) comp;
				// A tooltip the delegate set itself is kept; one is built from the label text only
				// when none was set.
				if(labelComp.getToolTipText() == null)
					labelComp.setToolTipText(HtmlUtilities.buildToolTipText(labelComp.getText()));
			}
		}
		
		((JComponent) comp).setBorder(hasFocus ? DefaultTableCellRendererEx.FOCUS_BORDER
				: DefaultTableCellRendererEx.NO_FOCUS_BORDER);
		
		// Selected cells in an unfocused table get the look-and-feel's inactive selection colors,
		// overriding the delegate's colors.
		if(isSelected && !table.isFocusOwner()) {
			comp.setForeground(UIManager.getColor("Table.inactiveSelectionForeground"));
			comp.setBackground(UIManager.getColor("Table.inactiveSelectionBackground"));
		}
		
		// Value is null here, so the inherited path ran and comp is this label; setOpaque
		// therefore applies to the returned component. Missing look-and-feel error colors fall
		// back to NodeBoundBeanSupport defaults.
		if(propertyDescriptor != null && propertyDescriptor.isMandatory() && value == null) {
			Color background = UIManager.getColor("Table.errorBackground");
			Color foreground = UIManager.getColor("Table.errorForeground");
			
			if(background == null)
				background = NodeBoundBeanSupport.DEFAULT_ERROR_BACKGROUND;
			if(foreground == null)
				foreground = NodeBoundBeanSupport.DEFAULT_ERROR_FOREGROUND;
			
			comp.setBackground(background);
			comp.setForeground(foreground);
			setOpaque(true);
		}
		
		return comp;
	}

	@Override
	public void setValue(Object value) {
		// Cleared first so a previous cell's lines never carry over to a single-line value.
		lines.clear();
		
		if(value != null) {
			// Each element's toString goes on its own HTML line; for example {"a","b"} becomes the
			// elements joined by <br> inside the font tag.
			if(value instanceof Object[]) {
				Object[] objs = (Object[]) value;
				StringBuilder sb = new StringBuilder(100);
				sb.append("<html><font size=2 face=\"Arial,Helvetica\">");

				for(int i = 0; i < objs.length; i++) {
					if(i > 0)
						sb.append("<br>");
					sb.append(objs[i].toString());
				}
				
				sb.append("</font></html>");
				value = sb.toString();

			} else if(value instanceof String) {
				String str = (String) value;
				// Example: "a\nb\n" gives "a" at index 1, "b" at index 3, then the empty tail
				// after index 3, so three lines.
				if(str.indexOf('\n') >= 0) {
					int start = 0;
					int len = str.length();
					for(int i = 0; i < len; ++i) {
						char ch = str.charAt(i);
						if(ch == '\n') {
							lines.add(str.substring(start, i));
							start = i + 1;
						}
					}
					lines.add(str.substring(start));
				}
			}
		}
		
		// The full string still goes to the label, but paintComponent draws the stored lines
		// instead of it.
		super.setValue(value);
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		if(!lines.isEmpty()) {
			// The background is filled here because super.paintComponent is skipped on this path.
			if(isOpaque()) {
				g.setColor(getBackground());
				g.fillRect(0, 0, getWidth(), getHeight());
			}
			
			FontMetrics fm = g.getFontMetrics();
			int lineHeight = fm.getHeight();
			int y;
			int x;
			
			Insets insets = getInsets();
			Rectangle viewR = new Rectangle(insets.left, insets.top,
											getWidth() - (insets.left + insets.right),
											getHeight() - (insets.top + insets.bottom));
			Rectangle iconR = new Rectangle();
			Rectangle textR = new Rectangle();
			
			x = insets.left;
			// The first baseline sits one ascent below the top inset, and each further line moves
			// down one font height.
			y = insets.top + fm.getAscent();
			g.setColor(getForeground());
			
			for(String line : lines) {
				// Only the returned string is used, cut with an ellipsis to fit viewR's width; the
				// computed text position is ignored, so lines start at the left inset.
				String s = SwingUtilities.layoutCompoundLabel(this, fm, line, null, getVerticalAlignment(),
															  getHorizontalAlignment(), getVerticalTextPosition(),
															  getHorizontalTextPosition(), viewR, iconR, textR,
															  getIconTextGap());
				g.drawString(s, x, y);
				y += lineHeight;
			}
		} else
			super.paintComponent(g);
	}
	
	@Override
	public Dimension getPreferredSize() { 
		Dimension dim = super.getPreferredSize();
		
		// The inherited size covers one line; for example, three lines with a 15-pixel font height
		// add 30 pixels.
		if(lines.size() > 1) {
			FontMetrics fm = getFontMetrics(getFont());
			dim.height += fm.getHeight() * (lines.size() - 1); // we've calculate one line height already
		}
		
		return dim;
	}
}
