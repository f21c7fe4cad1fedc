package unnamed;

/** Tells TagParser where a token ends. */
interface CharMatcher {

    boolean isSeparator(int code);
}
