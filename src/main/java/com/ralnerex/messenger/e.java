package com.ralnerex.messenger;

import calrarel.CalraRel;

import unnamed.SendRequest;

final class e extends Thread
{
	private final AppController owner;

	private final SendRequest request;

	static {
		CalraRel.classLoaded( "com.ralnerex.messenger.e" );
	}

	e( AppController owner, SendRequest method )
	{
		this.owner = owner;

		this.request = method;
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
