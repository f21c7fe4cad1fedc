package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.ralnerex.messenger.AppController;

import calrarel.CalraRel;

public final class TrafficIndicator
{
    private static final int FLASH_DURATION = 1000;
    private final AppController host;
    private final com.ralnerex.messenger.UiResources palette;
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
    private int animationStart;
    private final Image incomingImage;
    private final Image outgoingImage;
    private final Image trafficImage;
    private int incomingUntil;
    private int outgoingUntil;
    private com.ralnerex.messenger.Account item;
    private TextLabel icon;

    static
    {
        CalraRel.classLoaded("e");
    }

    public TrafficIndicator(AppController _t)
    {
        item = null;
        highlighted = false;
        visible = true;
        host = _t;
        palette = com.ralnerex.messenger.UiResources.getInstance();
        incomingImage = palette.getImage("incoming");
        outgoingImage = palette.getImage("outgoing");
        trafficImage = palette.getImage("traffic");
        updateMetrics();
    }

    public final void updateMetrics()
    {
        rowHeight = Math.max(14, palette.getLineHeight(1)) + 4;
        midline = rowHeight / 2;
    }

    public final void setText(String _s)
    {
        if(item != null)
        {
            item.removeListener(this);
            item = null;
            subtitleLines = null;
            icon = null;
            subtitleWidth = iconWidth = 0;
            currentIconKey = currentSubtitle = "";
        }
        if(_s == null || _s.equals(currentText) || host.isBusy())
            return;
        currentText = _s;
        textLines = (new com.ralnerex.messenger.RichText(_s)).toElements(false);
        updateAvailableWidth();
        textWidth = palette.measureTotalWidth(textLines, 1);
        if(textWidth < availableWidth - (leftMargin = 32))
            scrollX = leftMargin + (availableWidth - leftMargin - textWidth >> 1);
        else
            animationStart = MainCanvas.getFrameTime();
    }

    public final void setAccount(com.ralnerex.messenger.Account _item)
    {
        if(_item == null)
        {
            setText("");
            return;
        }
        if(item != null)
            item.removeListener(this);
        (item = _item).addListener(this);
        if(item == null)
            return;
        String s = item.getUsername();
        String s1 = item.getPmText(true);
        String s2 = item.getState().getIconName();
        if(s == null || s.equals(currentText) && s1.equals(currentSubtitle) && s2.equals(currentIconKey) || host.isBusy())
            return;
        currentSubtitle = s1;
        currentText = s;
        if(!s2.equals(currentIconKey))
        {
            currentIconKey = s2;
            icon = new TextLabel(s2, 1);
        }
        textLines = (new com.ralnerex.messenger.RichText(currentText)).toElements(false);
        subtitleLines = (new com.ralnerex.messenger.RichText(currentSubtitle)).toElements(false);
        leftMargin = 42;
        updateAvailableWidth();
        if(icon != null)
            iconWidth = icon.getWidth() + 3;
        else
            iconWidth = 0;
        textWidth = palette.measureTotalWidth(textLines, 1) + 3;
        subtitleWidth = palette.measureTotalWidth(subtitleLines, 0);
        if(textWidth + subtitleWidth < (availableWidth - leftMargin))
            scrollX = leftMargin;
        else
            animationStart = MainCanvas.getFrameTime();
    }

    public final boolean handleKey(int _keyCode)
    {
        if(_keyCode == 8 && item != null)
        {
            host.clearScreens();
            host.showScreen("settings_ea", "settings_ea_main");
            highlighted = false;
            host.getMainScreen().setEditMode(true);
            host.getMainScreen().refresh();
            host.updateDisplay();
        }
        return true;
    }

    public final boolean paint(Graphics _g)
    {
        if(highlighted)
            com.ralnerex.messenger.UiResources.fillGradient(_g, 0, 0, MainCanvas.getScreenWidth(), rowHeight, palette.pickColor(com.ralnerex.messenger.UiResources.colorsAlt), palette.pickColor(com.ralnerex.messenger.UiResources.colorsDeep));
        else
        {
            com.ralnerex.messenger.UiResources.fillGradient(_g, 0, 0, MainCanvas.getScreenWidth(), rowHeight - 4, 0xffffff, 0xcbc9ca);
            com.ralnerex.messenger.UiResources.fillGradient(_g, 0, rowHeight - 5, MainCanvas.getScreenWidth(), 4, 0xcbc9ca, 0xf7f7f7);
        }
        _g.drawImage(trafficImage, availableWidth + 2, (rowHeight - 15) / 2, 20);
        if(outgoingUntil > MainCanvas.getFrameTime())
            _g.drawImage(outgoingImage, availableWidth + 2 + trafficImage.getWidth(), (rowHeight - 15) / 2 + incomingImage.getHeight(), 20);
        if(incomingUntil > MainCanvas.getFrameTime())
            _g.drawImage(incomingImage, availableWidth + 2 + trafficImage.getWidth(), (rowHeight - 15) / 2, 20);
        if(textLines != null)
        {
            if(textWidth + subtitleWidth >= (availableWidth - leftMargin) && animationStart != -1)
            {
                int l = animationStart - MainCanvas.getFrameTime();
                scrollX = MainCanvas.getScreenWidth() / 2 + l / 25;
                if(scrollX + textWidth + subtitleWidth < leftMargin)
                {
                    scrollX = leftMargin;
                    animationStart = -1;
                }
            }
            _g.setClip(leftMargin, 0, availableWidth - leftMargin, rowHeight);
            palette.setTextColor(0);
            palette.drawRow(_g, textLines, scrollX, midline - 1, false, true, 1);
            if(subtitleLines != null)
            {
                int i = 0x666666;
                if(highlighted)
                    i = 0xffffff;
                palette.setTextColor(i);
                palette.drawRow(_g, subtitleLines, scrollX + textWidth, midline - 1, false, true, 0);
            }
            if(icon != null)
            {
                _g.setClip(leftMargin - iconWidth, 0, iconWidth, rowHeight);
                icon.draw(_g, leftMargin - iconWidth, (rowHeight - icon.getHeight()) / 2 - 1, 20);
            }
            return true;
        }
        else
            return false;
    }

    public final int getHeight()
    {
        if(visible)
            return rowHeight;
        else
            return 0;
    }

    public final void refresh()
    {
        updateAvailableWidth();
        if(item != null)
        {
            setAccount(item);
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

    public final void setHighlighted(boolean _b)
    {
        highlighted = _b;
    }

    public final void setVisible(boolean flag)
    {
        visible = flag;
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
