/*
 * Runs on its own thread: fetches the owner's picture URL through HandlerUI.get, decodes it,
 * scales it to the owner's square size and stores it together with the URL it came from before
 * reporting it loaded.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import com.ralnerex.messenger.UiResources;

/** Loads an AvatarItem's picture straight from its URL over HTTP, when the connection layer can't fetch it. */
final class ImageLoader extends Thread {

    private final AvatarItem owner;

    ImageLoader(AvatarItem owner) {
        this.owner = owner;
    }

    public final void run() {
        String url = AvatarItem.getImageUrl(owner);
        try {
            byte[] data = HandlerUI.get(url, null);
            int size = AvatarItem.getSize(owner);
            Image image = UiResources.scaleImage(Image.createImage(data, 0, data.length), size, size);
            AvatarItem.setImage(owner, image, url);
            AvatarItem.imageLoaded(owner);
        } catch (IOException e) {
            owner.clearIfUrl(url);
        } catch (SecurityException e) {
            owner.clearIfUrl(url);
        } catch (IllegalArgumentException e) {
            owner.clearIfUrl(url);
        }
    }
}
