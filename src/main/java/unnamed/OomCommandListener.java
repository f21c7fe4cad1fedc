/*
 * Handles two commands of a screen: exit ends the app, and the other opens a download page with
 * the device setting appended and then exits as well.
 */
package unnamed;

import com.ralnerex.messenger.AppMIDlet;
import com.ralnerex.messenger.UiResources;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import calrarel.CalraRel;

final class OomCommandListener implements CommandListener {

	private final Command exitCommand;
	private final Command openUrlCommand;

	static {
		CalraRel.classLoaded("o");
	}

	OomCommandListener(MainCanvas canvas, Command exitCommand, Command openUrlCommand) {
		this.exitCommand = exitCommand;
		this.openUrlCommand = openUrlCommand;
	}

	public void commandAction(Command command, Displayable screen) {
		// CalraRel gets the first look, and a true result means the command is taken as handled.
		if (CalraRel.previewCommandAction(this, command, screen)) {
			return;
		}
		if (command == exitCommand) {
			AppMIDlet.getInstance().requestExit();
		} else if (command == openUrlCommand) {
			// Any failure while building or opening the link is ignored, so the app still exits
			// afterwards.
			try {
				final String url = new StringBuffer().append(
						"http://download.example/index.php?&v=0.94&reason=oom&dev=")
						.append(UiResources.getInstance().getSetting("device")).toString();
				AppMIDlet.getInstance().platformRequest(HandlerUI.QueryTheUrl(url));
			} catch (Exception e) {
			}
			AppMIDlet.getInstance().requestExit();
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("o");
	}

	public static void staticSuperCleaningRoutine() {}
}
