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
    private String rootName = null;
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
                    String readToken = tagParser.readToken(tagParser.lineEnds);
                    TagParser tagParser2 = tagParser.root;
                    if (tagParser2.current != null) {
                        tagParser2.current.setText(readToken);
                    }
                    boolean startTag = true;
                    boolean closeTag = false;
                    String tagName = null;
                    Hashtable hashTable = null;
                    while (true) {
                        String token = tagParser.readToken(tagParser.tokenEnds);
                        int readCharCount = 0;
                        int length = token.length();
                        if (token.startsWith("/")) {
                            startTag = false;
                            readCharCount = 1;
                        }
                        if (token.endsWith("/")) {
                            closeTag = true;
                            length--;
                        }
                        boolean hasMore = token.endsWith(" ");
                        if (hasMore) {
                            length--;
                        }
                        String substring = token.substring(readCharCount, length);
                        if (tagName == null) {
                            tagName = substring;
                        } else {
                            if (hashTable == null) {
                                hashTable = new Hashtable();
                            }
                            int length2 = substring.length();
                            int indexOf = substring.indexOf('=');
                            if (indexOf != -1) {
                                String key = substring.substring(0, indexOf);
                                int valueStart = indexOf + 1;
                                if (valueStart >= substring.length()) {
                                    hashTable.put(key, "");
                                } else {
                                    int from = valueStart;
                                    char first = substring.charAt(from);
                                    if (first == '\"' || first == '\'') {
                                        from++;
                                    }
                                    int to = length2;
                                    char last = substring.charAt(to - 1);
                                    if (to > from && (last == '\"' || last == '\'')) {
                                        to--;
                                    }
                                    hashTable.put(key, substring.substring(from, to));
                                }
                            }
                        }
                        // a trailing space means more attributes follow
                        if (!hasMore) {
                            break;
                        }
                    }
                    if (!tagName.startsWith("?")) {
                        if (startTag) {
                            if (tagParser.rootName == null) {
                                tagParser.rootName = tagName;
                            }
                            TagParser tagParser3 = tagParser.root;
                            tagParser3.current = new ConfigNode(tagName, tagParser3.current, hashTable);
                        }
                        if (closeTag || !startTag) {
                            TagParser tagParser4 = tagParser.root;
                            if (tagParser4.current != null) {
                                ConfigNode parent = tagParser4.current.getParent();
                                if (parent == null) {
                                    tagParser4.result = tagParser4.current;
                                } else {
                                    parent.addChild(tagParser4.current);
                                }
                                tagParser4.current = parent;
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
        catch (Exception unused2) {
        }
        return tagParser.result;
    }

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
