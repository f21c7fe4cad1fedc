package unnamed;

/** Marks an object that carries a tag of its owner. */
public interface Tagged {
}
