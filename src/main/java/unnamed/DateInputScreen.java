/*
 * Edits a date as three digit segments, day, month and year, of sizes 2, 2 and 4, held in the
 * inherited digits buffer. A cursor and a current field index move through that buffer and must
 * stay in step. Digit keys are checked for their position and written at the cursor. LEFT and
 * RIGHT leave a field only after it is valid or zero-padded, and UP and DOWN reset an unfinished
 * field to its placeholder. FIRE, or a pointer event of type 3, opens a numeric TextBox for the
 * field; commandAction reads it back, validates and stores it, and restores the earlier screen.
 */
package unnamed;

import com.ralnerex.messenger.AppMIDlet;
import com.ralnerex.messenger.Messenger;
import com.ralnerex.messenger.Network;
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

public final class DateInputScreen extends SegmentedInputField implements CommandListener {
    static { CalraRel.classLoaded("da"); }
    
    /**
     * Current segment, 0 day, 1 month, 2 year; its first digit sits at fieldIndex*2 in digits, so
     * at 0, 2 or 4.
     */
    private int fieldIndex = 0;
    private TextBox textBox;
    private Command okCommand;
    private Command cancelCommand;
    /**
     * Screen shown before the TextBox opened; commandAction puts it back and then clears this
     * field.
     */
    private Displayable previousDisplayable;
  
    public DateInputScreen(String id, String label, Theme theme, String template) {
        super(id, label, theme, new int[] {2, 2, 4}, template);
        // Each digit cell is the width of 'M' plus 2 pixels, and both paint and handlePointer lay
        // out the boxes from it.
        cellWidth = UiResources.getInstance().measureString("M", Network.UNKNOWN, 0) + 2;
    }
    
    /**
     * Returns false after a digit is stored or focus moves to another field, and true on every
     * other path, refused digits included.
     */
    protected final boolean handleKey(int key, int gameAction) {
        char numericChar = keyToChar(key);
        if(Character.isDigit(numericChar)) {
            if(isChangeTracking())
                ChangeTracker.markChanged(this);
            // cursor positions 0-1 day, 2-3 month, 4-7 year
            switch(cursorIndex) {
                case 0:
                    // A day tens digit above 3 can only be a one-digit day, so typing 5 stores 05
                    // and the cursor skips to the month.
                    if(numericChar > '3') {
                        digits.setCharAt(cursorIndex, '0');
                        digits.setCharAt(cursorIndex + 1, numericChar);
                        cursorIndex = (cursorIndex + 2) % digitCount;
                        updateFieldFromCursor();
                        return false;
                    }
                    break;
               // After a day tens digit of 3, units above 1 are refused, so 32 cannot be typed but
               // 31 can.
               case 1: if(digits.charAt(cursorIndex - 1) == '3' && numericChar > '1') return true; break;
                case 2:
                    // Same shortcut for months: typing 4 stores 04 and the cursor jumps to the
                    // year.
                    if(numericChar > '1') {
                        digits.setCharAt(cursorIndex, '0');
                        digits.setCharAt(cursorIndex + 1, numericChar);
                        cursorIndex = (cursorIndex + 2) % digitCount;
                        updateFieldFromCursor();
                        return false;
                    }
                    break;
                // After a month tens digit of 1, only 0 to 2 are taken, which refuses 13.
                case 3: if(digits.charAt(cursorIndex - 1) == '1' && numericChar > '2') return true; break;
               // The year cannot start with 0.
               case 4: if(numericChar < '1') return true; break;
                // A year starting with 1 must go on with 9, so 19 is taken and 18 is refused;
                // years starting with 2 or more are not limited here.
                case 5: if(digits.charAt(cursorIndex - 1) == '1' && numericChar < '9') return true; break;
             }
            // Accepted digit: store it, step right (wrapping to the first digit after the last
            // one) and recompute which field now holds the cursor.
            digits.setCharAt(cursorIndex, numericChar);
            cursorIndex = (cursorIndex + 1) % digitCount;
            updateFieldFromCursor();
            return false;
        }
        else if(gameAction == Canvas.LEFT)
        {
            // LEFT on a field's first digit leaves the field only if the value is valid or a lone
            // day or month digit can be padded, e.g. 7 then LEFT gives 07; an incomplete year is
            // never padded and keeps focus.
            if(fieldIndex << 1 == cursorIndex) {
                if(isFieldValid(fieldIndex)) {
                    previousField();
                    return false;
                }
                if(fieldIndex != 2)
                    if(padFieldIfNeeded(fieldIndex)) {
                        previousField();
                        return false;
                    } else {
                        return true;
                    }
             } else {
                // Inside a field, LEFT only moves the cursor back one digit.
                cursorIndex = (cursorIndex - 1) % digitCount;
             }
         } else if(gameAction == Canvas.RIGHT)
         {
            // RIGHT follows the same validate-or-pad rule from any digit of the field; from the
            // year it wraps to the day.
            if(isFieldValid(fieldIndex)) {
                nextField();
                return false;
            }
            if(fieldIndex != 2)
                if(padFieldIfNeeded(fieldIndex)) {
                    nextField();
                    return false;
                } else {
                    return true;
                }
         } else if(gameAction != Canvas.DOWN && gameAction != Canvas.UP) {
            if(gameAction == Canvas.FIRE)
            {
                // Kept so commandAction can return to this screen.
                Display display = Display.getDisplay(AppMIDlet.getInstance());
                previousDisplayable = display.getCurrent();
                String fieldText = getFieldText(fieldIndex);
                UiResources ui = UiResources.getInstance();
                String device = ui.getSetting("device");
                if(device == null) device = "";
                boolean lgsetting = "lg_kp500".equals(device.toLowerCase());
               // Text that is not a number, such as a placeholder, is not carried over, so the
               // TextBox starts empty.
               try {
                    Integer.parseInt(fieldText);
                } catch(Exception exception) {
                    fieldText = null;
                }
                
                switch(fieldIndex) {
                    case 0: textBox = new TextBox(ui.getString("%TXT_DAY%"), fieldText, segmentSizes[0], TextField.NUMERIC); break;
                    case 1: textBox = new TextBox(ui.getString("%TXT_MONTH%"), fieldText, segmentSizes[1], TextField.NUMERIC); break;
                   case 2: textBox = new TextBox(ui.getString("%TXT_YEAR%"), fieldText, segmentSizes[2], TextField.NUMERIC); break;
                }
                
                // With the lg_kp500 device setting the box takes one extra character;
                // commandAction trims the input back to the segment size.
                if(lgsetting) textBox.setMaxSize(textBox.getMaxSize() + 1);
                // Commands are built once and reused on every later TextBox.
                okCommand = okCommand == null ? new Command(ui.getString("%TXT_OK%"), Command.OK, 1) : okCommand;
                cancelCommand = cancelCommand == null ? new Command(ui.getString("%TXT_CANCEL%"), Command.CANCEL, 2) : cancelCommand;
                textBox.addCommand(okCommand);
                textBox.addCommand(cancelCommand);
                textBox.setCommandListener(this);
                display.setCurrent(textBox);
            }
        } else {
            // Reached on UP or DOWN: an invalid field that cannot be padded (always the case for
            // the year) is reset to its placeholder, so a half-typed year shows YYYY again.
            if(!isFieldValid(fieldIndex) && (fieldIndex == 2 || !padFieldIfNeeded(key))) {
                switch (fieldIndex) 
                {
                    case 0:
                        setFieldText(0, "DD");
                        break;
                    case 1:
                        setFieldText(1, "MM");
                        break;
                    case 2:
                        setFieldText(2, "YYYY");
                        break;
                }
            }
         }
        return true;
    }

