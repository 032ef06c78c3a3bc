package siemens.DirXjdiscover.api.swing;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPopupMenu;

public class PopupUtilities {

    // Дополнительное свободное пространство вокруг границ экрана, когда
    // окно укладывается на экране.
    private static final int EXTRA_BORDER_SPACE = 30;

    private PopupUtilities() {
        throw new AssertionError("Class not instantiable");
    }

    /**
     * Данное решение позволяет показ popup-меню с автоматически
     * встроенным решением ошибок позиционирования.
     * @param popup - сформированное popup-меню
     * @param invoker - компонент, относительно которого (x;y) рассматривается;
     *                если invoker == null, то (x;y) - знамение экрана (virtual
     *                space desktop with multiple monitors)
     * @param x - x-координата, на которой выводится popup-меню
     * @param y - y-координата, на которой выводится popup-меню
     */
    public static void showPopupOnScreen(JPopupMenu popup,
                                         Component invoker, int x, int y) {
        final Dimension popupSize = popup.getPreferredSize();
        // Bounds are the union of all screen configurations, so clamping is against the whole
        // desktop, not against one monitor.
        final Rectangle virtualBounds = SwingUtil.getVirtualBounds();
        final int minX = (int)virtualBounds.getMinX();
        final int minY = (int)virtualBounds.getMinY();
        final int maxX = (int)virtualBounds.getMaxX();
        final int maxY = (int)virtualBounds.getMaxY();
        Point invokerOrigin = null;
        // Converts to screen coordinates. getLocationOnScreen requires the invoker to be showing.
        if (invoker != null) {
            invokerOrigin = invoker.getLocationOnScreen();
            x += invokerOrigin.x;
            y += invokerOrigin.y;
        }
        // Right and bottom are clamped first, then left and top, so the left/top margin wins when
        // the popup does not fit. Example: maxX = 1920, width 300 and x = 1700 give x = 1590.
        if (x + popupSize.width >= maxX - EXTRA_BORDER_SPACE) {
            x = maxX - popupSize.width - EXTRA_BORDER_SPACE;
        }
        if (y + popupSize.height >= maxY - EXTRA_BORDER_SPACE) {
            y = maxY - popupSize.height - EXTRA_BORDER_SPACE;
        }
        if (x <= minX + EXTRA_BORDER_SPACE) {
            x = minX + EXTRA_BORDER_SPACE ;
        }
        if (y <= minY + EXTRA_BORDER_SPACE) {
            y = minY + EXTRA_BORDER_SPACE;
        }
        // popup.show expects coordinates relative to the invoker, so the offset is removed again.
        if (invoker != null) {
            x -= invokerOrigin.x; y -= invokerOrigin.y;
        }

        popup.show(invoker, x, y);
    }

    /**
     * Данное решение позволяет показ popup-меню с автоматически
     * встроенным решением ошибок позиционирования. После вызова
     * popup меню блокирует поток, пока оно не скрывается.
     * @param popup - сформированное popup-меню
     * @param invoker - компонент, относительно которого (x;y) рассматривается;
     *                если invoker == null, то (x;y) - знамение экрана (virtual
     *                space desktop with multiple monitors)
     * @param x - x-координата, на которой выводится popup-меню
     * @param y - y-координата, на которой выводится popup-меню
     */
    public static void showPopupOnScreenModal(JPopupMenu popup,
                                         Component invoker, int x, int y) {
        showPopupOnScreen(popup, invoker, x, y);
        // Returns only after the popup is hidden.
        startModal(popup);
    }

    /**
     * Метод, блокирующий поток, пока указанное подменю не будет скрыто.
     * @param modalComponent - подменю, для которого используется
     *                       блокировка потока
     */
    private static void startModal(Component modalComponent) {
        // Takes events off the system queue and dispatches them on the calling thread until the
        // component is hidden. An interrupt ends the loop silently.
        try {
            EventQueue theQueue = modalComponent.getToolkit().getSystemEventQueue();
            while (modalComponent.isVisible()) {
                AWTEvent event = theQueue.getNextEvent();
                Object src = event.getSource();
                // ActiveEvents such as invocation events dispatch themselves. Events whose source
                // is neither Component nor MenuComponent are reported and dropped.
                if (event instanceof ActiveEvent activeEvent) {
                    activeEvent.dispatch();
                } else if (src instanceof Component component) {
                    component.dispatchEvent(event);
                } else if (src instanceof MenuComponent menuComponent) {
                    menuComponent.dispatchEvent(event);
                } else {
                    System.err.println("unable to dispatch event: " + event);
                }
            }
        } catch (InterruptedException ignored) {
        }
    }
}
