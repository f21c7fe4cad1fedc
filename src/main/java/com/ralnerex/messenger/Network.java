package com.ralnerex.messenger;

import java.util.Enumeration;
import java.util.Vector;

/**
 **  The IM networks the gateway connects to. Instances are compared by
 **  identity; the ordinal picks the network's status group and its
 **  emoticon slot, and UNKNOWN stands for "no network".
 **/
public final class Network
{
	public static final Network MSN = new Network( 0, "MSN", "msn", "MSN" );
	public static final Network YAHOO = new Network( 1, "YAHOO", "yahoo", "Yahoo!" );
	public static final Network AIM = new Network( 2, "AIM", "aim", "AIM" );
	public static final Network GTALK = new Network( 3, "GTALK", "gtalk", "Google Talk" );
	public static final Network ICQ = new Network( 4, "ICQ", "icq", "ICQ" );
	public static final Network FACEBOOK = new Network( 5, "FACEBOOK", "facebook", "Facebook" );
	public static final Network HYVES = new Network( 6, "HYVES", "hyves", "Hyves" );
	public static final Network UNKNOWN = new Network( 7, "UNKNOWN", "unknown", null );

	private static final Network[] all = { MSN, YAHOO, AIM, GTALK, ICQ, FACEBOOK, HYVES, UNKNOWN };

	private final int ordinal;
	private final String name;
	private final String protocolId;
	private final String defaultName;

	private EmoticonSet emoticons;

	private Network( int ordinal, String name, String protocolId, String defaultName )
	{
		this.ordinal = ordinal;
		this.name = name;
		this.protocolId = protocolId;
		this.defaultName = defaultName;
	}

	/**
	 **  @return the network with that wire name (ignoring case), or UNKNOWN
	 **/
	public static Network findByName( String name )
	{
		for ( int i = 0; i < all.length; ++i ) {
			if ( all[ i ].name.equalsIgnoreCase( name ) ) {
				return all[ i ];
			}
		}

		return UNKNOWN;
	}

	public static int getCount()
	{
		return all.length;
	}

	/**
	 **  @return the networks a user can add an account for
	 **/
	public static Enumeration getEnabledNetworks()
	{
		final Vector networks = new Vector();

		for ( int i = 0; i < all.length; ++i ) {
			if ( all[ i ] != UNKNOWN ) {
				networks.addElement( all[ i ] );
			}
		}

		return networks.elements();
	}

	public final int getOrdinal()
	{
		return this.ordinal;
	}

	public final int compareOrdinal( Network other )
	{
		return this.ordinal - other.ordinal;
	}

	/**
	 **  Checks the syntax of an account id on this network.
	 **/
	public final boolean acceptsAccount( String id )
	{
		if ( this == UNKNOWN || id.length() == 0 ) {
			return false;
		}

		if ( this == MSN || this == GTALK || this == FACEBOOK ) {
			final int at = id.indexOf( '@' );

			return at > 0 && id.indexOf( '.', at ) > at + 1 && !id.endsWith( "." )
				&& id.indexOf( ' ' ) == -1;
		}

		if ( this == ICQ ) {
			for ( int i = 0; i < id.length(); ++i ) {
				if ( !Character.isDigit( id.charAt( i ) ) ) {
					return false;
				}
			}

			return true;
		}

		return this == AIM || id.indexOf( ' ' ) == -1;
	}

	public final boolean isGTalk()
	{
		return this == GTALK;
	}

	public final boolean isNotFacebookOrHyves()
	{
		return this != FACEBOOK && this != HYVES;
	}

	public final EmoticonSet getEmoticons()
	{
		return this.emoticons;
	}

	public final void setEmoticons( EmoticonSet emoticons )
	{
		this.emoticons = emoticons;
	}

	/**
	 **  @return the file name of this network's extra emoticon pack
	 **/
	public final String getXtraPackFile()
	{
		return ( this == UNKNOWN ) ? null : this.protocolId + ".eep";
	}

	public final String getLocalizedName()
	{
		return UiResources.getInstance().getStringOr(
				"%TXT_NET_" + this.name + "%", this.defaultName );
	}

	public final String getProtocolId()
	{
		return this.protocolId;
	}

	public final String toString()
	{
		return this.name;
	}
}
