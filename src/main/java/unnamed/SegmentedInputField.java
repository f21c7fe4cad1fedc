/*
 * Editable row of single-digit cells, split into groups sized by segmentSizes, with a centred grey
 * label above and an optional red help line below. The buffer starts as the template. Keypad
 * digits overwrite one cell at a time at a wrapping cursor, and paint draws every cell from that
 * buffer. As a result, getText returns entered digits mixed with any template characters still in
 * place. When change tracking is on, each digit entered is reported to ChangeTracker.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.ralnerex.messenger.Network;
import com.ralnerex.messenger.UiResources;

import calrarel.CalraRel;

/**
 * Input component adapted for entering data in designated fields.
 */
public class SegmentedInputField extends UiComponent implements ValidatableComponent
{
	private boolean changeTracking;
	
	/**
	 * Its length must reach digitCount, because handleKey and paint index positions 0 to
	 * digitCount - 1 directly; the template supplies these placeholder characters.
	 */
	protected final StringBuffer digits;		// the digits and template strings
	protected final int[] segmentSizes;			// edit segment sizes
	
	private AdPanel helpField;
	protected final int itemHeight;
	protected final AdPanel labelField;		// label shown above the digit cells
	
	protected int cellWidth;
	protected int digitCount;			// total number of edit characters
	/**
	 * Index into digits of the cell being edited; the wrapping arithmetic in handleKey keeps it
	 * within 0..digitCount-1.
	 */
	protected int cursorIndex = 0;

	static
	{
		CalraRel.classLoaded("di");
	}
	
	public SegmentedInputField(String id, String label, Theme theme, int[] newSegmentSizes, String template)
	{
		super(id, theme);
		
		// initialize segment data
		segmentSizes = newSegmentSizes;
		// Example: segments {3, 3, 4} give digitCount 10, all in one buffer.
		for (int i=0; i<segmentSizes.length; i++)
			digitCount += segmentSizes[i];
		digits = new StringBuffer(digitCount);
		digits.append(template);		// initialize with template string

		itemHeight = UiResources.getInstance().getLineHeight(0);
		// Every cell is as wide as a rendered zero plus 6 pixels.
		cellWidth = UiResources.getInstance().measureString("0", Network.UNKNOWN, 0) + 6;

		// setup the field box
		setStyle(0);
		setFocusable(true);
		paddingLeft = 4;
		paddingTop = 2;
		
		
		// setup the text components
        labelField = new AdPanel("", label, null);
        labelField.setTextColor(0x666666);
        labelField.setAlignment(Graphics.HCENTER);
        labelField.setFocusable(false);
        labelField.paddingLeft = 0;
        add(labelField);
	}

	
    /** The digits entered, with the template's characters where none is. */
    public final String getText()
    {
        return digits.toString();
    }

    public final void setLayoutWidth(int width)
    {
    	super.setLayoutWidth(width);
    	layoutChildren();	// prepare size for the new width
    	// Stacks the label, one digit row plus 5 pixels, then the help line and a 2-pixel gap if
    	// present; the outer height adds 4.
    	contentHeight = labelField.top + labelField.height + itemHeight + 5;		// don't forget to adjust for digits segment
    	if (helpField != null)
    		contentHeight += helpField.height + 2;
    	height = contentHeight + 4;
    }
    
	public final void layoutChildren()
	{
		super.layoutChildren();
		if (helpField != null)
			helpField.top = labelField.top + labelField.height + itemHeight + 5;
	}

    /**
     * Returns false when the key was consumed and true to pass it to the parent.
     */
    protected boolean handleKey(int key, int gameAction)
    {
		char c = keyToChar(key);
		if (Character.isDigit(c))
		{
			if (changeTracking) ChangeTracker.markChanged(this);
			// A digit overwrites the cell under the cursor and advances it; with ten cells, (9 +
			// 1) % 10 wraps from the last cell to 0.
			digits.setCharAt(cursorIndex, c);
			cursorIndex = (cursorIndex + 1) % digitCount;
			return false;
		}
		else if (gameAction == Canvas.LEFT)	// cursor left
		{
			// Moving left from cell 0 wraps to the last cell, digitCount - 1.
			cursorIndex = (cursorIndex - 1 < 0) ? digitCount - 1 : cursorIndex - 1;
			return false;
		}
		else if (gameAction == Canvas.RIGHT)	// cursor right
		{
			cursorIndex = (cursorIndex + 1) % digitCount;
			return false;
		}
		else
			return true;
    }

