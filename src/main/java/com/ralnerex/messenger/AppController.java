/*
 * Turns UI events from the screens, the connection and the loaders into messenger work: choosing a
 * language, signing in and out, conversations, IM account edits, status, own account, pictures and
 * emoticon packs. onEvent takes the messenger lock and dispatches on the event id in handle.
 * Button and menu ids go to command, component changes to itemFired, and list choices to chosen.
 * Slow work runs on new threads whose results come back as later events or take the same lock
 * themselves. init must run first, because events are dropped while screens is null.
 */
package com.ralnerex.messenger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import unnamed.ActivityScreen;
import unnamed.AdPanel;
import unnamed.AvatarItem;
import unnamed.ChatContact;
import unnamed.ChatEntry;
import unnamed.ChatLine;
import unnamed.ChatNode;
import unnamed.CheckField;
import unnamed.ChoiceList;
import unnamed.ComposeBox;
import unnamed.DateInputScreen;
import unnamed.DelegatingItem;
import unnamed.FileEntry;
import unnamed.Form;
import unnamed.Message;
import unnamed.PhotoExplorer;
import unnamed.PictureBox;
import unnamed.ProgressTracker;
import unnamed.ProviderField;
import unnamed.ScreenManager;
import unnamed.SendRequest;
import unnamed.TabControl;
import unnamed.TextImageLine;
import unnamed.TextInputField;
import unnamed.Theme;
import unnamed.TimeoutDialog;
import unnamed.UiComponent;
import unnamed.UiEvent;

/**
 **  The UI controller: the Theme of every component built from the layout.
 **  It turns the events of the screens, the connection and the loaders into
 **  the jobs of the messenger: language, sign in and out, the contact list
 **  and conversations, IM accounts, own status and account, settings,
 **  pictures and emoticon packs.
 **/
public final class AppController implements Theme
{
	/**
	 * Delay in milliseconds, 20 seconds, before SignInTimeoutTask runs after signIn schedules it.
	 */
	private static final long SIGN_IN_TIMEOUT = 20000;

	/**
	 * Main-menu command ids, paired by index with MENU_LABELS in showMenu, so the two arrays must
	 * keep the same length and order.
	 */
	private static final String[] MENU = {
		"m_chats", "m_addaccount", "m_editaccount", "m_status", "m_settings",
		"m_myaccount", "m_signout", "m_exit" };

	private static final String[] MENU_LABELS = {
		"%TXT_CHATS%", "%TXT_ADD_ACCOUNT%", "%TXT_EDIT_ACCOUNT%", "%TXT_STATUS%", "%TXT_SETTINGS%",
		"%TXT_MY_ACCOUNT%", "%TXT_SIGNOUT%", "%TXT_EXIT%" };

	/**
	 * Chat-screen command ids, paired by index with CHAT_MENU_LABELS in the same way.
	 */
	private static final String[] CHAT_MENU = {
		"m_sendpicture", "m_contacts" };

	private static final String[] CHAT_MENU_LABELS = {
		"%TXT_SEND_PICTURE%", "%TXT_CONTACTS%" };

	private final Messenger messenger;

	/**
	 * Set by init; while it is null, onEvent ignores every event.
	 */
	private ScreenManager screens;
	private LanguageSettings settings;
	private RosterModel roster;
	private UiResources resources;

	/** Open conversations by account key and contact id. */
	private final Hashtable conversations = new Hashtable();

	/**
	 * The box being typed in; a new one is made by write and dropped by sendText.
	 */
	private ComposeBox compose;
	/**
	 * Conversation that sendText delivers to; write sets it and sendText clears it, as does a
	 * cancel event (id 5) whose source is not a dialog.
	 */
	private Conversation composeTarget;

	/** The own account is being created (not edited). */
	private boolean registering;
	/**
	 * Set after a registration is saved, so that the next successful sign-in shows screen 18 once
	 * and then clears the flag.
	 */
	private boolean registered;

	/** The IM account on the edit_network screen. */
	private ChatContact editedAccount;

	/** A chosen picture, and what it is for: a conversation, or null for the own avatar. */
	private byte[] picture;
	/**
	 * Screen-scaled copy of the chosen picture, or null when the loader gave no image; it is shown
	 * on the preview screen and in the sent line.
	 */
	private Image preview;
	private Conversation pictureTarget;

	/** The packs probed in this session, and those whose size is still to come. */
	private final Vector askedPacks = new Vector();
	/**
	 * Packs still waiting for a size answer, oldest first; each of events 33 to 35 consumes the
	 * head, so every answer is paired with the oldest probe.
	 */
	private final Vector probes = new Vector();

	/**
	 * Failed-request count. saveOwnAccount compares it before and after its request; it is
	 * volatile because that check runs on another thread.
	 */
	private volatile int requestFailures;

	public AppController( Messenger messenger )
	{
		this.messenger = messenger;
	}

	/**
	 * Must run before any event is handled; until screens is set, onEvent returns early.
	 */
	public final void init( ScreenManager screens, LanguageSettings settings, RosterModel roster )
	{
		this.screens = screens;
		this.settings = settings;
		this.roster = roster;
		this.resources = UiResources.getInstance();
	}

	/**
	 * Package-level accessors that take the controller as an argument, giving other classes its
	 * messenger, screen manager and resources, and access to the private cancelSignIn.
	 */
	static Messenger getMessenger( AppController owner )
	{
		return owner.messenger;
	}

	static ScreenManager getScreenManager( AppController owner )
	{
		return owner.screens;
	}

	static UiResources getResources( AppController owner )
	{
		return owner.resources;
	}

	static void cancelSignIn( AppController owner )
	{
		owner.cancelSignIn();
	}

	/**
	 **  @return true while signing in
	 **/
	public final boolean isBusy()
	{
		return this.messenger.isLoggingIn();
	}

