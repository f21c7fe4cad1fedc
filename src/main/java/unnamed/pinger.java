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
			timer.schedule(task, 0, 1000 * Integer.parseInt(intervalField.getString()));
		} catch (IllegalArgumentException e) {	// no interval, or not a positive one: the form again
			timer.cancel();
			mainScreen();
		}
	}

	public void startApp(){
		display = Display.getDisplay(this);
		mainScreen();
	}

	public void pauseApp(){}

	public void destroyApp(boolean i){
		if (timer != null) timer.cancel();
		notifyDestroyed();
	}

	public void commandAction(Command c, Displayable d){
  
    if (CalraRel.previewCommandAction(this, c, d)) {
      return;
    }
		String cmdL = c.getLabel();
		if(cmdL.equals("Exit")) destroyApp(true);
		else if(cmdL.equals("Stop")){
			timer.cancel();
			mainScreen();
		}
		else if(cmdL.equals("Ok")) pingHTTP();
	}

	static TextField getHostField(pinger p){ return p.hostField; }
	static Form getForm(pinger p){ return p.form; }

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("pinger");
	}

	public static void staticSuperCleaningRoutine() {}
}
