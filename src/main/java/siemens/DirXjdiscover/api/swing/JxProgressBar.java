/*
 * A progress bar with two extra modes. In circular mode the shown value bounces back and forth
 * between minimum and maximum. With auto progress, a Swing timer adds one to the value at each
 * interval. setValue keeps the raw, unfolded count in currentValue and folds it into the model's
 * range. getValue hands back that raw count in circular mode, so each timer tick keeps counting
 * upward past the maximum. When the flat theme is off, the inner UI draws a moving block instead
 * of a filled bar in circular mode.
 */
package siemens.DirXjdiscover.api.swing;

import com.formdev.flatlaf.ui.FlatProgressBarUI;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.plaf.basic.BasicProgressBarUI;

import solutions.dirx.common.ui.themes.Theme;

/**
 * A progress bar with the following features:
 * <ul>
 * <li>it can be {@link #setAutoProgress(boolean) animated} automatically</li>
 * <li>it can be {@link #setCircular(boolean) circular}</li>
 * </ul>
 */
public class JxProgressBar extends JProgressBar {

    private boolean isCircular;
    private boolean autoProgress = false;
    private int autoProgressInterval = 250;
    private Timer timer;
    /**
     * Raw value as last passed to setValue. In circular mode it can exceed the maximum.
     */
    private int currentValue;

    public JxProgressBar() {
        super();
        setUI(Theme.isFlat() ? new FlatProgressBarUI() : new UI());
    }

    @Override
    public void removeNotify() {
        // The timer stops when the bar leaves the component hierarchy. Only adjustTimer creates a
        // new one.
        super.removeNotify();
        disposeTimer();
    }

    @Override
    public int getValue() {
        // Returning the raw count lets the timer's increment go past the maximum instead of
        // sticking at the folded value.
        return isCircular ? currentValue : super.getValue();
    }

    @Override
    public void setValue(int value) {
        int max = model.getMaximum();
        if (value < 0) {
            // A negative value shows a full bar.
            value = max;
        }
        currentValue = value;

        if (isCircular) {
            int min = model.getMinimum();
            int span = (max - min);
            // Odd cycles run upward and even cycles run back down. With min 0 and max 100: 30
            // gives cycle 1 and shows 30; 130 gives cycle 2, which folds to 30 and shows
            // 100-30=70.
            int cycle = (value / span) + 1;
            value %= span;
            if (cycle % 2 == 0) {
                value = span - value + min;
            }
        }

        // The model clamps the value to its range. When not circular, auto progress therefore
        // stops at the maximum.
        super.setValue(value);
    }

    public boolean isCircular() {
        return isCircular;
    }

    public void setCircular(boolean circular) {
        final boolean oldValue = this.isCircular;
        this.isCircular = circular;
        firePropertyChange("circular", oldValue, this.isCircular);
    }

    public boolean isAutoProgress() {
        return autoProgress;
    }

    /**
     * Update automatically (+1 for value) in 250 ms interval.
     * @see #setAutoProgressInterval(int)
     */
    public void setAutoProgress(boolean b) {
        final boolean oldValue = this.autoProgress;
        if (b != oldValue) {
            this.autoProgress = b;
            adjustTimer();
            firePropertyChange("autoProgress", oldValue, this.autoProgress);
        }
    }

    private void adjustTimer() {
        // The old timer is disposed first, so at most one timer runs. A changed interval takes
        // effect by starting a new timer.
        disposeTimer();
        if (autoProgress) {
            timer = new Timer(autoProgressInterval, e -> {
                // In circular mode this reads the raw count, so the fold in setValue drives the
                // bounce.
                int i = getValue();
                i++;
                setValue(i);
            });
            timer.start();
        }
    }

    private void disposeTimer() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    public long getAutoProgressInterval() {
        return autoProgressInterval;
    }

    public void setAutoProgressInterval(int interval) {
        if (autoProgressInterval != interval) {
            final long oldValue = this.autoProgressInterval;
            this.autoProgressInterval = interval;
            // Restarts a running timer with the new delay. When auto progress is off, no timer is
            // created.
            adjustTimer();
            firePropertyChange("autoProgressInterval", oldValue, this.autoProgressInterval);
        }
    }

    private class UI extends BasicProgressBarUI {

        @Override
        public void paint(Graphics g, JComponent c) {
            if (!isCircular()) {
                super.paint(g, c);
                return;
            }

            progressBar.getModel();

            // Paint the bouncing box.
            int barRectX = 0;
            int barRectY = 0;
            int barRectWidth = progressBar.getWidth();
            int barRectHeight = progressBar.getHeight();

            // Calculate area for drawing the progress bar
            Insets b = progressBar.getInsets(); // area for border
            barRectX += b.left;
            barRectY += b.top;
            // barRectX already holds the left inset, so both horizontal insets are subtracted from
            // the width.
            barRectWidth -= (b.right + barRectX);
            barRectHeight -= (b.bottom + barRectY);

            // amount of progress to draw
            int cellLength = getCellLength();
            int cellSpacing = getCellSpacing();
            int increment = cellLength + cellSpacing;
            // The length in pixels for the current folded value. It grows and shrinks as the value
            // bounces.
            int amountFull = getAmountFull(b, barRectWidth, barRectHeight);

            g.setColor(progressBar.getForeground());
            if (progressBar.getOrientation() == JProgressBar.HORIZONTAL) {

                int fillX = barRectX;

                if ((cellSpacing == 0) && (amountFull > 0)) {
                    // draw one big cell
                    amountFull = Math.max(amountFull, 30);
                    final int cellLen = 30;
                    // A 30-pixel block ends at amountFull, or at 30 when amountFull is shorter, so
                    // it slides with the value.
                    g.fillRect(amountFull - cellLen, barRectY, cellLen, barRectHeight);
                } else {
                    // draw each cell individually
                    Rectangle oldClip = g.getClipBounds();
                    // Clipping to the bar area cuts off any cell that runs past the border insets.
                    g.setClip(barRectX, barRectY, barRectWidth, barRectHeight);
                    // Only the last three cells covering amountFull are drawn. With cell 8 and
                    // spacing 2 (increment 10) and amountFull 57: 6 cells, so drawing starts at
                    // 30, giving cells at 30, 40 and 50.
                    int numCells = (int) Math.ceil((double) amountFull / increment);
                    if (numCells > 3) {
                        fillX = ((numCells - 3) * increment);
                    }
                    numCells = 3;
                    while (numCells-- > 0) {
                        g.fillRect(fillX, barRectY, cellLength, barRectHeight);
                        fillX += increment;
                    }
                    g.setClip(oldClip);
                }

            } else {
                int fillY = barRectY + barRectHeight - amountFull;

                if ((cellSpacing == 0) && (amountFull > 0)) {
                    // draw one big cell
                    amountFull = Math.max(amountFull, 30);
                    final int cellLen = 30;
                    g.fillRect(barRectX, amountFull - cellLen, barRectWidth, cellLen);
                } else {
                    // draw each cell individually
                    Rectangle oldClip = g.getClipBounds();
                    g.setClip(barRectX, barRectY, barRectWidth, barRectHeight);
                    int numCells = (int) Math.ceil((double) amountFull / increment);
                    if (numCells > 3) {
                        fillY = ((numCells - 3) * increment);
                    }
                    numCells = 3;
                    fillY += (((cellSpacing - ((numCells * increment) - amountFull))));
                    while (numCells-- > 0) {
                        g.fillRect(barRectX, fillY, barRectWidth, cellLength);
                        fillY += increment;
                    }
                    g.setClip(oldClip);
                }
            }
        }
    }
}
