package ratedialog;

/** Small working replacement for the rating-dialog library that no registry serves: when it is due. */
public class RateDialogConfig {
    final int installDays;
    final int launchTimes;
    final int storeRating;
    final RateDialogListener listener;

    public RateDialogConfig(int installDays, int launchTimes, int storeRating, RateDialogListener listener) {
        this.installDays = installDays;
        this.launchTimes = launchTimes;
        this.storeRating = storeRating;
        this.listener = listener;
    }
}
