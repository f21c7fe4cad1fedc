package com.ralnerex.messenger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import calrarel.CalraRel;

import unnamed.ActivityScreen;
import unnamed.AdDispatcher;
import unnamed.AdItem;
import unnamed.ChatContact;
import unnamed.ChatEntry;
import unnamed.CheckField;
import unnamed.ContactComparatorListener;
import unnamed.DelegatingItem;
import unnamed.DownloadTask;
import unnamed.EntryComparator;
import unnamed.FlatRoster;
import unnamed.Form;
import unnamed.GroupedRoster;
import unnamed.MainCanvas;
import unnamed.NameOrder;
import unnamed.ProviderField;
import unnamed.RecordStoreUtil;
import unnamed.ScreenManager;
import unnamed.ServiceHandle;
import unnamed.SortOrder;
import unnamed.StatusListener;
import unnamed.TextInputField;
import unnamed.Theme;

public final class Messenger
{
	private static Messenger instance;

	private final String versionString;
	private final Object lock;

	private final MainCanvas canvas;

	private final Vector accounts;
	private final Vector listeners;

	private final Vector pendingTasks;

	private final AdItem contactTree;

	private Theme uiHandler;
	private ScreenManager screenManager;

	private RosterModel rosterModel;
	
	private ServiceHandle serviceHandle;
	private AdDispatcher adDispatcher;

	private Account account;

	private boolean ready;

	private volatile boolean connected = false;
	private volatile boolean connecting = false;
	private volatile boolean restart = false;

	private String username;
	private String password;

	private Timer timer;

	private Hashtable accountIndex;

	private Runnable pendingTask;
	
	private final LanguageSettings settings;
	private final LanguageLoader languageLoader;
	private final EmoticonManager emoticonManager;
	private LanguageLoaderThread languageLoaderThread;
	private ChatEntry lastRecipient;

	static {
		CalraRel.classLoaded( "com.ralnerex.messenger.i" );
	}

	public static synchronized Messenger create( MainCanvas canvas )
	{
		if ( instance == null ) {
			instance = new Messenger( canvas );
		}

		return instance;
	}

	public static synchronized boolean isCreated()
	{
		if ( instance != null ) {
			return true;
		}

		return false;
	}

	public static synchronized Messenger getInstance()
	{
		if ( instance == null ) {
			throw new IllegalStateException( "getInstance(AppCanvas ac) should"
					+ " be called first" );
		}

		return instance;
	}

	public static synchronized void destroy()
	{
		if ( instance != null ) {
			instance.uiHandler = null;
			instance.screenManager = null;
			instance.rosterModel = null;
			instance = null;
		}
	}

	private Messenger( MainCanvas canvas )
	{
		this.canvas = canvas;

		this.lock = new byte[ 0 ];

		this.ready = false;
		this.listeners = new Vector();
		this.accounts = new Vector();

		this.contactTree = new AdItem( true );

		this.uiHandler = new AppController( this );

		this.screenManager = new ScreenManager( this );
		this.screenManager.initialize();

		this.rosterModel = new RosterModel( this );

		this.settings = new LanguageSettings( this,
				this.screenManager.getSettings() );
		this.settings.load();

		this.adDispatcher = new AdDispatcher();
		this.adDispatcher.setSize(
				90 * MainCanvas.getScreenWidth() / 100,
				MainCanvas.getScreenHeight() / 2 );
 
		this.screenManager.getCurrentScreen().show();

		this.refreshScreens();

		if ( this.screenManager.getAlert() != null ) {
			this.screenManager.getAlert().configure( settings.getListMode(),
					settings.getSortOrder(), settings.getHideOffline() );
		}
		else {
			rebuildContactTree( settings.getListMode(),
					settings.getSortOrder() );
		}

		// Obtain the build identification from the resource database
		final int build = Integer.parseInt(
				UiResources.getInstance().getSetting( "build" ) );

		// Set the version string
		this.versionString = "version " + AppMIDlet.getInstance().getAppProperty(
				"MIDlet-Version" ) + " build " + build;

		( (AppController) uiHandler ).init( screenManager, settings, rosterModel );

		// The first screen to show
		int firstScreen;

		// The settings were stored by this build
		if ( settings.hasBuildMark() &&
			 settings.getStoredBuild() == build )
		{
			UiResources.getInstance().clearLayout();

			if ( getCurrentAccount() != null ) {
				applyCurrentAccount();

				firstScreen = 10;
			}
			else {
				firstScreen = 9;
			}
		}
		else {
			// Remove all the old RecordStores
			RecordStoreUtil.deleteAllRecordStores();

			// Clear the settings for a completely fresh start
			settings.clear();

			applyCurrentAccount();

			if ( !screenManager.getCurrentScreen().isShowing() ) {
				firstScreen = 21;
			}
			else {
				firstScreen = 6;
			}
		}

		// Display the first screen
		screenManager.showScreen( firstScreen, true );

		// Create the remaining objects 
		this.pendingTasks = new Vector();
		this.languageLoader = new LanguageLoader();

		this.emoticonManager = new EmoticonManager();

		if ( firstScreen == 6 ) {
			startLanguageLoader();
		}
	}
	
