/*
 * Runs on its own thread to refresh one account: if the shared messenger settings report active,
 * it first resumes the service handle, then asks that handle to refresh the given account.
 */
package com.ralnerex.messenger;

import calrarel.CalraRel;

final class AccountRefreshTask implements Runnable
{
	private final Account account;

	static {
		CalraRel.classLoaded( "com.ralnerex.messenger.g" );
	}

	AccountRefreshTask( AppController owner, Account account )
	{
		this.account = account;
	}

	@Override
	public final void run()
	{
		if ( Messenger.getInstance().getSettings().isActive() ) {
			Messenger.getInstance().getServiceHandle().resume();
		}

		// Refresh account contents
		Messenger.getInstance().getServiceHandle().refreshAccount( account );
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded( "com.ralnerex.messenger.g" );
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
