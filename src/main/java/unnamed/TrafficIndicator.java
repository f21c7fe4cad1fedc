/*
 * Draws a header strip showing either a plain text or an account's username, pm text and status
 * icon, plus arrows that appear briefly after flashIncoming or flashOutgoing. setText and
 * setAccount turn the text into rich-text elements and measure it. They then either fix its
 * position or start a marquee, which paint advances from the frame time until the text has passed
 * the left margin. While an account is shown, this object is that account's listener; setText, or
 * setAccount with null, detaches it. refresh recomputes the width and replays the current mode.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.ralnerex.messenger.AppController;

import calrarel.CalraRel;

public final class TrafficIndicator
{
    /**
     * Frame-time units an arrow stays visible after a flash call.
     */
    private static final int FLASH_DURATION = 1000;
    private final AppController host;
    private final com.ralnerex.messenger.UiResources resources;
    private boolean highlighted;
    private boolean visible;
    private int rowHeight;
    private int midline;
    private Object[] textLines;
    private Object[] subtitleLines;
    private String currentText;
    private String currentSubtitle;
    private String currentIconKey;
    private int scrollX;
    private int textWidth;
    private int subtitleWidth;
    private int iconWidth;
    private int leftMargin;
    private int availableWidth;
    /**
     * Frame time when scrolling began, or -1 once a scroll has finished.
     */
    private int animationStart;
    private final Image incomingImage;
    private final Image outgoingImage;
    private final Image trafficImage;
    private int incomingUntil;
    private int outgoingUntil;
    private com.ralnerex.messenger.Account account;
    private TextLabel icon;

    static
    {
        CalraRel.classLoaded("e");
    }

    public TrafficIndicator(AppController host)
    {
        account = null;
        highlighted = false;
        visible = true;
        this.host = host;
        resources = com.ralnerex.messenger.UiResources.getInstance();
        incomingImage = resources.getImage("incoming");
        outgoingImage = resources.getImage("outgoing");
        trafficImage = resources.getImage("traffic");
        updateMetrics();
    }

    public final void updateMetrics()
    {
        // Example: a line height of 16 gives rowHeight 20 and midline 10; heights below 14 are
        // raised to 14, giving 18.
        rowHeight = Math.max(14, resources.getLineHeight(1)) + 4;
        midline = rowHeight / 2;
    }

    public final void setText(String text)
    {
        // Any attached account is detached first, dropping its subtitle and icon, even when the
        // new text is then ignored.
        if(account != null)
        {
            account.removeListener(this);
            account = null;
            subtitleLines = null;
            icon = null;
            subtitleWidth = iconWidth = 0;
            currentIconKey = currentSubtitle = "";
        }
        if(text == null || text.equals(currentText) || host.isBusy())
            return;
        currentText = text;
        textLines = (new com.ralnerex.messenger.RichText(text)).toElements(false);
        updateAvailableWidth();
        textWidth = resources.measureTotalWidth(textLines, 1);
        // Plain text gets a 32-pixel margin and is centred in the rest. For example, a 240-pixel
        // screen gives availableWidth 204, and a 100-pixel text gets scrollX 32 + (172 - 100) / 2
        // = 68. Wider text starts scrolling from now.
        if(textWidth < availableWidth - (leftMargin = 32))
            scrollX = leftMargin + (availableWidth - leftMargin - textWidth >> 1);
        else
            animationStart = MainCanvas.getFrameTime();
    }

    public final void setAccount(com.ralnerex.messenger.Account newAccount)
    {
        if(newAccount == null)
        {
            setText("");
            return;
        }
        // The listener moves from the old account to the new one; refresh passes the same account,
        // which removes and re-adds it.
        if(account != null)
            account.removeListener(this);
        (account = newAccount).addListener(this);
        if(account == null)
            return;
        String username = account.getUsername();
        String pmText = account.getPmText(true);
        String iconKey = account.getState().getIconName();
        // Rebuilds only when the username, pm text or icon key changed and the host is not busy; a
        // null username stops here.
        if(username == null || username.equals(currentText) && pmText.equals(currentSubtitle) && iconKey.equals(currentIconKey) || host.isBusy())
            return;
        currentSubtitle = pmText;
        currentText = username;
        if(!iconKey.equals(currentIconKey))
        {
            currentIconKey = iconKey;
            icon = new TextLabel(iconKey, 1);
        }
        textLines = (new com.ralnerex.messenger.RichText(currentText)).toElements(false);
        subtitleLines = (new com.ralnerex.messenger.RichText(currentSubtitle)).toElements(false);
        // Account mode uses a 42-pixel margin with the status icon placed just left of it; the
        // name gets a 3-pixel gap before the subtitle.
        leftMargin = 42;
        updateAvailableWidth();
        if(icon != null)
            iconWidth = icon.getWidth() + 3;
        else
            iconWidth = 0;
        textWidth = resources.measureTotalWidth(textLines, 1) + 3;
        subtitleWidth = resources.measureTotalWidth(subtitleLines, 0);
        // Name and subtitle that fit together are left-aligned at the margin; otherwise they
        // scroll.
        if(textWidth + subtitleWidth < (availableWidth - leftMargin))
            scrollX = leftMargin;
        else
            animationStart = MainCanvas.getFrameTime();
    }

    public final boolean handleKey(int gameAction)
    {
        // FIRE with an account shown opens the settings_ea screen in edit mode and redraws; every
        // key returns true.
        if(gameAction == Canvas.FIRE && account != null)
        {
            host.clearHistory();
            host.showScreen("settings_ea", "settings_ea_main");
            highlighted = false;
            host.getCurrentScreen().setEditMode(true);
            host.getCurrentScreen().refresh();
            host.updateDisplay();
        }
        return true;
    }

    public final boolean paint(Graphics g)
    {
        if(highlighted)
            com.ralnerex.messenger.UiResources.fillGradient(g, 0, 0, MainCanvas.getScreenWidth(), rowHeight, resources.pickColor(com.ralnerex.messenger.UiResources.colorsAlt), resources.pickColor(com.ralnerex.messenger.UiResources.colorsDeep));
        else
        {
            com.ralnerex.messenger.UiResources.fillGradient(g, 0, 0, MainCanvas.getScreenWidth(), rowHeight - 4, 0xffffff, 0xcbc9ca);
            com.ralnerex.messenger.UiResources.fillGradient(g, 0, rowHeight - 5, MainCanvas.getScreenWidth(), 4, 0xcbc9ca, 0xf7f7f7);
        }
        // Traffic images sit right of availableWidth. The outgoing arrow is one incoming-image
        // height below the incoming one, and each shows only before its deadline.
        g.drawImage(trafficImage, availableWidth + 2, (rowHeight - 15) / 2, Graphics.TOP | Graphics.LEFT);
        if(outgoingUntil > MainCanvas.getFrameTime())
            g.drawImage(outgoingImage, availableWidth + 2 + trafficImage.getWidth(), (rowHeight - 15) / 2 + incomingImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        if(incomingUntil > MainCanvas.getFrameTime())
            g.drawImage(incomingImage, availableWidth + 2 + trafficImage.getWidth(), (rowHeight - 15) / 2, Graphics.TOP | Graphics.LEFT);
        if(textLines != null)
        {
            if(textWidth + subtitleWidth >= (availableWidth - leftMargin) && animationStart != -1)
            {
                // offset grows more negative over time, so the text starts at mid-screen and moves
                // left one pixel per 25 units. On a 240-pixel screen, 2500 units later scrollX is
                // 120 - 100 = 20. Once its end passes the margin, the text settles at leftMargin
                // and scrolling stops.
                int offset = animationStart - MainCanvas.getFrameTime();
                scrollX = MainCanvas.getScreenWidth() / 2 + offset / 25;
                if(scrollX + textWidth + subtitleWidth < leftMargin)
                {
                    scrollX = leftMargin;
                    animationStart = -1;
                }
            }
            // The clip keeps scrolled text between the margin and the traffic images.
            g.setClip(leftMargin, 0, availableWidth - leftMargin, rowHeight);
            resources.setTextColor(0);
            resources.drawRow(g, textLines, scrollX, midline - 1, false, true, 1);
            if(subtitleLines != null)
            {
                int subtitleColor = 0x666666;
                if(highlighted)
                    subtitleColor = 0xffffff;
                resources.setTextColor(subtitleColor);
                resources.drawRow(g, subtitleLines, scrollX + textWidth, midline - 1, false, true, 0);
            }
            if(icon != null)
            {
                // The icon is clipped to its own slot just left of the margin.
                g.setClip(leftMargin - iconWidth, 0, iconWidth, rowHeight);
                icon.draw(g, leftMargin - iconWidth, (rowHeight - icon.getHeight()) / 2 - 1, Graphics.TOP | Graphics.LEFT);
            }
            return true;
        }
        else
            return false;
    }

    public final int getHeight()
    {
        // A hidden indicator reports 0 height, so it takes no space.
        if(visible)
            return rowHeight;
        else
            return 0;
    }

    public final void refresh()
    {
        // setText returns early for unchanged text, so without an account this only updates
        // availableWidth.
        updateAvailableWidth();
        if(account != null)
        {
            setAccount(account);
            return;
        }
        else
        {
            setText(currentText);
            return;
        }
    }

    private void updateAvailableWidth()
    {
        availableWidth = MainCanvas.getScreenWidth() - 36;
    }

    public final void flashIncoming()
    {
        incomingUntil = MainCanvas.getFrameTime() + FLASH_DURATION;
    }

    public final void flashOutgoing()
    {
        outgoingUntil = MainCanvas.getFrameTime() + FLASH_DURATION;
    }

    public final boolean isHighlighted()
    {
        return highlighted;
    }

    public final void setHighlighted(boolean highlighted)
    {
        this.highlighted = highlighted;
    }

    public final void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public final boolean isVisible()
    {
        return visible;
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("e");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
