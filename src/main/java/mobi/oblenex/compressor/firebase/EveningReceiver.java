/*
 * Posts the evening reminder through MorningReceiver.showReminder; id 2 keeps it apart from the
 * morning one, which uses id 1.
 */
package mobi.oblenex.compressor.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Daily 18:00 reminder scheduled by StartActivity.EveningTask.
 */
public class EveningReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MorningReceiver.showReminder(context, 2, "Free up space: compress your videos");
    }
}
