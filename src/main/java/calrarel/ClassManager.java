/*
 * Maps a class-name string to a static call on a matching class, through two parallel dispatchers:
 * reinitClass invokes that class's staticClinitSuperClone, and cleanClass invokes its
 * staticSuperCleaningRoutine. Each method walks one chain of exact, case-sensitive String.equals
 * tests and runs at most one call. A name that matches no branch, or matches a branch with an
 * empty body, returns without doing anything. Keys come in two groups, package-qualified names and
 * bare short names, and both methods list the same keys in the same order with the same target
 * class for each. The class declares no fields of its own.
 */
package calrarel;

import unnamed.HandlerUI;
import unnamed.TagParser;
import unnamed.ChoiceList;
import unnamed.ValueNode;
import unnamed.StreamReaderTask;
import unnamed.TextImageLine;
import unnamed.ContactComparatorListener;
import unnamed.PointerButton;
import unnamed.ProgressBar;
import unnamed.MessageTextCache;
import unnamed.DateInputScreen;
import unnamed.RecordStoreUtil;
import unnamed.Base64;
import unnamed.AvatarItem;
import unnamed.ComposeBox;
import unnamed.SplashScreen;
import unnamed.SegmentedInputField;
import unnamed.TrafficIndicator;
import unnamed.DelegatingItem;
import unnamed.TextInputField;
import unnamed.TitledField;
import unnamed.TextAdForm;
import unnamed.CachedImage;
import unnamed.ChatContact;
import unnamed.EntryComparator;
import unnamed.TimedNotice;
import unnamed.pinger;

/**
 * Declared abstract and holding only static methods, so it cannot be instantiated directly;
 * callers reach it as ClassManager.reinitClass or ClassManager.cleanClass.
 */
public abstract class ClassManager {
	
