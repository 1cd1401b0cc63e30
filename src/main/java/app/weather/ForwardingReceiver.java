/*
 * A broadcast receiver that passes every received intent to the ReceiverTarget given at
 * construction, dropping the context, so the target does all the handling.
 */
package app.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ForwardingReceiver extends BroadcastReceiver {
    final ReceiverTarget target;

    ForwardingReceiver(ReceiverTarget receiverTarget) {
        this.target = receiverTarget;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        this.target.handleIntent(intent);
    }
}
