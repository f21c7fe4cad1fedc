package com.ralnerex.messenger;

import java.io.IOException;

import unnamed.HandlerUI;
import unnamed.ProgressTracker;
import unnamed.RecordStoreUtil;

/**
 **  Loads a language: English ships in the jar, the others are downloaded
 **  from the resource server (resourceurl + "/lang/" + key), stored in a
 **  record store for the next starts and loaded into the strings.
 **/
public final class LanguageLoader
{
	/** The record store holding the downloaded language. */
	public static final String LANG_RECORD = "language";

	/** The language in the jar. */
	public static final String DEFAULT_KEY = "en";
	public static final String DEFAULT_FILE = "lang/" + DEFAULT_KEY;

	/**
	 **  Loads the language with the given key, showing the progress, and
	 **  tells the controller whether it worked.
	 **/
	public final void download( AppController owner, String languageKey, ProgressTracker progress )
	{
		final UiResources ui = UiResources.getInstance();

		progress.setProgress( 0 );

		boolean loaded;

		if ( languageKey.equals( DEFAULT_KEY ) ) {
			RecordStoreUtil.deleteRecordStores( LANG_RECORD );

			loaded = ui.loadStrings( DEFAULT_FILE, false );
		}
		else {
			final byte[] data = fetch( ui.getSetting( "resourceurl" ) + "/lang/" + languageKey, progress );

			loaded = data != null && RecordStoreUtil.writeRecords( LANG_RECORD, data )
				&& ui.loadStrings( LANG_RECORD, true );
		}

		owner.languageLoaded( languageKey, loaded );
	}

	private static byte[] fetch( String url, ProgressTracker progress )
	{
		try {
			return HandlerUI.get( url, progress );
		}
		catch ( final IOException e ) {
			return null;
		}
		catch ( final SecurityException e ) {
			return null;
		}
	}
}
