/*
 * Shows a focusable avatar picture under a text caption, and fetches the picture the first time it
 * is painted. setImageUrl and clearIfUrl change the wanted URL and drop the current image. paint
 * then draws a framed box with a spinner and starts one fetch, either through the service handle
 * or through a background ImageLoader. Results arrive through onImageData or the package-level
 * static helpers, which accept data only for the URL that is still current, then invalidate the
 * parent so it lays out and paints again. Image state is guarded by the item's own monitor, and
 * parent invalidation is done under the Messenger lock.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.ralnerex.messenger.Messenger;
import com.ralnerex.messenger.RosterModel;
import com.ralnerex.messenger.UiResources;

import calrarel.CalraRel;

public final class AvatarItem extends UiComponent {

	static {
		CalraRel.classLoaded("df");
	}

	private Image image;

	private Image placeholderImage;

	/**
	 * Side length in pixels of the square placeholder box, and the width and height that loaded
	 * images are scaled to in onImageData.
	 */
	private final int size;

	private boolean centered = false;

	private AdPanel label;

	/**
	 * Set by hideLabel; layout and paint then leave out the caption height.
	 */
	private boolean labelHidden = false;

	private String imageUrl;

	private String cacheKey;

	/**
	 * True once paint has started a fetch for the current URL, so later paints do not start
	 * another; a URL change, clearIfUrl and imageLoaded reset it.
	 */
	private boolean requested = false;

	/**
	 * When set and there is no URL, paint draws the empty framed box instead of starting a
	 * PlaceholderLoader.
	 */
	private boolean loadFailed = false;

	private ChatEntry contact;

	private boolean changeable;

	private String title;

	private final Drawable spinner;

	public AvatarItem(String name, String title, Theme listener, int size) {
		super(name, listener);
		this.size = size;
		this.title = title;
		this.setAlignment(0);
		this.setFocusable(true);
		this.paddingLeft = 0;
		this.paddingTop = 2;

		label = new AdPanel("", title, null);

		label.setFocusable(false);
		label.paddingLeft = 4;
		add(label);

		// The caption gets the translated suffix only when the device supports the file API or
		// picture taking.
		setChangeable(PhotoExplorer.isFileApiSupported() || UiResources.supportsPictureTaking());

		spinner = new TextLabel("spinner", 7);
	}

	public final void setChangeable(boolean changeable) {
		this.changeable = changeable;
		String text = title;
		if (changeable) {
			text += " (" + UiResources.getInstance().getString("%TXT_CTC%") + ")";
		}
		label.setText(text);
	}

	public final boolean isChangeable() {
		return changeable;
	}

	public final void hideLabel() {
		remove(label);
		labelHidden = true;
	}

	public final void setCentered(boolean value) {
		centered = value;
	}

	public final void setLayoutWidth(int width) {
		super.setLayoutWidth(width);
		this.invalidate();

		synchronized (this) {
			// Uses the height of the loaded image, then of the placeholder, and falls back to the
			// spinner height.
			final int imageSize = image != null ? image.getHeight() :
					placeholderImage != null ? placeholderImage.getHeight() :
					spinner.getHeight();
			// With nothing loaded, the full size box is reserved because the spinner sits inside
			// it. For example, a caption at top 0 with height 14, a spinner of height 16 and size
			// 32 gives 14 + 32 + 5 = 51, so height is 55.
			contentHeight = (labelHidden ? 0 : label.top + label.height) + (imageSize < this.size &&
					image == null && placeholderImage == null ? this.size : imageSize) + 5;
			height = contentHeight + 4;
		}
	}

	/**
	 * Dropping the placeholder makes a paint with no URL draw the framed box instead of the
	 * placeholder.
	 */
	public final synchronized void markFailed() {
		loadFailed = true;
		placeholderImage = null;
		synchronized (Messenger.getInstance().getLock()) {
			if (getParent() != null) {
				getParent().invalidate();
			}
		}
	}

	public final void setImageUrl(String imageUrl) {
		synchronized (this) {
			// Setting the same non-null URL again keeps the image and any pending request; a null
			// current URL always resets.
			if (this.imageUrl == null || !this.imageUrl.equals(imageUrl)) {
				this.imageUrl = imageUrl;
				image = null;
				requested = false;
				// The placeholder is kept only when the URL becomes null and no load has failed,
				// so it can still be shown.
				if (imageUrl != null || loadFailed) {
					placeholderImage = null;
				}
			}
		}
		// The parent is invalidated even when the URL did not change.
		synchronized (Messenger.getInstance().getLock()) {
			if (getParent() != null) {
				getParent().invalidate();
			}
		}
	}

	/**
	 * The cache key is stored first so that the next paint chooses the cached fetch path.
	 */
	public final void setImageUrl(String imageUrl, String cacheKey) {
		this.cacheKey = cacheKey;
		setImageUrl(imageUrl);
	}

	public final synchronized String getImageUrl() {
		return imageUrl;
	}

	public final void setContact(ChatEntry contact) {
		this.contact = contact;
	}

	public final ChatEntry getContact() {
		return contact;
	}

	public final void clearIfUrl(String imageUrl) {
		boolean modified = false;
		synchronized (this) {
			// A null argument clears unconditionally; otherwise only a result for the current URL
			// clears, so a stale failure cannot wipe a newer URL.
			if (imageUrl == null || imageUrl.equals(this.imageUrl)) {
				this.imageUrl = null;
				image = null;
				placeholderImage = null;
				requested = false;
				loadFailed = false;
				modified = true;
			}
		}
		if (modified) {
			synchronized (Messenger.getInstance().getLock()) {
				if (getParent() != null) {
					getParent().invalidate();
				}
			}
		}
	}

	private void imageLoaded() {
		synchronized (this) {
			requested = false;
			loadFailed = false;
		}
		synchronized (Messenger.getInstance().getLock()) {
			if (getParent() != null) {
				getParent().invalidate();
			}
		}
	}

	/**
	 * Ignores an image whose URL is no longer current, such as a late result after setImageUrl
	 * changed it.
	 */
	private synchronized void setImage(Image image, String url) {
		if (url != null && url.equals(this.imageUrl)) {
			placeholderImage = null;
			this.image = image;
		}
	}

	/**
	 * Returns false only when FIRE is delivered to the theme as event 1, which happens when the
	 * item is changeable; every other key returns true.
	 */
	protected final boolean handleKey(int keyCode, int gameAction) {
		final boolean status;
		if (gameAction == Canvas.FIRE) {
			if (changeable && this.theme != null) {
				this.theme.onEvent(new UiEvent(this, 1, null));
				status = false;
			} else {
				status = true;
			}
		} else {
			status = true;
		}
		return status;
	}

	/**
	 * Event type 1 moves focus to this item; type 3 on an already focused item acts as FIRE.
	 */
	public final void handlePointer(int x, int y, int eventType) {
		if (eventType == 1 && !this.isFocused()
				&& this.isFocusable()) {
			Messenger.getInstance().getScreenManager().setFocusedItem(this);
		} else {
			if (eventType == 3 && isFocused()) {
				handleKey(-1, Canvas.FIRE);
			}
		}
	}

	private void drawPlaceholder(final Graphics g, int x, final int y) {
		if (centered) {
			// In centered mode x is the horizontal centre, so the box is shifted left by half its
			// size.
			x -= size / 2;
		}
		g.setColor(0xFFFFFF);
		g.fillRect(x + 1, y + 1, size - 1, size - 1);
		g.setColor(0x666666);
		g.drawRect(x, y, size, size);
		// The spinner is centred in the white box, inside the one-pixel grey frame.
		spinner.draw(g, (size - spinner.getWidth()) / 2 + x, (size - spinner.getHeight()) / 2 + y, Graphics.LEFT | Graphics.TOP);
	}

	protected final void paint(final Graphics g) {
		label.setFontType(Font.STYLE_BOLD);
		if (isFocused()) {
			label.setTextColor(0xFFFFFF);
			label.setHighlighted(true);
			label.relayout();
		} else {
			label.setTextColor(0x666666);
			label.setHighlighted(false);
			label.relayout();
		}

		super.paint(g);
		int x;
		int y;

		// The image starts below the caption plus a 2 pixel gap, or at the top padding when the
		// caption is hidden.
		y = top + paddingTop + (labelHidden ? 0 : label.height + 2);
		if (centered) {
			// Here x is the centre; each drawing branch below subtracts half of the width it
			// draws.
			x = width / 2;
		} else {
			x = left + paddingLeft + 4;
		}

		synchronized (this) {
			if (image != null) {
				if (centered) {
					x -= image.getWidth() / 2;
				}
				// The image is drawn one pixel inside its frame.
				g.drawImage(image, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);

				g.setColor(0x666666);
				g.drawRect(x, y, image.getWidth() + 1, image.getHeight() + 1);
			} else if (imageUrl == null) {
				if (loadFailed) {
					drawPlaceholder(g, x, y);
				} else if (placeholderImage == null) {
					// Starts a PlaceholderLoader on every paint of this branch until a placeholder
					// is set or a load fails.
					new PlaceholderLoader(this).start();
				} else {
					if (centered) {
						x -= placeholderImage.getWidth() / 2;
					}
					g.drawImage(placeholderImage, x, y, Graphics.LEFT | Graphics.TOP);

					g.setColor(0x666666);
					g.drawRect(x, y, placeholderImage.getWidth() + 1, placeholderImage.getHeight() + 1);
				}
			} else {
				drawPlaceholder(g, x, y);
				// requested limits this to one fetch per URL until the flags are reset.
				if (!requested) {
					requested = true;
					final UiResources ui = UiResources.getInstance();
					// only S60 and LG devices may fetch by url through the connection layer
					final boolean s60OrLg = ui.getSetting("series").startsWith("S60")
							|| ui.getSetting("device").startsWith("lg");
					final Messenger messenger = Messenger.getInstance();
					final ServiceHandle service = messenger.getServiceHandle();
					// A cache key takes the cached avatar fetch at this size as jpg. Otherwise S60
					// or LG devices fetch by URL when the connection state is 2, and all other
					// cases use a local ImageLoader thread.
					if (cacheKey != null && service != null) {
						final RosterModel roster = messenger.getRosterModel();
						roster.registerCachedAvatarRequest(this);
						service.fetchAvatar(imageUrl, cacheKey, size, "jpg");
					} else if (s60OrLg && service != null && service.getConnectionState() == 2) {
						final RosterModel roster = messenger.getRosterModel();
						roster.registerAvatarRequest(this);
						service.fetchImageByUrl(imageUrl);
					} else {
						new ImageLoader(this).start();
					}
				}
			}
		}
	}

	public final void onImageData(byte[] imageData, String url) {
		boolean success = false;
		try {
			synchronized (this) {
				// Accepts only data for the current URL and longer than 10 bytes, scaling the
				// decoded image to size by size.
				if (url != null && url.equals(this.imageUrl) && imageData != null && imageData.length > 10) {
					image = UiResources.scaleImage(Image.createImage(imageData, 0, imageData.length), size, size);
					success = true;
				}
			}
		} catch (IllegalArgumentException e) {
			// Bytes that Image.createImage rejects clear the item, but only if the URL is still
			// current.
			clearIfUrl(url);
		}
		// imageLoaded runs after the monitor is released.
		if (success) {
			imageLoaded();
		}
	}

	/**
	 * Package-level accessors that let helper classes reach private state.
	 */
	static Image setPlaceholderImage(AvatarItem avatar, Image placeholder) {
		avatar.placeholderImage = placeholder;
		return placeholder;
	}

	static String getImageUrl(AvatarItem avatar) {
		return avatar.imageUrl;
	}

	static int getSize(AvatarItem avatar) {
		return avatar.size;
	}

	static void setImage(AvatarItem avatar, Image image, String url) {
		avatar.setImage(image, url);
	}

	static void imageLoaded(AvatarItem avatar) {
		avatar.imageLoaded();
	}

	public static void staticClinitSuperClone() {
		calrarel.CalraRel.classLoaded("df");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
