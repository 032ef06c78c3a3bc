/*
 * Stacks a glass pane over a content pane inside one component, and a private layout gives both
 * the same rectangle inside the insets. The glass pane is added at child index 0, so it is painted
 * on top and gets mouse events first. enableMouseInterception shows the glass pane with a
 * translucent fill, a custom cursor and a listener that runs the given Runnable on each click.
 * While it is shown, mouse events over it go to the glass pane instead of the content beneath.
 * disableMouseInterception reverses every step, and the runnable field doubles as the flag that
 * tells the glass pane whether to paint its overlay.
 */
package siemens.DirXjdiscover.api.swing;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;

import solutions.dirx.common.ui.color.DefaultColor;
import solutions.dirx.common.ui.themes.Theme;

/**
 * This panel creates contentPane and a glassPane and adds both to itself.
 */
public class ContentAndGlassPanel extends JComponent {
   /**
    * Never null once the constructor has run, because setContentPane rejects null and Layout reads
    * this field without a check.
    */
   private Container contentPane;
   private Component glassPane;
   /**
    * Non-null exactly while interception is enabled; enable and disable both test it to make
    * repeated calls no-ops.
    */
   private GlassPaneListener glassPaneListener;
   /**
    * Run on each glass pane click; the glass pane's paintComponent also tests it to decide whether
    * to draw the overlay.
    */
   private Runnable runnable;
   
   public ContentAndGlassPanel() {
      setGlassPane(createGlassPane());
      setContentPane(createContentPane());
      // The layout is installed last, after both panes exist, because Layout dereferences
      // contentPane on every call.
      setLayout(createLayout());
   }
   
   protected Container createContentPane() {
      JPanel c=new JPanel();
      // The panel's name is read once, at creation, so renaming the panel later does not rename
      // this pane.
      c.setName(getName()+".contentPane");
      c.setLayout(new BorderLayout());
      return c;
   }
   
   protected Component createGlassPane() {
      JPanel c=new JPanel() {
         @Override
         protected void paintComponent(Graphics g) {
            if (runnable!=null) {
               // Alpha on the 0..255 scale, so 130 gives an overlay of about 51% opacity.
               int transparency = 130;
               // paint a translucent overlay while mouse interception is active
               if (Theme.isFlat()) {
                  // Only the RGB of this look-and-feel colour is kept; its alpha is replaced by
                  // the transparency above.
                  Color color = UIManager.getColor( "inactiveColor" );
                  g.setColor( new Color( color.getRed(), color.getGreen(), color.getBlue(), transparency ) );
               }
               else {
                  g.setColor( DefaultColor.of( 255, 255, 255, transparency ) );
               }
               g.fillRect(0, 0, getWidth(), getHeight());
            }
            else super.paintComponent(g);
         }
      };
      c.setName(getName()+".glassPane");
      // Hidden and non-opaque until interception starts; with runnable null, super.paintComponent
      // on a non-opaque panel fills no background, so the content shows through.
      c.setVisible( false );
      c.setOpaque(false);
      return c;
   }
   
   protected LayoutManager createLayout() {
      return new Layout();
   }
   
   public void setContentPane(Container content) {
      if (content==null) throw new IllegalComponentStateException("contentPane cannot be set to null.");
      // The old pane is removed first, so there is only ever one content pane among the children.
      if (contentPane!=null) remove(contentPane);
      contentPane=content;
      add(contentPane);
   }
   
   public Container getContentPane() {
      return contentPane;
   }
   
   public void setGlassPane(Component glass) {
      if (glass==null) throw new IllegalComponentStateException("glassPane cannot be set to null.");
      boolean visible=false;
      if (glassPane!=null) {
         remove(glassPane);
         // The old pane's visibility carries over, so swapping the glass pane while it is shown
         // keeps the new one shown.
         visible=glassPane.isVisible();
      }
      glass.setVisible(visible);
      glassPane=glass;
      add(glassPane, 0);
      // A repaint is needed only when the new pane is visible and would otherwise not appear until
      // the next paint.
      if (visible) repaint();
   }
   
   public Component getGlassPane() {
      return glassPane;
   }
   
   @Override
   public boolean isOptimizedDrawingEnabled() {
      // A visible glass pane overlaps the content pane; returning false stops Swing from assuming
      // that children never overlap, so the overlay is repainted when the content below changes.
      return !glassPane.isVisible();
   }
   
   public void enableMouseInterception(Runnable runnable) {
      // A second enable while one is already active is ignored and keeps the first runnable.
      if (glassPaneListener!=null) return;
      this.runnable=runnable;
      try {
         // The named system cursor may be unavailable and throw AWTException; interception then
         // goes on with the inherited cursor.
         glassPane.setCursor(Cursor.getSystemCustomCursor("Invalid.32x32"));
      }
      catch (AWTException e) {
         // cannot set cursor
      }
      glassPaneListener=new GlassPaneListener();
      glassPane.addMouseListener(glassPaneListener);
      glassPane.addMouseMotionListener(glassPaneListener);
      glassPane.setVisible(true);
   }
   
   public void disableMouseInterception() {
      if (glassPaneListener==null) return;
      runnable=null;
      // A null cursor makes the glass pane use its parent's cursor again.
      glassPane.setCursor(null);
      glassPane.removeMouseListener(glassPaneListener);
      glassPane.removeMouseMotionListener(glassPaneListener);
      glassPane.setVisible(false);
      glassPaneListener=null;
   }
   
   /**
    * Sizes come only from the content pane plus this panel's insets. Example: a preferred size of
    * 200x100 with insets of 5 on every side gives 210x110.
    */
   private class Layout implements LayoutManager2 {
      public Dimension preferredLayoutSize(Container parent) {
         Dimension rd=contentPane.getPreferredSize();
         Insets i=getInsets();
         return new Dimension(rd.width+i.left+i.right, rd.height+i.top+i.bottom);
      }
      
      public Dimension minimumLayoutSize(Container parent) {
         Dimension rd=contentPane.getMinimumSize();
         Insets i=getInsets();
         return new Dimension(rd.width+i.left+i.right, rd.height+i.top+i.bottom);
      }
      
      public Dimension maximumLayoutSize(Container target) {
         Dimension rd=contentPane.getMaximumSize();
         Insets i=getInsets();
         return new Dimension(rd.width+i.left+i.right, rd.height+i.top+i.bottom);
      }
      
      public void layoutContainer(Container parent) {
         Rectangle b=parent.getBounds();
         Insets i=getInsets();
         // Example: a 300x200 panel with insets of 2 on every side places both panes at (2,2) with
         // size 296x196.
         int w=b.width-i.right-i.left;
         int h=b.height-i.top-i.bottom;
         if (glassPane!=null) glassPane.setBounds(i.left, i.top, w, h);
         contentPane.setBounds(i.left, i.top, w, h);
      }
      
      /**
       * The panes are tracked by fields, so add and remove notifications carry nothing the layout
       * needs.
       */
      public void addLayoutComponent(String name, Component comp) {}
      
      public void removeLayoutComponent(Component comp) {}
      
      public void addLayoutComponent(Component comp, Object constraints) {}
      
      public float getLayoutAlignmentX(Container target) {
         return 0F;
      }
      
      public float getLayoutAlignmentY(Container target) {
         return 0F;
      }
      
      public void invalidateLayout(Container target) {}
   }
   
   private class GlassPaneListener extends MouseInputAdapter {
      public void mouseClicked(MouseEvent e) {
         // Only a completed click runs the action; the other mouse and motion events reach this
         // listener and do nothing.
         if (runnable!=null) runnable.run();
      }
   }
}
