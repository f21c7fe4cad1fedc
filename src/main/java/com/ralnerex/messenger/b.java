package com.ralnerex.messenger;

import calrarel.CalraRel;

import unnamed.DownloadTask;
import unnamed.ProgressTracker;

final class b extends Thread
{
	private final AppController owner;

	private final LanguageLoader worker;
	private final String userKey;

	static {
		CalraRel.classLoaded( "com.ralnerex.messenger.b" );
	}

	b( AppController owner, LanguageLoader worker, String userKey )
	{
		this.owner = owner;

		this.worker = worker;
		this.userKey = userKey;
	}

	@Override
	public final void run()
	{
		final ProgressTracker progress =
			( (DownloadTask) AppController.getScreenManager( owner ).
			 getFormEntry( 8 ).getContent() ).getProgress();

		try {
			worker.download( owner, userKey, progress );
		}
		catch ( final OutOfMemoryError omme ) {
			AppController.getMessenger( owner ).getMidlet().showOutOfMemory();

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
