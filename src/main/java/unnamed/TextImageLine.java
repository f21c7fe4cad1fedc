/*
 * A chat line that announces a sent or received image and shows one extra element under its text:
 * a downloaded image, else an image given at construction, else a download button. Sender 3 or 4
 * picks the sent wording, any other value the received one. loadImage builds an AvatarItem for the
 * URL on demand, and a static list of lines that hold such items lets it free the oldest while
 * less than 30% of the heap is free. layoutContent stacks the element below the text with gaps of
 * 2 and adopts the total height only when the line is expanded; paint draws it only then.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class TextImageLine extends ChatLine {

    private PictureBox givenImage;
    private String imageUrl;
    private AvatarItem downloadedImage;
    private AdPanel downloadButton;
    private boolean hasImage = false;
    /**
     * Shared by all lines; after staticSuperCleaningRoutine nulls it, staticClinitSuperClone must
     * recreate it before loadImage runs.
     */
    private static Vector loadedLines; // lines currently holding a loaded image

    static {
        CalraRel.classLoaded("ci");
        loadedLines = new Vector();
    }


    public TextImageLine(Theme aTheme, com.ralnerex.messenger.Network aNetwork, int aSender, Object aSource, long aTimestamp, String urlLabel) {
        // Text is the label, then a line break and the trimmed URL in brackets; for example, "
        // x.png " shows as "(x.png) ".
        super(new StringBuffer().
              append((aSender == 3 ||
                      aSender == 4) ?
                     com.ralnerex.messenger.UiResources.getInstance().getString("%TXT_YOU_SNT_IMG%") :
                     com.ralnerex.messenger.UiResources.getInstance().getString("%TXT_YOU_REC_IMG%")).
              append(" \n(").
              append(urlLabel.trim()).
              append(") ").toString(),
              aTheme,
              aNetwork,
              aSender,
              aSource,
              aTimestamp);
        // The line starts with the download button and without image content, so isImageLoaded
        // stays false until loadImage.
        imageUrl = urlLabel.trim();
        downloadButton = new AdPanel("pcl_dl_button", resources.getString("%TXT_DOWNLOAD%"), aTheme);
        downloadButton.setAlignment(5);
        initContent();
    }

    public TextImageLine(Theme aTheme, com.ralnerex.messenger.Network aNetwork, int aSender, Object aSource, long aTimestamp, Image optionalImage) {
        super((aSender == 3 ||
               aSender == 4) ?
              com.ralnerex.messenger.UiResources.getInstance().getString("%TXT_YOU_SNT_IMG%") :
              com.ralnerex.messenger.UiResources.getInstance().getString("%TXT_YOU_REC_IMG%"),
              aTheme,
              aNetwork,
              aSender,
              aSource,
              aTimestamp);
        // The image is kept only if both sides exceed 1.
        if (optionalImage != null) {
            if (optionalImage.getWidth() > 1 && optionalImage.getHeight() > 1) {
                givenImage = new PictureBox("chatlineimage", optionalImage, aTheme);
                givenImage.setAlignment(11);
                givenImage.setFocusable(false);
                givenImage.setOwner(this);
            }
        }
        // Set even when no image was kept, so isImageLoaded reports true; with imageUrl left null,
        // loadImage returns at once.
        hasImage = true;
        initContent();
    }

    protected final void layoutContent() {
        super.layoutContent();
        if (downloadedImage != null) {
            downloadedImage.setLayoutWidth(width);
            downloadedImage.setX(paddingLeft);
            // Example: text height 30 and an image 50 tall place the image at paddingTop + 32 and
            // raise contentHeight to 84.
            downloadedImage.setY(paddingTop + 2 + contentHeight);
            contentHeight += 2 + downloadedImage.getHeight() + 2;
        } else if (givenImage != null) {
            givenImage.setLayoutWidth(width);
            givenImage.setX(paddingLeft);
            givenImage.setY(paddingTop + 2 + contentHeight);
            contentHeight += 2 + givenImage.getHeight() + 2;
        } else if (downloadButton != null) {
            downloadButton.setLayoutWidth(width);
            downloadButton.setX(paddingLeft);
            downloadButton.setY(paddingTop + 2 + contentHeight);
            contentHeight += 2 + downloadButton.getHeight() + 2;
        }
        if (isExpanded()) {
            preferredHeight = contentHeight;
        }
    }

    protected final void paint(Graphics g) {
        super.paint(g);
        if (isExpanded()) {
            // Translation makes child coordinates relative to this line, and it is undone
            // afterwards for later drawing.
            g.translate(left, top);
            if (downloadedImage != null) {
                downloadedImage.paint(g);
            } else if (givenImage != null) {
                givenImage.paint(g);
            } else if (downloadButton != null) {
                downloadButton.paint(g);
            }
            g.translate(-left, -top);
        }
    }


    public final void loadImage() {
        // A line already holding an image item, or one built without a URL, is left alone.
        if (downloadedImage != null || imageUrl == null) {
            return;
        }

        // free images of older lines while less than 30% of the heap is free
        Runtime rt = Runtime.getRuntime();
        rt.gc();
        // Integer percentage: 200 free of 1000 total gives 20, so the oldest line is freed and the
        // heap is checked again.
        while (rt.freeMemory() * 100 / rt.totalMemory() < 30 && loadedLines.size() != 0) {
            TextImageLine oldLine = (TextImageLine) loadedLines.firstElement();
            // a line whose image item was never made leaves the list too
            loadedLines.removeElement(oldLine);
            if (oldLine.downloadedImage != null) {
                oldLine.downloadedImage.clearIfUrl(null);
                oldLine.downloadedImage = null;
                // The freed line falls back to its download button and relays itself and its
                // container.
                oldLine.layoutContent();
                oldLine.getParent().relayout();
            }
            rt.gc();
        }

        // maintain a list of used images
        loadedLines.addElement(this);
        downloadedImage = new AvatarItem("chatlineimage", "", null, width / 2);
        downloadedImage.markFailed();
        downloadedImage.setChangeable(false);
        downloadedImage.hideLabel();
        downloadedImage.setFocusable(false);
        downloadedImage.setOwner(this);
        // The line is laid out with the new item before the URL is handed over, using this line's
        // imageSource if set, else the default one.
        layoutContent();
        getParent().relayout();
        downloadedImage.setImageUrl(imageUrl, imageSource != null ? imageSource : defaultImageSource);
    }

    public final boolean isImageLoaded() {
        return downloadedImage != null || hasImage;
    }

    public static boolean isFileLine(String txt) {
        // Whitespace around the text is ignored; "  #file a.jpg" matches but "#filex" does not.
        return txt.trim().startsWith("#file ");
    }


    // relayout this line, then its container
    public final void relayout() {
        super.relayout();
        layoutContent();
        // Requires a parent; the container is relaid after this line's content.
        getParent().relayout();
    }

    public static void staticClinitSuperClone() {
        calrarel.CalraRel.classLoaded("ci");
        loadedLines = new Vector();
    }

    public static void staticSuperCleaningRoutine() {
        loadedLines = null;
    }
}