	public final void clearHistory()
	{
		this.screens.clearHistory();
	}

	public final void showScreen( String screenId, String pageId )
	{
		this.screens.showScreen( screenId, pageId );
	}

	public final ActivityScreen getCurrentScreen()
	{
		return this.screens.getCurrentScreen();
	}

	public final void updateDisplay()
	{
		this.messenger.getCanvas().repaint();
	}

	/**
	 * Each event is handled under the messenger lock, so it does not interleave with background
	 * threads that take the same lock; the repaint comes after the lock is released.
	 */
	public final void onEvent( UiEvent e )
	{
		// The components send events while they are built
		if ( this.screens == null ) {
			return;
		}

		synchronized ( this.messenger.getLock() ) {
			handle( e );
		}

		updateDisplay();
	}

	/**
	 * Dispatches on the event id. For id 1 the first matching branch wins, so the null-source,
	 * ChoiceList, TimeoutDialog and ChatEntry checks must stay ahead of the general UiComponent
	 * branch.
	 */
	private void handle( UiEvent e )
	{
		final Object source = e.getSource();

		switch ( e.getId() ) {
			case 1:
				// Menu items built by showMenu fire with a null source and their command id as
				// data; the menu dialog is closed before the command runs.
				if ( source == null ) {
					this.screens.closeDialog();
					command( (String) e.getData() );
				}
				else if ( source instanceof ChoiceList ) {
					this.screens.closeDialog();
					chosen( (ChoiceList) source );
				}
				else if ( source instanceof TimeoutDialog ) {
					// The dialog's tag arrives as the event data and is passed on to dialogClosed
					// as the OK case.
					dialogClosed( (TimeoutDialog) source, e.getData(), true );
				}
				else if ( e.getData() instanceof ChatEntry ) {
					openConversation( (ChatEntry) e.getData(), true );
				}
				else if ( source instanceof TextImageLine ) {
					( (TextImageLine) source ).loadImage();
				}
				else if ( source instanceof UiComponent ) {
					itemFired( (UiComponent) source, e.getData() );
				}
				break;

			case 2:
				// Id 2 carries the text typed in the compose box.
				sendText( (String) e.getData() );
				break;

			case 3:
				this.screens.showScreen( "emoticons", null );
				break;

			case 4:
				// This list has no commands, so the choice comes back through chosen with the id
				// quicktext and its index.
				showMenu( "quicktext", new String[] { "%TXT_QUICKTEXT_1%", "%TXT_QUICKTEXT_2%",
					"%TXT_QUICKTEXT_3%", "%TXT_QUICKTEXT_4%", "%TXT_QUICKTEXT_5%" }, null );
				break;

			case 5:
				// For id 5, a dialog reports a refusal; any other source just drops the pending
				// compose target.
				if ( source instanceof TimeoutDialog ) {
					dialogClosed( (TimeoutDialog) source, e.getData(), false );
				}
				else {
					this.composeTarget = null;
				}
				break;

			case 31:
				this.screens.showNotice( this.resources.getString( "%TXT_PACK_STORED%" ) );
				break;

			case 32:
				this.screens.showNotice( this.resources.getString( "%TXT_PACK_FAILED%" ) );
				break;

			case 33:
				// Ids 33 to 35 answer the oldest size probe, and each removes it from the queue.
				this.probes.removeElementAt( 0 );
				this.screens.showNotice( this.resources.getString( "%TXT_PACK_TOO_BIG%" ) );
				break;

			case 34:
				// The head is read before it is removed. The data is an int array whose first
				// element is the pack size in bytes.
				confirmPack( (String) this.probes.elementAt( 0 ), ( (int[]) e.getData() )[ 0 ] );
				this.probes.removeElementAt( 0 );
				break;

			case 35:
				// The network has no pack to offer
				this.probes.removeElementAt( 0 );
				break;

			case 40:
				signedIn();
				break;

			case 41:
				// Ids 41 and 42 return to screen 10, the form signIn reads credentials from, and
				// show a notice; 41 uses the text it carries and falls back to the generic failure
				// string.
				this.screens.showScreen( 10, true );
				this.screens.showNotice( e.getData() != null ? (String) e.getData()
						: this.resources.getString( "%TXT_SIGNIN_FAILED%" ) );
				break;

			case 42:
				this.screens.showScreen( 10, true );
				this.screens.showNotice( this.resources.getString( "%TXT_CONNECTION_LOST%" ) );
				break;

			case 43:
				requestFailed( (String) e.getData() );
				break;

			case 44:
				// The message comes as data and the sender's chat entry as payload.
				messageReceived( (Message) e.getData(), (ChatEntry) e.getPayload() );
				break;

			case 95:
				// Ids 95 and 96 are photo browser results: a listed directory with its children,
				// and a loaded picture with its raw bytes.
				directoryListed( (FileEntry) e.getData(), (Vector) e.getPayload() );
				break;

			case 96:
				pictureLoaded( (Image) e.getData(), (byte[]) e.getPayload() );
				break;
		}
	}

