package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class TextImageLine extends ChatLine {

    private PictureBox loadedImageLine;
    private String imageUrl;
    private AvatarItem imageLine;
    private AdPanel downloadButton;
    private boolean hasImage = false;
    private static Vector loadedLines; // lines currently holding a loaded image

    static {
        CalraRel.classLoaded("ci");
        loadedLines = new Vector();
    }


    public TextImageLine(Theme aTheme, com.ralnerex.messenger.Network aNetwork, int aSender, Object aSource, long aTimestamp, String urlLabel) {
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
        if (optionalImage != null) {
            if (optionalImage.getWidth() > 1 && optionalImage.getHeight() > 1) {
                loadedImageLine = new PictureBox("chatlineimage", optionalImage, aTheme);
                loadedImageLine.setAlignment(11);
                loadedImageLine.setFocusable(false);
                loadedImageLine.setOwner(this);
            }
        }
        hasImage = true;
        initContent();
    }

    protected final void layoutContent() {
        super.layoutContent();
        if (imageLine != null) {
            imageLine.setLayoutWidth(width);
            imageLine.setX(paddingLeft);
            imageLine.setY(paddingTop + 2 + contentHeight);
            contentHeight += 2 + imageLine.getHeight() + 2;
        } else if (loadedImageLine != null) {
            loadedImageLine.setLayoutWidth(width);
            loadedImageLine.setX(paddingLeft);
            loadedImageLine.setY(paddingTop + 2 + contentHeight);
            contentHeight += 2 + loadedImageLine.getHeight() + 2;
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
            g.translate(left, top);
            if (imageLine != null) {
                imageLine.paint(g);
            } else if (loadedImageLine != null) {
                loadedImageLine.paint(g);
            } else if (downloadButton != null) {
                downloadButton.paint(g);
            }
            g.translate(-left, -top);
        }
    }


    public final void loadImage() {
        if (imageLine != null || imageUrl == null) {
            return;
        }

        // free images of older lines while less than 30% of the heap is free
        Runtime rt = Runtime.getRuntime();
        rt.gc();
        while (rt.freeMemory() * 100 / rt.totalMemory() < 30 && loadedLines.size() != 0) {
            TextImageLine oldLine = (TextImageLine) loadedLines.firstElement();
            // a line whose image item was never made leaves the list too
            loadedLines.removeElement(oldLine);
            if (oldLine.imageLine != null) {
                oldLine.imageLine.clearIfUrl(null);
                oldLine.imageLine = null;
                oldLine.layoutContent();
                oldLine.getParent().relayout();
            }
            rt.gc();
        }

        // maintain a list of used images
        loadedLines.addElement(this);
        imageLine = new AvatarItem("chatlineimage", "", null, width / 2);
        imageLine.markFailed();
        imageLine.setChangeable(false);
        imageLine.hideLabel();
        imageLine.setFocusable(false);
        imageLine.setOwner(this);
        layoutContent();
        getParent().relayout();
        imageLine.setImageUrl(imageUrl, imageSource != null ? imageSource : defaultImageSource);
    }

    public final boolean isImageLoaded() {
        return imageLine != null || hasImage;
    }

    public static boolean isFileLine(String txt) {
        return txt.trim().startsWith("#file ");
    }


    // relayout this line, then its container
    public final void relayout() {
        super.relayout();
        layoutContent();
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
