package unnamed;

/** An input component whose edits can be validated while the user types (edits go to ChangeTracker). */
public interface ValidatableComponent {

    void setChangeTracking(boolean tracking);
}