	/**
	 **  A button, a soft key or a menu item.
	 **/
	private void command( String id )
	{
		// The id's tail after lang_ is the language key, for example lang_xx gives xx; screen 8 is
		// shown while the download thread runs.
		if ( id.startsWith( "lang_" ) ) {
			this.screens.showScreen( 8, false );
			new LanguageDownloadThread( this, this.messenger.getLanguageLoader(), id.substring( 5 ) ).start();
		}
		else if ( id.equals( "gotologin" ) ) {
			this.screens.showScreen( 10, false );
		}
		else if ( id.equals( "newaccount" ) ) {
			// registering makes saveOwnAccount send a register request with the user name from
			// newuser, the only case where that field is enabled.
			this.registering = true;
			setEditable( "newuser", true );
			this.screens.showScreen( "edit_ralnerex", null );
		}
		else if ( id.equals( "exit" ) || id.equals( "m_exit" ) ) {
			// Recent chats are saved only while connected, since they belong to the current
			// account.
			if ( this.messenger.isConnected() ) {
				RecentChats.getInstance().saveRecentChats( this.messenger.getCurrentAccount() );
			}

			// Not under the lock: the exit waits for the sign-out
			new Thread() {
				public void run() {
					AppMIDlet.getInstance().requestExit();
				}
			}.start();
		}
		else if ( id.equals( "signin" ) ) {
			signIn();
		}
		else if ( id.equals( "back" ) ) {
			this.screens.back();
		}
		else if ( id.equals( "cancelsignin" ) ) {
			cancelSignIn();
		}
		else if ( id.equals( "menu" ) ) {
			showMenu( "menu", MENU_LABELS, MENU );
		}
		else if ( id.equals( "chatmenu" ) ) {
			showMenu( "chatmenu", CHAT_MENU_LABELS, CHAT_MENU );
		}
		else if ( id.equals( "chats" ) || id.equals( "m_chats" ) ) {
			showConversations();
		}
		else if ( id.equals( "m_contacts" ) || id.equals( "skipwizard" ) ) {
			this.screens.showScreen( "contacts", null );
		}
		else if ( id.equals( "write" ) ) {
			write();
		}
		else if ( id.equals( "emoticonback" ) ) {
			this.screens.back();
			showCompose();
		}
		else if ( id.equals( "m_addaccount" ) ) {
			this.screens.showScreen( "addaccount_ea", null );
		}
		else if ( id.equals( "addaccount_ok" ) ) {
			addAccount( this.screens.getCurrentScreen().getContent() );
		}
		else if ( id.equals( "m_editaccount" ) ) {
			// Lists the IM accounts with each account object as payload; the choice comes back
			// through chosen with the id accounts.
			final ChoiceList list = new ChoiceList( "accounts", null, null, this, false, 0, this.screens );

			for ( final Enumeration e = this.messenger.getAccounts().elements(); e.hasMoreElements(); ) {
				final ChatContact account = (ChatContact) e.nextElement();

				list.addItem( account.getLabel(), account );
			}
			this.screens.showDialog( list );
		}
		else if ( id.equals( "editaccount_ok" ) ) {
			editAccount( false );
		}
		else if ( id.equals( "removeaccount" ) ) {
			editAccount( true );
		}
		else if ( id.equals( "m_status" ) ) {
			// Opens the settings form on its main page in edit mode; saveStatus turns edit mode
			// off again.
			this.screens.showScreen( "settings_ea", "settings_ea_main" );
			this.screens.getCurrentScreen().setEditMode( true );
		}
		else if ( id.equals( "savestatus" ) ) {
			saveStatus();
		}
		else if ( id.equals( "m_settings" ) ) {
			this.screens.showScreen( "settings_ea", "settings_ea_app" );
		}
		else if ( id.equals( "m_myaccount" ) ) {
			// The current account is applied to the screens before the form is shown; the user
			// name field is disabled because editing keeps the signed-in name.
			this.messenger.applyCurrentAccount();
			this.registering = false;
			setEditable( "newuser", false );
			showOwnPicture();
			this.screens.showScreen( "edit_ralnerex", null );
		}
		else if ( id.equals( "saveaccount" ) ) {
			saveOwnAccount();
		}
		else if ( id.equals( "m_signout" ) ) {
			signOut();
		}
		else if ( id.equals( "m_sendpicture" ) ) {
			// The picture goes to the open tab's conversation; with no open tab the browser is not
			// started.
			this.pictureTarget = activeConversation();

			if ( this.pictureTarget != null ) {
				new PhotoBrowseThread( this ).start();
			}
		}
		else if ( id.equals( "sendpicture" ) ) {
			sendPicture();
		}
	}

	/**
	 **  A component of a screen fired or changed.
	 **/
	private void itemFired( UiComponent item, Object data )
	{
		final String id = item.getId();

		// A null target tells sendPicture that the chosen picture becomes the own avatar.
		if ( item instanceof AvatarItem && id.equals( "myavatar" ) ) {
			this.pictureTarget = null;
			new PhotoBrowseThread( this ).start();
		}
		else if ( id.equals( "emoticonselector" ) ) {
			// Adds the emoticon with a trailing space, leaves the emoticon screen and returns to
			// the compose box.
			this.compose.appendText( (String) data + " " );
			this.screens.back();
			showCompose();
		}
		else if ( id.equals( "listmode" ) || id.equals( "sortorder" ) ) {
			// Whichever of the two fired, both list settings are read from the settings form, then
			// the screen is rebuilt with them.
			final Form form = this.screens.getSettings();

			this.settings.setListMode( ( (ProviderField) form.getItem( "listmode" ) ).getSelectedIndex() );
			this.settings.setSortOrder( ( (ProviderField) form.getItem( "sortorder" ) ).getSelectedIndex() );

			this.messenger.reloadScreen();
		}
		else if ( id.equals( "sound" ) ) {
			this.settings.setSound( ( (CheckField) item ).isChecked() );
		}
		else if ( id.equals( "vibrate" ) ) {
			this.settings.setVibrate( ( (CheckField) item ).isChecked() );
		}
		else if ( !( item instanceof ProviderField || item instanceof CheckField || item instanceof TextInputField ) ) {
			command( id );
		}
	}

