/*
 * Lays out an icon label at the left with a two-line text panel beside it, on a fixed pale colour
 * scheme. The countdown starts on the first unscrolled paint: paintContent sets dismissAt to frame
 * time plus delayMs, and a later unscrolled paint past that time calls the listener's onDismiss.
 */
package unnamed;

import com.ralnerex.messenger.Messenger;
import com.ralnerex.messenger.UiResources;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * A notice with a label and a text. It is dismissed once its display time
 * has passed, or on a key press after dismiss() has been called.
 */
public final class TimedNotice extends Panel implements Tagged {

	private final Object tag;
	private final AdPanel textPanel;
	private final Drawable label;
	private boolean dismissed = false;
	/**
	 * Display time in frame-time units; extendDelay replaces it, but a change only counts before
	 * the first unscrolled paint fixes dismissAt.
	 */
	private int delayMs = 2000;
	/**
	 * 0 means the countdown has not started yet.
	 */
	private long dismissAt;
	private final DismissListener listener;

	static {
		CalraRel.classLoaded("r");
	}

	/**
	 * 
	 * @param text body text
	 * @param iconName icon of the label
	 */
	public TimedNotice(String id, String text, String iconName, Theme theme, Object tag, DismissListener listener) {
		super(id, theme, Messenger.getInstance().getScreenManager());
		setColours(0xffffff, 0xffffff, 0xffffff, 0, 0x333333, this.resources.pickColor(UiResources.colorsPale), 0);
		this.tag = tag;
		this.listener = listener;
		label = new TextLabel(iconName, 1);
		textPanel = new AdPanel("", text, theme);
		textPanel.setLines(2);
		textPanel.setFocusable(false);
		add(textPanel);
		setAlignment(Graphics.VCENTER);
		setLayoutWidth(MainCanvas.getScreenWidth() - 4);
	}

	protected void layoutContent() {
		super.layoutContent();
		// Content height is the larger of contentHeight plus 3 and the label height plus 10; e.g.
		// with a label of 16, content 20 gives 26 and content 30 gives 33.
		contentHeight = contentHeight + 3 < label.getHeight() + 10 ? label.getHeight() + 10 : contentHeight + 3;
	}

	public void layoutChildren() {
		// The text takes the width to the right of the label, less a 4-pixel gap.
		textPanel.setLayoutWidth(width - label.getWidth() - 4);
		textPanel.setX(label.getWidth() + 4);
		int heightText = textPanel.getPreferredHeight();
		// A text shorter than the label is centred on it, e.g. label 20 and text 10 give y = 5 + 5
		// = 10; otherwise the text starts at 3.
		if (heightText < label.getHeight()) {
			textPanel.setY(5 + (this.label.getHeight() - heightText) / 2);
		} else {
			textPanel.setY(3);
		}
		layoutContent();
	}

	public boolean handleKey(int key, int gameAction) {
		// Before dismiss() has been called every key is absorbed with true; afterwards a key calls
		// the listener and returns false.
		if (dismissed) {
			listener.onDismiss(this);
			return false;
		}
		return true;
	}

	public void handlePointer(int localX, int localY, int kind) {
		super.handlePointer(localX, localY, kind);
	}

	public void paintContent(Graphics g) {
		super.paintContent(g);
		// The label is drawn in scrolled coordinates, so the translation is undone right after.
		if (scrolled) {
			g.translate(0, scrollOffset);
		}
		label.draw(g, left + paddingLeft + 5, top + paddingTop + 5, Graphics.TOP | Graphics.LEFT);
		if (scrolled) {
			g.translate(0, -scrollOffset);
		}
		// Only unscrolled paints drive the countdown, and onDismiss is called on each such paint
		// that runs past dismissAt.
		if (!scrolled && dismissAt == 0) {
			dismissAt = MainCanvas.getFrameTime() + delayMs;
		} else if (!scrolled && dismissAt < MainCanvas.getFrameTime()) {
			listener.onDismiss(this);
		}
	}

	public Object getTag() {
		return tag;
	}

	public void extendDelay(int ms) {
		delayMs = ms;
	}

	public void dismiss(boolean userInitiated) {
		// Only sets the flag; the listener is called on the next key press.
		dismissed = true;
	}

	public void resetLayout() {
		setAlignment(Graphics.VCENTER);
		setLayoutWidth(MainCanvas.getScreenWidth() - 4);
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("r");
	}

	public static void staticSuperCleaningRoutine() {}
}
