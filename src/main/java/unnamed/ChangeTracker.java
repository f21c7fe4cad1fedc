package unnamed;

/** Remembers the input component edited last while its change tracking is on, for the form's validation. */
public final class ChangeTracker {

    private static ValidatableComponent changed;

    private ChangeTracker() {
    }

    public static void markChanged(ValidatableComponent item) {
        changed = item;
    }
}
