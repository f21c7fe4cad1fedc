/*
 * An AdPanel button that ignores pointer coordinates and treats pointer event type 1 as a FIRE key
 * press; every other pointer event type does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import calrarel.CalraRel;

public final class PointerButton extends AdPanel {

    static {
        CalraRel.classLoaded("cl");
    }

    public PointerButton(String id, String text, Theme aTheme) {
        super(id, text, aTheme);
    }

    public final void handlePointer(int x, int y, int eventType) {
        if (eventType == 1) {
            handleKey(-1, Canvas.FIRE);
        }
    }

    public static void staticClinitSuperClone() {
        calrarel.CalraRel.classLoaded("cl");
    }

    public static void staticSuperCleaningRoutine() {}
}
