package unnamed;

import com.ralnerex.messenger.AppMIDlet;
import com.ralnerex.messenger.Network;
import com.ralnerex.messenger.UiResources;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class SplashScreen {

  static {
    CalraRel.classLoaded("dh");
  }

  private static Image logoImage;

  private static Image waveLargeImage;
  private static Image waveSmallImage;
  /**
   * The offsets start staggered at 0, -60 and -180 so that the three rows do not line up.
   */
  private int waveOffsetA, waveOffsetB, waveOffsetC;

  private boolean showFooter = true;
  /**
   * Each row is an Object array, the form UiResources.drawRow takes.
   */
  private static Object[] copyrightLines = new Object[]{ //
          "(c) 2007-2009 Example Corp"
  };
  private static Object[] versionLines = new Object[]{ //
          "version " + AppMIDlet.getInstance().getAppProperty("MIDlet-Version")
  };

  private String message = "";
  private Object[][] wrappedLines = new Object[][]{ //
          new Object[]{""}
  };
  /**
   * Holds the screen width the message was last wrapped for; the initial 7 makes the first paint
   * rewrap unless the screen is 7 pixels wide.
   */
  private int lineWidth = 7;

  private ActivityScreen parent;

  public SplashScreen(final ActivityScreen parent, final boolean showFooter, final String text) {
    this();
    this.parent = parent;
    this.showFooter = showFooter;
    message = text;
  }

  public SplashScreen() {
    final byte[] encodedBytes = new byte[]{72, 84, 102, 81, 108, 83, 94, 28, 53, 111, 87};
    copyrightLines[0] = new StringBuffer().append(copyrightLines[0]).append(" ").append(MainCanvas.decode(encodedBytes)).toString();

    waveOffsetA = 0;
    waveOffsetB = -60;
    waveOffsetC = -180;

    // Holding the class lock lets concurrent constructors load each image only once; an
    // IOException leaves the field null.
    synchronized (getClass()) {
      final String caller = "dh";
      if (logoImage == null) {
        try {
          logoImage = CalraRel.createImage("/splash_logo.png", caller);
        } catch (IOException ignore) {
        }
      }
      if (waveLargeImage == null) {
        try {
          waveLargeImage = CalraRel.createImage("/splash_wave-large.png", caller);
        } catch (IOException ignore) {
        }
      }
      if (waveSmallImage == null) {
        try {
          waveSmallImage = CalraRel.createImage("/splash_wave-small.png", caller);
        } catch (IOException ignore) {
        }
      }
    }
  }

  public final void setMessage(final String txt) {
    message = txt;
    wrapMessage();
  }

  private void wrapMessage() {
    lineWidth = MainCanvas.getScreenWidth();
    // The message is wrapped 6 pixels narrower than the screen.
    final String[] lines = UiResources.getInstance().wrapText( //
            message, lineWidth - 6, Network.UNKNOWN, 0, false);
    wrappedLines = new Object[lines.length][];
    for (int i = 0; i < lines.length; i++) {
      wrappedLines[i] = new Object[]{lines[i]};
    }
  }

  public final void paint(final Graphics g) {
    final UiResources ui = UiResources.getInstance();
    final int w = MainCanvas.getScreenWidth();
    // Rewraps whenever the screen width differs from the width last used for wrapping.
    if (lineWidth != w) {
      wrapMessage();
    }
    int h = MainCanvas.getScreenHeight();
    if (parent != null) {
      // Leaves out the parent screen's bottom bar.
      h -= parent.getBottomBar().getHeight();
    }
    int footerHeight = 0;
    if (showFooter) {
      // The footer holds two rows of line style 2, plus 5 pixels.
      footerHeight = 2 * ui.getLineHeight(2) + 5;
    }

    g.setColor(UiResources.getInstance().pickColor(UiResources.colorsSoft));
    g.fillRect(0, 0, w, h);

    UiResources.fillGradient(g, 0, 0, w, 50, //
            UiResources.getInstance().pickColor(UiResources.colorsStandard), //
            UiResources.getInstance().pickColor(UiResources.colorsSoft));

    if (waveLargeImage != null && waveSmallImage != null) {
      // Each offset resets to 0 once it has scrolled a full tile width, so the repeated tiles stay
      // seamless; each loop starts at its offset and repeats the tile until it passes the right
      // edge.
      if (waveOffsetA <= -waveLargeImage.getWidth()) {
        waveOffsetA = 0;
      }
      if (waveOffsetB <= -waveSmallImage.getWidth()) {
        waveOffsetB = 0;
      }
      if (waveOffsetC <= -waveSmallImage.getWidth()) {
        waveOffsetC = 0;
      }
      for (int i = waveOffsetA; i < w; i += waveLargeImage.getWidth()) {
        g.drawImage(waveLargeImage, i, h / 2, Graphics.LEFT | Graphics.VCENTER);
      }
      for (int i = waveOffsetB; i < w; i += waveSmallImage.getWidth()) {
        g.drawImage(waveSmallImage, i, h / 2 - 10, Graphics.LEFT | Graphics.VCENTER);
      }
      for (int i = waveOffsetC; i < w; i += waveSmallImage.getWidth()) {
        g.drawImage(waveSmallImage, i, h / 2 + 10, Graphics.LEFT | Graphics.VCENTER);
      }
      // The rows move left by 5, 8 and 12 pixels per paint.
      waveOffsetA -= 5;
      waveOffsetB -= 8;
      waveOffsetC -= 12;
    }
    int y = 0;

    if (logoImage != null) {
      // Centres the logo vertically in the space above the footer.
      y = (h - logoImage.getHeight() - footerHeight) >> 1;
      g.drawImage(logoImage, (w - logoImage.getWidth()) >> 1, y, Graphics.LEFT | Graphics.TOP);
    }
    // The message block ends 7 pixels above the footer. For example, with h 300, footer 35 and two
    // lines of 15, the block starts at y = 300 - 35 - 7 - 30 = 228.
    y = h - footerHeight - 7 - ui.getLineHeight(0) * wrappedLines.length;
    for (int i = 0; i < wrappedLines.length; i++) {
      y += ui.drawRow(g, wrappedLines[i], w >> 1, y, true, false, 0);
    }

    if (showFooter) {
      g.setColor(0xFFFFFF);
      g.fillRect(0, h - footerHeight, w, footerHeight);
      y = h - footerHeight + 2;
      y += ui.drawRow(g, versionLines, w / 2, y, true, false, 2);
      y += ui.drawRow(g, copyrightLines, w / 2, y, true, false, 2);
    }
  }

  final void setParent(final ActivityScreen parent) {
    this.parent = parent;
  }

  final boolean hasParent() {
    if (parent != null) {
      return true;
    }
    return false;
  }

  /**
   * Resets both static rows to their initial text; staticSuperCleaningRoutine drops the cached
   * images so that the next constructor loads them again.
   */
  public static void staticClinitSuperClone() {
    calrarel.CalraRel.classLoaded("dh");
    copyrightLines = new Object[]{"(c) 2007-2009 Example Corp"};
    versionLines = new Object[]{new StringBuffer().append("version ").append(AppMIDlet.getInstance().getAppProperty("MIDlet-Version")).toString()};
  }

  public static void staticSuperCleaningRoutine() {
    logoImage = null;
    waveLargeImage = null;
    waveSmallImage = null;
  }
}
