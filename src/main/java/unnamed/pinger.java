/*
 * A MIDlet with one Form that switches between a settings screen (host and interval fields) and a
 * running screen with a Stop command. Ok starts a Timer that schedules a PingTask at once and then
 * every interval seconds. Stop cancels the timer and rebuilds the settings screen, and Exit
 * cancels any timer before the app ends. PingTask reaches the host field and the form through the
 * static getters.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import calrarel.CalraRel;

public class pinger extends MIDlet implements CommandListener {
	private Display display;
	private Form form = new Form("MobiPhinger");
	private TextField hostField = new TextField("Free site", "t.globe.com.ph", 50, TextField.URL);
	private TextField intervalField = new TextField("Interval", "10", 3, TextField.NUMERIC);
	private StringItem infoItem = new StringItem("Visit us at: ", "http://tools.example");
	private Command okCommand = new Command("Ok", Command.OK, 1);
	private Command exitCommand = new Command("Exit", Command.EXIT ,2);
	private Command stopCommand = new Command("Stop", Command.STOP, 1);
	private Timer timer;

	static {
		CalraRel.classLoaded("pinger");
	}

	public void mainScreen(){
		form.deleteAll();
		// Removing a command that is not on the form has no effect, so the same method serves the
		// first show and the return from Stop.
		form.removeCommand(stopCommand);
		form.append(hostField);
		form.append(intervalField);
		form.append(infoItem);
		form.addCommand(exitCommand);
		form.addCommand(okCommand);
		form.setCommandListener(this);
		display.setCurrent(form);
	}

	public void pingHTTP(){
		form.deleteAll();
		form.removeCommand(okCommand);
		form.addCommand(stopCommand);
		timer = new Timer();
		PingTask task = new PingTask(this);
		try {
			// Seconds times 1000, so the default 10 gives a 10000 ms period; the
			// NumberFormatException from an empty field is a subclass of IllegalArgumentException,
			// so the catch covers it.
			timer.schedule(task, 0, 1000 * Integer.parseInt(intervalField.getString()));
		} catch (IllegalArgumentException e) {	// no interval, or not a positive one: the form again
			timer.cancel();
			mainScreen();
		}
	}

	public void startApp(){
		// The Display is fetched before mainScreen needs it.
		display = Display.getDisplay(this);
		mainScreen();
	}

	public void pauseApp(){}

	public void destroyApp(boolean unconditional){
		if (timer != null) timer.cancel();
		notifyDestroyed();
	}

	public void commandAction(Command command, Displayable displayable){
  
    if (CalraRel.previewCommandAction(this, command, displayable)) {
      return;
    }
		// Commands are told apart by label text, so these strings must match the labels given to
		// the commands above.
		String label = command.getLabel();
		if(label.equals("Exit")) destroyApp(true);
		else if(label.equals("Stop")){
			// Stop is only on the form after pingHTTP has created the timer.
			timer.cancel();
			mainScreen();
		}
		else if(label.equals("Ok")) pingHTTP();
	}

	/**
	 * Static access for code in the package, such as PingTask, which is given this MIDlet.
	 */
	static TextField getHostField(pinger midlet){ return midlet.hostField; }
	static Form getForm(pinger midlet){ return midlet.form; }

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("pinger");
	}

	public static void staticSuperCleaningRoutine() {}
}
