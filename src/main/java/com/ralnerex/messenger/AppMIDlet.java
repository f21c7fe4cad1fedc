/*
 * Starts the messenger by building a MainCanvas once and showing it. When paused while connected,
 * it marks the user away. On destroy it disconnects the service, waits for the connection state to
 * reach 0, stops the canvas and drops the Messenger singleton.
 */
package com.ralnerex.messenger;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import calrarel.CalraRel;

import unnamed.MainCanvas;
import unnamed.ServiceHandle;

/**
 **  The messenger MIDlet: shows the canvas, which starts everything else.
 **/
public final class AppMIDlet extends MIDlet
{
	/**
	 * Set by the constructor, so getInstance returns null before the MIDlet is built and after
	 * staticSuperCleaningRoutine.
	 */
	private static AppMIDlet instance;

	private MainCanvas canvas;

	static {
		CalraRel.classLoaded( "com.ralnerex.messenger.AppMIDlet" );
	}

	public AppMIDlet()
	{
		instance = this;
	}

	public static AppMIDlet getInstance()
	{
		return instance;
	}

	public void startApp()
	{
		// startApp runs again after each resume, and reusing the canvas keeps its state.
		if ( this.canvas == null ) {
			this.canvas = new MainCanvas();
		}

		Display.getDisplay( this ).setCurrent( this.canvas );
	}

	/**
	 **  The phone puts the messenger aside: the user is away.
	 **/
	public void pauseApp()
	{
		if ( Messenger.isCreated() && Messenger.getInstance().isConnected() ) {
			Messenger.getInstance().setAway();
		}
	}

	/**
	 **  Signs out (waiting a moment for it), then ends.
	 **/
	public void destroyApp( boolean unconditional )
	{
		// Messenger.getInstance throws when none exists, so isCreated is checked first.
		final ServiceHandle handle = Messenger.isCreated() ? Messenger.getInstance().getServiceHandle() : null;

		if ( handle != null && handle.getConnectionState() != 0 ) {
			handle.disconnect();

			// At most 30 polls of 100 ms (about 3 seconds), then shutdown goes on even if still
			// connected.
			for ( int i = 0; i < 30 && handle.getConnectionState() != 0; ++i ) {
				try {
					Thread.sleep( 100 );
				}
				catch ( final InterruptedException e ) {
				}
			}
		}

		if ( this.canvas != null ) {
			this.canvas.stop();
		}

		// After this, Messenger.getInstance throws until create is called again.
		Messenger.destroy();
	}

	public void requestExit()
	{
		destroyApp( true );
		notifyDestroyed();
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded( "com.ralnerex.messenger.AppMIDlet" );
	}

	public static void staticSuperCleaningRoutine()
	{
		instance = null;
	}
}
