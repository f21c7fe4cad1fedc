/*
 * Sends one request off the calling thread. It records the recipient as the messenger's last
 * recipient, then hands the request, recipient and progress tracker to the service handle's send.
 */
package com.ralnerex.messenger;

import calrarel.CalraRel;

import unnamed.ChatEntry;
import unnamed.ProgressTracker;
import unnamed.SendRequest;

final class MessageSendThread extends Thread
{
	private final AppController owner;

	private final ChatEntry recipient;
	private final SendRequest request;

	private final ProgressTracker progress;

	static {
		CalraRel.classLoaded( "com.ralnerex.messenger.c" );
	}

	MessageSendThread(
			AppController owner,
			ChatEntry recipient,
			SendRequest request,
			ProgressTracker progress )
	{
		this.owner = owner;

		this.recipient = recipient;
		this.request = request;
		this.progress = progress;
	}

	@Override
	public final void run()
	{
		// Stored before sending, so getLastRecipient already names this recipient while the send
		// is still running.
		AppController.getMessenger( owner ).setLastRecipient( recipient );

		AppController.getMessenger( owner ).getServiceHandle().send(
				request, recipient, progress );
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded( "com.ralnerex.messenger.c" );
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
