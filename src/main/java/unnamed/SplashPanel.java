package unnamed;

import javax.microedition.lcdui.Graphics;

import com.ralnerex.messenger.Network;

/**
 * A screen with the splash picture (SplashScreen, showing the text) as its background, at least as
 * tall as the screen; its children and the optional progress label sit above the text at the bottom.
 */
public class SplashPanel extends Panel {

    private final SplashScreen splash;
    private final String text;
    private final AdPanel progressLabel;

    public SplashPanel(boolean showFooter, String text, Theme theme) {
        super("", theme);
        this.text = text;
        splash = new SplashScreen(null, showFooter, text);
        progressLabel = new AdPanel("", "", theme);
        progressLabel.setCentered(true);
    }

    public AdPanel getProgressLabel() {
        return progressLabel;
    }

    public void setProgressTextVisible(boolean visible) {
        remove(progressLabel);
        if (visible) {
            add(progressLabel);
        }
    }

    protected void layoutChildren() {
        super.layoutChildren();
        int screenHeight = MainCanvas.getScreenHeight();
        int textHeight = resources.getLineHeight(0)
                * resources.wrapText(text, MainCanvas.getScreenWidth() - 6, Network.UNKNOWN, 0, false).length;
        int shift = screenHeight - 2 * paddingTop - textHeight - 10 - contentHeight;
        if (shift > 0) {
            for (int i = 0; i < getChildren().size(); i++) {
                ((UiComponent) getChildren().elementAt(i)).top += shift;
            }
            contentHeight += shift;
        }
        contentHeight += textHeight + 10;
    }

    void paintBackground(Graphics g) {
        g.translate(left, top);
        splash.paint(g);
        g.translate(-left, -top);
    }
}
