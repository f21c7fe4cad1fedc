package com.ralnerex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import unnamed.CachedImage;
import unnamed.MicroEmu;
import unnamed.RecordStoreUtil;

/** Issue F: emoticon packs stored in RMS (as the download job stores them), loaded, and drawn. */
public class EmoticonPackTest {

    @Before
    public void emptyPhone() {
        MicroEmu.setUp();
        RecordStoreUtil.deleteAllRecordStores();
    }

    /** The colour that the node of code draws at the middle of its frame, once the queue has loaded it. */
    private static int drawn(CachedImage node) {
        Image canvas = Image.createImage(20, 20);
        int[] pixel = new int[1];
        AppDriver.await(() -> {
            node.draw(canvas.getGraphics(), 0, 0, 0);
            canvas.getRGB(pixel, 0, 1, 10, 10, 1, 1);
            return pixel[0] != 0xFFFFFFFF;
        });
        return pixel[0] & 0xFFFFFF;
    }

    @Test
    public void aStoredPackMapsEachCodeOfItsNetworkToItsImage() throws Exception {
        byte[] pack = Files.readAllBytes(Paths.get("stubs/gateway/static/emos/msn.eep"));
        RecordStoreUtil.writeRecords("msn.eep", pack);
        EmoticonManager2.loadPack("msn.eep", true);

        EmoticonManager2 msn = EmoticonManager2.getInstance(Network.MSN);
        assertEquals("(c)", msn.getNode("(c)").getValue(Network.MSN));
        assertNull(EmoticonManager2.getInstance(Network.YAHOO).getNode("(c)"));
        assertEquals(0x6E3C14, drawn(msn.getNode("(c)")));
        assertEquals(0xFF0050, drawn(msn.getNode("(k)")));
    }

    private static byte[] pack(String magic, String code, String group) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(magic);
        out.writeUTF("test");
        out.writeInt(1);
        out.writeInt(1);
        out.writeUTF("MSN");
        out.writeUTF(code);
        out.writeUTF(group);
        out.writeUTF(group.split("/")[0]);
        out.writeInt(png.size());
        png.writeTo(out);
        return bytes.toByteArray();
    }

    @Test
    public void aCorruptPackIsRefusedAndATruncatedOneLoadsNoPicture() throws Exception {
        RecordStoreUtil.writeRecords("bad.eep", pack("notAnEmoticonPack", "(a1)", "a1"));
        EmoticonManager2.loadPack("bad.eep", true);
        assertNull(EmoticonManager2.getInstance(Network.MSN).getNode("(a1)"));

        byte[] whole = pack("ralneRexEmoticonPack", "(b1)", "b1");
        RecordStoreUtil.writeRecords("short.eep", Arrays.copyOf(whole, whole.length - 10));
        EmoticonManager2.loadPack("short.eep", true);
        assertNull(EmoticonManager2.getImage("b1"));
    }
}
