package unnamed;

/** Removes a TimedNotice once it is dismissed. */
public interface DismissListener {

    void onDismiss(TimedNotice notice);
}
