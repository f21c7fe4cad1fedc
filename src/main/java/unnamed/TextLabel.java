package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.ralnerex.messenger.UiResources;

/**
 * An icon from UiResources.getImage: a horizontal strip of frames, animated when it has more than one
 * frame. The name may end in ".F/N" (F frames, N the fixed frame shown), as in the `i...` markup.
 */
public class TextLabel implements Drawable {

    private final Image image;
    private int frames;
    private int fixedFrame = -1;

    public TextLabel(String icon, int frames) {
        this.frames = frames;
        int dot = icon.lastIndexOf('.');
        int slash = icon.indexOf('/', dot + 1);
        if (dot > 0 && slash > dot) {
            try {
                this.frames = Integer.parseInt(icon.substring(dot + 1, slash));
                fixedFrame = Integer.parseInt(icon.substring(slash + 1));
                icon = icon.substring(0, dot);
            } catch (NumberFormatException e) {
                this.frames = frames;
                fixedFrame = -1;
            }
        }
        if (this.frames < 1) {
            this.frames = 1;
        }
        image = UiResources.getInstance().getImage(icon);
    }

    public void draw(Graphics g, int x, int y, int anchor) {
        if (image == null) {
            return;
        }
        int w = getWidth();
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= getHeight() / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= getHeight();
        }
        if (frames == 1) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        int frame = fixedFrame >= 0 ? fixedFrame % frames : (MainCanvas.getFrameTime() / 100) % frames;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, w, getHeight());
        g.drawImage(image, x - frame * w, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public int getWidth() {
        return image == null ? 0 : image.getWidth() / frames;
    }

    public int getHeight() {
        return image == null ? 0 : image.getHeight();
    }

    /** Rows of pixels the icon needs beyond its own height in a text row: none. */
    public int getExtraHeight() {
        return 0;
    }
}
