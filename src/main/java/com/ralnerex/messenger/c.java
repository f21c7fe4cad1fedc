package com.ralnerex.messenger;

import calrarel.CalraRel;

import unnamed.ChatEntry;
import unnamed.ProgressTracker;
import unnamed.SendRequest;

final class c extends Thread
{
	private final AppController owner;

	private final ChatEntry message;
	private final SendRequest request;

	private final ProgressTracker progress;

	static {
		CalraRel.classLoaded( "com.ralnerex.messenger.c" );
	}

	c(
			AppController owner,
			ChatEntry command,
			SendRequest method,
			ProgressTracker progress )
	{
		this.owner = owner;

		this.message = command;
		this.request = method;
		this.progress = progress;
	}

	@Override
	public final void run()
	{
		AppController.getMessenger( owner ).setLastCommand( message );

		AppController.getMessenger( owner ).getServiceHandle().send(
				request, message, progress );
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded( "com.ralnerex.messenger.c" );
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