	public final AdDispatcher getAdDispatcher()
	{
		return adDispatcher;
	}

	public final void refreshScreens()
	{
		// Refresh the main screen
		final ActivityScreen current = this.screenManager.getCurrentScreen();

		if ( current instanceof ActivityScreen ) {
			current.refresh();
		}

		// Refresh the lists
		this.screenManager.getAccountPanel().refresh();
		this.screenManager.getChatsAccountPanel().refresh();
	}

	public final void loadStandardFiles()
	{
		// Load all the standard packages
		EmoticonSet.loadPack( "/standard.eep", false );

		final Vector files = settings.getDownloadedPacks();

		for ( int i = 0; i < files.size(); ++i ) {
			EmoticonSet.loadPack( ( (String) files.elementAt( i ) ), true );
		}
	}

	/**
	 *  Checks the username and display name of a contact.
	 *  
	 *  @param account    The contact to validate
	 *  @return           0 if valid, 1 if the network rejects the username,
	 *                    2 if the username or display name is empty
	 */
	public static int validateContact( ChatContact account )
	{
		final String id = account.getUsername();
		final String nick = account.getDisplayName();
		final Network network = account.getNetwork();

		// Check the buddy id
		if ( id.length() < 1 || nick.length() < 1 ) {
			return 2;
		}

		if ( !network.acceptsAccount( id ) ) {
			return 1;
		}

		return 0;
	}

	public final void setAway()
	{
		if (
			this.account != null &&
			this.account.getState() != OnlineStatus.invisible &&
			this.account.hasPmText() &&
			this.serviceHandle != null )
		{
			for ( int i = 0; i < this.accounts.size(); ++i ) {
				final ChatContact contact =
					(ChatContact) this.accounts.elementAt( i );

				if ( contact.getNetwork().isGTalk() ) {
					setAccountAway( contact );
				}
			}

			// Change our state
			this.account.setState( OnlineStatus.away );
			this.serviceHandle.updateAccount( this.account );
		}
	}

	public final void setAccountAway( ChatContact contact )
	{
		if (
			this.account.hasPmText() &&
			contact.getNote().endsWith( this.account.getPmText( false ) ) &&
			this.account.getState() != OnlineStatus.invisible &&
			this.serviceHandle != null )
		{
			this.serviceHandle.setAccountStatus(
					contact, OnlineStatus.away, this.account.getPmText( false ) );
		}
	}

	/**
	 *  Rebuilds the contact tree using the stored settings.
	 */
	public final void reloadScreen()
	{
		rebuildContactTree( settings.getListMode(),
				settings.getSortOrder() );
	}

