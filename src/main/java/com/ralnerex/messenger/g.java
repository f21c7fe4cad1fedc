package com.ralnerex.messenger;

import calrarel.CalraRel;

final class g implements Runnable
{
	private final Account account;

	static {
		CalraRel.classLoaded( "com.ralnerex.messenger.g" );
	}

	g( AppController owner, Account account )
	{
		this.account = account;
	}

	@Override
	public final void run()
	{
		if ( Messenger.getInstance2().getSessionState().isActive() ) {
			Messenger.getInstance2().getServiceHandle().resume();
		}

		// Refresh account contents
		Messenger.getInstance2().getServiceHandle().refreshAccount( account );
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded( "com.ralnerex.messenger.g" );
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
