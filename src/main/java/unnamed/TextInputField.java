/*
 * Labelled text field that shows its value inline and edits it in the platform's full-screen
 * TextBox. A FIRE press, a digit key or a tap saves the current screen and opens the TextBox
 * preset with the value, with this object as command listener. commandAction then stores the
 * result through setText and restores the saved screen, so the two halves must run in that order.
 * setText is the one path that updates the display, applying masking or the hint. setState and
 * setHelpText add validation icons and a red help line.
 */
package unnamed;

import com.ralnerex.messenger.AppMIDlet;
import com.ralnerex.messenger.UiResources;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import calrarel.CalraRel;

/**
 * Field for text editing.
 */
public class TextInputField extends UiComponent implements ValidatableComponent, CommandListener
{
	protected AdPanel valueField;
	private AdPanel labelField;
	private AdPanel helpField;
	private int maxLength = 100;
	private int inputFlags;
	private boolean masked = false;
	private	boolean enabled = true;
	private String hintText;
	/**
	 * The real value; valueField may show a mask or the hint instead.
	 */
	private String text = "";
	private Object tag;
	/**
	 * Screen that was current before the editor opened; commandAction switches back to it and
	 * clears this.
	 */
	private Displayable previousDisplayable;
	private TextBox textBox;
	/**
	 * Set only when an edit is confirmed with OK; callers reset it through setSubmitted.
	 */
	private boolean submitted = false;
	private boolean changeTracking;
	private Command okCommand;
	private Command cancelCommand;

	static
	{
		CalraRel.classLoaded("h");
	}
	
	public TextInputField(String id, String label, String text, Theme theme)
	{
		super(id, theme);

		setFocusable(true);
		drawBorder = false;
		paddingLeft = 0;
		paddingTop = 2;
		
		// setup the text components
        labelField = new AdPanel("", label, null);
        labelField.setFocusable(false);
        labelField.setTextColor(0x666666);
        labelField.setAlignment(Graphics.HCENTER);
        labelField.paddingLeft = 4;
        add(labelField);
        valueField = new AdPanel("", text, null);
        valueField.setFocusable(false);
        add(valueField);
        
        setText(text);	// set the initial value
	}
	
	
	public final void setLabelColor(int color)
	{
		labelField.setTextColor(color);
	}

	public final void setLabelOutlineColor(int color)
	{
		labelField.setOutlineColor(color);
	}

	
	public final String getText()
	{
		return text;
	}
	
	/**
	 * Stores the raw value and refreshes what valueField shows. When masked it shows one '*' per
	 * character, so "abc" shows "***". An empty or null value shows the hint in grey if there is
	 * one, otherwise nothing. Because setMasked and setHint call this method too, they also mark
	 * the field changed when tracking is on.
	 */
	public final void setText(String value)
	{
		text = value;
		if (changeTracking) ChangeTracker.markChanged(this);
		if (value != null && value.length() > 0)
		{
			valueField.setTextColor(0x000000);
			valueField.setSecondaryColor(0x000000);
			valueField.setAlignment(0);
			if (masked)
			{
				char[] mask = new char[value.length()];
				for (int i=0; i<mask.length; i++)
					mask[i] = '*';
				valueField.setText(new String(mask));
			}
			else
				valueField.setText(value);
		}
		else if (hintText != null && hintText.length() > 0)
		{
			valueField.setTextColor(0x999999);
			valueField.setSecondaryColor(0x999999);
			valueField.setAlignment(0);
			valueField.setText(hintText);
		}
		else
			valueField.setText("");
		if (getParent() != null)
			getParent().layoutChildren();
		// A type-1 UiEvent goes to the theme after every value change.
		theme.onEvent(new UiEvent(this, 1, null));
	}
	
	public final void setHelpText(String text)
	{
		if (text == null || text.length() <= 0)
		{
			if (helpField != null)
			{
				remove(helpField);
				helpField = null;
	    		if (getParent() != null)
	    			getParent().layoutChildren();
			}
		}
		else
		{
			if (helpField == null)
			{
				helpField = new AdPanel("", text, theme);
				helpField.setFocusable(false);
				helpField.setTextColor(0x9e0b0f);
				helpField.setAlignment(Graphics.HCENTER);
				helpField.paddingLeft = 4;
				add(helpField);
			}
			else
				helpField.setText(text);
    		if (getParent() != null)
    			getParent().layoutChildren();				
		}
	}
    
	public final void setLabel(String text)
	{
		if (text == null)
			return;		// ignore null values
		labelField.setText(text);
	}
    
	public void setLayoutWidth(int width)
	{
    	super.setLayoutWidth(width);
    	layoutChildren();	// prepare size for the new width
    	// The content ends 2 pixels below the help panel when one exists, otherwise below the
    	// value panel; total height adds 4.
    	if (helpField != null)
    		contentHeight = helpField.top + helpField.height + 2;
    	else
    		contentHeight = valueField.top + valueField.height + 2;
    	height = contentHeight + 4;
	}
	
