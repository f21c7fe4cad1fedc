package unnamed;

/** Ends a text token at the next tag. */
final class LineDelimiters implements CharMatcher {

    public boolean isSeparator(int code) {
        return code == '<';
    }
}