	/**
	 *  Rebuilds the contact tree with a new provider and sorter and re-adds
	 *  the existing entries.
	 *
	 *  @param mode   The provider to use (0, 1 or 2)
	 *  @param order  The sorter to use (0 or 1)
	 */
	public final void rebuildContactTree( int mode, int order )
	{
		// Create the sorters
		SortOrder sorter = null;

		switch ( order ) {
			case 0: {
				sorter = new NameOrder();

				break;
			}

			case 1: {
				sorter = new EntryComparator();

				break;
			}
		}

		// Backup the old list
		final Vector old = this.contactTree.getItems();

		// Remove all the items
		this.contactTree.clear();

		this.contactTree.setRefreshing( true );

		// Set the provider
		switch ( mode ) {
			case 0: {
				this.contactTree.setProvider( new GroupedRoster( sorter ) );

				break;
			}

			case 1: {
				this.contactTree.setProvider( new ContactComparatorListener( sorter ) );

				break;
			}

			case 2: {
				this.contactTree.setProvider( new FlatRoster( sorter ) );

				break;
			}
		}

		// Clone the list
		for ( final Enumeration e = old.elements(); e.hasMoreElements(); ) {
			final ChatEntry item = (ChatEntry) e.nextElement();

			// Re-add the entry
			this.contactTree.addEntry( item );
		}

		this.contactTree.setRefreshing( false );

		if ( this.screenManager.getAlert() != null ) {
			this.screenManager.getAlert().reset();
		}
	}

	public final boolean isReady()
	{
		return this.ready;
	}

	public final void markReady()
	{
		this.ready = true;
	}

	public final MainCanvas getCanvas()
	{
		return this.canvas;
	}

	public final ScreenManager getScreenManager()
	{
		return this.screenManager;
	}

	public final synchronized ServiceHandle getServiceHandle()
	{
		return this.serviceHandle;
	}

	public final synchronized void setServiceHandle( ServiceHandle handle )
	{
		this.serviceHandle = handle;
	}

	public final void ensureServiceHandle()
	{
		if ( this.serviceHandle == null ) {
			this.serviceHandle = new ServiceHandle( 2, rosterModel );
		}
	}

	public final LanguageSettings getSettings()
	{
		return this.settings;
	}

	public final RosterModel getRosterModel()
	{
		return this.rosterModel;
	}

	public final Theme getUiHandler()
	{
		return this.uiHandler;
	}

	public final Vector getAccounts()
	{
		return this.accounts;
	}

	/**
	 *  Checks if any contact has status 2 on a network for which
	 *  isNotFacebookOrHyves() holds.
	 *  
	 *  @return 'true' if such a contact was found
	 */
	public final boolean hasSignedInAccount()
	{
		boolean loggedin = false;

		final Enumeration e = this.accounts.elements();

		while ( e.hasMoreElements() ) {
			final ChatContact contact = (ChatContact) e.nextElement();

			if ( contact.getStatus() == 2 &&
				 contact.getNetwork().isNotFacebookOrHyves() )
			{
				loggedin = true;

				break;
			}
		}

		// Return the state
		return loggedin;
	}

	/**
	 *  @return 'false' if any contact has status 1 or 2
	 */
	public final boolean noAccountActive()
	{
		boolean empty = true;

		final Enumeration e = this.accounts.elements();

		while ( e.hasMoreElements() ) {
			final int status = ( (ChatContact) e.nextElement() ).getStatus();

			if ( status == 2 || status == 1 ) {
				empty = false;

				break;
			}
		}

		// Return the state
		return empty;
	}

	/**
	 *  This method checks if a contact of a certain network exists in the
	 *  contact list and returns it if found.
	 *  
	 *  @param id       The username of the contact
	 *  @param network  The network of the contact
	 *  @return         ChatContact or 'null' if not found
	 */
	public final ChatContact findAccountContact( String id, Network network )
	{
		final Enumeration e = this.accounts.elements();

		while ( e.hasMoreElements() ) {
			final ChatContact contact = (ChatContact) e.nextElement();

			// ID is case insensitive
			if ( contact.getUsername().toLowerCase().equals( id.toLowerCase() )
				 && contact.getNetwork() == network )
			{
				return contact;
			}
		}

		// Not found
		return null;
	}

	public final void addAccountContact( ChatContact account )
	{
		if ( this.screenManager.getAlert() == null ) {
			// Create a new one
			this.screenManager.createAlert();
		}

		synchronized ( this.accounts ) {
			if ( !this.accounts.contains( account ) ) {
				this.accounts.addElement( account );
			}
		}

		// Notify all listeners about the change
		for ( final Enumeration e = this.listeners.elements(); e.hasMoreElements(); ) {
			( (StatusListener) e.nextElement() ).accountAdded( account );
		}
	}

