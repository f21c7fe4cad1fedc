/*
 * Holds the UI's shared resources in one instance built by the static initializer. These are the
 * three fonts and their measured line heights and baselines, an image cache read from a packed
 * binary resource, the parsed layout tree, the settings and a localised string table.
 * loadResources fills the cache, layout and settings, then resizes the fonts from the "fontsize"
 * setting and measures them, so it must run before those are used. Text is handled as rows mixing
 * Strings, Integer colour changes and Drawable objects, which the measuring, drawing and wrapping
 * methods share. createComponent turns layout nodes into UiComponent trees, and static helpers
 * tile images, fill gradients and scale images.
 */
package com.ralnerex.messenger;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import calrarel.CalraRel;

import unnamed.AdPanel;
import unnamed.RadioGroup;
import unnamed.ValidatableComponent;
import unnamed.SplashPanel;
import unnamed.Drawable;
import unnamed.MainCanvas;
import unnamed.ViewfinderPanel;
import unnamed.ConfigNode;
import unnamed.Theme;
import unnamed.UiComponent;
import unnamed.ProgressBar;
import unnamed.ProviderField;
import unnamed.TagParser;
import unnamed.Slider;
import unnamed.ColorSchemeListener;
import unnamed.TextLabel;
import unnamed.CheckField;
import unnamed.Panel;
import unnamed.EmoticonSelector;
import unnamed.DateInputScreen;
import unnamed.RecordStoreUtil;
import unnamed.AvatarItem;
import unnamed.SegmentedInputField;
import unnamed.TextInputField;
import unnamed.TitledField;
import unnamed.PictureBox;
import unnamed.Separator;
import unnamed.TabControl;
import unnamed.TabPage;
import unnamed.TextScroll;

public final class UiResources {

	/**
	 * Element row for "..." built once by loadResources. Its width in each font style is kept at
	 * the same index of ellipsisWidths: 0 plain, 1 bold, 2 small.
	 */
	public static Object[] ellipsisParts;
    
    /**
     * Font for style index 1; the constructor sets it to medium size and loadResources replaces it
     * with the size picked by the "fontsize" setting.
     */
    private Font boldFont;

    
    /**
     * Line height for style 2. It starts as the font's own height and is replaced by the measured
     * ink height once measureFontSample has run.
     */
    private int smallHeight;

    
    /**
     * Offset subtracted from y when small text is drawn in drawRowAligned. measureFontSample sets
     * it; it stays zero before then.
     */
    private int smallBaseline;

    
    /**
     * Line height for style 1, first the font height and later the measured value.
     */
    private int boldHeight;

    
    /**
     * Baseline offset for bold text, zero until measureFontSample has measured style 1.
     */
    private int boldBaseline;

    
    /**
     * Index into the colour tables read by pickColor. It starts at zero, and setColorScheme
     * notifies the listeners only when it changes.
     */
    private int colorScheme;

    
    /**
     * Maps a key to localised text. loadStrings merges into it, so a key loaded twice keeps the
     * later value; nothing here clears it.
     */
    private Hashtable stringTable;

    
    /**
     * Maps a setting id to its value, as read from settings.xml by loadSettings. Values are kept
     * as strings and parsed by the callers.
     */
    private Hashtable settingsMap;

    
    /**
     * ColorSchemeListeners, called in the order they were added.
     */
    private Vector listeners;

    /**
     * Created by the static initializer and replaced by staticClinitSuperClone.
     */
    private static UiResources instance;
    /**
     * Fonts are set to medium size and their raw heights serve as provisional metrics. The
     * baselines stay zero until measureFontSample runs. fontCheckState's field initializer has
     * already run by this point, even though it is declared further down.
     */
    private UiResources() {
        settingsMap = new Hashtable();
        this.plainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        this.boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        this.smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.plainHeight = plainFont.getHeight();
        this.boldHeight = boldFont.getHeight();
        this.smallHeight = smallFont.getHeight();
        listeners = new Vector();
        stringTable = new Hashtable();
    }

    /**
     * Nothing stops a listener from being added twice; it is then notified twice on each scheme
     * change.
     */
    public void addListener(ColorSchemeListener listener) {
        listeners.addElement(listener);
    }


    
    /**
     * Line height for style 0 and for any unknown style index, measured by measureFontSample once
     * it runs.
     */
    private int plainHeight;

    
    /**
     * Offset that drawRowAligned subtracts from y for plain text; zero until measured.
     */
    private int plainBaseline;

    
    /**
     * Image name to decoded Image, filled from images.bin. loadResources creates a new table on
     * each call, and names starting with "/" never go through it.
     */
    private Hashtable imageCache;

    
    /**
     * Current drawing colour. drawRowAligned changes it whenever a row holds an Integer element,
     * so the colour carries over into later rows and drawChar calls.
     */
    private int textColor;

    /**
     * Font for style index 2. It stays small whatever the "fontsize" setting says.
     */
    private Font smallFont;

    public static UiResources getInstance() {
        return instance;
    }

    
    /**
     * Root of the tree parsed from layout.xml. findNode starts here when given a null node, and
     * clearLayout drops it.
     */
    private ConfigNode layoutRoot;

