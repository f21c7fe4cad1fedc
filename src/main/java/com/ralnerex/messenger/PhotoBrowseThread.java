/*
 * Background thread that registers the controller with the photo explorer and then starts an
 * asynchronous refresh of the explorer's current directory, so the caller does not wait for it.
 */
package com.ralnerex.messenger;

import calrarel.CalraRel;

import unnamed.FileEntry;
import unnamed.PhotoExplorer;

final class PhotoBrowseThread extends Thread
{
	private final AppController owner;

	static {
		CalraRel.classLoaded( "com.ralnerex.messenger.f" );
	}

	PhotoBrowseThread( AppController owner )
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		// The listener is added before the refresh starts, so the controller is already listening
		// when refreshAsync runs.
		PhotoExplorer.getInstance().addListener( owner );

		// Refresh the current directory
		final FileEntry current = PhotoExplorer.getInstance().getCurrentDir();
		PhotoExplorer.getInstance().refreshAsync( current );
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded( "com.ralnerex.messenger.f" );
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
