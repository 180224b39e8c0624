/*
 * Throttles list rebuilds triggered by broadcasts. A rebuild is scheduled only when none is
 * pending, and it waits until 3000 ms have passed since the last recorded click.
 */
package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

class ThrottledReceiver extends BroadcastReceiver {
	final ChannelListFragment parent;

	ThrottledReceiver(ChannelListFragment b) {
		this.parent = b;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (parent.handler == null) {
			parent.handler = new Handler();
			// With no recent click, lastRefreshTime stays 0 and the rebuild is posted with no
			// delay. A click 1200 ms ago gives a delay of 3000 - 1200 = 1800 ms.
			if (parent.lastRefreshTime == 0) {
				if (parent.lastClickTime != 0 &&
						System.currentTimeMillis() -
								parent.lastClickTime < 3000) {
					parent.lastRefreshTime =
							3000 - (System.currentTimeMillis() -
									parent.lastClickTime);
				}
				parent.handler.postDelayed(new ResetDelayRunnable(this),
						parent.lastRefreshTime);
			}
		}
	}
}