    /**
     * Font index 0 is plain, 1 bold and 2 small; any other index measures a String as 0. Integer
     * elements are colour changes and take no width. Any element that is not a Drawable, Integer
     * or String also counts as 0.
     */
    public int measureWidth(Object element, int font) {
        if(element instanceof Drawable) {
            return ((Drawable)element).getWidth();
        } else if(element instanceof Integer) { // Colour
            return 0;
        } else if(element instanceof String) {
            switch(font) {
            case 0:
                return plainFont.stringWidth((String)element);
            case 1:
                return boldFont.stringWidth((String)element);
            case 2:
                return smallFont.stringWidth((String)element);
            default:
                return 0;
            }
        } else {
            return 0;
        }
    }

    
    /**
     * Runs in a fixed order: images, layout, settings, then fonts and metrics that depend on the
     * "fontsize" setting, then the cached ellipsis. An early return while reading images skips
     * every later step. After an IOException in the image loop, the images read so far stay in the
     * cache and loading carries on with the layout.
     */
    public void loadResources() {
        InputStream inputStream = null;
        String currentImageName = "";
        imageCache = new Hashtable();
        try {
            // A missing images container ends the whole method, so the layout, settings and fonts
            // are not loaded either.
            inputStream = CalraRel.getResourceAsStream(AppMIDlet.getInstance().getClass(), "/images.bin", "com.ralnerex.messenger.aa");
            if(inputStream == null) {
                CalraRel.out.println("Unable to find the images container.");
                return;
            }
            DataInputStream dataIn = new DataInputStream(inputStream);
            // The container starts with a UTF string that must equal "IBIB". Any other value also
            // returns before the layout and settings are read.
            String magic = dataIn.readUTF();
            if(magic.compareTo("IBIB") == 0) {
                // Valid
            } else {
                CalraRel.out.println("This file doesn't contain images!");
                return;
            }

            // Two bytes after the magic string are read and discarded. The next unsigned short is
            // the image count, so a container holds at most 65535 images.
            dataIn.readUnsignedShort();
            int imageCount = dataIn.readUnsignedShort();
            for(int i = 0; i < imageCount; i++) {
                int size, offset;
                byte buffer[];
                // Each entry is a UTF name, an int byte length and then that many bytes of encoded
                // image data. The name is kept outside the loop so the error message can say which
                // entry failed.
                currentImageName = dataIn.readUTF();
                size = dataIn.readInt();
                buffer = new byte[size];
                offset = 0;
                // A single read may return fewer bytes than asked for, so reading repeats until
                // the whole length has arrived.
                while(size > 0) {
                    int count = dataIn.read(buffer, offset, size);
                    offset += count;
                    size -= count;
                }
                // An entry whose name repeats an earlier one replaces it in the cache.
                Image image = Image.createImage(buffer, 0, buffer.length);
                imageCache.put(currentImageName, image);
            }
        } catch(IOException e) {
            CalraRel.out.println("Error loading images. " + e.getMessage() + " (" + currentImageName + ")");
        } finally {
            if(inputStream != null) {
                try { inputStream.close(); } catch(IOException ex) { }
            }
        }

        // Load layout information.
        inputStream = null;
        try {
            // No catch here, so a parse failure propagates out of loadResources after the finally
            // block closes the stream.
            inputStream = CalraRel.getResourceAsStream(this.getClass(), "/layout.xml", "com.ralnerex.messenger.aa");
            InputStreamReader reader = new InputStreamReader(inputStream);
            layoutRoot = TagParser.parse(reader);
        } finally {
            if(inputStream != null) {
                try { inputStream.close(); } catch(IOException e) { }
            }
        }

        // Load settings.
        loadSettings();

        // "fontsize" 1 gives small, 2 medium and 3 large; any other number leaves medium. A
        // missing or non-numeric value makes Integer.parseInt throw NumberFormatException.
        int fontPreference = Font.SIZE_MEDIUM;
        switch(Integer.parseInt(getSetting("fontsize"))) {
        case 1:
            fontPreference = Font.SIZE_SMALL;
            break;
        case 2:
            fontPreference = Font.SIZE_MEDIUM;
            break;
        case 3:
            fontPreference = Font.SIZE_LARGE;
            break;
        }
        plainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fontPreference);
        boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, fontPreference);
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Remeasures baselines and heights for the resized fonts. On a later loadResources call
        // each style is already marked as measured with the Latin-only sample, so the earlier
        // metrics are kept.
        measureFontSample(true);

        // The widths are computed only when ellipsisParts is null, using the fonts chosen just
        // above. After staticClinitSuperClone alone, ellipsisParts is still set, so the recreated
        // zero widths stay as they are.
        if(ellipsisParts == null) {
            ellipsisParts = new RichText("...").toElements(false);
            ellipsisWidths[0] = measureTotalWidth(ellipsisParts, 0);
            ellipsisWidths[1] = measureTotalWidth(ellipsisParts, 1);
            ellipsisWidths[2] = measureTotalWidth(ellipsisParts, 2);
        }
    }

    
    
    /**
     * Reads settings.xml and copies each child of its "settings" element into settingsMap, keyed
     * by the "id" attribute. Entries are added on top of existing ones, and a repeated id keeps
     * its last value. A child that lacks id or value passes null to Hashtable.put, which throws
     * NullPointerException.
     */
    public void loadSettings() {
        InputStream stream = null;
        ConfigNode rootNode;
        try {
            stream = CalraRel.getResourceAsStream(this.getClass(), "/settings.xml", "com.ralnerex.messenger.aa");
            InputStreamReader reader = new InputStreamReader(stream);
            rootNode = TagParser.parse(reader);
        } finally {
            if(stream != null) {
                try { stream.close(); } catch(IOException ex) { }
            }
        }

        ConfigNode settingsNode = rootNode.getChild("settings");
        Vector settings = settingsNode.getChildren();
        Enumeration settingChildren = settings.elements();
        while(settingChildren.hasMoreElements()) {
            ConfigNode child = (ConfigNode)settingChildren.nextElement();
            String id = child.getAttribute("id");
            String value = child.getAttribute("value");
            settingsMap.put(id, value);
        }
    }

    
    /**
     * When useRMS is true the text comes from the record store through RecordStoreUtil; otherwise
     * it comes from the bundled resource "/" + fileName. It returns true only when a stream was
     * found and parsed without an IOException. Pairs read before a failure stay in stringTable.
     */
    public boolean loadStrings(String fileName, boolean useRMS) {
        boolean success = false;
        InputStream stream = null;
        if(useRMS) {
            byte[] data = RecordStoreUtil.readRecords(fileName);
            if(data != null) {
                stream = new ByteArrayInputStream(data);
            }
        } else {
            stream = CalraRel.getResourceAsStream(this.getClass(), new StringBuffer().append("/").append(fileName).toString(), "com.ralnerex.messenger.aa");
        }
        try {
            if (stream != null) {
                readProperties(stream, stringTable);
                success = true;
            }
        } catch (IOException e) { } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {}
            }
        }
        return success;
    }

    public void clearLayout() {
        layoutRoot = null;
    }

    /**
     * Replaces each %TXT_name% token with the stringTable entry keyed by the whole token, percent
     * signs included. With no entry, the percent signs are dropped: "%TXT_OK%" becomes "TXT_OK".
     * Example: with "%TXT_A%" mapped to "there", "Hi %TXT_A% x" becomes "Hi there x".
     */
    public String resolveText(ConfigNode node, String attributeName) {
        String text = node.getAttributeOrEmpty(attributeName);
        if(stringTable != null) {
            int index = 0;
            while(index < text.length()) {
                int start, end;
                start = text.indexOf("%TXT_", index);
                if(start < 0) {
                    break;
                }
                // The search for the closing percent sign starts at the underscore, four
                // characters after the opening one, so the opening sign cannot match. An unclosed
                // token stops all further replacement.
                end = text.indexOf('%', start + 4);
                if(end > 0) {
                    String identifier = text.substring(start, end + 1);
                    String replacement = (String)stringTable.get(identifier);
                    if(replacement == null)
                        replacement = text.substring(start + 1, end);
                    text = text.substring(0, start) + replacement
                        + text.substring(end + 1);
                    // Scanning resumes after the inserted text, so a replacement that itself holds
                    // a token is not expanded again.
                    index = start + replacement.length();
                } else {
                    break;
                }
            }
        }
        return text;
    }

    
    /**
     * Falls back to "en_GB" when the platform locale is missing or shorter than two characters.
     * Hyphens become underscores, so "en-US" yields "en_US".
     */
    public static String getLocale() {
    	String locale = System.getProperty("microedition.locale");
        if((locale == null) || (locale.length() < 2)) {
            locale = "en_GB";
        }
	    locale = locale.replace('-', '_');
	    return locale;
    }

    
    /**
     * Returns fallback only when the key is absent; an empty value read from a file is returned as
     * is.
     */
    public String getStringOr(String key, String fallback) {
        String value = (String)stringTable.get(key);
        if(value == null) {
            value = fallback;
        }
        return value;
    }

    
    /**
     * An untranslated key is returned unchanged, so a missing entry shows the raw key instead of
     * null.
     */
    public String getString(String key) {
        return getStringOr(key, key);
    }

    
  
    /**
     * Style 1 is bold and 2 is small; every other value, negatives included, falls back to plain.
     */
    public int getLineHeight(int style) {
        switch(style) {
        case 1: 
            return boldHeight;
        case 2: 
            return smallHeight;
        default:
            return plainHeight;
        }
    }

    private Font plainFont;


    
    /**
     * Uses the same style mapping as getLineHeight, so fonts and heights always pair up.
     */
    public Font getFont(int style) {
        switch(style) {
        case 1: 
            return boldFont;
        case 2: 
            return smallFont;
        default:
            return plainFont;
        }
    }

    
    /**
     * Tries several spellings of the UTF-8 charset name and keeps the first that the platform
     * accepts, then falls back to the default charset. Each line is split at its first '=' and
     * both sides are trimmed. "greeting = a=b" stores key "greeting" with value "a=b". Lines
     * without '=' are skipped, and "\r\n" produces an empty line that is ignored.
     */
    private static void readProperties(InputStream inputStream, Hashtable table)
        throws IOException {
        String[] encodings = { "UTF-8", "utf-8", "UTF8", "utf8" };
        InputStreamReader reader = null;
        try {
            for(int i = 0; i < encodings.length; i++) {
                try {
                    reader = new InputStreamReader(inputStream, encodings[i]);
                    break;
                } catch(UnsupportedEncodingException e) {
                }
            }
            if(reader == null) {
                // just use default
                reader = new InputStreamReader(inputStream);
            }
            StringBuffer current = new StringBuffer();
            while(true) {
                int character = reader.read();
                // End of stream (-1) also flushes the pending text, so a last line without a line
                // break is still stored.
                if(character == '\n' || character == '\r' || character == -1) {
                    String line = current.toString();
                    int equals = line.indexOf('=');
                    if(equals >= 0) {
                        String key = line.substring(0, equals).trim();
                        String value = line.substring(equals + 1).trim();
                        table.put(key, value);
                    }
                    current.delete(0, current.length());
                } else {
                    current.append((char)character);
                }
                // The check comes after the flush so the final line is not lost.
                if(character == -1)
                    break;
            }
        } finally {
            // Closing the InputStreamReader also closes the stream it wraps.
            if(reader != null) {
                try { reader.close(); } catch(IOException ex) { }
            }
        }
    }

    
    /**
     * Returns null for an id that settings.xml did not define.
     */
    public String getSetting(String id) {
        return (String)settingsMap.get(id);
    }

    
    public void clearImages() {
        imageCache.clear();
    }

    
    /**
     * A name starting with "/" is loaded from the bundled resources on every call, with ".png"
     * added when missing: "/icon" loads "/icon.png". A failed load returns null. Any other name is
     * looked up in the image cache and gives null when absent. Images loaded by path are not
     * cached.
     */
    public Image getImage(String name) {
        Image image = null;
        if(name.startsWith("/")) {
            try {
                String extension = name.endsWith(".png") ? "" : ".png";
                image = CalraRel.createImage(name + extension, "com.ralnerex.messenger.aa");
            } catch(IOException e) {
            }
        } else {
            image = (Image)imageCache.get(name);
        }
        return image;
    }

    
    /**
     * Repeats the image to the right from x. The clip is narrowed to the band from x to x + width
     * within the current clip and restored afterwards. The loop runs one tile past the band and
     * the clip hides the overflow: a width of 50 with 20-pixel tiles draws at x, x+20, x+40 and
     * x+60.
     */
    public static void drawTiledHorizontal(Image image, int x, int y,
                                           int width, Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // clipRect intersects with the existing clip instead of replacing it, so the tiles never
        // spill outside the area the caller set.
        graphics.clipRect(x, clipY, width, clipHeight);
        int currentX = x;
        while(currentX < x + width + image.getWidth()) {
            graphics.drawImage(image, currentX, y, Graphics.TOP | Graphics.LEFT);
            currentX += image.getWidth();
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    
    /**
     * Vertical counterpart of drawTiledHorizontal. It tiles downward from y inside a band of the
     * given height, intersected with the current clip, and restores the clip afterwards.
     */
    public static void drawTiledVertical(Image image, int x, int y,
                                         int height, Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.clipRect(clipX, y, clipWidth, height);
        int currentY = y;
        while(currentY < y + height + image.getHeight()) {
            graphics.drawImage(image, x, currentY, Graphics.TOP | Graphics.LEFT);
            currentY += image.getHeight();
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * 0xffffffff is the value fillGradientWithLine treats as "no top line".
     */
    public static Image createGradientImage(int width, int height,
                                            int colourFrom, int colourTo) {
        return createBorderedGradientImage(width, height, colourFrom, colourTo, 0xffffffff);
    }

    
    /**
     * Non-positive widths are raised to 1 because Image.createImage rejects sizes below 1. The
     * height is passed through unchanged.
     */
    public static Image createBorderedGradientImage(int width, int height,
                                           int colourFrom, int colourTo,
                                           int borderColour) {
        if(width < 1)
            width = 1;
        Image image = Image.createImage(width, height);
        Graphics graphics = image.getGraphics();
        fillGradientWithLine(graphics, 0, 0, width, height, colourFrom, colourTo, borderColour);
        return image;
    }

    /**
     * Draws a gradient with no top line, straight onto the caller's Graphics.
     */
    public static void fillGradient(Graphics graphics, int x, int y,
                                    int width, int height, int colourFrom,
                                    int colourTo) {
        fillGradientWithLine(graphics, x, y, width, height, colourFrom, colourTo, 0xffffffff);
    }

    /**
     * Draws a vertical gradient one horizontal line per row. Each channel is moved to bits 16-23
     * so it becomes 16.16 fixed point, and the step per row is the difference divided by height.
     * Red from 0 to 255 over 4 rows gives rows 0, 63, 127 and 191, so the last row stops one step
     * short of colourTo. A height of zero draws nothing.
     */
    private static void fillGradientWithLine(Graphics graphics, int x, int y,
                                             int width, int height, int colourFrom,
                                             int colourTo, int lineColour) {
        if (height == 0) {
            return;
        }
        // Red already sits at bits 16-23, so only green (shifted by 8) and blue (shifted by 16)
        // need moving.
        int startR = (colourFrom & 0x00FF0000);
        int startG = ((colourFrom & 0x0000FF00) << 8);
        int startB = ((colourFrom & 0x000000FF) << 16);
        int endR = (colourTo & 0x00FF0000);
        int endG = ((colourTo & 0x0000FF00) << 8);
        int endB = ((colourTo & 0x000000FF) << 16);
        int deltaR = (endR - startR) / height;
        int deltaG = (endG - startG) / height;
        int deltaB = (endB - startB) / height;
        int currentR = startR;
        int currentG = startG;
        int currentB = startB;
        int currentY = 0;
        // With a real line colour, row 0 becomes that line and the gradient fills the rows below,
        // still starting from colourFrom.
        if(lineColour != 0xffffffff) {
            graphics.setColor(lineColour);
            graphics.drawLine(x, y, x + width, y);
            currentY++;
        }
        while(currentY < height) {
            // Shifting right by 16 drops the fraction, giving each channel as 0-255 for setColor.
            graphics.setColor(currentR >> 16, currentG >> 16, currentB >> 16);
            int drawY = y + currentY;
            // Rows above y = 0 are skipped but still advance the colour, so a gradient that is
            // partly off screen keeps its shading.
            if(drawY >= 0) {
                graphics.drawLine(x, drawY, x + width, drawY);
            }
            currentR += deltaR;
            currentG += deltaG;
            currentB += deltaB;
            currentY++;
        }
    }

    
    // Searches the layout tree (from the root when node is null) for the node with the given id.
    public ConfigNode findNode(String id, ConfigNode node) {
        // A null node starts the search at layoutRoot. Each node is checked before its children,
        // so the first match in document order wins, and an ancestor wins over a descendant with
        // the same id.
        if(node == null) {
            node = layoutRoot;
        }
        // getAttributeOrEmpty lets a node without an id match only an empty id.
        if(node.getAttributeOrEmpty("id").equals(id)) {
            return node;
        }
        Vector children = node.getChildren();
        if(children != null) {
            Enumeration childNodes = children.elements();
            while(childNodes.hasMoreElements()) {
                ConfigNode found = findNode(id, (ConfigNode)childNodes.nextElement());
                if(found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    
    // Builds the component described by a layout node, including its children.
    public UiComponent createComponent(ConfigNode node, Theme theme) {
        // Set by container types that read their child nodes as items themselves. This stops the
        // generic step at the end from also building those children as components.
        boolean childrenHandled = false;
        UiComponent component = null;
        String type = node.getTagName();
        String id = node.getAttributeOrEmpty("id");
        // Title and text are resolved through the string table for every tag, whether or not that
        // tag uses them.
        String title = resolveText(node, "title");
        String text = resolveText(node, "text");
        int marker;
        // Turn `n` markers into line breaks.
        while((marker = text.indexOf("`n`")) >= 0) {
            // Each pass replaces the first marker, so "a`n`b`n`c" becomes "a\nb\nc" after two
            // passes.
            text = text.substring(0, marker) + "\n" + text.substring(marker + 3);
        }
        if(type.equals("chatline")) {
            component = new AdPanel(id, text, theme, Network.UNKNOWN);
            ((AdPanel)component).setPrefix(node.getAttributeOrEmpty("pre"));
        } else if(type.equals("checkbox")) {
            CheckField checkBox = new CheckField(id, text, theme);
            if(node.hasAttribute("info")) {
                checkBox.setInfo(resolveText(node, "info"));
            }
            // Colour attributes are decimal integers read with Integer.parseInt. An empty value
            // keeps the component's default, and a non-numeric one throws NumberFormatException.
            String fontColor = node.getAttributeOrEmpty("titlefontcolor");
            if(!"".equals(fontColor)) {
                checkBox.setTitleFontColor(Integer.parseInt(fontColor));
            }
            String shadowColor = node.getAttributeOrEmpty("titleshadowcolor");
            if(!"".equals(shadowColor)) {
                checkBox.setTitleShadowColor(Integer.parseInt(shadowColor));
            }
            component = checkBox;
        } else if(type.equals("combobox")) {
            // Each child's resolved text becomes a label, in order. With no children the labels
            // stay null.
            Vector items = node.getChildren();
            String[] labels = null;
            if(items != null) {
                labels = new String[items.size()];
                int count = 0;
                Enumeration itemNodes = items.elements();
                while(itemNodes.hasMoreElements()) {
                    ConfigNode item = (ConfigNode)itemNodes.nextElement();
                    labels[count++] = resolveText(item, "text");
                }
            }
            ProviderField comboBox = new ProviderField(id, title, labels, theme);
            String fontColor = node.getAttributeOrEmpty("titlefontcolor");
            if(!"".equals(fontColor)) {
                comboBox.setTitleFontColor(Integer.parseInt(fontColor));
            }
            String shadowColor = node.getAttributeOrEmpty("titleshadowcolor");
            if(!"".equals(shadowColor)) {
                comboBox.setTitleShadowColor(Integer.parseInt(shadowColor));
            }
            component = comboBox;
            childrenHandled = true;
        } else if(type.equals("radiobutton")) {
            // Each child supplies a resolved label and value for one option, in document order.
            Vector options = node.getChildren();
            RadioGroup radioGroup = new RadioGroup(id, title, theme);
            String fontColor = node.getAttributeOrEmpty("titlefontcolor");
            if(!"".equals(fontColor)) {
                radioGroup.setTitleFontColor(Integer.parseInt(fontColor));
            }
            String shadowColor = node.getAttributeOrEmpty("titleshadowcolor");
            if(!"".equals(shadowColor)) {
                radioGroup.setTitleShadowColor(Integer.parseInt(shadowColor));
            }
            if(options != null) {
                Enumeration optionNodes = options.elements();
                while(optionNodes.hasMoreElements()) {
                    ConfigNode option = (ConfigNode)optionNodes.nextElement();
                    radioGroup.addOption(resolveText(option, "text"), resolveText(option, "value"));
                }
            }
            component = radioGroup;
            childrenHandled = true;
        } else if(type.equals("editbox")) {
            // Only the "type" value "password" turns on masking; other values leave the field
            // plain.
            TextInputField editBox = new TextInputField(id, title, text, theme);
            if(node.getAttributeOrEmpty("type").equals("password")) {
                editBox.setMasked(true);
            }
            String fontColor = node.getAttributeOrEmpty("titlefontcolor");
            if(!"".equals(fontColor)) {
                editBox.setLabelColor(Integer.parseInt(fontColor));
            }
            String shadowColor = node.getAttributeOrEmpty("titleshadowcolor");
            if(!"".equals(shadowColor)) {
                editBox.setLabelOutlineColor(Integer.parseInt(shadowColor));
            }
            if(node.hasAttribute("default")) {
                editBox.setHint(resolveText(node, "default"));
            }
            // A missing "device" setting counts as an empty string, so the length limit is still
            // applied then.
            String device;
            // The length limit is not applied on the lg_kp500 device.
            if(node.hasAttribute("length")
               && !"lg_kp500".equals(((device = getSetting("device")) == null ? "" : device).toLowerCase())) {
                editBox.setMaxLength(Integer.parseInt(node.getAttribute("length")));
            }
            // When "editable" is present, any value other than "true" disables the field. Without
            // the attribute the field keeps its default.
            if(node.hasAttribute("editable")) {
                editBox.setEnabled(node.getAttributeOrEmpty("editable").equals("true"));
            }
            if(node.hasAttribute("constraints")) {
                String constraints = node.getAttributeOrEmpty("constraints");
                // Only NUMERIC and PHONENUMBER are recognised; any other value leaves the input
                // flags unchanged.
                if("NUMERIC".equals(constraints)) {
                    editBox.setInputFlags(TextField.NUMERIC);
                } else if("PHONENUMBER".equals(constraints)) {
                    editBox.setInputFlags(TextField.PHONENUMBER);
                }
            }
            component = editBox;
        } else if(type.equals("emoticonselector")) {
            component = new EmoticonSelector(id, theme);
        } else if(type.equals("label") || type.equals("button") || type.equals("bluebutton")) {
            // Every flag attribute is compared with one exact word, so a missing attribute counts
            // as not set. "fonttype" "bold" gives style 1, "small" gives 2, and anything else
            // gives plain.
            AdPanel label = new AdPanel(id, text, theme);
            label.setFocusable(node.getAttributeOrEmpty("canfocus").equals("true"));
            label.setLines(node.getAttributeOrEmpty("singleline").equals("true") ? 1 : 0);
            label.setCentered(node.getAttributeOrEmpty("center").equals("true"));
            label.setPrefix(node.getAttributeOrEmpty("pre"));
            if(node.getAttributeOrEmpty("style").equals("none")) {
                label.setStyle(11);
            }
            String fontType = node.getAttributeOrEmpty("fonttype");
            int fontStyle = 0;
            if(fontType.equals("bold")) {
                fontStyle = 1;
            } else if(fontType.equals("small")) {
                fontStyle = 2;
            }
            label.setFontType(fontStyle);
            String fontColor = node.getAttributeOrEmpty("fontcolor");
            if(!"".equals(fontColor)) {
                label.setTextColor(Integer.parseInt(fontColor));
            }
            // Only an explicit "false" for "transparent" makes the label opaque; a missing
            // attribute leaves it non-opaque.
            label.setOpaque(node.getAttributeOrEmpty("transparent").equals("false"));
            label.setHideFocusColors(node.getAttributeOrEmpty("hideFocusColors").equals("true"));
            String contentPosX = node.getAttributeOrEmpty("cposx");
            if(!contentPosX.equals("")) {
                label.setContentPosX(Integer.parseInt(contentPosX));
            }
            // The button types are applied after the generic attributes, so they override the
            // node's style and focusability. "bluebutton" also overrides the text colour and font.
            if(type.equals("button")) {
                label.setStyle(5);
                label.setFocusable(true);
            } else if(type.equals("bluebutton")) {
                label.setStyle(6);
                label.setTextColor(16777215);
                label.setFontType(1);
                label.setFocusable(true);
            }
            component = label;
        } else if(type.equals("panel")) {
            // Uses the same layout, style and transparency rules as labels; "style" values other
            // than "none" and "gradient" keep the default.
            Panel panel = new Panel(id, theme);
            if(node.hasAttribute("layout") && node.getAttribute("layout").equals("center")) {
                panel.setAlignment(Graphics.VCENTER);
            }
            String style = node.getAttributeOrEmpty("style");
            if(style.equals("none")) {
                panel.setStyle(11);
            } else if(style.equals("gradient")) {
                panel.setStyle(9);
            }
            panel.setInnerPanel(node.getAttributeOrEmpty("innerpanel").equals("true"));
            panel.setOpaque(node.getAttributeOrEmpty("transparent").equals("false"));
            component = panel;
        } else if(type.equals("multipanel")) {
            component = new TitledField(id, theme, title);
            if(node.hasAttribute("layout") && node.getAttribute("layout").equals("center")) {
                component.setAlignment(Graphics.VCENTER);
            }
        } else if(type.equals("picturebox")) {
            // The "image" attribute goes straight to PictureBox; getImage's rules for names
            // starting with "/" apply wherever that name is resolved.
            component = new PictureBox(id, node.getAttributeOrEmpty("image"), theme);
            if(node.getAttributeOrEmpty("border").equals("none")) {
                component.setStyle(1);
            }
        } else if(type.equals("separator")) {
            component = new Separator(id, theme);
        } else if(type.equals("slider")) {
            component = new Slider(id, title, theme);
        } else if(type.equals("tabcontrol")) {
            component = new TabControl(id, theme);
        } else if(type.equals("progressbar")) {
            component = new ProgressBar(id, title, theme);
        } else if(type.equals("splash")) {
            // SplashPanel is told whether the node has children; the children themselves are built
            // by the generic loop below.
            Vector children = node.getChildren();
            boolean hasChildren = children != null && !children.isEmpty();
            SplashPanel splash = new SplashPanel(hasChildren, text, theme);
            if(node.getAttributeOrEmpty("style").equals("gradient")) {
                splash.setStyle(9);
            }
            if(node.hasAttribute("progresstext")) {
                splash.getProgressLabel().setText(resolveText(node, "progresstext"));
                splash.setProgressTextVisible(true);
            }
            component = splash;
        } else if(type.equals("multitab")) {
            // The short title defaults to the resolved title, but an explicit "shorttitle" is used
            // raw, without string-table lookup.
            String shortTitle = title;
            if(node.hasAttribute("shorttitle")) {
                shortTitle = node.getAttribute("shorttitle");
            }
            component = new TabPage(id, title, shortTitle, theme);
        } else if(type.equals("tabpage")) {
            String shortTitle = title;
            if(node.hasAttribute("shorttitle")) {
                shortTitle = node.getAttribute("shorttitle");
            }
            component = new TabPage(id, title, shortTitle, theme);
        } else if(type.equals("textscroll")) {
            component = new TextScroll(id, text, theme);
            ((TextScroll)component).setCentered(node.getAttributeOrEmpty("center").equals("true"));
        } else if(type.equals("numberfield")) {
            // Segment sizes come from digits_0, digits_1 and so on, up to the first missing index.
            // digits_0="3" and digits_1="4" give {3, 4}, and a gap after digits_0 stops at one
            // segment.
            Vector digits = new Vector();
            String digitCount;
            for(int count = 0; (digitCount = node.getAttribute("digits_" + count)) != null; count++) {
                digits.addElement(digitCount);
            }
            int[] segments = new int[digits.size()];
            int count = 0;
            Enumeration digitValues = digits.elements();
            while(digitValues.hasMoreElements()) {
                segments[count] = Integer.parseInt((String)digitValues.nextElement());
                count++;
            }
            String initialContent = node.getAttributeOrEmpty("initialcontent");
            component = new SegmentedInputField(id, title, theme, segments, initialContent);
        } else if(type.equals("datefield")) {
            Vector digits = new Vector();
            String digitCount;
            for(int count = 0; (digitCount = node.getAttribute("digits_" + count)) != null; count++) {
                digits.addElement(digitCount);
            }
            int[] segments = new int[digits.size()];
            int count = 0;
            Enumeration digitValues = digits.elements();
            while(digitValues.hasMoreElements()) {
                segments[count] = Integer.parseInt((String)digitValues.nextElement());
                count++;
            }
            String initialContent = node.getAttributeOrEmpty("initialcontent");
            component = new DateInputScreen(id, title, theme, initialContent);
        } else if(type.equals("picturelabel")) {
            // "size" must be numeric; a missing attribute parses as an empty string and throws
            // NumberFormatException.
            int size = Integer.parseInt(node.getAttributeOrEmpty("size"));
            component = new AvatarItem(id, text, theme, size);
            ((AvatarItem)component).setCentered(node.getAttributeOrEmpty("center").equals("true"));
        } else if(type.equals("viewfinderpanel")) {
            component = new ViewfinderPanel(id, theme);
            if(node.hasAttribute("layout") && node.getAttribute("layout").equals("center")) {
                component.setAlignment(Graphics.VCENTER);
            }
            // The viewfinder size is applied only when both width and height are given.
            if(node.hasAttribute("width") && node.hasAttribute("height")) {
                int viewWidth = Integer.parseInt(node.getAttributeOrEmpty("width"));
                int viewHeight = Integer.parseInt(node.getAttributeOrEmpty("height"));
                ((ViewfinderPanel)component).setViewfinderSize(viewWidth, viewHeight);
            }
        } else {
            // An unknown tag is logged and null is returned. Its children are not built, and the
            // parent's loop skips the null.
            CalraRel.out.println("Unknown component type (" + type + ")");
        }

        // Change tracking is switched on only by validate="true" and explicitly off otherwise.
        if(component != null && component instanceof ValidatableComponent) {
            ((ValidatableComponent)component).setChangeTracking("true".equals(node.getAttributeOrEmpty("validate")));
        }

        Vector children;
        // Children are built recursively with the same theme and added in document order, unless
        // the type handled them itself.
        if(component != null && !childrenHandled && (children = node.getChildren()) != null) {
            Enumeration childNodes = children.elements();
            while(childNodes.hasMoreElements()) {
                UiComponent child = createComponent((ConfigNode)childNodes.nextElement(), theme);
                if(child != null) {
                    // A TabPage inside a TabControl is added as a tab instead of a plain child.
                    // Inside any other container it is added with add.
                    if(child instanceof TabPage && component instanceof TabControl) {
                        ((TabControl)component).addTab((TabPage)child, false);
                        continue;
                    }
                    component.add(child);
                }
            }
        }
        return component;
    }

    
    /**
     * The result never drops below the font's line height. Only Drawables can raise it, and a
     * TextLabel also adds its extra height.
     */
    public int getMaxHeight(Object[] elements, int font) {
        int height = getLineHeight(font);
        for(int count = 0; count < elements.length; count++) {
            int thisHeight = 0;
            Object element = elements[count];
            if(element instanceof Drawable) {
                thisHeight = ((Drawable)element).getHeight();
                if(element instanceof TextLabel) {
                    thisHeight += ((TextLabel)element).getExtraHeight();
                }
            }
            if (thisHeight > height)
                height = thisHeight;
        }

        return height;
    }

    /**
     * State per font style: 0 not yet measured, 1 measured with the Latin-only sample, 2 measured
     * with the sample that adds non-Latin characters.
     */
    private int[] fontCheckState = new int[] { 0, 0, 0 };

    
    public int measureTotalWidth(Object[] elements, int font) {
        return measureRange(elements, 0, elements.length, font);
    }

    
    /**
     * Measures from start inclusive to end exclusive; an end of -1 means the end of the array.
     */
    public int measureRange(Object[] elements, int start, int end, int font) {
        if(end == -1)
            end = elements.length;
        int width = 0;
        for(int count = start; count < end; count++) {
            width += measureWidth(elements[count], font);
        }
        return width;
    }

    
    /**
     * Parses the text through RichText for the given network, so embedded objects are measured at
     * their drawn widths.
     */
    public int measureString(String text, Network network, int style) {
        Object[] row = new RichText(text, network).toElements(false);
        return measureTotalWidth(row, style);
    }

    
    /**
     * A null row is passed on with a range of 0 to 0, and the method then returns just the line
     * height.
     */
    public int drawRow(Graphics graphics, Object[] elements, int x, int y,
                       boolean centred, boolean centreVertical,
                       int style) {
        return drawRowAligned(graphics, elements, 0,
                              (elements == null) ? 0 : elements.length,
                              x, y, centred, centreVertical, style);
    }

    
    /**
     * Draws a row left to right and returns its height: the larger of the line height and the
     * tallest Drawable. Without centreVertical, y is the row's top and shorter items are centred
     * inside that height. With centreVertical, y is the vertical centre of each item.
     */
    public int drawRowAligned(Graphics graphics, Object[] elements, int start,
                              int end, int x, int y, boolean centred,
                              boolean centreVertical, int style) {
        if(end == -1)
            end = elements.length;

        final int lineHeight = getLineHeight(style);
        if(elements == null) {
            return lineHeight;
        }

        // If centred, work out the total width and subtract half.
        if(centred) {
            // With centred set, x is the row's centre: a row 80 pixels wide at x=100 starts at 60.
            int totalWidth = measureRange(elements, start, end, style);
            x -= totalWidth / 2;
        }

        // Font and colour are set before the loop, because String elements draw with whatever
        // colour the last Integer set.
        graphics.setFont(getFont(style));
        graphics.setColor(textColor);

        // Work out the overall height.
        int maxHeight = lineHeight;
        // Only Drawables can make the row taller; text always uses the style's line height.
        for(int count = start; count < end; count++) {
            Object element = elements[count];
            if(element instanceof Drawable) {
                int thisHeight = ((Drawable)element).getHeight();
                if(thisHeight > maxHeight)
                    maxHeight = thisHeight;
            }
        }

        // Actually render the elements.
        for(int count = start; count < end; count++) {
            Object element = elements[count];
            // The new colour is stored in textColor, so it also holds for later rows and for
            // drawChar.
            if(element instanceof Integer) {
                // New colour.
                textColor = ((Integer)element).intValue();
                graphics.setColor(textColor);
            } else if(element instanceof Drawable) {
                // Object.
                int elementHeight = ((Drawable)element).getHeight();
                // The Drawable is shifted down by half the spare height: a 10-pixel item in a
                // 16-pixel row is drawn 3 pixels below y.
                int currentRowY = y;
                if(centreVertical) {
                    currentRowY -= elementHeight >> 1;
                } else {
                    if(elementHeight == maxHeight) {
                        currentRowY = y;
                    } else {
                        currentRowY = y + ((maxHeight - elementHeight) / 2);
                    }
                }
                ((Drawable)element).draw(graphics, x, currentRowY, Graphics.TOP | Graphics.LEFT);
                x += ((Drawable)element).getWidth();
            } else if(element instanceof String) {
                // Text item.
                int currentY = y;
                if(centreVertical) {
                    currentY -= lineHeight >> 1;
                } else {
                    if(lineHeight == maxHeight) {
                        currentY = y;
                    } else {
                        currentY += (maxHeight - lineHeight) / 2;
                    }
                }
                // The measured baseline is the distance from the draw point to two pixels above
                // the first inked row. Subtracting it lines up the glyph ink with the row box.
                int textBaseline;
                switch(style) {
                case 1:
                    textBaseline = boldBaseline;
                    break;
                case 2:
                    textBaseline = smallBaseline;
                    break;
                default:
                    textBaseline = plainBaseline;
                    break;
                }
                graphics.drawString((String)element, x, currentY - textBaseline, Graphics.TOP | Graphics.LEFT);
                // x moves on by the string's width in the same font, so the next element starts
                // right after it.
                x += getFont(style).stringWidth((String)element);
            }
        }

        return maxHeight;
    }

    
    
    /**
     * Parses the text with RichText and draws it with the plain font, y being the row's top. The
     * centred flag is passed to drawRow.
     */
    public int drawText(Graphics graphics, String text, int x, int y,
                        boolean centred, boolean smileys, Network network) {
        Object[] row = new RichText(text, network).toElements(false);
        return drawRow(graphics, row, x, y, centred, false, 0);
    }

    
    /**
     * Draws one character in the plain font and current colour. Unlike drawRowAligned it makes no
     * baseline adjustment, so y is the top edge given to the platform.
     */
    public int drawChar(Graphics graphics, char text, int x, int y) {
        final int lineHeight = getLineHeight(0);
        graphics.setFont(getFont(0));
        graphics.setColor(textColor);
        graphics.drawChar(text, x, y, Graphics.TOP | Graphics.LEFT);
        return lineHeight;
    }

    
    /**
     * Same as the full overload, with smileys set to true.
     */
    public String[] wrapText(String text, int width, Network network, int font) {
        return wrapText(text, width, network, font, true);
    }

    
    /**
     * Splits text into lines no wider than width. Backticks mark smiley codes, which are not
     * split. The candidate breaks are line ends, a space after a non-space non-backtick, and the
     * last character. A line is cut at the last candidate that still fit and the space there is
     * dropped. A word with no usable break is cut at the widest prefix that fits. With room for
     * "hello" but not "hello world", the result is "hello", then "world".
     */
    public String[] wrapText(String text, int width, Network network, int font, boolean smileys) {
        if (text == null || text.length() == 0 || width <= 0) {
            return new String[] { "" };
        }

        // Return immediately if no wrapping will be necessary.
        int unwrappedWidth = smileys
            ? measureString(text, network, font)
            : measureWidth(text, font);
        // Text that fits and has no line breaks comes back as one line. With smileys off, this
        // first check measures the plain string instead of parsing it.
        if (unwrappedWidth <= width
            && text.indexOf('\n') == -1
            && text.indexOf('\r') == -1) {
            return new String[] { text };
        }

        // A char array is used because the loop rewrites some line-end characters in place.
        char[] wrapped = text.toCharArray();
        Vector result = new Vector();
        boolean outsideSmiley = true;
        int lastSmileyStart = -1;
        int lastSafePosition = -1;
        int lastBreak = -1;
        nextCharacter:
        for(int count = 0; count < wrapped.length; count++) {
            char character = wrapped[count];
            // Each backtick flips inside/outside and records where the latest smiley code starts.
            if(character == '`') {
                outsideSmiley = !outsideSmiley;
                lastSmileyStart = count;
            }
            // A space only counts as a break after a visible character, so runs of spaces and a
            // space right after a smiley code are not break points.
            if (character == '\n' || character == '\r' || (character == ' ' && count > 0
                && wrapped[count - 1] != '`' && wrapped[count - 1]!=' ')
                || count == wrapped.length - 1) {
                // Decide whether it's good to break here or not.
                int segmentWidth = measureString(text.substring(lastBreak+1, count), network, font);
                // At the last character the whole remainder is tried. If it is narrower than width
                // it becomes the final line. A trailing line break is left out of that line and
                // followed by one empty line.
                if(count == wrapped.length - 1 && measureString(
                         text.substring(lastBreak+1),network,font)<width) {
                    // The rest of the text fits on a line.
                    int maxIndex=count+1;
                    if (character == '\n' || character == '\r')
                        maxIndex = count;
                    result.addElement(text.substring(lastBreak + 1, maxIndex));
                    lastSafePosition = count;
                    if (character == '\n' || character == '\r'){
                        result.addElement("");
                    }
                } else if(segmentWidth < width && count != wrapped.length - 1) {
                    // A candidate that fits only moves lastSafePosition on. A line break also ends
                    // the line. A '\n' right after '\r', or a '\r' right after '\n', counts as the
                    // second half of one line end and adds no extra empty line.
                    if (character == '\n') {
                        if (count == 0 || wrapped[count-1] != '\r') {
                            result.addElement(text.substring(lastBreak + 1, count));
                        } else {
                            wrapped[count] = '\r';
                        }
                        lastBreak = count;
                    } else if (character == '\r') {
                        if (count == 0 || wrapped[count-1] != '\n') {
                            result.addElement(text.substring(lastBreak + 1, count));
                        } else {
                            wrapped[count] = '\n';
                        }
                        lastBreak = count;
                    }
                    lastSafePosition = count;
                } else {
                    // When the last safe position is still the line start, no break since then
                    // fits, and the current word must be cut.
                    if(lastBreak == lastSafePosition) {
                        // Word with no breaks in it and too wide. Need
                        // to break in the middle.
                        int splitPosition = count;
                        while(true) {
                            // No split was found at or after the line start, so cutting stops and
                            // scanning goes on with the next character.
                            if(splitPosition < lastBreak + 1) {
                                continue nextCharacter;
                            }
                            // Walking back over a backtick means the split has moved across a
                            // smiley boundary, so the inside/outside state flips back.
                            if(wrapped[splitPosition] == '`') {
                                int previousSmileyStart = lastSmileyStart;
                                lastSmileyStart = text.lastIndexOf('`', splitPosition - 1);
                                if(outsideSmiley && lastSmileyStart == lastBreak + 1) {
                                    // Don't break inside a smiley at the start of the line.
                                    lastSmileyStart = previousSmileyStart;
                                    lastBreak = count - 1;
                                    lastSafePosition = count - 1;
                                    continue nextCharacter;
                                }
                                outsideSmiley = !outsideSmiley;
                            }
                            // A split inside a smiley code moves back to its opening backtick, so
                            // the whole code goes to the next line.
                            if(!outsideSmiley) {
                                // Step back to the start of the smiley.
                                splitPosition = lastSmileyStart;
                                outsideSmiley = true;
                            }
                            int partWidth = measureString(
                                                    text.substring(lastBreak + 1, splitPosition), network, font);
                            // The first prefix narrower than width, found going leftward, becomes
                            // a line. Scanning resumes at the split point, so the rest of the word
                            // is measured again as a new line.
                            if(partWidth < width) {
                                result.addElement(text.substring(lastBreak + 1, splitPosition));
                                lastBreak = splitPosition - 1;
                                lastSafePosition = splitPosition - 1;
                                count = splitPosition - 1;
                                outsideSmiley = true;
                                lastSmileyStart = text.lastIndexOf('`', splitPosition - 1);
                                continue nextCharacter;
                            }
                            splitPosition--;
                        }
                    }
                    // The line ends before the last safe position, leaving out the space or line
                    // end there. The loop's increment then resumes scanning right after it.
                    result.addElement(text.substring(lastBreak + 1, lastSafePosition));
                    lastBreak = lastSafePosition;
                    count = lastSafePosition;
                }
            }
        }

        // Transform result into a list of strings.
        String[] stringResult = new String[result.size()];
        result.copyInto(stringResult);
        return stringResult;
    }

    
    /**
     * Images wider than half the screen are scaled down to that width with the aspect ratio kept
     * through integer division. On a 240-pixel screen a 200x100 image becomes 120x60. Narrower
     * images are returned unchanged.
     */
    public static Image scaleToScreen(Image image) {
        Image scaled = image;
        int size = MainCanvas.getScreenWidth() / 2;
        if(image.getWidth() > size) {
            int width = size;
            int height = width * image.getHeight() / image.getWidth();
            scaled = scaleImage(image, width, height);
        }
        return scaled;
    }

	/**
	 * True only when the platform reports video capture, lists snapshot encodings, and the
	 * "pictaking" setting is exactly "1". That setting exists only once loadResources has read the
	 * settings.
	 */
	public static boolean supportsPictureTaking() {
		String encodings = System.getProperty("video.snapshot.encodings");
		return "true".equals(System.getProperty("supports.video.capture")) &&
		(encodings != null) &&
		("1".equals(instance.getSetting("pictaking")));
	}

    /**
     * Nearest-neighbour scaling. Each target pixel copies one source pixel, offset by half a
     * source step to sample near the middle of its span. From 100 pixels wide to 50, target x maps
     * to source 2x + 1. The result is created without alpha, and an unchanged size returns the
     * same instance.
     */
    public static Image scaleImage(Image source, int targetWidth, int targetHeight) {
        if(source.getWidth() == targetWidth && source.getHeight() == targetHeight) {
            // Just return the image as is.
            return source;
        }
        // Both full pixel arrays are held at once, so memory use grows with source plus target
        // area.
        int[] targetRGB = new int[targetWidth * targetHeight];
        int[] sourceRGB = new int[source.getWidth() * source.getHeight()];
        source.getRGB(sourceRGB, 0, source.getWidth(), 0, 0,
                      source.getWidth(),
                      source.getHeight());
        for (int y = 0; y < targetHeight; y++) {
            for(int x = 0; x < targetWidth; x++) {
                int xSource = (x * source.getWidth() / targetWidth)
                    + (source.getWidth() / (targetWidth * 2));
                int ySource = (y * source.getHeight() / targetHeight)
                    + (source.getHeight() / (targetHeight * 2));
                targetRGB[y * targetWidth + x] = sourceRGB[ySource
                                                            * source.getWidth()
                                                            + xSource];
            }
        }
        return Image.createRGBImage(targetRGB, targetWidth, targetHeight,
                                      false);
    }

    /**
     * Measures the three styles in turn. A style keeps its current metrics when the private
     * overload returns null, because it was already measured with the same sample set.
     */
    public void measureFontSample(boolean latinOnly) {
        int[] sizes = measureFontSample(0, latinOnly);
        if(sizes != null) {
            plainBaseline = sizes[0];
            plainHeight = sizes[1];
        }

        sizes = measureFontSample(1, latinOnly);
        if(sizes != null) {
            boldBaseline = sizes[0];
            boldHeight = sizes[1];
        }

        sizes = measureFontSample(2, latinOnly);
        if(sizes != null) {
            smallBaseline = sizes[0];
            smallHeight = sizes[1];
        }
    }

    /**
     * Draws a sample string in black at y = 5 on a fresh 150-pixel-wide image and scans for the
     * first and last rows with ink. It returns {baseline offset, height}. A style is measured
     * again only when latinOnly differs from its last measurement.
     */
    private int[] measureFontSample(int font, boolean latinOnly) {
        if(fontCheckState[font] != 0) {
            boolean oldLatinOnly = (fontCheckState[font] == 1);
            if (oldLatinOnly == latinOnly)
                return null;
        }

        // The state is recorded before measuring, so a repeat call with the same choice returns
        // null straight away.
        fontCheckState[font] = latinOnly ? 1 : 2;

        String text;
        // The image is about twice the font height plus the 5-pixel offset, leaving room for
        // glyphs that reach above or below the nominal height.
        Image image = Image.createImage(150, 5 + (getFont(font).getHeight() << 1));
        int height = image.getHeight();
        int width = image.getWidth();
        if (latinOnly) {
            text = "abdfgAGQ013&@!#%'";
        } else {
            text = "abdfgAQ\u9396\u806F\u7D61\u4EBA&@!#%'";
        }
        Graphics graphics = image.getGraphics();
        graphics.setColor(0x00000000);
        graphics.setFont(getFont(font));
        graphics.drawString(text, 0, 5, Graphics.TOP | Graphics.LEFT);

        // Work out edges.
        int[] data = new int[width * height];
        image.getRGB(data, 0, width, 0, 0, width, height);
        // The top-left pixel stands for the background. The text starts at y = 5, so that corner
        // stays blank.
        int blank = data[0];
        int top = 0;
        boolean foundTop = false;

        // Searches downward from row 0 for the first row that holds any pixel differing from the
        // background.
        for(int y = 0; y < height; y++) {
            for(int x = 0; x < width; x++) {
                if(data[y * width + x] != blank) {
                    top = y;
                    foundTop = true;
                    break;
                }
            }

            if(foundTop) {
                break;
            }
        }

        int bottom = 0;
        boolean foundBottom = false;
        // Searches upward from the last row for the lowest row holding ink.
        for(int y = height - 1; y >= 0; y--) {
            for(int x = 0; x < width; x++) {
                if(data[y * width + x] != blank) {
                    bottom = y;
                    foundBottom = true;
                    break;
                }
            }

            if(foundBottom) {
                break;
            }
        }

        // Add a two pixel margin above and below the drawn glyphs.
        top -= 2;
        // With ink on rows 8 to 20, top becomes 6 and bottom 22, giving a baseline offset of 1 and
        // a height of 16. If no ink is found, both start at 0 and the result is {-7, 4}.
        bottom += 2;

        // Calculate baseline and height.
        return new int[] {
            top - 5, bottom - top
        };
    }

    
    /**
     * Sets the colour used by the next drawRowAligned or drawChar call, until an Integer element
     * in a row changes it.
     */
    public void setTextColor(int colour) {
        textColor = colour;
    }

    /**
     * Listeners are called in order, and only when the scheme actually changes.
     */
    public void setColorScheme(int scheme) {
        if (colorScheme != scheme) {
            colorScheme = scheme;
            for (int i = 0; i < listeners.size(); i++) {
                ((ColorSchemeListener)listeners.elementAt(i)).onColorSchemeChanged();
            }
        }
    }

    /**
     * The index is the current scheme. The tables below hold seven entries each, so schemes 0 to 6
     * are valid with them; any other value throws ArrayIndexOutOfBoundsException.
     */
    public int pickColor(int[] colors) {
        return colors[colorScheme];
        
    }

    /**
     * Colour tables with one entry per scheme, read through pickColor.
     */
    public static int[] colorsLight;
    public static int[] colorsWhite;
    public static int[] colorsStandard;
    public static int[] colorsSoft;
    public static int[] colorsDark;
    public static int[] colorsAlt;
    public static int[] colorsDeep;
    public static int[] colorsPale;

    /**
     * Widths of ellipsisParts per font style; sized 3 by the static initializer and filled by
     * loadResources.
     */
    public static int[] ellipsisWidths;

    static {
        // The instance is created before the colour tables. Its constructor only builds fonts and
        // empty tables, so it does not read them.
        CalraRel.classLoaded("com.ralnerex.messenger.aa");
        instance = new UiResources();
        colorsLight = new int[] { 12117751, 16215731, 12046959, 12873463, 16216686, 16762993, 5855577 };
        colorsWhite = new int[] { 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215 };
        colorsStandard = new int[] { 7525111, 16215731, 12046959, 12873463, 16216686, 16762993, 5855577 };
        colorsSoft = new int[] { 14610935, 16366554, 14083502, 14530292, 16102321, 16243889, 12632256 };
        colorsDark = new int[] { 6336719, 13590680, 10137953, 10838223, 13591392, 16757822, 5000268 };
        colorsAlt = new int[] { 7525111, 16215731, 12046959, 12873463, 16216686, 16762993, 5855577 };
        colorsDeep = new int[] { 238319, 15663983, 9093912, 10617839, 15668483, 16754949, 4013373 };
        colorsPale = new int[] { 12117751, 16366554, 14083502, 14530292, 16102321, 16243889, 12632256 };
        ellipsisWidths = new int[3];
    }

    /**
     * Repeats the static initialisation. The new instance has no images, layout, settings or
     * strings until loadResources runs on it. The colour tables and a zeroed ellipsisWidths are
     * recreated as well.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("com.ralnerex.messenger.aa");
        instance = new UiResources();
        colorsLight = new int[] { 12117751, 16215731, 12046959, 12873463, 16216686, 16762993, 5855577 };
        colorsWhite = new int[] { 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215 };
        colorsStandard = new int[] { 7525111, 16215731, 12046959, 12873463, 16216686, 16762993, 5855577 };
        colorsSoft = new int[] { 14610935, 16366554, 14083502, 14530292, 16102321, 16243889, 12632256 };
        colorsDark = new int[] { 6336719, 13590680, 10137953, 10838223, 13591392, 16757822, 5000268 };
        colorsAlt = new int[] { 7525111, 16215731, 12046959, 12873463, 16216686, 16762993, 5855577 };
        colorsDeep = new int[] { 238319, 15663983, 9093912, 10617839, 15668483, 16754949, 4013373 };
        colorsPale = new int[] { 12117751, 16366554, 14083502, 14530292, 16102321, 16243889, 12632256 };
        ellipsisWidths = new int[3];
    }

    /**
     * Clears the ellipsis row and widths. loadResources rebuilds the row but writes into
     * ellipsisWidths, so staticClinitSuperClone must recreate that array before the next
     * loadResources.
     */
    public static void staticSuperCleaningRoutine() {
        ellipsisParts = null;
        ellipsisWidths = null;
    }

}
