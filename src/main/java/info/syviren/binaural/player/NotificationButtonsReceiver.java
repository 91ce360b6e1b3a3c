/*
 * Turns notification button broadcasts into PlayerService commands. Each of the three button
 * actions maps to a service action. An unknown action starts the service with no action, and any
 * exception, such as from a null action, is swallowed.
 */
package info.syviren.binaural.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationButtonsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent i = new Intent(context, PlayerService.class);

            if (intent.getAction().equals("playButton"))
                i.setAction("actionPlay");
            else if (intent.getAction().equals("stopButton"))
                i.setAction("actionStop");
            else if (intent.getAction().equals("closeButton")) {
                i.setAction("actionTerminate");
            }

            context.startService(i);
        } catch (Exception ex) {
        }
    }
}
