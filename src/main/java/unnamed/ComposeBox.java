/*
 * Provides a text editor of up to 1024 characters for writing a message, with Send, Back, Insert
 * emoticon and Insert quick text commands. Each command is reported to the Theme listener as a
 * UiEvent: 2 with the text for send, 5 for back, 3 for emoticon and 4 for quick text. After that,
 * the previous screen is shown again and the main canvas goes back to full-screen mode. The
 * target, payload and pending contact fields are only stored here for callers to read back.
 */
package unnamed;

import com.ralnerex.messenger.AppMIDlet;
import com.ralnerex.messenger.Messenger;
import com.ralnerex.messenger.UiResources;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

import javax.microedition.lcdui.Display;
import calrarel.CalraRel;

public final class ComposeBox extends TextBox implements CommandListener {
  static {
    CalraRel.classLoaded("dg");
  }

  private final Command sendCommand;
  private final Command backCommand;
  private Command emoticonCommand;
  private Command quickTextCommand;
  private ChatEntry target;
  private String payload;
  private Ticker ticker;
  private Theme listener;
  private Displayable previousDisplayable;
  private ChatContact pendingContact;

  public ComposeBox(final Theme listener, final Displayable previousDisplayable) {
    super("Compose", null, 1024, TextField.ANY);
    this.listener = listener;
    this.previousDisplayable = previousDisplayable;
    setCommandListener(this);
    final UiResources ui = UiResources.getInstance();
    sendCommand = new Command(ui.getString("%TXT_SEND%"), Command.OK, 1);
    backCommand = new Command(ui.getString("%TXT_BACK%"), Command.BACK, 2);
    emoticonCommand = new Command(ui.getString("%TXT_INSERT_EMOTICON%"), Command.SCREEN, 3);
    quickTextCommand = new Command(ui.getString("%TXT_INSERT_QUICKTEXT%"), Command.SCREEN, 4);
    addCommand(sendCommand);
    addCommand(backCommand);
    addCommand(emoticonCommand);
    addCommand(quickTextCommand);
    ticker = new Ticker("");
    setTicker(ticker);
  }

  public final void commandAction(final Command command, final Displayable screen) {
    // When the preview call returns true, this method does nothing at all, including skipping the
    // full-screen reset.
    if (!CalraRel.previewCommandAction(this, command, screen)) {
      String text;
      if (command == sendCommand) {
        text = getString();
        // Backticks are turned into apostrophes before the text is handed to the listener.
        text = text.replace('`', '\'');
        listener.onEvent(new UiEvent(null, 2, text));
        Display.getDisplay(AppMIDlet.getInstance()).setCurrent(previousDisplayable);
      } else if (command == backCommand) {
        listener.onEvent(new UiEvent(null, 5, null));
        Display.getDisplay(AppMIDlet.getInstance()).setCurrent(previousDisplayable);
      } else if (command == emoticonCommand) {
        listener.onEvent(new UiEvent(null, 3, null));
        Display.getDisplay(AppMIDlet.getInstance()).setCurrent(previousDisplayable);
      } else if (command == quickTextCommand) {
        listener.onEvent(new UiEvent(null, 4, null));
        Display.getDisplay(AppMIDlet.getInstance()).setCurrent(previousDisplayable);
      }

      // Runs for every command that was not intercepted, including commands none of the branches
      // match.
      Messenger.getInstance().getCanvas().setFullScreenMode(true);
    }
  }

  public final void appendText(final String text) {
    // TextBox.setString throws IllegalArgumentException if the combined text exceeds the 1024
    // character maximum.
    setString(new StringBuffer().append(getString()).append(text).toString());
  }

  public final void setTickerText(final String text) {
    ticker.setString(text);
  }

  public final String getPayload() {
    return payload;
  }

  public final void setPayload(final String payload) {
    this.payload = payload;
  }

  public final ChatEntry getTarget() {
    return target;
  }

  public final void setTarget(final ChatEntry target) {
    this.target = target;
  }

  public final ChatContact getPendingContact() {
    return pendingContact;
  }

  public final void setPendingContact(final ChatContact pendingContact) {
    this.pendingContact = pendingContact;
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("dg");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
