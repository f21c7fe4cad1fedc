/*
 * Plays short sounds and vibration through a singleton. Sounds are loaded by name from resources
 * with the configured file extension and MIME type, realized and prefetched once, and cached in
 * two parallel arrays; playSound stops whatever is playing before starting the next. An empty
 * soundext setting puts the player in silent mode, where no players are created and playSound
 * falls back to the device's info alert sound.
 */
package com.ralnerex.messenger;

import java.io.IOException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import javax.microedition.lcdui.Display;
import calrarel.CalraRel;

public final class SoundPlayer {
    private Player current;
    /**
     * arPlayers[i] belongs to arPlayerNames[i]; addPlayer grows both by one so the indexes stay
     * paired.
     */
    private Player[] arPlayers;
    private String[] arPlayerNames;
    private int volume;
    private final boolean silent;
    private final String soundExt;
    private final String soundMime;
    private static SoundPlayer instance;
    private final boolean vibrateSupported;
    private boolean vibrateEnabled;

    static {
        CalraRel.classLoaded("com.ralnerex.messenger.q");
        instance = null;
    }

    private SoundPlayer() {
        this.current = null;
        this.arPlayers = new Player[0];
        this.arPlayerNames = new String[0];
        this.volume = 100;
        this.vibrateEnabled = false;
        UiResources resources;
        this.soundExt = (resources = UiResources.getInstance()).getSetting("soundext");
        this.soundMime = resources.getSetting("soundmime");
        this.silent = this.soundExt.equals("");
        // Display.vibrate(0) starts no vibration but reports whether vibration can be controlled,
        // so support needs that and a vibrate setting of 1.
        this.vibrateSupported = resources.getSetting("vibrate").equals("1") && Display.getDisplay(AppMIDlet.getInstance()).vibrate(0);
    }

    public static synchronized SoundPlayer getInstance() {
        if(instance == null) {
            instance = new SoundPlayer();
        }

        return instance;
    }

    /**
     * Checks only the enabled flag, not vibrateSupported, and vibrates for 500 milliseconds.
     */
    public final void vibrate() {
        if(this.vibrateEnabled) {
            Display.getDisplay(AppMIDlet.getInstance()).vibrate(500);
        }

    }

    private synchronized Player findPlayer(String name) {
        for(int i = 0; i < this.arPlayerNames.length; ++i) {
            if(name.compareTo(this.arPlayerNames[i]) == 0) {
                return this.arPlayers[i];
            }
        }

        return null;
    }

    /**
     * Copies into arrays one longer and appends at the end, so each added sound costs a full copy
     * of the cache.
     */
    private synchronized void addPlayer(String name, Player player) {
        int length;
        Player[] players = new Player[(length = this.arPlayers.length) + 1];
        String[] names = new String[length + 1];
        System.arraycopy(this.arPlayers, 0, players, 0, length);
        System.arraycopy(this.arPlayerNames, 0, names, 0, length);
        this.arPlayers = players;
        this.arPlayerNames = names;
        this.arPlayers[length] = player;
        this.arPlayerNames[length] = name;
    }

    public final Object loadPlayer(String name) {
        if(this.silent) {
            return null;
        } else {
            Player player = null;
            try {
                // A failed load is not cached, so the next call for the same name tries again.
                if((player = this.findPlayer(name)) == null) {
                    (player = Manager.createPlayer(CalraRel.getResourceAsStream(this.getClass(), name + "." + this.soundExt, "com.ralnerex.messenger.q"), this.soundMime)).realize();
                    player.prefetch();
                    this.addPlayer(name, player);
                }

                return player;
            } catch (MediaException e) {
                // A player that was created but failed to realize or prefetch is closed here so it
                // does not hold media resources.
                if(player != null) {
                    player.close();
                }
                return null;
            } catch (IOException e) {
                return null;
            }
        }
    }

    public final synchronized void playSound(Object sound) {
        // A volume of zero suppresses every sound, including the fallback alert in silent mode.
        if(this.volume != 0) {
            if(this.silent) {
                AlertType.INFO.playSound(Display.getDisplay(AppMIDlet.getInstance()));
                return;
            }

            try {
                if(this.current != null) {
                    this.current.stop();
                    this.current = null;
                }

                // Passing null just stops the current sound; the stop above has already run.
                if(sound == null) {
                    return;
                }

                VolumeControl control;
                // VolumeControl takes levels from 0 to 100, matching the default volume of 100.
                if((control = (VolumeControl)((Player)sound).getControl("VolumeControl")) != null) {
                    control.setLevel(this.volume);
                }

                ((Player)sound).start();
                this.current = (Player)sound;
            } catch (MediaException e) {
            }
        }

    }

    public final void setVolume(int value) {
        this.volume = value;
    }

    public final boolean isVibrateSupported() {
        return this.vibrateSupported;
    }

    public final void setVibrateEnabled(boolean value) {
        this.vibrateEnabled = value;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("com.ralnerex.messenger.q");
        instance = null;
    }

    public static void staticSuperCleaningRoutine() {
        instance = null;
    }
}
