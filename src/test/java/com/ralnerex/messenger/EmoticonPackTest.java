/*
 * Builds emoticon packs in the binary layout that EmoticonSet.loadPack reads, stores them in the
 * record store and checks how loading handles them. A pack with the wrong leading magic registers
 * no emoticon code, a pack cut short loads no picture, and an animated pack shows its second frame
 * when MainCanvas.frameTime is forced.
 */
package com.ralnerex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

import unnamed.CachedImage;
import unnamed.MainCanvas;
import unnamed.MicroEmu;
import unnamed.RecordStoreUtil;

/** Emoticon packs stored in RMS (as the download job stores them) that are corrupt or cut short. */
public class EmoticonPackTest {

    @Before
    public void emptyPhone() {
        // Every test starts from an empty record store, so only the pack written by that test can
        // be loaded.
        MicroEmu.setUp();
        RecordStoreUtil.deleteAllRecordStores();
    }

    private static byte[] pack(String magic, String code, String group) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // two frames: black, then red
        BufferedImage frames = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = frames.getGraphics();
        g.setColor(java.awt.Color.RED);
        g.fillRect(20, 0, 20, 20);
        ImageIO.write(frames, "png", png);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Layout as written: magic string, a name, two ints, the network name, the emoticon code,
        // the group, the group's part before the first '/', then the PNG length and bytes.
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
        EmoticonSet.loadPack("bad.eep", true);
        assertNull(EmoticonSet.getInstance(Network.MSN).getNode("(a1)"));

        byte[] whole = pack("ralneRexEmoticonPack", "(b1)", "b1");
        // Dropping the last 10 bytes cuts the PNG short of its declared length, so no image is
        // registered under "b1".
        RecordStoreUtil.writeRecords("short.eep", Arrays.copyOf(whole, whole.length - 10));
        EmoticonSet.loadPack("short.eep", true);
        assertNull(EmoticonSet.getImage("b1"));
    }

    @Test
    public void theSecondFrameOfAnAnimatedEmoticonIsDrawn() throws Exception {
        RecordStoreUtil.writeRecords("anim.eep", pack("ralneRexEmoticonPack", "(z1)", "z1/0:0:20:20:2"));
        EmoticonSet.loadPack("anim.eep", true);
        CachedImage node = EmoticonSet.getInstance(Network.MSN).getNode("(z1)");
        node.loadImage();
        Field frameTime = MainCanvas.class.getDeclaredField("frameTime");
        frameTime.setAccessible(true);
        // frameTime is static and private, hence reflection; at 256 the drawn pixel must be red,
        // the second frame.
        frameTime.setInt(null, 256);
        assertEquals(0xFF0000, AppDriver.drawn(node));
    }
}