	public final void setMasked(boolean masked)
	{
		this.masked = masked;
		setText(text);
	}
	
    public void handlePointer(final int x, final int y, final int type)
    {
    	// Pointer event type 3 acts as a FIRE press, which opens the editor, and then sends a
    	// type-2 UiEvent to the theme.
    	if (type == 3)
        {
        	handleKey(-1, Canvas.FIRE);
        	if (theme != null)
        		theme.onEvent(new UiEvent(this, 2, null));
    	}
	}

    protected boolean handleKey(int key, int gameAction)
    {
    	if (!enabled)
    		return true;	// not interested. Pass on to parent
    	// FIRE or any digit key opens the editor; the digit pressed is not inserted into it.
    	if (gameAction == Canvas.FIRE || key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9)
    	{
    		Display display = Display.getDisplay(AppMIDlet.getInstance());
    		previousDisplayable = display.getCurrent();
    		UiResources resources = UiResources.getInstance();
    		okCommand = new Command(resources.getString("%TXT_OK%"), Command.OK, 1);
    		cancelCommand = new Command(resources.getString("%TXT_CANCEL%"), Command.CANCEL, 2);
    		// The PASSWORD bit is set or cleared on each opening to follow the current masked
    		// flag, while other bits from setInputFlags are kept.
    		if (masked)
    			inputFlags |= TextField.PASSWORD;
    		else
    			inputFlags &= ~TextField.PASSWORD;
    		String text = this.text;
    		if (this.text != null && (this.text.equals("********") || this.text.equals(UiResources.getInstance().getString("%TXT_CLICKHERE_PM%"))))	// empty password or background text
    			text = "";
    		// The editor's input is capped at maxLength, 100 unless setMaxLength changed it.
    		textBox = new TextBox(labelField.getText(), text, maxLength, inputFlags);
    		textBox.addCommand(okCommand);
    		textBox.addCommand(cancelCommand);
    		textBox.setCommandListener(this);
    		display.setCurrent(textBox);
    		return false;
    	}
    	else
    		return true;
    }

    protected void paint(Graphics g)
    {
    	valueField.setHighlighted(isFocused());
    	super.paint(g);
    }

	public void commandAction(Command command, Displayable displayable)
	{
		if (CalraRel.previewCommandAction(this, command, displayable))
			return;	// middleware is handling the call
		// Only OK stores the edited text and marks the field submitted; Cancel leaves the value
		// unchanged. With either command the saved screen returns and the editor and command
		// references are dropped, so the next opening builds fresh ones.
		if (command == okCommand)
		{
			String newText = textBox.getString();
			if (masked)		// don't filter special chars
				setText(newText);
			else
				setText(newText.replace('`', '\''));	// converts the backquote to an apostrophe
			submitted = true;
		}
		Display.getDisplay(AppMIDlet.getInstance()).setCurrent(previousDisplayable);
		previousDisplayable = null;
		textBox = null;
		okCommand = null;
		cancelCommand = null;
	}
    
    public final AdPanel getValueField()
    {
    	return valueField;
    }

	public final void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}

	public final int getState()
	{
    	return labelField.getState();
	}
	
    /**
     * State 1 shows the not-ok icon and error styling. States 2 and 3 clear the error and help
     * text and show an ok or spinner icon. Any other value clears the error, the help text and the
     * icon.
     */
    public final void setState(int state)
    {
    	labelField.setState(state);
    	if (state == 1)
    	{
    		valueField.setIcon(new TextLabel("input_notok", 1));
    		setError(true);
    	}
    	else if (state == 2)
    	{
    		setError(false);
			setHelpText(null);
    		valueField.setIcon(new TextLabel("input-ok", 1));
    	}
    	else if (state == 3)
    	{
    		setError(false);
			setHelpText(null);
    		valueField.setIcon(new TextLabel("spinner_s", 7));
    	}
    	else
    	{
    		setError(false);
			setHelpText(null);
    		valueField.setIcon(null);
    	}
    }
 
    public final Object getTag()
    {
    	return tag;
    }
    
    public final void setTag(Object tag)
    {
    	this.tag = tag;
    }
    
    public final boolean isEnabled()
    {
    	return enabled;
    }
    
    public final void setEnabled(boolean enabled)
    {
    	this.enabled = enabled;
    }
  
    public final void setInputFlags(int flags)
    {
    	inputFlags = flags;
    }

    public final boolean isChangeTracking()
    {
    	return changeTracking;
    }
    
    public final void setChangeTracking(boolean tracking)
    {
    	changeTracking = tracking;
    }

    public final void setHint(String text)
    {
    	hintText = text;
    	setText(this.text);
    }
    
    public final boolean isSubmitted()
    {
    	return submitted;
    }
    
    public final void setSubmitted(boolean submitted)
    {
    	this.submitted = submitted;
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("h");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
