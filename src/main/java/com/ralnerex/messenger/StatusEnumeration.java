package com.ralnerex.messenger;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import calrarel.CalraRel;

/**
 **  Iterates over the items of one group; the group is picked by the
 **  network's ordinal, or the last group when no network is given.
 **/
final class StatusEnumeration implements Enumeration
{
	private int groupIndex;
	private int itemIndex;

	private final Network network;

	static {
		CalraRel.classLoaded( "com.ralnerex.messenger.h" );
	}

	StatusEnumeration( Network network )
	{
		this.network = network;

		this.groupIndex = ( this.network != null ) ?
			this.network.getOrdinal() + 1 : OnlineStatus.getGroups().length - 1;
		this.itemIndex = 0;
	}

	@Override
	public final boolean hasMoreElements()
	{
		if ( itemIndex < OnlineStatus.getGroups()[ groupIndex ].length ) {
			return true;
		}

		return false;
	}

	@Override
	public final Object nextElement()
	{
		try {
			return OnlineStatus.getGroups()[ groupIndex ][ itemIndex++ ];
		}
		catch ( final IndexOutOfBoundsException ioobe ) {
			throw new NoSuchElementException();
		}
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded( "com.ralnerex.messenger.h" );
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
