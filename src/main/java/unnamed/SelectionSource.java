package unnamed;

/** Marks a component that offers a selection to its Theme (a choice list). */
public interface SelectionSource {
}
