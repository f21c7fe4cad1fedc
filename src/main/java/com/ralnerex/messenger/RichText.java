/*
 * Parses backquote-marked text into a row of mixed elements for drawing. toElements steps from one
 * backquote pair to the next, turns known codes into icons or colour integers, and passes the text
 * between codes to addPlain. When emoticons are on, addPlain swaps words that the network's
 * EmoticonSet knows for emoticon images. wrap builds such a row and, if it is too wide, keeps
 * elements and a trimmed string prefix until the ellipsis fits.
 */
package com.ralnerex.messenger;

import java.util.Vector;

import unnamed.CachedImage;
import unnamed.TextLabel;

/**
 * Text with backquote markup turned into one row of elements: String (text), Integer (an RGB
 * colour for the text after it) and Drawable (a TextLabel icon or a CachedImage emoticon).
 * Codes: `i<icon>` an icon, `c<decimal rgb>` a colour; any other code stays literal text, and an
 * unmatched backquote leaves the rest as plain text.
 */
public final class RichText {

    private final String text;
    /**
     * May be null, as with the single-argument constructor; it is passed as is to
     * EmoticonSet.getInstance.
     */
    private final Network network;

    public RichText(String text) {
        this(text, null);
    }

    public RichText(String text, Network network) {
        this.text = text;
        this.network = network;
    }

    /** The row of elements; with emoticons, the network's emoticon codes also become images. */
    public Object[] toElements(boolean emoticons) {
        Vector elements = new Vector();
        int index = 0;
        while (index < text.length()) {
            // end is -1 both when no backquote remains and when the last one has no partner, so
            // the remainder is plain text; "a`b" yields the single string "a`b".
            int start = text.indexOf('`', index);
            int end = start < 0 ? -1 : text.indexOf('`', start + 1);
            if (end < 0) {
                addPlain(elements, text.substring(index), emoticons);
                break;
            }
            addPlain(elements, text.substring(index, start), emoticons);
            String code = text.substring(start + 1, end);
            Object element = null;
            if (code.length() > 1 && code.charAt(0) == 'i') {
                element = new TextLabel(code.substring(1), 1);
            } else if (code.length() > 1 && code.charAt(0) == 'c') {
                try {
                    // A non-numeric colour such as `cred` leaves element null, so it is kept as
                    // literal text.
                    element = new Integer(Integer.parseInt(code.substring(1)));
                } catch (NumberFormatException e) {
                }
            }
            if (element != null) {
                elements.addElement(element);
            } else {
                // Emoticons are off for a literal code, so text inside backquotes never becomes an
                // image.
                addPlain(elements, text.substring(start, end + 1), false);
            }
            // Resumes after the closing backquote; an empty code (two adjacent backquotes) is kept
            // as literal text.
            index = end + 1;
        }
        Object[] row = new Object[elements.size()];
        elements.copyInto(row);
        return row;
    }

    private void addPlain(Vector elements, String plain, boolean emoticons) {
        if (plain.length() == 0) {
            return;
        }
        if (!emoticons) {
            elements.addElement(plain);
            return;
        }
        EmoticonSet emoticonSet = EmoticonSet.getInstance(network);
        String words = emoticonSet.tokenizeCodes(plain);
        StringBuffer run = new StringBuffer(plain.charAt(0) == ' ' ? " " : "");
        int from = 0;
        while (true) {
            int space = words.indexOf(' ', from);
            String word = space < 0 ? words.substring(from) : words.substring(from, space);
            // Each separating space is appended before its word is checked, so the space before an
            // emoticon ends the preceding text run: "hi :)" gives "hi " and then the image.
            if (from > 0) {
                run.append(' ');
            }
            CachedImage node = word.length() > 0 ? emoticonSet.getNode(word) : null;
            if (node != null) {
                if (run.length() > 0) {
                    elements.addElement(run.toString());
                    run.setLength(0);
                }
                elements.addElement(node);
            } else {
                run.append(word);
            }
            if (space < 0) {
                break;
            }
            from = space + 1;
        }
        // Length 1 is excluded because a lone space already went into run when it was created.
        if (plain.length() > 1 && plain.charAt(plain.length() - 1) == ' ') {
            run.append(' ');
        }
        if (run.length() > 0) {
            elements.addElement(run.toString());
        }
    }

    /**
     * The elements of text (with emoticons) cut to fit width, with UiResources.ellipsisParts appended;
     * a row that already fits is returned unchanged.
     */
    public static Object[] wrap(int font, UiResources ui, int width, String text, Network network) {
        Object[] row = new RichText(text, network).toElements(true);
        if (ui.measureTotalWidth(row, font) <= width) {
            return row;
        }
        int limit = width - UiResources.ellipsisWidths[font];
        int used = 0;
        Vector elements = new Vector();
        // Elements are kept in order up to the first that overflows; only a String can be partly
        // kept, and any other element that overflows is dropped along with all that follow it.
        for (int i = 0; i < row.length; i++) {
            Object element = row[i];
            int elementWidth = ui.measureWidth(element, font);
            if (used + elementWidth <= limit) {
                elements.addElement(element);
                used += elementWidth;
                continue;
            }
            if (element instanceof String) {
                String part = (String) element;
                int length = part.length();
                // Drops one character at a time and remeasures; with limit 50, used 40 and 3 px
                // per character it stops at 3 characters (49 px).
                while (length > 0 && used + ui.measureWidth(part.substring(0, length), font) > limit) {
                    length--;
                }
                if (length > 0) {
                    elements.addElement(part.substring(0, length));
                }
            }
            break;
        }
        // The ellipsis is added even when nothing before it fit.
        for (int i = 0; i < UiResources.ellipsisParts.length; i++) {
            elements.addElement(UiResources.ellipsisParts[i]);
        }
        Object[] result = new Object[elements.size()];
        elements.copyInto(result);
        return result;
    }
}