	/**
	 **  An item of a list without actions was chosen.
	 **/
	private void chosen( ChoiceList list )
	{
		final Object payload = list.getSelectedPayload();
		final String id = list.getId();

		if ( id.equals( "accounts" ) ) {
			// Fills the edit_network form from the chosen account and keeps that account, so
			// editAccount can compare the edited values with it.
			this.editedAccount = (ChatContact) payload;

			final Form form = this.screens.getScreen( "edit_network" );

			( (ProviderField) form.getItem( "provider" ) ).setSelectedIndex( this.editedAccount.getNetwork().getOrdinal() );
			( (TextInputField) form.getItem( "accid" ) ).setText( this.editedAccount.getUsername() );
			( (TextInputField) form.getItem( "accnick" ) ).setText( this.editedAccount.getDisplayName() );
			this.screens.showScreen( "edit_network", null );
		}
		else if ( id.equals( "photos" ) ) {
			// The .. row carries the parent entry, so choosing it moves one level up.
			PhotoExplorer.getInstance().refreshAsync( (FileEntry) payload );
		}
		else if ( id.equals( "quicktext" ) ) {
			// The index is zero-based while the string keys start at 1: index 0 gives
			// %TXT_QUICKTEXT_1%.
			this.compose.appendText( this.resources.getString( "%TXT_QUICKTEXT_" + ( list.getSelectedIndex() + 1 ) + "%" ) );
			showCompose();
		}
	}

	/**
	 **  Runs a command other than sending a message.
	 **/
	private void execute( SendRequest request )
	{
		// Clearing the last recipient first makes requestFailed report a failure of this request
		// as a notice rather than in a conversation.
		this.messenger.setLastRecipient( null );
		new RequestThread( this, request ).start();
	}

	/**
	 **  A message that could not be delivered is said so in its conversation,
	 **  another request in a notice.
	 **/
	private void requestFailed( String reason )
	{
		// The reason, when given, is appended after a space.
		final String text = this.resources.getString( "%TXT_REQUEST_FAILED%" ) + ( reason != null ? " " + reason : "" );
		final ChatEntry target = this.messenger.getLastRecipient();
		// Finds the last recipient's conversation by the same key openConversation uses; a closed
		// or unknown one leads to a notice.
		final Conversation conversation = ( target == null ) ? null : (Conversation) this.conversations.get( key( target ) );

		this.requestFailures++;
		// Cleared so that a later failure is not pinned on the same recipient.
		this.messenger.setLastRecipient( null );

		if ( conversation != null ) {
			final ChatLine line = new ChatLine( text, this, conversation.getAccount().getNetwork(), 0, conversation,
					System.currentTimeMillis() );

			line.setTextColor( 0x9e0b0f );
			addLine( conversation, line );
		}
		else {
			this.screens.showNotice( text );
		}
	}

	/**
	 * Builds a choice dialog from string keys. With commands, item i fires an id-1 event with a
	 * null source and commands[i] as data; without commands, the choice goes to chosen.
	 */
	private void showMenu( String id, String[] items, String[] commands )
	{
		final String[] labels = new String[ items.length ];
		UiEvent[] actions = null;

		if ( commands != null ) {
			actions = new UiEvent[ commands.length ];
		}

		// commands, when given, must be at least as long as items; both menu pairs here have equal
		// lengths.
		for ( int i = 0; i < items.length; ++i ) {
			labels[ i ] = this.resources.getString( items[ i ] );

			if ( actions != null ) {
				actions[ i ] = new UiEvent( null, 1, commands[ i ] );
			}
		}

		this.screens.showDialog( new ChoiceList( id, labels, actions, this, true, 0, this.screens ) );
	}

	/**
	 * The text is trimmed, so input made only of spaces counts as empty.
	 */
	private static String text( Form form, String id )
	{
		return ( (TextInputField) form.getItem( id ) ).getText().trim();
	}

	private void setEditable( String id, boolean editable )
	{
		( (TextInputField) this.screens.getScreen( "edit_ralnerex" ).getItem( id ) ).setEnabled( editable );
	}

	// ---------------------------------------------------------------- language

	/**
	 **  A language was loaded (or not): the screens are built again with its
	 **  strings; the start-up loading leads to the choice of language.
	 **/
	final void languageLoaded( String key, boolean loaded )
	{
		synchronized ( this.messenger.getLock() ) {
			// During start-up (screen 6) every result leads to the language choice on screen 21,
			// whether or not the load worked.
			if ( this.screens.getCurrentScreenId() == 6 ) {
				this.screens.showScreen( 21, true );
			}
			else if ( loaded ) {
				// A loaded language rebuilds the screens and refills the settings form and
				// providers before screen 9 is shown.
				this.screens.initialize();
				this.settings.show( this.screens.getSettings() );
				this.messenger.applyProviders();
				this.screens.showScreen( 9, true );
			}
			else {
				this.screens.showScreen( 21, true );
				this.screens.showNotice( this.resources.getString( "%TXT_LANGUAGE_NOT_AVAILABLE%" ) );
			}
		}

		updateDisplay();
	}

	// ---------------------------------------------------------------- sign in / out

	private void signIn()
	{
		final Form form = this.screens.getActivityScreen( 10 ).getContent();
		final String user = text( form, "username" );
		final String password = text( form, "password" );

		// Either field empty after trimming stops here with a notice, before any state changes.
		if ( user.length() == 0 || password.length() == 0 ) {
			this.screens.showNotice( this.resources.getString( "%TXT_FILL_IN%" ) );
			return;
		}

		final Account account = new Account( user, password );
		final boolean remember = ( (CheckField) form.getItem( "remember" ) ).isChecked();

		account.setHidden( ( (CheckField) form.getItem( "silentlogin" ) ).isChecked() );
		account.setRemembered( remember );

		// The account becomes current before the sign-in starts; settings keep it only when
		// remember is checked, and otherwise get null.
		this.messenger.setCurrentAccount( account );
		this.messenger.setCredentials( user, password );
		this.settings.setAccount( remember ? account : null );

		RecentChats.getInstance().loadRecentChats( account );

		this.messenger.ensureServiceHandle();
		// isBusy reports true from here until the flag is cleared, as cancelSignIn does.
		this.messenger.setLoggingIn( true );

		// The messenger holds the new timer so cancelSignIn can cancel it; otherwise
		// SignInTimeoutTask runs once SIGN_IN_TIMEOUT has passed.
		final Timer timer = new Timer();

		this.messenger.setTimeoutTimer( timer );
		timer.schedule( new SignInTimeoutTask( this ), SIGN_IN_TIMEOUT );

		this.screens.showScreen( 12, false );

		// BackgroundTask runs on a new thread, so handle returns without waiting for it.
		new Thread( new BackgroundTask( this ) ).start();
	}

