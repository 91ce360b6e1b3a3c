package ratedialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Small working replacement for the rating-dialog library that no registry serves: the store link. */
public class StorePage {
    public static void open(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
    }
}
