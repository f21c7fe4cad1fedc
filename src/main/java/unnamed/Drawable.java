package unnamed;

import javax.microedition.lcdui.Graphics;

/** An inline picture of a rich-text row: an icon or an emoticon. */
public interface Drawable {

    void draw(Graphics g, int x, int y, int anchor);

    int getWidth();

    int getHeight();
}
