/*
 * Container component that keeps a centred, non-focusable title panel as its first child, ahead of
 * any children added later. The panel is built from the field's id, and setTitle restores it to
 * the front if it was removed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public class TitledField extends UiComponent
{
    private final AdPanel titleField;

	static
	{
		CalraRel.classLoaded("k");
	}
    
	public TitledField(String id, Theme theme, String title)
	{
		super(id, theme);
        // The title's id is this field's id plus "_title"; a null id gives "null_title".
        titleField = new AdPanel((new StringBuffer(String.valueOf(id))).append("_title").toString(), title, theme);
        titleField.setAlignment(Graphics.HCENTER);
        titleField.setFocusable(false);
        titleField.setOwner(this);
        getChildren().insertElementAt(titleField, 0);
	}

	public final AdPanel getTitleField()
	{
		return titleField;
	}
    
    public final void setTitleFontColor(int color)
    {
        titleField.setTextColor(color);
    }

    public final void setTitleShadowColor(int color)
    {
        titleField.setOutlineColor(color);
    }

    public final void setTitle(String label)
    {
        titleField.setText(label);
        titleField.setAlignment(Graphics.HCENTER);
        titleField.setFocusable(false);
        titleField.setOwner(this);
        // The title is reinserted at the front only when it is missing from the children, so
        // repeated calls never add it twice.
        if (!getChildren().contains(titleField))
        	getChildren().insertElementAt(titleField, 0);
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("k");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