   /**
    * Maps keypad keys to their digit; any other key gives 'a', which handleKey rejects as a
    * non-digit before testing for cursor moves.
    */
   static char keyToChar(int virtualKey)
    {
    	char c;
    	switch (virtualKey)
    	{
	    	case Canvas.KEY_NUM0:
	    	    c = '0';
		    	break;			    	
	    	    
	    	case Canvas.KEY_NUM1:
	    	    c = '1';
		    	break;			    	
	    		
	    	case Canvas.KEY_NUM2:
	    	    c = '2';
		    	break;			    	
	    		
	    	case Canvas.KEY_NUM3:
	    	    c = '3';
		    	break;			    	
	    		
	    	case Canvas.KEY_NUM4:
	    	    c = '4';
		    	break;			    	
	    		
	    	case Canvas.KEY_NUM5:
	    	    c = '5';
		    	break;			    	
	    		
	    	case Canvas.KEY_NUM6:
	    	    c = '6';
		    	break;			    	
	    		
	    	case Canvas.KEY_NUM7:
	    	    c = '7';
		    	break;			    	
	    		
	    	case Canvas.KEY_NUM8:
	    	    c = '8';
		    	break;			    	
	    		
	    	case Canvas.KEY_NUM9:
	    	    c = '9';
		    	break;			    	
	    		
	    	default:
	    	    c = 'a';
		    	break;			    	
    	}
		return c;
    }

    protected void paint(Graphics g)
    {
    	super.paint(g);
    	
    	// For DateInputScreen instances only the inherited painting runs and the cell grid is
    	// skipped.
    	if (this instanceof DateInputScreen)
    		return;
    	
    	int x = left + paddingLeft;
    	int y = top + paddingTop + labelField.height + 2;
    	
		if (isFocused())
			UiResources.fillGradient(g, left, y-2, width, itemHeight+5, resources.pickColor(UiResources.colorsAlt), resources.pickColor(UiResources.colorsDeep));
		
    	UiResources resources = UiResources.getInstance();
    	// The cursor shows while bit 0x200 of the frame time is clear, so it toggles every 512
    	// time units.
    	boolean cursorOn = (MainCanvas.getFrameTime() & 0x200) == 0;	// cursor blinks
    	for (int i=0, digitIndex=0; i<segmentSizes.length; i++)
    	{
    		if (i > 0)
    		{
    			g.setColor(0x999999);
    			// Before every group but the first, a short grey dash fills the 6-pixel gap left
    			// by the previous group.
    			g.drawLine(x-6, y+itemHeight/2, x-3, y+itemHeight/2);
    		}
    		for (int j=0; j<segmentSizes[i]; j++, digitIndex++)
    		{
    			g.setColor(0xFFFFFF);
				g.fillRect(x+1, y+1, cellWidth-1, itemHeight-1);
				// Only the focused cell under the cursor gets the orange outline and a second,
				// wider rectangle, and only in the blink-on phase.
				g.setColor( (isFocused() && digitIndex == cursorIndex)? (cursorOn ? 0xfa5800 : 0x666666) : 0x666666);
    			g.drawRect(x, y, cellWidth, itemHeight);
    			if (isFocused() && digitIndex == cursorIndex && cursorOn)
    				g.drawRect(x-1, y-1, cellWidth+2, itemHeight+2);
				
				// Cells still holding a template character are drawn lighter than entered digits.
				if (Character.isDigit(digits.charAt(digitIndex)))
			    	resources.setTextColor(0x666666);
				else
			    	resources.setTextColor(0x999999);
    			resources.drawChar(g, digits.charAt(digitIndex), x + 3, y);
    	    	x += cellWidth + 3;
    		}
    		x += 6;	// extra for spaces between groups
    	}
    }

    public final int getState()
    {
    	return labelField.getState();
    }
    
    /**
     * State 1 marks the field as failed; any other value clears the error and removes the help
     * text.
     */
    public final void setState(int state)
    {
    	labelField.setState(state);
    	if (state == 1)
    	{
    		setError(true);
    	}
    	else
    	{
    		setError(false);
			setHelpText(null);
    	}
    }
    
	public final boolean isChangeTracking()
	{
		return changeTracking;
	}
	
	public final void setChangeTracking(boolean tracking)
	{
		changeTracking = tracking;
	}

    
    /**
     * Null or empty text removes the help panel; otherwise the panel is created on first use or
     * its text is replaced. Either change asks the parent to lay out again.
     */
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

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("di");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