	private void cancelSignIn()
	{
		this.messenger.setLoggingIn( false );
		this.messenger.cancelTimeoutTimer();
		this.screens.showScreen( 10, true );
	}

	private void signedIn()
	{
		// History is cleared after the contact screen is shown, so back cannot return to the
		// sign-in screens.
		this.messenger.applyCurrentAccount();
		this.screens.showScreen( "contacts", null );
		this.screens.clearHistory();

		// The text ad, above the contact list until it is dismissed
		final UiComponent ad = this.messenger.getAdDispatcher().getAd();
		final UiComponent contacts = this.screens.getScreen( "contacts" ).getRoot();

		// An ad that already has a parent is not inserted again; otherwise it becomes the first
		// child of the contact screen's root and records that root as its owner.
		if ( ad != null && ad.getParent() == null ) {
			contacts.getChildren().insertElementAt( ad, 0 );
			ad.setOwner( contacts );
		}

		// After a registration, screen 18 is shown on this first sign-in only.
		if ( this.registered ) {
			this.registered = false;
			this.screens.showScreen( 18, false );
		}
	}

	private void signOut()
	{
		final Account account = this.messenger.getCurrentAccount();

		// Recent chats are saved before the disconnect and before this account's entries are
		// removed from them.
		RecentChats.getInstance().saveRecentChats( account );
		this.messenger.getServiceHandle().disconnect();

		// Forget the contacts and conversations of this account
		for ( final Enumeration e = this.messenger.getContactTree().getItems().elements(); e.hasMoreElements(); ) {
			RecentChats.getInstance().removeEntry( (ChatEntry) e.nextElement(), false );
		}
		RecentChats.getInstance().refreshChats();

		final Vector accounts = this.messenger.getAccounts();

		// Removes the first account until the vector is empty, which relies on
		// removeAccountContact taking it out of this same vector.
		while ( !accounts.isEmpty() ) {
			this.messenger.removeAccountContact( (ChatContact) accounts.firstElement() );
		}
		this.messenger.getContactTree().clear();

		// Each conversation's tab is removed before the map is cleared, so no tab outlives its
		// conversation.
		for ( final Enumeration e = this.conversations.elements(); e.hasMoreElements(); ) {
			final ChatNode chat = ( (Conversation) e.nextElement() ).getChat();

			tabs().remove( chat );
		}
		this.conversations.clear();

		this.screens.showScreen( 10, true );
	}

	// ---------------------------------------------------------------- conversations

	private TabControl tabs()
	{
		return (TabControl) this.screens.getScreen( "chats" ).getRoot();
	}

	private static String key( ChatEntry entry )
	{
		// Example: contact key K and id Bob give K/bob; the id is lowercased so case variants
		// share one conversation.
		return entry.getContact().getKey() + "/" + entry.getId().toLowerCase();
	}

	/**
	 **  The conversation with a contact, opened when there is none.
	 **/
	private Conversation openConversation( ChatEntry entry, boolean show )
	{
		// A row of the recent chats stands for the contact itself
		if ( entry instanceof DelegatingItem ) {
			entry = ( (DelegatingItem) entry ).getDelegate();
		}

		// At most one conversation per key. A new one gets a fixed avatar, loaded from the roster
		// URL when there is one, and its own tab.
		Conversation conversation = (Conversation) this.conversations.get( key( entry ) );

		if ( conversation == null ) {
			conversation = new Conversation( entry.getId(), entry.getContact(), entry.getTitle() );
			this.conversations.put( key( entry ), conversation );

			final AvatarItem avatar = new AvatarItem( "avatar", "", this, 32 );
			final String url = this.roster.getAvatarUrl( entry );

			avatar.setChangeable( false );
			avatar.hideLabel();
			avatar.setFocusable( false );

			if ( url != null ) {
				avatar.setImageUrl( url, key( entry ) );
			}

			conversation.getChat().add( avatar );
			// addTab gets show, so a conversation opened by an incoming message is added without
			// being brought forward.
			tabs().addTab( conversation.getChat(), show );
		}

		// Showing also probes the network's emoticon pack, marks the entry read and adds it to
		// recent chats.
		if ( show ) {
			askForPack( entry.getContact().getNetwork() );
			tabs().selectTab( conversation.getChat() );
			entry.setUnread( false );
			RecentChats.getInstance().addChat( entry );
			showConversations();
		}

		return conversation;
	}

	private void showConversations()
	{
		this.screens.showScreen( "chats", null );
		RecentChats.getInstance().clearUnread();
	}

	private Conversation activeConversation()
	{
		final ChatNode chat = (ChatNode) tabs().getCurrentTab();

		// Each tab's data is its Conversation; null when no tab is open.
		return ( chat == null ) ? null : (Conversation) chat.getData();
	}

	/**
	 **  Adds a line to a conversation and shows its end.
	 **/
	private void addLine( Conversation conversation, ChatLine line )
	{
		final ChatNode chat = conversation.getChat();

		chat.add( line );
		chat.relayout();
		// Scrolls to a position far beyond any content height, so the newest line shows.
		chat.scrollTo( Integer.MAX_VALUE / 2 );
	}

