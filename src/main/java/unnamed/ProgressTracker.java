package unnamed;

/** Shows the progress of a download or an upload (0..100) as a percentage after a label's text. */
public final class ProgressTracker {

    private final AdPanel label;
    private final String text;

    public ProgressTracker(AdPanel label) {
        this.label = label;
        this.text = label.getText();
    }

    public void setProgress(int percent) {
        label.setText(text + " " + percent + "%");
    }
}
