package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.junit.Test;

public class TagParserTest {

    private static ConfigNode parse(String xml) {
        return TagParser.parse(new InputStreamReader(new ByteArrayInputStream(xml.getBytes())));
    }

    @Test
    public void readsElementsAttributesAndNesting() {
        ConfigNode root = parse("<?xml version=\"1.0\"?>\n<config>\n <settings>\n"
                + "  <setting id=\"fontsize\" value=\"2\"/>\n  <setting id=\"server\" value=\"http://127.0.0.1:18080\"/>\n"
                + " </settings>\n <screen id=\"10\" title=\"a > b\"><label text=\"`c0`x\"/></screen>\n</config>\n");
        assertEquals("config", root.getTagName());
        Vector settings = root.getChild("settings").getChildren();
        assertEquals(2, settings.size());
        ConfigNode font = (ConfigNode) settings.elementAt(0);
        assertEquals("fontsize", font.getAttribute("id"));
        assertEquals("2", font.getAttribute("value"));
        assertEquals("http://127.0.0.1:18080", ((ConfigNode) settings.elementAt(1)).getAttribute("value"));
        ConfigNode screen = root.getChild("screen");
        assertEquals("a > b", screen.getAttribute("title"));
        assertEquals(root, screen.getParent());
        assertEquals("`c0`x", screen.getChild("label").getAttribute("text"));
        assertNull(screen.getChild("label").getChildren());
        assertNull(screen.getAttribute("missing"));
        assertEquals("", screen.getAttributeOrEmpty("missing"));
    }

    @Test
    public void stopsWhenTheRootClosesAndRefusesAMissingRootClose() {
        ConfigNode root = parse("<a><b/></a><c/>");
        assertEquals(1, root.getChildren().size());
        assertNull(parse("<a><b/>"));
        assertEquals(2, parse("<a><a><b/></a><b/></a>").getChildren().size());
    }
}