	private ChatLine createLine( Conversation conversation, String from, String text, int sender, long time )
	{
		final Network network = conversation.getAccount().getNetwork();
		final ChatLine line;

		// A file line loads what follows the first six characters of the trimmed text; any other
		// text is prefixed with the sender's name and a colon.
		if ( TextImageLine.isFileLine( text ) ) {
			line = new TextImageLine( this, network, sender, conversation, time, text.trim().substring( 6 ) );
			line.setFocusable( true );
		}
		else {
			line = new ChatLine( from + ": " + text, this, network, sender, conversation, time );
		}

		return line;
	}

	private void messageReceived( Message message, ChatEntry entry )
	{
		// Opens the conversation without switching to it, so an incoming message does not take
		// over the screen.
		final Conversation conversation = openConversation( entry, false );

		addLine( conversation, createLine( conversation, entry.getTitle(), message.getText(), 1, message.getTime() ) );

		RecentChats.getInstance().addEntry( entry );

		// The entry counts as read only when its conversation is the selected tab and the chats
		// screen is showing; otherwise the tab is flagged unread.
		if ( conversation == activeConversation() && this.screens.getCurrentScreen().isShowing()
			 && this.screens.getCurrentScreen().getContent() == this.screens.getScreen( "chats" ) )
		{
			entry.setUnread( false );
		}
		else {
			conversation.getChat().setUnread( true );
		}

		// An alert and a vibration are requested for every incoming message, with no setting
		// checked here.
		final SoundPlayer player = SoundPlayer.getInstance();

		player.playSound( player.loadPlayer( "/alert" ) );
		player.vibrate();
	}

	private void write()
	{
		// Without an open tab nothing happens. Each write makes a new compose box and remembers
		// the conversation for sendText.
		this.composeTarget = activeConversation();

		if ( this.composeTarget == null ) {
			return;
		}

		this.compose = new ComposeBox( this, this.messenger.getCanvas() );
		this.compose.setTarget( this.composeTarget.getContact() );
		this.compose.setTickerText( this.composeTarget.getContact().getTitle() );
		showCompose();
	}

	private void showCompose()
	{
		if ( this.compose != null ) {
			// The compose box replaces the canvas as the current Displayable.
			Display.getDisplay( AppMIDlet.getInstance() ).setCurrent( this.compose );
		}
	}

	private void sendText( String text )
	{
		final Conversation conversation = this.composeTarget;

		// Blank text or no compose target sends nothing and leaves the compose state as it is.
		if ( conversation == null || text.trim().length() == 0 ) {
			return;
		}

		final ChatEntry entry = conversation.getContact();
		final SendRequest request = new SendRequest( "msg" );

		request.put( "text", text );
		// The send runs on its own thread, and the line is added at once, before delivery
		// finishes.
		new MessageSendThread( this, entry, request, null ).start();

		addLine( conversation, createLine( conversation, this.messenger.getCurrentAccount().getUsername(),
				text, 3, System.currentTimeMillis() ) );
		RecentChats.getInstance().addChat( entry );

		// Ends this compose session, so showCompose does nothing until write runs again.
		this.composeTarget = null;
		this.compose = null;
	}

	// ---------------------------------------------------------------- pictures

	private void directoryListed( FileEntry directory, Vector children )
	{
		// A null listing shows a notice; an empty one still opens the list, holding only .. when
		// there is a parent.
		if ( children == null ) {
			this.screens.showNotice( this.resources.getString( "%TXT_NO_FILES%" ) );
			return;
		}

		final ChoiceList list = new ChoiceList( "photos", null, null, this, false, 0, this.screens );

		if ( directory.getParent() != null ) {
			list.addItem( "..", directory.getParent() );
		}

		for ( int i = 0; i < children.size(); ++i ) {
			final FileEntry child = (FileEntry) children.elementAt( i );

			list.addItem( child.getName(), child );
		}

		this.screens.showDialog( list );
	}

	private void pictureLoaded( Image image, byte[] data )
	{
		// Null data is treated as a picture too large to send.
		if ( data == null ) {
			this.screens.showNotice( this.resources.getString( "%TXT_PICTURE_TOO_BIG%" ) );
			return;
		}

		this.picture = data;
		this.preview = ( image == null ) ? null : UiResources.scaleToScreen( image );

		final UiComponent panel = this.screens.getScreen( "preview" ).getRoot();

		panel.removeAllChildren();

		if ( this.preview != null ) {
			panel.add( new PictureBox( "previewimage", this.preview, this ) );
		}

		// Rounds up to whole KB: 1025 bytes give 2 KB and 0 bytes give 0 KB.
		final AdPanel sizeLabel = new AdPanel( "previewsize", ( data.length + 1023 ) / 1024 + " KB", this );

		sizeLabel.setCentered( true );
		panel.add( sizeLabel );

		this.screens.showScreen( "preview", null );
	}

	private void sendPicture()
	{
		// Leaves the preview screen first, even when there is no picture.
		this.screens.back();

		if ( this.picture == null ) {
			return;
		}

		// A null target means the own avatar: setavatar runs on a thread, then the avatar on
		// edit_ralnerex is reloaded under the lock.
		if ( this.pictureTarget == null ) {
			final SendRequest request = new SendRequest( "setavatar" );

			request.setBody( this.picture );
			this.messenger.setLastRecipient( null );

			new Thread() {
				public void run() {
					Messenger.getInstance().getServiceHandle().execute( request );

					synchronized ( Messenger.getInstance().getLock() ) {
						showOwnPicture();
					}
				}
			}.start();
		}
		else {
			final SendRequest request = new SendRequest( "msg" );
			// For a conversation, the line shows the preview at once, and the ProgressTracker
			// follows the upload on that line.
			final TextImageLine line = new TextImageLine( this, this.pictureTarget.getAccount().getNetwork(), 4,
					this.pictureTarget, System.currentTimeMillis(), this.preview );

			request.setBody( this.picture );
			addLine( this.pictureTarget, line );
			new MessageSendThread( this, this.pictureTarget.getContact(), request, new ProgressTracker( line ) ).start();
		}

		// Both are dropped so the same picture cannot be sent twice.
		this.picture = null;
		this.preview = null;
	}

