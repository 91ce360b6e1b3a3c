package ratedialog;

/** Small working replacement for the rating-dialog library that no registry serves: its answers. */
public interface RateDialogListener {
    /** A rating at or above the config's store rating. */
    void onTopRating(int rating);

    void onLowerRating(int rating);

    void onNo();

    void onLater();
}
