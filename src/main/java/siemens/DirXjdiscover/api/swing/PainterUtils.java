package siemens.DirXjdiscover.api.swing;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;

import javax.swing.UIManager;

import solutions.dirx.common.ui.themes.Theme;

public class PainterUtils {
    /**
     * The low 16 bits hold one STATE_* value. STATE_LEFT_BORDER and STATE_RIGHT_BORDER are flags
     * above STATE_MASK that are OR-ed in, e.g. STATE_HOVER | STATE_RIGHT_BORDER = 0x20001.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_HOVER = 1;
    public static final int STATE_PRESSED = 2;
    public static final int STATE_DISABLED = 3;
    public static final int STATE_LEFT_BORDER = 0x10000;
    public static final int STATE_RIGHT_BORDER = 0x20000;

    public static final int STATE_MASK = 0xFFFF;

    /**
     * Computed on the first paint and kept afterwards, so a later theme change is not picked up.
     * In the flat theme the "2" colors stay null.
     */
    private static Color tableHeaderBackground;
    private static Color tableHeaderBackground2;

    private static Color tableHeaderHoverBackground;
    private static Color tableHeaderHoverBackground2;

    private static Color tableHeaderPressedBackground;
    private static Color tableHeaderPressedBackground2;


    private PainterUtils() {
        throw new AssertionError("Class not instantiable");
    }

    /**
     * Отрисовка фона и границ для ячеек заголовка таблицы
     * в зависимости от состояния.
     * @param g - графический контент, для которого ведется отрисовка.
     * @param x - x-координата левого верхнего угла прямоугольной области
     * @param y - y-координата левого верхнего угла прямоугольной области
     * @param width - ширина прямоугольной области
     * @param height - высота прямоугольной области
     * @param state - комбинированно определяет комманду + состояние
     */
    public static void paintTableHeaderBackground(Graphics g, int x, int y, int width, int height, int state) {
        // Only tableHeaderBackground is checked, so it must be non-null after initialization in
        // both branches.
        if (tableHeaderBackground == null) {
            if (!Theme.isFlat()) {
                HSLColor hslTableSelectionBackground = new HSLColor(UIManager.getColor("Table.selectionBackground"));
                tableHeaderBackground2 = UIManager.getColor("TableHeader.background");
                tableHeaderBackground = new HSLColor(tableHeaderBackground2).adjustTone(20);
                // Подстроим базовые цвета заголовка под цвет выбранной ячейки таблицы
                tableHeaderHoverBackground = hslTableSelectionBackground.adjustLuminance(98);
                tableHeaderHoverBackground2 = hslTableSelectionBackground.adjustLuminance(90);
                tableHeaderPressedBackground = hslTableSelectionBackground.adjustLuminance(92);
                tableHeaderPressedBackground2 = hslTableSelectionBackground.adjustLuminance(80);
            } else {
                tableHeaderBackground = UIManager.getColor("TableHeader.background");
                tableHeaderHoverBackground = UIManager.getColor("TableHeader.hoverBackground");
                tableHeaderPressedBackground = UIManager.getColor("TableHeader.pressedBackground");
            }
        }

        // The flags must be read before masking, because the mask clears them.
        boolean leftBorder = (state & STATE_LEFT_BORDER) != 0;
        boolean rightBorder = (state & STATE_RIGHT_BORDER) != 0;

        state &= STATE_MASK;

        Color background;
        Color background2;
        int rightInset = 0;
        if (state == STATE_PRESSED) {
            background = tableHeaderPressedBackground;
            background2 = tableHeaderPressedBackground2;
        } else if (state == STATE_HOVER) {
            background = tableHeaderHoverBackground;
            background2 = tableHeaderHoverBackground2;
        } else {
            background = tableHeaderBackground;
            background2 = tableHeaderBackground2;
            // Only the normal and disabled states stop the gradient short of the right edge, by 1
            // pixel, or 2 with a right border.
            rightInset = rightBorder ? 2 : 1;
        }

        // x2 and y2 are the last pixels inside the area: x = 0 and width = 100 give x2 = 99.
        int x2 = x + width - 1, y2 = y + height - 1;
        g.setColor(background);
        g.fillRect(x, y, width, height);
        // The null "2" colors of the flat theme never reach GradientPaint because this branch is
        // skipped there.
        if (!Theme.isFlat()) {
            ((Graphics2D)g).setPaint(new GradientPaint(0, y, background, 0, y2, background2));
            // The gradient covers the lower half only: with y = 0 and height = 20 it fills rows 10
            // to 18, leaving row 19 for the grid line.
            int yg = y + height/2;
            g.fillRect(x, yg, width-rightInset, y2 - yg);
        }
        // The bottom line is always drawn; the side lines are drawn only when their flags are set.
        g.setColor(UIManager.getColor("TableHeader.gridColor"));
        if (leftBorder) {
            g.drawLine(x, y, x, y2);
        }
        if (rightBorder) {
            g.drawLine(x2, y, x2, y2);
        }
        g.drawLine(x, y2, x2, y2);
    }