   private void nextField() {
        // Wraps from the year back to the day and puts the cursor on the first digit of the new
        // field.
        fieldIndex = (fieldIndex + 1) % segmentSizes.length;
        syncCursorToField();
   }

    private void previousField() {
        // Does not wrap, so moving back from the day field stays on it.
        if(fieldIndex <= 0)
            return;
        fieldIndex = (fieldIndex - 1) % segmentSizes.length;
        syncCursorToField();
    }

    /**
     * Works on the field at fieldIndex: if its first digit is set and its second is not, e.g. 7D,
     * it becomes 07; returns whether it padded.
     */
    private boolean padFieldIfNeeded(int field) 
    {
        boolean padded = false;
        int digitIndex = fieldIndex << 1;
        char firstChar = digits.charAt(digitIndex);
        if(Character.isDigit(firstChar) && !Character.isDigit(digits.charAt(digitIndex + 1))) {
            digits.setCharAt(digitIndex, '0');
            digits.setCharAt(digitIndex + 1, firstChar);
            padded = true;
        }
        return padded;
    }

    /**
     * Parses the whole segment, so any non-digit such as a placeholder letter fails; day must be
     * at most 31, month at most 12, year at least 1900.
     */
    private static boolean isValidFieldValue(int fieldNumber, String value) {
        try {
            int intValue = Integer.parseInt(value);
            switch(fieldNumber) {
                case 0: if(intValue > 31) return false; break;
                case 1: if(intValue > 12) return false; break;
                case 2: if(intValue < 1900) return false; break;
            }
        } catch(Exception e) {
            return false;
      }
        
        return true;
    }

    private boolean isFieldValid(int field) {
        return isValidFieldValue(field, getFieldText(field));
    }

    /**
     * Slices digits by the fixed 2, 2, 4 layout; any other index gives null, which
     * isValidFieldValue treats as invalid.
     */
    private String getFieldText(int field) {
        switch (field) 
        {
            case 0:
                return digits.toString().substring(0, 2);
            case 1:
                return digits.toString().substring(2, 4);
            case 2:
                return digits.toString().substring(4, 8);
        }
        return null;
    }

    /**
     * Writes text from the first digit of the segment at fieldIndex onward; callers pass text as
     * long as that segment.
     */
    private void setFieldText(int fieldNumber, String text) {
        int digitIndex = fieldIndex << 1;
        for(int j = 0; j < text.length(); j++)
            digits.setCharAt(digitIndex++, text.charAt(j));

    }