	public final void removeAccountContact( ChatContact contact )
	{
		// Remove locally even if not in list
		this.accounts.removeElement( contact );

		// Notify all listeners about the change
		for ( final Enumeration e =
				this.listeners.elements(); e.hasMoreElements(); )
		{
			( (StatusListener) e.nextElement() ).accountRemoved( contact );
		}
	}

	public final void addListener( StatusListener listener )
	{
		if ( !this.listeners.contains( listener ) ) {
			this.listeners.addElement( listener );
		}
	}

	public final void removeListener( StatusListener listener )
	{
		// Just remove the listener
		this.listeners.removeElement( listener );
	}

	/**
	 **  Takes the entry out of the recent chats and updates the
	 **  contact tree with it.
	 **/
	public final void dispatchMessage( ChatEntry entry )
	{
		ChatEntry arrival = entry;

		if ( entry instanceof DelegatingItem ) {
			arrival = ( (DelegatingItem) entry ).getDelegate();
		}

		RecentChats.getInstance().removeAndRefresh( arrival );

		this.contactTree.updateEntry( arrival );
	}

	/**
	 **  Takes the contact stored for the given service and id out of
	 **  the index.
	 **/
	public final ChatContact takeIndexedAccount( String service, String id )
	{
		ChatContact account;

		// Skip if none exist
		if ( this.accountIndex == null ) {
			return null;
		}

		// Get the contact and remove it from the index
		account = ( ChatContact ) this.accountIndex.remove( service + ":"
				+ id.toLowerCase() );

		// No entries left
		if ( this.accountIndex.isEmpty() )
			this.accountIndex = null;

		// Could return null
		return account;
	}

	/**
	 **  Stores the contact under the given service and id.
	 **/
	public final void indexAccount( String service, String id, ChatContact account )
	{
		// Add only if not null
		if ( id != null ) {
			// Create if needed
			this.accountIndex = ( this.accountIndex == null ) ? new Hashtable()
					: this.accountIndex;

			this.accountIndex.put( service + ":" + id.toLowerCase(), account );
		}
	}

	public final String getVersion()
	{
		return versionString;
	}
	
	public final Object getLock()
	{
		return lock;
	}

	public final synchronized boolean isConnected()
	{
		// Return the state
		return this.connected;
	}

	public final synchronized void setConnected( boolean state )
	{
		this.connected = state;
	}

	public final synchronized LanguageLoader getLanguageLoader()
	{
		return this.languageLoader;
	}

	public final synchronized EmoticonManager getEmoticonManager()
	{
		return this.emoticonManager;
	}

	public final Vector getPendingTasks()
	{
		return pendingTasks;
	}

	public final synchronized Account getCurrentAccount()
	{
		return this.account;
	}

	public final synchronized void setCurrentAccount( Account account )
	{
		this.account = account;

		applyCurrentAccount();
	}

	/**
	 *  This method extracts current account contents and updates the
	 *  associated screens accordingly.
	 */
	public final void applyCurrentAccount()
	{
		if ( this.account != null ) {
			final ActivityScreen loginForm = this.screenManager.getActivityScreen( 10 );

			// Set the username and password
			( (TextInputField) loginForm.getContent().
			  getItem( "username" ) ).setText( this.account.getUsername() );
			( (TextInputField) loginForm.getContent().
			  getItem( "password" ) ).setText( this.account.getPassword() );

			// Set the checkbox options
			( (CheckField) loginForm.getContent().
			  getItem( "silentlogin" ) ).setChecked( this.account.isHidden() );
			( (CheckField) loginForm.getContent().
			  getItem( "remember" ) ).setChecked( this.account.isRemembered() );

			final Form accountForm = this.screenManager.
				getScreen( "edit_ralnerex" );

			( (TextInputField) accountForm.getItem( "password" ) ).
			setText( this.account.getPassword() );
			( (TextInputField) accountForm.getItem( "password2" ) ).
			setText( this.account.getPassword() );
			( (TextInputField) accountForm.getItem( "email" ) ).
			setText( this.account.getEmail() );

			// Set the checkbox options
			( (CheckField) accountForm.getItem( "newsletter" ) ).
			setChecked( this.account.isNewsletter() );

			this.screenManager.getChatsAccountPanel().setAccount( this.account );
			this.screenManager.getAccountPanel().setAccount( this.account );
		}
	}

