package com.ralnerex.messenger;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import unnamed.CheckField;
import unnamed.ConfigNode;
import unnamed.Form;
import unnamed.ProviderField;
import unnamed.RecordStoreUtil;
import unnamed.TagParser;

/**
 **  The application's saved settings, kept in a record store: the build
 **  that wrote them, the contact list's mode and order, sound and
 **  vibration, the downloaded and the refused emoticon packs, and the
 **  account the user asked to remember.
 **/
public final class LanguageSettings
{
	private static final String RECORD = "settings";

	private final Messenger messenger;
	private Form settings;

	private int build = -1;
	private int listMode;
	private int sortOrder;
	private int hideOffline;
	private boolean sound = true;
	private boolean vibrate;
	private Vector packs = new Vector();
	private Vector refused = new Vector();
	private Account account;

	public LanguageSettings( Messenger messenger, Form settings )
	{
		this.messenger = messenger;
		this.settings = settings;
	}

	/**
	 **  Reads the stored settings, applies them and shows them in the
	 **  settings form; a remembered account becomes the current one.
	 **/
	public final void load()
	{
		final byte[] data = RecordStoreUtil.readRecords( RECORD );
		final ConfigNode root = ( data == null ) ? null :
			TagParser.parse( new InputStreamReader( new ByteArrayInputStream( data ) ) );

		if ( root != null ) {
			this.build = Integer.parseInt( root.getAttribute( "build" ) );
			this.listMode = Integer.parseInt( root.getAttribute( "mode" ) );
			this.sortOrder = Integer.parseInt( root.getAttribute( "order" ) );
			this.hideOffline = Integer.parseInt( root.getAttribute( "hide" ) );
			this.sound = "1".equals( root.getAttribute( "sound" ) );
			this.vibrate = "1".equals( root.getAttribute( "vibrate" ) );

			final Vector children = root.getChildren();

			for ( int i = 0; children != null && i < children.size(); ++i ) {
				final ConfigNode child = (ConfigNode) children.elementAt( i );

				if ( child.getTagName().equals( "pack" ) ) {
					this.packs.addElement( child.getAttribute( "name" ) );
				}
				else if ( child.getTagName().equals( "refused" ) ) {
					this.refused.addElement( child.getAttribute( "name" ) );
				}
				else if ( child.getTagName().equals( "account" ) ) {
					this.account = new Account( child.getAttribute( "user" ),
							child.getAttribute( "pass" ) );
					this.account.setHidden( "1".equals( child.getAttribute( "hidden" ) ) );
				}
			}
		}

		apply();

		if ( this.account != null ) {
			this.messenger.setCurrentAccount( this.account );
		}
	}

	/**
	 **  Applies the settings and shows them in the settings form.
	 **/
	private void apply()
	{
		SoundPlayer.getInstance().setVolume( this.sound ? 100 : 0 );
		SoundPlayer.getInstance().setVibrateEnabled( this.vibrate );

		( (ProviderField) this.settings.getItem( "listmode" ) ).setSelectedIndex( this.listMode );
		( (ProviderField) this.settings.getItem( "sortorder" ) ).setSelectedIndex( this.sortOrder );
		( (CheckField) this.settings.getItem( "sound" ) ).setChecked( this.sound );
		( (CheckField) this.settings.getItem( "vibrate" ) ).setChecked( this.vibrate );
	}

	/**
	 **  Shows the settings in a new settings form (the screens were built
	 **  again).
	 **/
	public final void show( Form settings )
	{
		this.settings = settings;

		apply();
	}