	/**
	 * Runs staticClinitSuperClone on the one class whose key equals className, and the chain stops
	 * at the first equal key. className must be non-null, because className.equals is called on it
	 * and a null argument throws NullPointerException at the first test. Cost grows with a key's
	 * position: a call with "pinger" performs every earlier comparison before reaching its branch.
	 */
	public static void reinitClass(String className) {
		// Keys with empty bodies still end the search when they match. For them the call has the
		// same effect as an unknown name, which also falls off the end of the chain without error.
		if (className.equals("com.ralnerex.messenger.a")) {
		} else 
		if (className.equals("com.ralnerex.messenger.aa")) {
			// The key string and the class called need not share a name: the qualified key ending
			// in ".aa" reaches UiResources. Renaming either side means editing this branch and its
			// twin in cleanClass.
			com.ralnerex.messenger.UiResources.staticClinitSuperClone();
		} else 
		if (className.equals("com.ralnerex.messenger.ab")) {
		} else 
		if (className.equals("com.ralnerex.messenger.ac")) {
		} else 
		if (className.equals("com.ralnerex.messenger.AppMIDlet")) {
			com.ralnerex.messenger.AppMIDlet.staticClinitSuperClone();
		} else 
		if (className.equals("com.ralnerex.messenger.i")) {
			// Example: reinitClass with the qualified key ending in ".i" fails the tests for ".a"
			// through ".AppMIDlet", matches here, and calls Messenger.staticClinitSuperClone once.
			com.ralnerex.messenger.Messenger.staticClinitSuperClone();
		} else 
		if (className.equals("com.ralnerex.messenger.j")) {
		} else 
		if (className.equals("com.ralnerex.messenger.k")) {
		} else 
		if (className.equals("com.ralnerex.messenger.m")) {
			com.ralnerex.messenger.RecentChats.staticClinitSuperClone();
		} else 
		if (className.equals("com.ralnerex.messenger.o")) {
			com.ralnerex.messenger.ContainerImage.staticClinitSuperClone();
		} else 
		if (className.equals("com.ralnerex.messenger.p")) {
			// Qualified ".p" reaches Account, while the bare key "p" further down reaches
			// ChatContact. They are different strings, so each one selects only its own branch.
			com.ralnerex.messenger.Account.staticClinitSuperClone();
		} else 
		if (className.equals("com.ralnerex.messenger.q")) {
			com.ralnerex.messenger.SoundPlayer.staticClinitSuperClone();
		} else 
		if (className.equals("com.ralnerex.messenger.r")) {
			com.ralnerex.messenger.EmoticonManager.staticClinitSuperClone();
		} else 
		if (className.equals("com.ralnerex.messenger.v")) {
			com.ralnerex.messenger.EmoticonSet.staticClinitSuperClone();
		} else 
		if (className.equals("com.ralnerex.messenger.w")) {
			com.ralnerex.messenger.OnlineStatus.staticClinitSuperClone();
		} else 
		if (className.equals("com.ralnerex.messenger.x")) {
		} else 
		if (className.equals("com.ralnerex.messenger.y")) {
			com.ralnerex.messenger.Conversation.staticClinitSuperClone();
		} else 
		if (className.equals("com.ralnerex.messenger.z")) {
			com.ralnerex.messenger.UsageCounter.staticClinitSuperClone();
		} else 
		if (className.equals("a")) {
		} else 
		if (className.equals("aa")) {
		} else 
		if (className.equals("ab")) {
		} else 
		if (className.equals("ac")) {
		} else 
		if (className.equals("ad")) {
		} else 
		if (className.equals("ae")) {
		} else 
		if (className.equals("af")) {
		} else 
		if (className.equals("ag")) {
		} else 
		if (className.equals("ah")) {
		} else 
		if (className.equals("ai")) {
		} else 
		if (className.equals("al")) {
		} else 
		if (className.equals("am")) {
		} else 
		if (className.equals("ap")) {
		} else 
		if (className.equals("aq")) {
		} else 
		if (className.equals("ar")) {
		} else 
		if (className.equals("at")) {
		} else 
		if (className.equals("au")) {
		} else 
		if (className.equals("av")) {
		} else 
		if (className.equals("aw")) {
		} else 
		if (className.equals("ax")) {
		} else 
		if (className.equals("ay")) {
		} else 
		if (className.equals("az")) {
		} else 
		if (className.equals("b")) {
		} else 
		if (className.equals("ba")) {
		} else 
		if (className.equals("bb")) {
		} else 
		if (className.equals("bd")) {
		} else 
		if (className.equals("be")) {
		} else 
		if (className.equals("bg")) {
		} else 
		if (className.equals("bh")) {
		} else 
		if (className.equals("bi")) {
		} else 
		if (className.equals("bk")) {
		} else 
		if (className.equals("bm")) {
		} else 
		if (className.equals("bo")) {
		} else 
		if (className.equals("bp")) {
		} else 
		if (className.equals("bq")) {
		} else 
		if (className.equals("br")) {
		} else 
		if (className.equals("bs")) {
		} else 
		if (className.equals("bu")) {
		} else 
		if (className.equals("bv")) {
		} else 
		if (className.equals("bw")) {
		} else 
		if (className.equals("bx")) {
		} else 
		if (className.equals("bz")) {
		} else 
		if (className.equals("c")) {
		} else 
		if (className.equals("ca")) {
		} else 
		if (className.equals("cc")) {
		} else 
		if (className.equals("ce")) {
			// Bare keys are compared against the whole argument. Passing the qualified form of a
			// short name therefore matches only the qualified branch above and never a branch in
			// this group.
			TagParser.staticClinitSuperClone();
		} else 
		if (className.equals("cf")) {
			// Example: reinitClass("cf") fails against every qualified key and every earlier bare
			// key, then calls ChoiceList.staticClinitSuperClone and returns.
			ChoiceList.staticClinitSuperClone();
		} else 
		if (className.equals("cg")) {
			ValueNode.staticClinitSuperClone();
		} else 
		if (className.equals("ch")) {
			StreamReaderTask.staticClinitSuperClone();
		} else 
		if (className.equals("ci")) {
			TextImageLine.staticClinitSuperClone();
		} else 
		if (className.equals("ck")) {
			ContactComparatorListener.staticClinitSuperClone();
		} else 
		if (className.equals("cl")) {
			PointerButton.staticClinitSuperClone();
		} else 
		if (className.equals("cm")) {
			ProgressBar.staticClinitSuperClone();
		} else 
		if (className.equals("cp")) {
		} else 
		if (className.equals("cr")) {
		} else 
		if (className.equals("ct")) {
		} else 
		if (className.equals("cu")) {
		} else 
		if (className.equals("cv")) {
		} else 
		if (className.equals("cw")) {
		} else 
		if (className.equals("cx")) {
		} else 
		if (className.equals("cy")) {
		} else 
		if (className.equals("cz")) {
			MessageTextCache.staticClinitSuperClone();
		} else 
		if (className.equals("da")) {
			DateInputScreen.staticClinitSuperClone();
		} else 
		if (className.equals("dd")) {
			// No two keys in the chain are equal, so branch order never changes which call runs.
			// It only changes how many comparisons precede a match.
			RecordStoreUtil.staticClinitSuperClone();
		} else 
		if (className.equals("de")) {
			Base64.staticClinitSuperClone();
		} else 
		if (className.equals("df")) {
			AvatarItem.staticClinitSuperClone();
		} else 
		if (className.equals("dg")) {
			ComposeBox.staticClinitSuperClone();
		} else 
		if (className.equals("dh")) {
			SplashScreen.staticClinitSuperClone();
		} else 
		if (className.equals("di")) {
			SegmentedInputField.staticClinitSuperClone();
		} else 
		if (className.equals("e")) {
			TrafficIndicator.staticClinitSuperClone();
		} else 
		if (className.equals("g")) {
			DelegatingItem.staticClinitSuperClone();
		} else 
		if (className.equals("h")) {
			TextInputField.staticClinitSuperClone();
		} else 
		if (className.equals("HandlerUI")) {
			// Comparison is case-sensitive, so only the exact string "HandlerUI" reaches this
			// call; "handlerui" falls through and does nothing.
			HandlerUI.staticClinitSuperClone();
		} else 
		if (className.equals("i")) {
		} else 
		if (className.equals("k")) {
			TitledField.staticClinitSuperClone();
		} else 
		if (className.equals("l")) {
			TextAdForm.staticClinitSuperClone();
		} else 
		if (className.equals("n")) {
			CachedImage.staticClinitSuperClone();
		} else 
		if (className.equals("p")) {
			ChatContact.staticClinitSuperClone();
		} else 
		if (className.equals("q")) {
			EntryComparator.staticClinitSuperClone();
		} else 
		if (className.equals("r")) {
			TimedNotice.staticClinitSuperClone();
		} else 
		if (className.equals("t")) {
		} else 
		if (className.equals("u")) {
		} else 
		if (className.equals("v")) {
		} else 
		if (className.equals("w")) {
		} else 
		if (className.equals("x")) {
		} else 
		if (className.equals("y")) {
		} else 
		if (className.equals("z")) {
		} else 
		if (className.equals("pinger")) {
			// This is the last key in the chain. A name that gets past it is ignored silently,
			// with no exception or return value to tell the caller it was not found.
			pinger.staticClinitSuperClone();
		}
	}

