package com.ralnerex.messenger;

import unnamed.DownloadTask;

/**
 **  Loads the language of the phone's locale at the first start, showing
 **  the progress on the start-up screen.
 **/
final class LanguageLoaderThread extends Thread
{
	private final Messenger messenger;
	private final DownloadTask task;
	private volatile boolean cancelled;

	LanguageLoaderThread( Messenger messenger, DownloadTask task )
	{
		this.messenger = messenger;
		this.task = task;
	}

	public final void run()
	{
		if ( !this.cancelled ) {
			this.messenger.getLanguageLoader().download( (AppController) this.messenger.getUiHandler(),
					UiResources.getLocale().substring( 0, 2 ), this.task.getProgress() );
		}
	}

	public final void cancel()
	{
		this.cancelled = true;
	}
}
