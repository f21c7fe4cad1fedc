package unnamed;

/** Ends a TagParser run: at the end of the input, or when the root element closes. */
final class ParseAbortException extends Exception {
}
