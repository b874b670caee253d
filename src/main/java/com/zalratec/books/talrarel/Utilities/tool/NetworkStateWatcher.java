/*
 * Registers itself for connectivity broadcasts. On each one it asks ConnectivityManager again
 * whether an active network is connected and passes the answer to its listener. register and
 * unregister must be given the same context.
 */
package com.zalratec.books.talrarel.Utilities.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches the network while registered: its listener hears each change of connectivity, and
 * scanNetwork tells whether a network is up now.
 */
public class NetworkStateWatcher extends BroadcastReceiver {

	public interface StateListener {
		void onNetworkStateChange(boolean available);
	}

	private StateListener mStateListener;
	private boolean mRegistered;

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No manager or no active network counts as unavailable.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean scanNetwork(Context context) {
		return isNetworkAvailable(context);
	}

	public void setStateListener(StateListener listener) {
		mStateListener = listener;
	}

	/**
	 * A second register while registered does nothing, so one unregister ends the watch.
	 */
	public void register(Context context) {
		if (!mRegistered) {
			context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			mRegistered = true;
		}
	}

	public void unregister(Context context) {
		// The flag avoids calling unregisterReceiver on a receiver that is not registered, which
		// throws IllegalArgumentException.
		if (mRegistered) {
			context.unregisterReceiver(this);
			mRegistered = false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Without a listener, broadcasts are ignored. The intent's extras are never read.
		if (mStateListener != null) {
			mStateListener.onNetworkStateChange(isNetworkAvailable(context));
		}
	}
}