    private void syncCursorToField() {
        cursorIndex = fieldIndex << 1;
    }

    /**
     * Finds the field under the cursor by running sums of the segment sizes: cursor 5 is not below
     * 2 or 4 but is below 8, so field 2.
     */
    private void updateFieldFromCursor() {
        int posSum = 0;
        for(int i = 0; i < segmentSizes.length; i++)
        {
            posSum += segmentSizes[i];
            if(cursorIndex < posSum) {
               fieldIndex = i;
               return;
              }
        }

    }

    protected final void paint(Graphics graphics) {
        super.paint(graphics);
        int boxX = left + paddingLeft;
        int boxY = top + paddingTop + labelField.height + 2;
        // Focused items get the gradient background; unfocused ones move the cursor back to the
        // start of the current field, so editing resumes there.
        if(isFocused()) {
            UiResources.fillGradient(graphics, left, boxY - 2, width, itemHeight + 5, resources.pickColor(UiResources.colorsAlt), resources.pickColor(UiResources.colorsDeep));
        } else {
            syncCursorToField();
       }
        UiResources ui = UiResources.getInstance();
        // the field highlight blinks with the frame timer
        boolean showCursor = (MainCanvas.getFrameTime() & 0x200) == 0;
        int charIndex = 0;
        for(int field = 0; field < segmentSizes.length; field++) {
            int segLen = segmentSizes[field];
            // A box is segLen cells plus 2 pixels, so with cellWidth 10 the year box is 42 wide.
            int boxWidth = segLen * cellWidth + 2;
            graphics.setColor(0xffffff);
            graphics.fillRect(boxX + 1, boxY + 1, boxWidth - 1, itemHeight - 1);
            // The border is orange only on the current field of a focused item while the blink is
            // on, otherwise grey; the extra rectangle below thickens the highlighted border.
            graphics.setColor(!isFocused() ? 0x666666 : fieldIndex != field || !showCursor ? 0x666666 : 0xfa5800);
            graphics.drawRect(boxX, boxY, boxWidth, itemHeight);
            if(isFocused() && fieldIndex == field && showCursor)
                graphics.drawRect(boxX - 1, boxY - 1, boxWidth + 2, itemHeight + 2);
            boxX += 4;
            for(int i = 0; i < segLen; i++) {
                // When focused, the digit under the cursor is orange; other entered digits are
                // dark grey and placeholder letters light grey.
                if(!isFocused() || charIndex != cursorIndex)
                    if(Character.isDigit(digits.charAt(charIndex)))
                        ui.setTextColor(0x666666);
                    else
                        ui.setTextColor(0x999999);
                else
                  ui.setTextColor(0xfa5800);
                ui.drawChar(graphics, digits.charAt(charIndex++), boxX, boxY);
                boxX += cellWidth;
             }
            // Gap before the next box; charIndex keeps counting across boxes so it matches
            // positions in digits.
            boxX += 6;
         }

     }

    public final void handlePointer(int x, int y, int type) {
        Messenger.getInstance().getScreenManager().setFocusedItem(this);
        // The day covers x up to two cells plus 2 pixels past the left padding, the month the next
        // two cells plus 8 pixels, and anything further right is the year.
        int firstBox = left + paddingLeft + 2 * cellWidth + 2;
        if(x < firstBox) {
            fieldIndex = 0;
        } else
        {
            int secondBox = firstBox + 2 * cellWidth + 8;
            if(x < secondBox)
                fieldIndex = 1;
            else
                fieldIndex = 2;
        }
        // Type 3 opens the TextBox for the chosen field as if FIRE were pressed.
        if(type == 3)
           handleKey(-1, Canvas.FIRE);
    }

    public final void commandAction(Command command, Displayable disp) {
        // When the preview hook takes the command, the TextBox stays as it is.
        if(CalraRel.previewCommandAction(this, command, disp))
            return;
        if(command.getCommandType() == Command.OK) {
            String text = textBox.getString();
            int maxLen = segmentSizes[fieldIndex];
            // Trimming is needed when the device setting allowed one extra character.
            if(text.length() > maxLen) {
                text = text.substring(0, maxLen);
                textBox.setString(text);
            }
            // A year shorter than four digits leaves the TextBox open and stores nothing, as does
            // an out-of-range value below.
            if(fieldIndex == 2 && text.length() < 4) 
                return;
            // A one-digit day or month is padded, 7 becomes 07, before it is validated.
            if((fieldIndex == 0 || fieldIndex == 1) && text.length() < 2)
                text = "0" + text;
            if(!isValidFieldValue(fieldIndex, text))
                return;
            if(isChangeTracking())
                ChangeTracker.markChanged(this);
            setFieldText(fieldIndex, text);
            nextField();
        }
        // Reached on Cancel, any other command and an accepted OK; it restores the earlier screen
        // and drops the TextBox.
        Display.getDisplay(AppMIDlet.getInstance()).setCurrent(previousDisplayable);
        previousDisplayable = null;
        textBox = null;
    }

    public static void staticSuperCleaningRoutine() {}
    public static void staticClinitSuperClone() { CalraRel.classLoaded("da"); }
}