	/**
	 * Mirrors reinitClass but calls staticSuperCleaningRoutine instead of staticClinitSuperClone,
	 * with the same keys, the same order and the same key-to-class pairs. Keep the two chains in
	 * step when adding or moving a key, or one operation will reach a class the other skips. The
	 * same null rule holds: a null className throws NullPointerException at the first equals test.
	 */
	public static void cleanClass(String className) {
		// The empty bodies here line up with the empty bodies in reinitClass, so neither operation
		// has any effect for those keys.
		if (className.equals("com.ralnerex.messenger.a")) {
		} else 
		if (className.equals("com.ralnerex.messenger.aa")) {
			com.ralnerex.messenger.UiResources.staticSuperCleaningRoutine();
		} else 
		if (className.equals("com.ralnerex.messenger.ab")) {
		} else 
		if (className.equals("com.ralnerex.messenger.ac")) {
		} else 
		if (className.equals("com.ralnerex.messenger.AppMIDlet")) {
			com.ralnerex.messenger.AppMIDlet.staticSuperCleaningRoutine();
		} else 
		if (className.equals("com.ralnerex.messenger.i")) {
			// Example: cleanClass with the qualified key ending in ".i" calls
			// Messenger.staticSuperCleaningRoutine, the counterpart of the Messenger call in
			// reinitClass.
			com.ralnerex.messenger.Messenger.staticSuperCleaningRoutine();
		} else 
		if (className.equals("com.ralnerex.messenger.j")) {
		} else 
		if (className.equals("com.ralnerex.messenger.k")) {
		} else 
		if (className.equals("com.ralnerex.messenger.m")) {
			com.ralnerex.messenger.RecentChats.staticSuperCleaningRoutine();
		} else 
		if (className.equals("com.ralnerex.messenger.o")) {
			com.ralnerex.messenger.ContainerImage.staticSuperCleaningRoutine();
		} else 
		if (className.equals("com.ralnerex.messenger.p")) {
			com.ralnerex.messenger.Account.staticSuperCleaningRoutine();
		} else 
		if (className.equals("com.ralnerex.messenger.q")) {
			com.ralnerex.messenger.SoundPlayer.staticSuperCleaningRoutine();
		} else 
		if (className.equals("com.ralnerex.messenger.r")) {
			com.ralnerex.messenger.EmoticonManager.staticSuperCleaningRoutine();
		} else 
		if (className.equals("com.ralnerex.messenger.v")) {
			// The qualified ".v" and ".r" keys go to EmoticonSet and EmoticonManager here, exactly
			// as in reinitClass. A change to one pairing must be copied to the other chain.
			com.ralnerex.messenger.EmoticonSet.staticSuperCleaningRoutine();
		} else 
		if (className.equals("com.ralnerex.messenger.w")) {
			com.ralnerex.messenger.OnlineStatus.staticSuperCleaningRoutine();
		} else 
		if (className.equals("com.ralnerex.messenger.x")) {
		} else 
		if (className.equals("com.ralnerex.messenger.y")) {
			com.ralnerex.messenger.Conversation.staticSuperCleaningRoutine();
		} else 
		if (className.equals("com.ralnerex.messenger.z")) {
			com.ralnerex.messenger.UsageCounter.staticSuperCleaningRoutine();
		} else 
		if (className.equals("a")) {
		} else 
		if (className.equals("aa")) {
		} else 
		if (className.equals("ab")) {
		} else 
		if (className.equals("ac")) {
		} else 
		if (className.equals("ad")) {
		} else 
		if (className.equals("ae")) {
		} else 
		if (className.equals("af")) {
		} else 
		if (className.equals("ag")) {
		} else 
		if (className.equals("ah")) {
		} else 
		if (className.equals("ai")) {
		} else 
		if (className.equals("al")) {
		} else 
		if (className.equals("am")) {
		} else 
		if (className.equals("ap")) {
		} else 
		if (className.equals("aq")) {
		} else 
		if (className.equals("ar")) {
		} else 
		if (className.equals("at")) {
		} else 
		if (className.equals("au")) {
		} else 
		if (className.equals("av")) {
		} else 
		if (className.equals("aw")) {
		} else 
		if (className.equals("ax")) {
		} else 
		if (className.equals("ay")) {
		} else 
		if (className.equals("az")) {
		} else 
		if (className.equals("b")) {
		} else 
		if (className.equals("ba")) {
		} else 
		if (className.equals("bb")) {
		} else 
		if (className.equals("bd")) {
		} else 
		if (className.equals("be")) {
		} else 
		if (className.equals("bg")) {
		} else 
		if (className.equals("bh")) {
		} else 
		if (className.equals("bi")) {
		} else 
		if (className.equals("bk")) {
		} else 
		if (className.equals("bm")) {
		} else 
		if (className.equals("bo")) {
		} else 
		if (className.equals("bp")) {
		} else 
		if (className.equals("bq")) {
		} else 
		if (className.equals("br")) {
		} else 
		if (className.equals("bs")) {
		} else 
		if (className.equals("bu")) {
		} else 
		if (className.equals("bv")) {
		} else 
		if (className.equals("bw")) {
		} else 
		if (className.equals("bx")) {
		} else 
		if (className.equals("bz")) {
		} else 
		if (className.equals("c")) {
		} else 
		if (className.equals("ca")) {
		} else 
		if (className.equals("cc")) {
		} else 
		if (className.equals("ce")) {
			// The short key "ce" is paired with TagParser in both chains, so a clean and a reinit
			// with the same name act on the same class.
			TagParser.staticSuperCleaningRoutine();
		} else 
		if (className.equals("cf")) {
			ChoiceList.staticSuperCleaningRoutine();
		} else 
		if (className.equals("cg")) {
			ValueNode.staticSuperCleaningRoutine();
		} else 
		if (className.equals("ch")) {
			StreamReaderTask.staticSuperCleaningRoutine();
		} else 
		if (className.equals("ci")) {
			TextImageLine.staticSuperCleaningRoutine();
		} else 
		if (className.equals("ck")) {
			ContactComparatorListener.staticSuperCleaningRoutine();
		} else 
		if (className.equals("cl")) {
			PointerButton.staticSuperCleaningRoutine();
		} else 
		if (className.equals("cm")) {
			ProgressBar.staticSuperCleaningRoutine();
		} else 
		if (className.equals("cp")) {
		} else 
		if (className.equals("cr")) {
		} else 
		if (className.equals("ct")) {
		} else 
		if (className.equals("cu")) {
		} else 
		if (className.equals("cv")) {
		} else 
		if (className.equals("cw")) {
		} else 
		if (className.equals("cx")) {
		} else 
		if (className.equals("cy")) {
		} else 
		if (className.equals("cz")) {
			MessageTextCache.staticSuperCleaningRoutine();
		} else 
		if (className.equals("da")) {
			DateInputScreen.staticSuperCleaningRoutine();
		} else 
		if (className.equals("dd")) {
			// Example: cleanClass("dd") passes every key up to "da" without a match, then calls
			// RecordStoreUtil.staticSuperCleaningRoutine and stops.
			RecordStoreUtil.staticSuperCleaningRoutine();
		} else 
		if (className.equals("de")) {
			Base64.staticSuperCleaningRoutine();
		} else 
		if (className.equals("df")) {
			AvatarItem.staticSuperCleaningRoutine();
		} else 
		if (className.equals("dg")) {
			ComposeBox.staticSuperCleaningRoutine();
		} else 
		if (className.equals("dh")) {
			SplashScreen.staticSuperCleaningRoutine();
		} else 
		if (className.equals("di")) {
			SegmentedInputField.staticSuperCleaningRoutine();
		} else 
		if (className.equals("e")) {
			TrafficIndicator.staticSuperCleaningRoutine();
		} else 
		if (className.equals("g")) {
			DelegatingItem.staticSuperCleaningRoutine();
		} else 
		if (className.equals("h")) {
			TextInputField.staticSuperCleaningRoutine();
		} else 
		if (className.equals("HandlerUI")) {
			// As in reinitClass, only the exact-case string "HandlerUI" selects this branch.
			HandlerUI.staticSuperCleaningRoutine();
		} else 
		if (className.equals("i")) {
		} else 
		if (className.equals("k")) {
			TitledField.staticSuperCleaningRoutine();
		} else 
		if (className.equals("l")) {
			TextAdForm.staticSuperCleaningRoutine();
		} else 
		if (className.equals("n")) {
			CachedImage.staticSuperCleaningRoutine();
		} else 
		if (className.equals("p")) {
			ChatContact.staticSuperCleaningRoutine();
		} else 
		if (className.equals("q")) {
			EntryComparator.staticSuperCleaningRoutine();
		} else 
		if (className.equals("r")) {
			TimedNotice.staticSuperCleaningRoutine();
		} else 
		if (className.equals("t")) {
		} else 
		if (className.equals("u")) {
		} else 
		if (className.equals("v")) {
		} else 
		if (className.equals("w")) {
		} else 
		if (className.equals("x")) {
		} else 
		if (className.equals("y")) {
		} else 
		if (className.equals("z")) {
		} else 
		if (className.equals("pinger")) {
			// A name that gets past this final test is dropped without any signal, so a misspelt
			// key in a caller goes unnoticed.
			pinger.staticSuperCleaningRoutine();
		}
	}
}
