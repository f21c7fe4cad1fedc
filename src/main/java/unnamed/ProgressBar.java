/*
 * Draws a bar that fills over 20000 frame-time units counted from construction, reading
 * MainCanvas.getFrameTime on each paint. The filled share grows with elapsed time, and the first
 * paint at or past the end sends the theme one UiEvent of type 1. Later paints keep a full bar and
 * send nothing more.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class ProgressBar extends UiComponent {

    private int startTime;
    private int endTime;
    private boolean completed;

    static {
        CalraRel.classLoaded("cm");
    }


    public ProgressBar(String id, String title, Theme aTheme) {
        super(id, aTheme);
        // setup dimensions
        setFocusable(false);
        setAlignment(Graphics.VCENTER);
        setLayoutMode(1);
        drawBackground = false;
        left = 6;

        // start countdown
        startTime = MainCanvas.getFrameTime();
        endTime = startTime + 20000;
        completed = false;
    }

    public final void setLayoutWidth(int layoutWidth) {
        // The component always lays out 12 narrower than it is given.
        super.setLayoutWidth(layoutWidth - 12);
    }

    public final void paint(Graphics g) {
        super.paint(g);
        int realTime = MainCanvas.getFrameTime();
        if (realTime >= endTime) {
            if (!completed) {
                theme.onEvent(new UiEvent(this, 1, null));
                completed = true;
            }
            // Clamping keeps the fill at most width - 2.
            realTime = endTime;
        }
        // Example: width 202 and 5000 units elapsed give 5000 * 200 / 20000 = 50 filled.
        int size = (realTime - startTime) * (width - 2) / (endTime - startTime);
        g.setColor(resources.pickColor(com.ralnerex.messenger.UiResources.colorsDeep));
        // inner progress bar
        g.fillRect(left + paddingLeft + 1, top + paddingTop, size, height);
    }

    public static void staticClinitSuperClone() {
        calrarel.CalraRel.classLoaded("cm");
    }

    public static void staticSuperCleaningRoutine() {}
}
