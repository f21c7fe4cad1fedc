/*
 * Loads one language on its own thread through LanguageLoader.download, reporting on the progress
 * tracker of activity screen 8's DownloadTask content. Afterwards it sets that progress to 100. An
 * OutOfMemoryError shows the canvas's out-of-memory notice and returns before the progress is
 * completed.
 */
package com.ralnerex.messenger;

import calrarel.CalraRel;

import unnamed.DownloadTask;
import unnamed.ProgressTracker;

final class LanguageDownloadThread extends Thread
{
	private final AppController owner;

	private final LanguageLoader loader;
	private final String languageKey;

	static {
		CalraRel.classLoaded( "com.ralnerex.messenger.b" );
	}

	LanguageDownloadThread( AppController owner, LanguageLoader loader, String languageKey )
	{
		this.owner = owner;

		this.loader = loader;
		this.languageKey = languageKey;
	}

	@Override
	public final void run()
	{
		// The cast assumes screen 8 holds a DownloadTask; any other content throws
		// ClassCastException before the download starts.
		final ProgressTracker progress =
			( (DownloadTask) AppController.getScreenManager( owner ).
			 getActivityScreen( 8 ).getContent() ).getProgress();

		try {
			loader.download( owner, languageKey, progress );
		}
		catch ( final OutOfMemoryError omme ) {
			AppController.getMessenger( owner ).getCanvas().showOutOfMemory();

			return;
		}

		// Progress 100
		progress.setProgress( 100 );
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded( "com.ralnerex.messenger.b" );
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
