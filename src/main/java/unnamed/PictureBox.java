package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.ralnerex.messenger.UiResources;

/** A picture in a frame (style 1: no frame), as wide as the picture and centred unless aligned otherwise. */
public class PictureBox extends UiComponent {

    private final Image image;

    /** The picture named in images.bin, or "/name" in the jar. */
    public PictureBox(String id, String imageName, Theme theme) {
        this(id, UiResources.getInstance().getImage(imageName), theme);
    }

    public PictureBox(String id, Image image, Theme theme) {
        super(id, theme);
        this.image = image;
        setStyle(0);
        setAlignment(Graphics.HCENTER);
        setLayoutMode(1);
    }

    protected void layoutContent() {
        contentHeight = image == null ? 0 : image.getHeight();
        preferredWidth = image == null ? 0 : image.getWidth() + 2 * paddingLeft;
    }

    protected void paintContent(Graphics g) {
        if (image != null) {
            g.drawImage(image, left + paddingLeft, top + paddingTop, Graphics.TOP | Graphics.LEFT);
        }
    }
}
