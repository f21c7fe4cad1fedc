package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;

import javax.microedition.lcdui.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ralnerex.messenger.*;

/** Widgets built from a layout node and worked with keys as a screen does; the text markup. */
public class WidgetsTest {

    private static AppMIDlet midlet;
    private static Displayable screen;
    private static UiResources ui;
    private final List<UiEvent> events = new ArrayList<>();
    private Form form;

    @BeforeClass
    public static void loadResources() {
        MicroEmu.setUp();
        midlet = new AppMIDlet();
        MicroEmu.setCurrent(midlet);
        ui = UiResources.getInstance();
        ui.loadResources();
        EmoticonSet.loadPack("/standard.eep", false);
        screen = new javax.microedition.lcdui.Form("screen");
        Display.getDisplay(midlet).setCurrent(screen);
    }

    @Before
    public void buildForm() {
        build("<panel><label text='`istar` Sign in'/><editbox id='user' title='User'/>"
                + "<editbox id='pass' title='Password' type='password'/><panel><checkbox id='remember' text='Remember'/></panel>"
                + "<combobox id='gender' title='Gender'><item text='M'/><item text='F'/><item text='X'/></combobox>"
                + "<combobox id='provider' title='Network'/><datefield id='birth' title='Birth' initialcontent='DDMMYYYY'/>"
                + "<button id='go' text='Go'/></panel>");
        events.clear();
    }

    private void build(String xml) {
        xml = "<layout>" + xml.replace('\'', '"') + "</layout>";
        ConfigNode layout = TagParser.parse(new InputStreamReader(new ByteArrayInputStream(xml.getBytes())));
        form = new Form(ui.createComponent((ConfigNode) layout.getChildren().elementAt(0), events::add));
        form.getRoot().setLayoutWidth(176);
        form.getRoot().moveFocus(true);
    }

    private UiComponent item(String id) {
        return form.getItem(id);
    }

    /** A key as the screen passes it to its form; true when no item used it. */
    private boolean key(int gameAction) {
        return form.getRoot().handleKey(gameAction == Canvas.FIRE ? -5 : 0, gameAction);
    }

    private boolean digits(String typed) {
        boolean refused = false;
        for (char c : typed.toCharArray()) {
            refused |= form.getRoot().handleKey(Canvas.KEY_NUM0 + c - '0', 0);
        }
        return refused;
    }

    /** Strings as they are, colours as {rgb}, icons as {width}, emoticons as {e}. */
    private static String show(Object[] row) {
        StringBuilder b = new StringBuilder();
        for (Object o : row) {
            b.append(o instanceof Integer ? "{" + o + "}" : o instanceof TextLabel ? "{" + ((TextLabel) o).getWidth() + "}"
                    : o instanceof CachedImage ? "{e}" : o);
        }
        return b.toString();
    }

    @Test
    public void markupBecomesColoursIconsAndTheNetworksEmoticons() {
        assertEquals("{255}red {10} x`q` `c12z` and `open",
                show(new RichText("`c255`red `itree.3/1` x`q` `c12z` and `open").toElements(false)));
        assertEquals("hi {e} ok {e} <3 ", show(new RichText("hi :) ok(y) <3 ", Network.MSN).toElements(true)));
        assertEquals("hi {e} ok(y) <3", show(new RichText("hi :) ok(y) <3", Network.YAHOO).toElements(true)));
        assertEquals(" {e} (y)", show(new RichText(" :)(y)").toElements(true)));
        assertEquals("hi :)", show(new RichText("hi :)", Network.MSN).toElements(false)));
    }

    @Test(timeout = 5000)
    public void textWrapsToTheWidthAndARowCutAtTheLineLimitEndsWithAnEllipsis() {
        String text = "one two `istar` three four five six seven";
        String[] lines = ui.wrapText(text, 60, null, 0);
        for (String line : lines) {
            assertTrue(line, ui.measureString(line, null, 0) <= 60);
        }
        assertEquals(text, String.join(" ", lines));
        String[] icons = ui.wrapText("`istar` `istar` `istar`", 20, null, 0);
        assertEquals(3, icons.length);
        assertEquals("`istar`", icons[2]);

        Object[] cut = RichText.wrap(0, ui, 60, "`c255`" + text, null);
        assertTrue(ui.measureTotalWidth(cut, 0) <= 60);
        assertTrue(show(cut), show(cut).startsWith("{255}one") && show(cut).endsWith("..."));
        assertEquals("{255}one {e}", show(RichText.wrap(0, ui, 176, "`c255`one :)", null)));

        build("<panel><label id='all' text='" + text + "'/><label id='one' singleline='true' text='" + text + "'/></panel>");
        form.getRoot().setLayoutWidth(64);
        assertEquals(lines.length * ui.getLineHeight(0) + 4, item("all").getHeight());
        assertEquals(ui.getLineHeight(0) + 4, item("one").getHeight());
    }

    @Test
    public void upAndDownMoveTheFocusOverTheFocusableItemsAndLeftAndRightOverTabs() {
        String[] order = { "user", "pass", "remember", "gender", "provider", "birth", "go" };
        for (int i = 1; i < order.length; i++) {
            assertFalse(key(Canvas.DOWN));
            assertTrue(order[i], item(order[i]).isFocused() && !item(order[i - 1]).isFocused());
        }
        assertTrue(key(Canvas.DOWN));
        assertTrue(item("go").isFocused());
        for (int i = order.length - 2; i >= 0; i--) {
            assertFalse(key(Canvas.UP));
            assertTrue(order[i], item(order[i]).isFocused());
        }
        assertTrue(key(Canvas.UP));

        build("<tabcontrol><tabpage id='a' title='A'><checkbox id='one' text='1'/></tabpage>"
                + "<tabpage id='b' title='B'><checkbox id='two' text='2'/></tabpage></tabcontrol>");
        assertFalse(key(Canvas.RIGHT));
        assertSame(item("b"), ((TabControl) form.getRoot()).getCurrentTab());
        assertTrue(item("two").isFocused() && !item("one").isFocused());
        assertFalse(key(Canvas.RIGHT));
        assertTrue(item("one").isFocused());
        assertFalse(key(Canvas.LEFT));
        assertTrue(item("two").isFocused());
    }

