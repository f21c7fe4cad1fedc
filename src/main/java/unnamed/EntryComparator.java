/*
 * Orders ChatEntry objects by title, then ID, then the contact's network, ignoring letter case for
 * the two text keys.
 */
package unnamed;

import calrarel.CalraRel;

public final class EntryComparator implements SortOrder {

	static {
		CalraRel.classLoaded("q");
	}

	/**
	 * @param a the ChatEntry being compared to b
	 * @param b the ChatEntry being compared to a
	 */
	public int compare(Object a, Object b) {
		// Either cast throws ClassCastException if its argument is not a ChatEntry.
		ChatEntry entryA = (ChatEntry) a;
		ChatEntry entryB = (ChatEntry) b;

		// Lowercasing first makes "Bob" and "bob" tie, so the ID decides their order.
		int difference = entryA.getTitle().toLowerCase().compareTo(entryB.getTitle().toLowerCase());
		if (difference != 0) {
			return difference;
		}

		difference = entryA.getId().toLowerCase().compareTo(entryB.getId().toLowerCase());
		if (difference != 0) {
			return difference;
		}

		// Reached only when both title and ID match case-insensitively.
		difference = entryA.getContact().getNetwork().compareOrdinal(entryB.getContact().getNetwork());
		return difference;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("q");
	}

	public static void staticSuperCleaningRoutine() {}
}