	/**
	 *  This method refreshes the network list.
	 */
	public final void applyProviders()
	{
		// First load all the basic packages
		loadStandardFiles();

		// The provider fields to fill
		final ProviderField[] providerFields = new ProviderField[] {
			(ProviderField) this.screenManager.getScreen( "addaccount_ea" ).
			getItem( "provider" ),
			(ProviderField) this.screenManager.getScreen( "edit_network" ).
			getItem( "provider" ),
			(ProviderField) this.screenManager.getActivityScreen( 18 ).getContent().
			getItem( "provider" )
		};

		// Clear the options from the field
		for ( int i = 0; i < providerFields.length; ++i ) {
			final ProviderField field = providerFields[ i ];

			// Clear the list
			field.getOptions().clear();
		}

		// Insert all the networks
		for ( final Enumeration networks = Network.getEnabledNetworks(); networks.hasMoreElements(); ) {
			final Network network = (Network) networks.nextElement();

			// Add the items to the list
			for ( int i = 0; i < providerFields.length; ++i ) {
				final ProviderField field = providerFields[ i ];

				// Add an option
				field.getOptions().append( network.getLocalizedName() );
			}
		}

		// Select the first item
		for ( int i = 0; i < providerFields.length; ++i ) {
			final ProviderField field = providerFields[ i ];

			field.setSelectedIndex( 0 );

			// Refresh the item
			field.relayout();
		}

		// Run the pending action
		if ( pendingTask != null ) {
			pendingTask.run();

			// Run only once
			pendingTask = null;
		}
	}

	public final AdItem getContactTree()
	{
		return contactTree;
	}

	public final synchronized void startLanguageLoader()
	{
		final DownloadTask task =
			(DownloadTask) this.screenManager.getActivityScreen( 6 ).getContent();

		// Reset
		task.getProgress().setProgress( 0 );

		// Stop the previous task
		stopLanguageLoader();

		// Create the object
		this.languageLoaderThread = new LanguageLoaderThread( this, task );

		// Start this one
		this.languageLoaderThread.start();
	}

	public final synchronized void stopLanguageLoader()
	{
		if ( languageLoaderThread != null ) {
			languageLoaderThread.cancel();
			languageLoaderThread = null;
		}
	}

	public final boolean isLoggingIn()
	{
		return this.connecting;
	}

	public final void setLoggingIn( boolean state )
	{
		// Store the state
		this.connecting = state;
	}

	public final String getUsername()
	{
		return username;
	}

	public final String getPassword()
	{
		return this.password;
	}

	public final void setCredentials( String username, String password )
	{
		this.username = username;
		this.password = password;
	}

	public final void setPendingAction(
            final Runnable pendingTask )
	{
		this.pendingTask = pendingTask;
	}

	public final Timer getTimeoutTimer()
	{
		return this.timer;
	}

	public final void setTimeoutTimer( Timer timer )
	{
		cancelTimeoutTimer();

		// Store the new timer
		this.timer = timer;
	}

	public final synchronized void cancelTimeoutTimer()
	{
		// Timer is running
		if ( this.timer != null ) {
			this.timer.cancel();
			this.timer = null;
		}
	}

	public final boolean isRestartPending()
	{
		// Return the state
		return this.restart;
	}

	public final void setRestartPending( boolean state )
	{
		// Store the state
		this.restart = state;
	}

	public final ChatEntry getLastRecipient()
	{
		return this.lastRecipient;
	}

	public final void setLastRecipient( ChatEntry recipient )
	{
		this.lastRecipient = recipient;
	}

	static RosterModel getRosterModelOf(
			Messenger messenger )
	{
		return messenger.rosterModel;
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded( "com.ralnerex.messenger.i" );
	}

	public static void staticSuperCleaningRoutine()
	{
		instance = null;
	}
}