	// ---------------------------------------------------------------- emoticon packs

	/**
	 **  Probes the size of the network's extra emoticon pack, once a session.
	 **/
	private void askForPack( Network network )
	{
		final String pack = EmoticonSet.getPackFile( network );

		// askedPacks keeps each pack from being probed more than once by this controller; probes
		// holds it until its size answer arrives.
		if ( pack != null && !this.askedPacks.contains( pack ) ) {
			this.askedPacks.addElement( pack );
			this.probes.addElement( pack );
			this.messenger.getEmoticonManager().checkPackSize( this, pack );
		}
	}

	/**
	 **  The pack fits: the user is asked.
	 **/
	private void confirmPack( String pack, int size )
	{
		// The pack name is the dialog's tag and returns to dialogClosed; the size is rounded up to
		// KB.
		this.screens.showDialog( new TimeoutDialog( "emopack",
				this.resources.getString( "%TXT_EMOTICONS%" ),
				this.resources.getString( "%TXT_DOWNLOAD_PACK%" ) + " " + pack + " (" + ( size + 1023 ) / 1024 + " KB)",
				"star", 1, this, pack ) );
	}

	private void dialogClosed( TimeoutDialog dialog, Object tag, boolean ok )
	{
		// Only the emopack dialog is handled: OK downloads the pack, and a refusal is recorded in
		// settings.
		if ( dialog.getId().equals( "emopack" ) ) {
			if ( ok ) {
				this.messenger.getEmoticonManager().downloadPack( this, (String) tag );
			}
			else {
				this.settings.refusePack( (String) tag );
			}
		}
	}

	// ---------------------------------------------------------------- IM accounts

	private void addAccount( Form form )
	{
		// The provider index counts only enabled networks, in the order networkAt walks them.
		final int index = ( (ProviderField) form.getItem( "provider" ) ).getSelectedIndex();
		final Network network = networkAt( index );
		final ChatContact account = new ChatContact( network, text( form, "accid" ) );

		account.setDisplayName( text( form, "accnick" ) );

		// Invalid input stops here with a notice, and nothing is indexed or sent.
		if ( !checkAccount( account ) ) {
			return;
		}

		// The account is indexed locally before the addacc request is started.
		this.messenger.indexAccount( network.toString(), account.getUsername(), account );

		final SendRequest request = new SendRequest( "addacc" );

		request.put( "net", network.toString() );
		request.put( "id", account.getUsername() );
		request.put( "name", account.getDisplayName() );
		execute( request );

		this.screens.showScreen( "contacts", null );
	}

	private static Network networkAt( int index )
	{
		// Skips index elements of the enabled networks: index 2 returns the third.
		final Enumeration networks = Network.getEnabledNetworks();

		for ( int i = 0; i < index; ++i ) {
			networks.nextElement();
		}

		return (Network) networks.nextElement();
	}

	/**
	 **  Says why an IM account can't be used.
	 **/
	private boolean checkAccount( ChatContact account )
	{
		// Results 1 and 2 each show a notice and reject the account; every other result accepts
		// it.
		switch ( Messenger.validateContact( account ) ) {
			case 1:
				this.screens.showNotice( this.resources.getString( "%TXT_INVALID_ID%" ) );
				return false;

			case 2:
				this.screens.showNotice( this.resources.getString( "%TXT_FILL_IN%" ) );
				return false;
		}

		return true;
	}

	/**
	 **  Saves or removes the account on the edit_network screen.
	 **/
	private void editAccount( boolean remove )
	{
		final ChatContact old = this.editedAccount;

		// Nothing happens unless an account was first chosen from the accounts list.
		if ( old == null ) {
			return;
		}

		if ( !remove ) {
			final Form form = this.screens.getScreen( "edit_network" );
			final Network network = networkAt( ( (ProviderField) form.getItem( "provider" ) ).getSelectedIndex() );
			final ChatContact account = new ChatContact( network, text( form, "accid" ) );

			account.setDisplayName( text( form, "accnick" ) );

			if ( !checkAccount( account ) ) {
				return;
			}

			// The same network and a user name equal apart from case keep the account and only
			// rename it; anything else removes the old account and adds the new one.
			if ( network == old.getNetwork() && account.getUsername().equalsIgnoreCase( old.getUsername() ) ) {
				// Only the name changes, which the phone keeps
				old.setDisplayName( account.getDisplayName() );
			}
			else {
				// Another account takes its place
				this.messenger.indexAccount( network.toString(), account.getUsername(), account );

				final SendRequest request = new SendRequest( "addacc" );

				request.put( "net", network.toString() );
				request.put( "id", account.getUsername() );
				request.put( "name", account.getDisplayName() );
				// The removal is started before the addition, each on its own RequestThread.
				execute( removal( old ) );
				execute( request );
			}
		}
		else {
			execute( removal( old ) );
		}

		// Cleared so a later save or remove does nothing until an account is chosen again.
		this.editedAccount = null;
		this.screens.showScreen( "contacts", null );
	}

	private static SendRequest removal( ChatContact account )
	{
		// Same net and id keys as addacc, without the name.
		final SendRequest request = new SendRequest( "delacc" );

		request.put( "net", account.getNetwork().toString() );
		request.put( "id", account.getUsername() );

		return request;
	}