	/**
	 **  Stores the settings.
	 **/
	public final void save()
	{
		final ConfigNode root = new ConfigNode( "settings", (String) null, null );

		root.setAttribute( "build", String.valueOf( this.build ) );
		root.setAttribute( "mode", String.valueOf( this.listMode ) );
		root.setAttribute( "order", String.valueOf( this.sortOrder ) );
		root.setAttribute( "hide", String.valueOf( this.hideOffline ) );
		root.setAttribute( "sound", this.sound ? "1" : "0" );
		root.setAttribute( "vibrate", this.vibrate ? "1" : "0" );

		for ( int i = 0; i < this.packs.size(); ++i ) {
			final ConfigNode pack = new ConfigNode( "pack", (String) null, null );

			pack.setAttribute( "name", (String) this.packs.elementAt( i ) );
			root.addChild( pack );
		}

		for ( int i = 0; i < this.refused.size(); ++i ) {
			final ConfigNode pack = new ConfigNode( "refused", (String) null, null );

			pack.setAttribute( "name", (String) this.refused.elementAt( i ) );
			root.addChild( pack );
		}

		if ( this.account != null ) {
			final ConfigNode node = new ConfigNode( "account", (String) null, null );

			node.setAttribute( "user", this.account.getUsername() );
			node.setAttribute( "pass", this.account.getPassword() );
			node.setAttribute( "hidden", this.account.isHidden() ? "1" : "0" );
			root.addChild( node );
		}

		RecordStoreUtil.writeRecords( RECORD, root.toString().getBytes() );
	}

	public final boolean hasBuildMark()
	{
		return this.build != -1;
	}

	public final int getStoredBuild()
	{
		return this.build;
	}

	/**
	 **  Back to the defaults, marked with the running build.
	 **/
	public final void clear()
	{
		this.build = Integer.parseInt( UiResources.getInstance().getSetting( "build" ) );
		this.listMode = 0;
		this.sortOrder = 0;
		this.hideOffline = 0;
		this.sound = true;
		this.vibrate = false;
		this.packs = new Vector();
		this.refused = new Vector();
		this.account = null;

		apply();
		save();
	}

	/**
	 **  @return the contact list's mode: 0 by account, 1 by group, 2 flat
	 **/
	public final int getListMode()
	{
		return this.listMode;
	}

	/**
	 **  @return the contact list's order: 0 recent chats first, 1 by name
	 **/
	public final int getSortOrder()
	{
		return this.sortOrder;
	}

	/**
	 **  @return 1 when offline contacts are hidden
	 **/
	public final int getHideOffline()
	{
		return this.hideOffline;
	}

	/**
	 **  @return the record stores of the downloaded emoticon packs
	 **/
	public final Vector getDownloadedPacks()
	{
		return this.packs;
	}

	public final void addDownloadedPack( String path )
	{
		if ( !this.packs.contains( path ) ) {
			this.packs.addElement( path );
		}

		save();
	}

	/**
	 **  The user does not want this pack.
	 **/
	public final void refusePack( String pack )
	{
		if ( !this.refused.contains( pack ) ) {
			this.refused.addElement( pack );
		}

		save();
	}

	/**
	 **  @return true for a pack that is downloaded, refused or none
	 **/
	public final boolean isIgnored( String pack )
	{
		return pack == null || this.packs.contains( pack ) || this.refused.contains( pack );
	}

	/**
	 **  @return true: the service stays connected, so a dropped stream is
	 **          resumed
	 **/
	public final boolean isActive()
	{
		return true;
	}

	/**
	 **  Remembers the account for the next start, or forgets it (null).
	 **/
	public final void setAccount( Account account )
	{
		this.account = account;

		save();
	}

	public final void setListMode( int mode )
	{
		this.listMode = mode;

		save();
	}

	public final void setSortOrder( int order )
	{
		this.sortOrder = order;

		save();
	}

	public final void setSound( boolean sound )
	{
		this.sound = sound;

		SoundPlayer.getInstance().setVolume( this.sound ? 100 : 0 );
		save();
	}

	public final void setVibrate( boolean vibrate )
	{
		this.vibrate = vibrate;

		SoundPlayer.getInstance().setVibrateEnabled( this.vibrate );
		save();
	}
}
