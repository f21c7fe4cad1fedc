/*
 * Builds a ConfigNode tree from tag-structured text read one character at a time. parse alternates
 * between reading a text chunk, which becomes the text of the open node, and reading a tag's
 * tokens, where the first token is the tag name and later ones are key=value attributes. A start
 * tag opens a node whose parent is the open one, and an end or self-closing tag closes it,
 * attaching it to its parent or storing it as the result when it has none. Parsing ends when input
 * runs out, when the first tag name is closed with nothing open, or on any exception, and the
 * result set by then is returned, possibly null.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

import calrarel.CalraRel;

public final class TagParser {

    private Reader reader;
    private int charCount;
    private ConfigNode current;
    private ConfigNode result;
    /**
     * Name of the first start tag; closing it with no node left open ends the parse.
     */
    private String rootName = null;
    /**
     * Set to this in the constructor and never reassigned, so root.current is this parser's own
     * open node.
     */
    private TagParser root;
    private LineDelimiters lineEnds = new LineDelimiters();
    private final SeparatorMatcher tokenEnds = new SeparatorMatcher();

    static {
        CalraRel.classLoaded("ce");
    }

    private TagParser() {
        root = this;
    }

    public static ConfigNode parse(InputStreamReader inputStreamReader) {
        TagParser tagParser = new TagParser();
        try {
            tagParser.reader = inputStreamReader;
            try {
                while (true) {
                    String text = tagParser.readToken(tagParser.lineEnds);
                    // Text read before any tag is dropped because no node is open yet.
                    if (tagParser.root.current != null) {
                        tagParser.root.current.setText(text);
                    }
                    boolean startTag = true;
                    boolean closeTag = false;
                    String tagName = null;
                    Hashtable attributes = null;
                    while (true) {
                        String token = tagParser.readToken(tagParser.tokenEnds);
                        int start = 0;
                        int length = token.length();
                        // A leading '/' marks an end tag and is cut from the name.
                        if (token.startsWith("/")) {
                            startTag = false;
                            start = 1;
                        }
                        // A trailing '/' makes the tag close itself; for example, "br/" gives name
                        // "br".
                        if (token.endsWith("/")) {
                            closeTag = true;
                            length--;
                        }
                        // readToken keeps a space terminator at the end, so a trailing space means
                        // another token belongs to this tag.
                        boolean hasMore = token.endsWith(" ");
                        if (hasMore) {
                            length--;
                        }
                        String part = token.substring(start, length);
                        if (tagName == null) {
                            tagName = part;
                        } else {
                            if (attributes == null) {
                                attributes = new Hashtable();
                            }
                            int partLength = part.length();
                            int equalsPos = part.indexOf('=');
                            // A part with no '=' is dropped, and "key=" stores an empty value.
                            if (equalsPos != -1) {
                                String key = part.substring(0, equalsPos);
                                int valueStart = equalsPos + 1;
                                if (valueStart >= part.length()) {
                                    attributes.put(key, "");
                                } else {
                                    int from = valueStart;
                                    char first = part.charAt(from);
                                    // readToken does not copy double-quote characters, so the
                                    // quote stripping here acts on what is left; for example,
                                    // "a='x'" gives key a and value x.
                                    if (first == '\"' || first == '\'') {
                                        from++;
                                    }
                                    int to = partLength;
                                    char last = part.charAt(to - 1);
                                    if (to > from && (last == '\"' || last == '\'')) {
                                        to--;
                                    }
                                    attributes.put(key, part.substring(from, to));
                                }
                            }
                        }
                        // a trailing space means more attributes follow
                        if (!hasMore) {
                            break;
                        }
                    }
                    // Tags whose name starts with '?' neither open nor close a node.
                    if (!tagName.startsWith("?")) {
                        if (startTag) {
                            if (tagParser.rootName == null) {
                                tagParser.rootName = tagName;
                            }
                            TagParser root = tagParser.root;
                            root.current = new ConfigNode(tagName, root.current, attributes);
                        }
                        // A self-closing start tag opens a node and closes it at once.
                        if (closeTag || !startTag) {
                            TagParser root = tagParser.root;
                            if (root.current != null) {
                                ConfigNode parent = root.current.getParent();
                                if (parent == null) {
                                    // A node with no parent becomes the result; a later top-level
                                    // node replaces it.
                                    root.result = root.current;
                                } else {
                                    parent.addChild(root.current);
                                }
                                root.current = parent;
                            }
                            if (tagParser.rootName != null && tagName.equals(tagParser.rootName) && tagParser.root.current == null) {
                                throw new ParseAbortException();
                            }
                        }
                    }
                }
            } catch (ParseAbortException unused) {
            }
        }
        catch (Exception e) {
        }
        return tagParser.result;
    }

    /**
     * Reads at least one character and throws ParseAbortException when none is left. A double
     * quote toggles quoted mode, in which separators belong to the token, and the quote itself is
     * not copied. Example with a space separator: a="b c" followed by a space gives "a=b c ".
     */
    private String readToken(CharMatcher aCharMatcher) throws IOException, ParseAbortException {
        StringBuffer stringBuffer = new StringBuffer();
        boolean isQuotedString = false;

        // Quit if there are no more token to read
        int charCode = reader.read();
        if (charCode == -1) {
            throw new ParseAbortException();
        }

        while (true) {
            charCount++;
            if (charCode == -1 || (!isQuotedString && aCharMatcher.isSeparator(charCode))) {
                break;
            }
            if (charCode == '\"') {
                isQuotedString = !isQuotedString;
            } else {
                stringBuffer.append((char) charCode);
            }
            charCode = reader.read();
        }
        // don't include a '<' or '>' terminator in the token
        if (charCode != '<' && charCode != '>') {
            stringBuffer.append((char) charCode);
        }
        return stringBuffer.toString();
    }

    public static void staticClinitSuperClone() {
        calrarel.CalraRel.classLoaded("ce");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