    @Test
    public void aCheckBoxTogglesOnFireAndTellsItsTheme() {
        CheckField box = (CheckField) item("remember");
        box.setFocused(true);
        assertFalse(key(Canvas.FIRE));
        assertTrue(box.isChecked());
        assertFalse(key(Canvas.FIRE));
        assertFalse(box.isChecked());
        assertEquals(2, events.size());
        assertSame(box, events.get(1).getSource());
        assertEquals(1, events.get(1).getId());
    }

    @Test
    public void aComboBoxCyclesBothWaysAndAnEmptyOneLetsTheKeyGo() {
        ProviderField combo = (ProviderField) item("gender");
        combo.setFocused(true);
        int[] keys = { Canvas.RIGHT, Canvas.RIGHT, Canvas.RIGHT, Canvas.LEFT, Canvas.FIRE };
        int[] selected = { 1, 2, 0, 2, 0 };
        for (int i = 0; i < keys.length; i++) {
            assertFalse(key(keys[i]));
            assertEquals(selected[i], combo.getSelectedIndex());
        }
        assertEquals(keys.length, events.size());
        item("provider").setFocused(true);
        assertTrue(key(Canvas.RIGHT));
        assertEquals(keys.length, events.size());
    }

    @Test
    public void theDateFieldRefusesDaysOver31MonthsOver12YearsBefore1900AndPadsOneDigit() {
        DateInputScreen date = (DateInputScreen) item("birth");
        date.setFocused(true);
        assertFalse(digits("1"));
        assertFalse(key(Canvas.RIGHT));
        assertFalse(digits("4"));
        assertEquals("0104YYYY", date.getText());
        assertTrue(digits("0"));
        assertTrue(digits("18"));
        assertFalse(digits("990"));
        assertFalse(digits("4"));
        assertFalse(key(Canvas.LEFT));
        assertTrue(digits("32"));
        assertFalse(digits("1"));
        assertTrue(digits("13"));
        assertFalse(digits("2"));
        assertEquals("31121990", date.getText());

        buildForm();
        item("birth").setFocused(true);
        assertFalse(digits("441"));
        assertFalse(key(Canvas.DOWN));
        assertEquals("0404YYYY", ((DateInputScreen) item("birth")).getText());
    }

    @Test
    public void theDateEditorTakesOnlyValidValuesAndPadsOneDigit() throws Exception {
        DateInputScreen date = (DateInputScreen) item("birth");
        date.setFocused(true);
        for (String[] field : new String[][] { { "32", "7" }, { "13", "12" }, { "1899", "123", "2001" } }) {
            shown(c -> c == screen);
            key(Canvas.FIRE);
            for (String value : field) {
                ok(date, value);
            }
        }
        assertEquals("07122001", date.getText());
        shown(c -> c == screen);
    }

    @Test
    public void aPasswordShowsStarsAndIsEditedHiddenWithItsBackquotesKept() throws Exception {
        TextInputField pass = (TextInputField) item("pass");
        pass.setText("abc");
        assertEquals("abc", pass.getText());
        assertEquals("***", pass.getValueField().getText());
        pass.setFocused(true);
        shown(c -> c == screen);
        key(Canvas.FIRE);
        assertTrue((((TextBox) shown(TextBox.class::isInstance)).getConstraints() & TextField.PASSWORD) != 0);
        ok(pass, "a`b");
        assertEquals("a`b", pass.getText());
        assertEquals("***", pass.getValueField().getText());
        pass.setMasked(false);
        assertEquals("a`b", pass.getValueField().getText());
        shown(c -> c == screen);
        key(Canvas.FIRE);
        assertEquals(0, ((TextBox) shown(TextBox.class::isInstance)).getConstraints() & TextField.PASSWORD);
        ok(pass, "a`b");

        TextInputField user = (TextInputField) item("user");
        user.setFocused(true);
        shown(c -> c == screen);
        assertFalse(form.getRoot().handleKey(Canvas.KEY_NUM5, 0));
        assertEquals(0, ((TextBox) shown(TextBox.class::isInstance)).getConstraints() & TextField.PASSWORD);
        ok(user, "a`b");
        assertEquals("a'b", user.getValueField().getText());
    }

    /** The current screen once it meets the condition (the display changes it on its own thread). */
    private static Displayable shown(Predicate<Displayable> condition) throws InterruptedException {
        Display display = Display.getDisplay(midlet);
        for (int i = 0; i < 200 && !condition.test(display.getCurrent()); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.test(display.getCurrent()));
        return display.getCurrent();
    }

    /** Types the value into the open editor and presses its OK command. */
    private static void ok(CommandListener field, String value) throws Exception {
        TextBox box = (TextBox) shown(TextBox.class::isInstance);
        box.setString(value);
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object command : (Vector) commands.invoke(box)) {
            if (((Command) command).getCommandType() == Command.OK) {
                field.commandAction((Command) command, box);
            }
        }
    }
}
