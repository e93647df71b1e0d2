package com.dortelor.mybookslibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.HashSet;
import java.util.Set;

/**
 * Registered for CONNECTIVITY_ACTION by each screen that loads ads. Its listeners hear when the
 * connection comes or goes; a new listener hears the current state at once.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private Set<NetworkStateReceiverListener> listeners = new HashSet<>();
    private Boolean connected;

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean state = NetworkConnection.isNetworkConnected(context);
        // Listeners are told only when the state changes.
        if (connected != null && connected == state) return;
        connected = state;
        for (NetworkStateReceiverListener listener : listeners) notifyState(listener);
    }

    public void addListener(NetworkStateReceiverListener listener) {
        listeners.add(listener);
        // Every listener is a screen: an activity, or a list fragment attached to one.
        Context context = listener instanceof Fragment ? ((Fragment) listener).getActivity() : (Context) listener;
        connected = NetworkConnection.isNetworkConnected(context);
        notifyState(listener);
    }

    public void removeListener(NetworkStateReceiverListener listener) {
        listeners.remove(listener);
    }

    private void notifyState(NetworkStateReceiverListener listener) {
        if (connected) listener.networkAvailable();
        else listener.networkUnavailable();
    }
}
