package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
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
        HttpConnection http = null;
        InputStream in = null;
        try {
            http = (HttpConnection) Connector.open(HandlerUI.QueryTheUrl(url));
            http.setRequestMethod("GET");
            HandlerUI.Request(http);
            in = http.openInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            byte[] data = body.toByteArray();
            int size = AvatarItem.getSize(owner);
            Image image = UiResources.scaleImage(Image.createImage(data, 0, data.length), size, size);
            AvatarItem.setImage(owner, image, url);
            AvatarItem.retryLoad(owner);
        } catch (IOException e) {
            owner.clearIfUrl(url);
        } catch (SecurityException e) {
            owner.clearIfUrl(url);
        } catch (IllegalArgumentException e) {
            owner.clearIfUrl(url);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (http != null) {
                try {
                    http.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