	// ---------------------------------------------------------------- own account

	private void saveStatus()
	{
		final Account account = this.messenger.getCurrentAccount();
		final Form form = this.screens.getSettings();

		// Status and personal message are set on the account before it is sent; edit mode, turned
		// on by m_status, is turned off afterwards.
		account.setState( OnlineStatus.fromIndex(
				( (ProviderField) form.getItem( "status" ) ).getSelectedIndex(), null ) );
		account.setPmText( text( form, "pm" ), true );

		this.messenger.getServiceHandle().updateAccount( account );
		this.messenger.refreshScreens();
		this.screens.getCurrentScreen().setEditMode( false );
		this.screens.showScreen( "contacts", null );
	}

	/**
	 **  The own picture: the avatar the gateway keeps for the first IM account.
	 **/
	private void showOwnPicture()
	{
		final AvatarItem avatar = (AvatarItem) this.screens.getScreen( "edit_ralnerex" ).getItem( "myavatar" );
		final Vector accounts = this.messenger.getAccounts();

		// The old image is cleared first, so the avatar stays empty when there is no IM account.
		avatar.setImageUrl( null );

		if ( !accounts.isEmpty() ) {
			final ChatContact account = (ChatContact) accounts.firstElement();

			avatar.setImageUrl( this.resources.getSetting( "server" ) + "/av/" + account.getNetwork() + "/"
					+ account.getUsername(), "own" );
		}

		updateDisplay();
	}

	private void saveOwnAccount()
	{
		final Form form = this.screens.getScreen( "edit_ralnerex" );
		final String password = text( form, "password" );
		final String email = text( form, "email" );
		final boolean news = ( (CheckField) form.getItem( "newsletter" ) ).isChecked();
		// The first gender entry gives M, and any other gives F.
		final char gender = ( ( (ProviderField) form.getItem( "gender" ) ).getSelectedIndex() == 0 ) ? 'M' : 'F';
		final String date = ( (DateInputScreen) form.getItem( "birth" ) ).getText();
		// When editing, the user name is the signed-in one, not the disabled newuser field.
		final String user = this.registering ? text( form, "newuser" )
				: this.messenger.getCurrentAccount().getUsername();

		// The birth date is filled in when it holds digits only
		boolean filled = user.length() > 0 && password.length() > 0;

		// An empty date passes this loop; any non-digit character fails it.
		for ( int i = 0; i < date.length(); ++i ) {
			filled &= Character.isDigit( date.charAt( i ) );
		}

		if ( !filled ) {
			this.screens.showNotice( this.resources.getString( "%TXT_FILL_IN%" ) );
			return;
		}

		// The password must equal password2 exactly once both are trimmed.
		if ( !password.equals( text( form, "password2" ) ) ) {
			this.screens.showNotice( this.resources.getString( "%TXT_PASSWORD_MISMATCH%" ) );
			return;
		}

		final SendRequest request = new SendRequest( this.registering ? "register" : "profile" );

		if ( this.registering ) {
			request.put( "user", user );
		}

		request.put( "pass", password );
		request.put( "email", email );
		request.put( "news", news ? "1" : "0" );
		request.put( "gender", String.valueOf( gender ) );
		// The date is read as DDMMYYYY: 05031990 is sent as 5-3-1990, with the leading zeros
		// dropped by parseInt.
		request.put( "birth", Integer.parseInt( date.substring( 0, 2 ) ) + "-"
				+ Integer.parseInt( date.substring( 2, 4 ) ) + "-" + date.substring( 4, 8 ) );

		this.messenger.ensureServiceHandle();

		// The flag is copied because the field can change before the thread finishes.
		final boolean registration = this.registering;
		// Snapshot of the failure count: saved runs only if no failure was counted by the time
		// execute returns.
		final int failures = this.requestFailures;

		new Thread() {
			public void run() {
				Messenger.getInstance().getServiceHandle().execute( request );

				if ( requestFailures == failures ) {
					saved( registration, user, password, email, news, gender, date );
				}
			}
		}.start();
	}

	/**
	 **  The gateway took the own account: a new one signs in, an edited one
	 **  is refreshed.
	 **/
	private void saved( boolean registration, String user, String password, String email,
			boolean news, char gender, String date )
	{
		// Called from the request thread, so it takes the messenger lock itself and repaints
		// afterwards.
		synchronized ( this.messenger.getLock() ) {
			if ( registration ) {
				// Copies the new credentials into the sign-in form, because signIn reads them from
				// there; registered makes signedIn show screen 18.
				final Form login = this.screens.getActivityScreen( 10 ).getContent();

				( (TextInputField) login.getItem( "username" ) ).setText( user );
				( (TextInputField) login.getItem( "password" ) ).setText( password );
				this.registering = false;
				this.registered = true;
				signIn();
			}
			else {
				final Account account = this.messenger.getCurrentAccount();

				account.setPassword( password );
				account.setEmail( email );
				account.setNewsletter( news );
				account.setGender( gender );
				// Day, month and year come from the DDMMYYYY text that saveOwnAccount checked.
				account.setDay( Integer.parseInt( date.substring( 0, 2 ) ) );
				account.setMonth( Integer.parseInt( date.substring( 2, 4 ) ) );
				account.setYear( Integer.parseInt( date.substring( 4, 8 ) ) );

				// The stored account is replaced only when the account was remembered at sign-in.
				if ( account.isRemembered() ) {
					this.settings.setAccount( account );
				}

				// The refresh runs on its own thread, and the notice and back step happen right
				// away.
				new Thread( new AccountRefreshTask( this, account ) ).start();
				this.screens.showNotice( this.resources.getString( "%TXT_SAVED%" ) );
				this.screens.back();
			}
		}

		updateDisplay();
	}
}
