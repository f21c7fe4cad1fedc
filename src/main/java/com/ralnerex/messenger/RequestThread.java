/*
 * Runs one SendRequest on its own thread: run hands the request fixed at construction to the
 * messenger's service handle, so the caller does not block on execute.
 */
package com.ralnerex.messenger;

import calrarel.CalraRel;

import unnamed.SendRequest;

final class RequestThread extends Thread
{
	private final AppController owner;

	private final SendRequest request;

	static {
		CalraRel.classLoaded( "com.ralnerex.messenger.e" );
	}

	RequestThread( AppController owner, SendRequest request )
	{
		this.owner = owner;

		this.request = request;
	}

	@Override
	public final void run()
	{
		AppController.getMessenger( owner ).getServiceHandle().execute( request );
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded( "com.ralnerex.messenger.e" );
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
