/*
 * Thread whose run calls MainCanvas.initialize for the canvas given at construction, so that work
 * runs on its own thread once started.
 */
package unnamed;

import calrarel.CalraRel;

final class UpdateThread extends Thread
{
    private final MainCanvas owner;

    static
    {
        CalraRel.classLoaded("j");
    }

    UpdateThread(MainCanvas canvas)
    {
        super();
        owner = canvas;
    }

    public final void run()
    {
        MainCanvas.initialize(owner);
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("j");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
