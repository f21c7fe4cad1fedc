/*
 * Describes one image strip, possibly animated, from a spec string, loads it lazily through
 * EmoticonSet and draws one frame of it at a time. The constructor fixes the geometry, and
 * loadImage must have run before draw can show anything. Each draw stamps lastUsed so that expire
 * can drop the image after five idle minutes, after which loadImage fetches it again. A
 * per-network table of codes is kept alongside the image.
 */
package unnamed;

import com.ralnerex.messenger.EmoticonSet;
import com.ralnerex.messenger.Network;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class CachedImage implements Drawable {
	private final String imageCode;
	private final int offsetX;
	private final int offsetY;
	private final int frameHeight;
	private final int frameWidth;
	private boolean animateFrames = true;
	private int frameCount;
	private int currentFrame;
	private long lastUsed = 0;

	private Image image;

	/**
	 * One slot per Network, indexed by its ordinal; each slot is filled at most once, by
	 * setCodeIfAbsent.
	 */
	private String[] codes = new String[Network.getCount()];

	static {
		CalraRel.classLoaded("n");
	}

	/**
	 * A spec of the form code/x:y:w:h:count is split at the last slash, so the code may itself
	 * hold slashes; e.g. "smile/4:0:16:16:3" gives code "smile", offsets 4 and 0, 16x16 frames and
	 * 3 frames. Each colon search starts two past the previous colon, so y, w and h must be at
	 * least one character. Without a slash the whole spec is the code, with one 20x20 frame at
	 * offset 0.
	 */
	public CachedImage(String spec) {
		int sep = spec.lastIndexOf('/');
		if (sep != -1) {
			this.imageCode = spec.substring(0, sep);
			int xEnd = spec.indexOf(':', sep + 1);
			this.offsetX = Integer.parseInt(spec.substring(sep + 1, xEnd));
			int yEnd = spec.indexOf(':', xEnd + 2);
			this.offsetY = Integer.parseInt(spec.substring(xEnd + 1, yEnd));
			int widthEnd = spec.indexOf(':', yEnd + 2);
			this.frameWidth = Integer.parseInt(spec.substring(yEnd + 1, widthEnd));
			int heightEnd = spec.indexOf(':', widthEnd + 2);
			this.frameHeight = Integer.parseInt(spec.substring(widthEnd + 1, heightEnd));
			this.frameCount = Integer.parseInt(spec.substring(heightEnd + 1));
		} else {
			this.frameCount = 1;
			this.frameWidth = 20;
			this.frameHeight = 20;
			this.imageCode = spec;
			this.offsetX = 0;
			this.offsetY = 0;
		}
	}

	public void draw(Graphics g, int x, int y, int anchor) {
		lastUsed = System.currentTimeMillis();
		if (image != null) {
			if (frameCount > 1) {
				int oldClipX = g.getClipX();
				int oldClipY = g.getClipY();
				int oldClipWidth = g.getClipWidth();
				int oldClipHeight = g.getClipHeight();
				// Narrows the clip to one frame width at x while keeping the vertical clip, so
				// only one frame of the strip shows; the old clip is restored afterwards.
				g.clipRect(x, oldClipY, this.frameWidth, oldClipHeight);
				if (animateFrames) {
					// The frame advances every 256 units of frame time; e.g. frame time 1000 gives
					// 1000 >> 8 = 3, and 3 % 3 = 0 with three frames.
					this.currentFrame = (MainCanvas.getFrameTime() >> 8 & 0xFFFF) % this.frameCount;
				}
				if (image != null) {
				// Shifting the strip left by whole frames puts frame currentFrame at x, inside the
				// clip.
				g.drawImage(image, x - this.frameWidth * currentFrame, y, Graphics.TOP | Graphics.LEFT);
				}
				g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
			} else if (image != null){
				g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			// With no image loaded nothing is drawn; EmoticonSet is told instead.
			EmoticonSet.notifyUpdated(this);
		}
	}

	public void loadImage() {
		if (image == null) {
			// Oversized images are cropped to the strip of frames; pixels left in the fill colour become transparent.
			Image source = EmoticonSet.getImage(imageCode);
			// Width of all frames side by side, e.g. 3 frames of 16 give 48.
			final int stripWidth = this.frameWidth * this.frameCount;
			
		// Only a source larger than the strip in either direction is cropped; a fitting source is
		// used as is, and a null source leaves image null.
		if (source != null && (source.getWidth() > stripWidth || source.getHeight() > this.frameHeight)) {
				this.image = Image.createImage(stripWidth, this.frameHeight);
				Graphics g = image.getGraphics();
				g.setColor(0xffffffee);
				g.fillRect(0, 0, stripWidth, this.frameHeight);
				// Drawing at the negated offsets brings the spec's x,y corner of the source to the
				// strip's origin.
				g.drawImage(source, -offsetX, -offsetY, Graphics.TOP | Graphics.LEFT);
				final int[] rgb = new int[stripWidth * this.frameHeight];
				image.getRGB(rgb, 0, stripWidth, 0, 0, stripWidth, this.frameHeight);
				for (int i = 0; i < rgb.length; i++) {
					if (rgb[i] == 0xffffffee) {
						rgb[i] = 0;
					}
				}
				// Rebuilt from the pixels with alpha, so the pixels set to 0 become fully
				// transparent.
				this.image = Image.createRGBImage(rgb, stripWidth, this.frameHeight, true);
			} else {
				image = source;
			}
		}
	}

	public boolean expire() {
		// 300000 ms is five minutes since the last draw. Since lastUsed starts at 0, an image that
		// was never drawn expires on the first check.
		if (System.currentTimeMillis() - lastUsed > 300000) {
			image = null;
			return true;
		}
		return false;
	}

	public int getWidth() {
		return frameWidth;
	}

	public int getHeight() {
		return frameHeight;
	}

	public String getCode(Network network) {
		return codes[network.getOrdinal()];
	}

	/**
	 * The first value per network wins; when a code is already set, it is kept and false is
	 * returned.
	 */
	public boolean setCodeIfAbsent(Network network, String value) {
		if (codes[network.getOrdinal()] != null) {
			return false;
		}
		codes[network.getOrdinal()] = value;
		return true;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("n");
	}

	public static void staticSuperCleaningRoutine() {}
}
