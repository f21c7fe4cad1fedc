package unnamed;

import javax.microedition.lcdui.Graphics;

/** A panel that keeps a w x h area (drawn black) for the camera viewfinder, centred above its children. */
public class ViewfinderPanel extends Panel {

    private int viewfinderWidth;
    private int viewfinderHeight;

    public ViewfinderPanel(String id, Theme theme) {
        super(id, theme);
    }

    public void setViewfinderSize(int width, int height) {
        viewfinderWidth = width;
        viewfinderHeight = height;
    }

    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildren().size(); i++) {
            ((UiComponent) getChildren().elementAt(i)).top += viewfinderHeight;
        }
        contentHeight += viewfinderHeight;
    }

    protected void paintContent(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(left + (width - viewfinderWidth) / 2, top + paddingTop, viewfinderWidth, viewfinderHeight);
    }
}
