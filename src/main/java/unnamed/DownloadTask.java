package unnamed;

/** The content of a screen that shows the progress of a download under the splash picture. */
public final class DownloadTask extends Form {

    private final ProgressTracker progress;

    public DownloadTask(SplashPanel root) {
        super(root);
        progress = new ProgressTracker(root.getProgressLabel());
    }

    public ProgressTracker getProgress() {
        return progress;
    }
}