    /**
     * Функция отрисовки красивоего прямоугольника со скругленными краями
     * и тенью. В зависимости от состояния прямоугольника, отрисовка производится
     * различно: в нормальном состоянии - как есть, при наведении - с уменьшением
     * контраста, при нажатии - с сильным уменьшением контраста.
     * @param g - графический контент, для которого ведется отрисовка.
     * @param x - x-координата левого верхнего угла прямоугольной области
     * @param y - y-координата левого верхнего угла прямоугольной области
     * @param width - ширина прямоугольной области
     * @param height - высота прямоугольной области
     * @param color - цвет, определяющий палитру
     * @param arc - округление углов
     * @param state - состояние: нажатое, наведение курсора, нормальное
     */
    public static void paintNiceRoundRect(Graphics g, int x, int y, int width,
                                          int height, Color color, int arc, int state) {
        // adjust is 0 for normal, 15 for hover and 30 for pressed. It is negated for colors with
        // luminance above 50, so light and dark colors shift in opposite directions.
        int adjust = 0;
        state &= STATE_MASK;
        if (state == STATE_HOVER) adjust = 15;
        else if (state == STATE_PRESSED) adjust = 30;

        HSLColor hslColor = new HSLColor(color);

        if (hslColor.getLuminance() > 50) {
            adjust = -adjust;
        }

        // The shade is clamped at 0: a pressed light color gives 20 - 30 = -10, which becomes 0.
        Color borderColor = hslColor.adjustShade(Math.max(0, 20 + adjust));
        Color shadowColor = hslColor.adjustTone(30 + adjust);
        Color fillBackground2 = hslColor.adjustTone(30 + adjust);
        Color fillBackground = hslColor.adjustTone(0 + adjust);

        // A disabled state gets a fixed shadow and no gradient, because both fill colors are
        // equal.
        if (state == STATE_DISABLED) {
            shadowColor = hslColor.adjustTone(20);
            fillBackground2 = fillBackground;
        }

        Graphics2D g2 = ((Graphics2D)g);
        Color oldColor = g.getColor();
        // The color and antialiasing hint are saved so the caller's Graphics is restored
        // afterwards. setColor also replaces the gradient paint.
        Object oldAntialiasing = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        // Включим сглаживание
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Заливка фона
        g2.setPaint(choosePaint(fillBackground, fillBackground2, 0, y, 0, (float) y + height));
        // The fill is inset by 2 pixels so it stays inside the two outline rings drawn below: the
        // border at the edge and the shadow 1 pixel inside it.
        g2.fillRoundRect(x + 2, y + 2, width - 4, height - 4, arc / 2, arc / 2);
        // Рисуем границу с контрастной тенью
        g2.setColor(chooseShadowColor(shadowColor));
        g2.drawRoundRect(x + 1, y + 1, width - 3, height - 3, arc, arc);
        g2.setColor(chooseBorderColor(borderColor));
        g2.drawRoundRect(x, y, width - 1, height - 1, arc, arc);
        g2.setColor(oldColor);
        // Вернем как было
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntialiasing);
    }

    private static Paint choosePaint(final Color fillBackground, final Color fillBackground2, final float x1, final float y1, final float x2, final float y2) {
        if (Theme.isFlat()) {
            return fillBackground;
        } else {
            // With equal x coordinates the gradient is vertical, running from fillBackground2 at
            // the top to fillBackground at the bottom.
            return new GradientPaint(x1, y1, fillBackground2, x2, y2, fillBackground);
        }
    }

    /**
     * The flat theme replaces the computed colors with UIManager colors.
     */
    private static Color chooseShadowColor(final Color shadowColor) {
        if (Theme.isFlat()) {
            return UIManager.getColor("controlShadow");
        } else {
            return shadowColor;
        }
    }

    private static Color chooseBorderColor(final Color borderColor) {
        if (Theme.isFlat()) {
            return UIManager.getColor("Button.border");
        } else {
            return borderColor;
        }
    }
}
