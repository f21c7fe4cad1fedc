/*
 * Timer task for a sign-in that takes too long: if the messenger's timeout timer is still set and
 * the current screen id is 12, it cancels the sign-in and shows a timeout warning dialog.
 */
package com.ralnerex.messenger;

import java.util.TimerTask;

import calrarel.CalraRel;

import unnamed.TimeoutDialog;

final class SignInTimeoutTask extends TimerTask
{
	private final AppController owner;

	static {
		CalraRel.classLoaded( "com.ralnerex.messenger.d" );
	}

	SignInTimeoutTask( AppController owner )
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		// Both conditions must hold; otherwise run only cancels the timer at the end.
		if (
			AppController.getMessenger( owner ).getTimeoutTimer() != null &&
			AppController.getScreenManager( owner ).
			getCurrentScreenId() == 12
		) {
			// The sign-in is cancelled before the warning dialog is shown.
			AppController.cancelSignIn( owner );

			// Show the alert
			AppController.getScreenManager( owner ).showDialog(
				new TimeoutDialog(
					"sigin_timeout",
					AppController.getResources( owner ).
					getString( "%TXT_TIMEOUT%" ),
					AppController.getResources( owner ).
					getString( "%TXT_SIGNIN_TIMEOUT%" ),
					"warning",
					0,
					owner,
					null ) );
		}

		// Operation done
		AppController.getMessenger( owner ).cancelTimeoutTimer();
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded( "com.ralnerex.messenger.d" );
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
