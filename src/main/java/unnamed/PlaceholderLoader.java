package unnamed;

import javax.microedition.lcdui.Image;

import com.ralnerex.messenger.UiResources;

/** Gives an AvatarItem without a picture the default avatar ("avatar" in images.bin), scaled to its size. */
final class PlaceholderLoader extends Thread {

    private final AvatarItem owner;

    PlaceholderLoader(AvatarItem owner) {
        this.owner = owner;
    }

    public final void run() {
        Image image = UiResources.getInstance().getImage("avatar");
        if (image == null) {
            owner.markFailed();
            return;
        }
        int size = AvatarItem.getSize(owner);
        AvatarItem.setPlaceholderImage(owner, UiResources.scaleImage(image, size, size));
        AvatarItem.imageLoaded(owner);
    }
}
