/*
 * Keeps one shared instance that, once enabled from the activity, files a standing request with
 * the connectivity service for an unrestricted, internet-capable network and records which network
 * currently meets it. Disabling unregisters that request and clears the record. Two static
 * queries, hasInternet and validatedTransport, scan every known network for validated internet on
 * their own and need no request. Call enable before disable, since disable acts only on an
 * existing instance.
 */
package ixvavan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.util.Log;

/**
 * Keeps a network demand open for a network with internet capability.
 *
 * Mechanism: ConnectivityManager.requestNetwork() with NET_CAPABILITY_INTERNET
 * and NET_CAPABILITY_NOT_RESTRICTED registers our callback as a request for
 * such a network; the callback tracks the network that currently satisfies it.
 */
public class NetworkSelector {
    private static final String TAG = "NetworkSelector";
    /**
     * Created lazily by the first successful enable and never reset to null, so later enable calls
     * reuse it.
     */
    private static NetworkSelector sInstance = null;

    private final Context appContext;
    private final ConnectivityManager cm;
    private ConnectivityManager.NetworkCallback callback;
    /**
     * Set by onAvailable and cleared by onLost only for the same network, or by stopInternal.
     */
    private Network currentNetwork;
    /**
     * True only after requestNetwork returned without throwing, so it blocks a second registration
     * while the first is live.
     */
    private boolean active = false;

    private NetworkSelector(Context ctx) {
        // The singleton outlives the activity it was built from, so it keeps the application
        // context rather than the activity itself.
        appContext = ctx.getApplicationContext();
        cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static void enable() {
        Context ctx = IxvaVanActivity.getInstance();
        if (ctx == null) {
            Log.w(TAG, "enable() called but IxvaVanActivity instance is null");
            return;
        }
        // The ConnectivityManager is fetched only here, so a null result stays for the life of the
        // instance and each later start logs and returns.
        if (sInstance == null) sInstance = new NetworkSelector(ctx);
        // Repeated enable calls are harmless because startInternal returns early while already
        // active.
        sInstance.startInternal();
    }

    public static void disable() {
        // Calling disable before any successful enable does nothing.
        if (sInstance != null) sInstance.stopInternal();
    }

    public static boolean isActive() {
        return sInstance != null && sInstance.active;
    }

    /**
     * Does any network the phone knows about have validated internet right now?
     * Works even when no network request has been issued yet.
     */
    public static boolean hasInternet() {
        Context ctx = IxvaVanActivity.getInstance();
        if (ctx == null) return false;
        ConnectivityManager cmm = (ConnectivityManager) ctx.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cmm == null) return false;
        try {
            Network[] all = cmm.getAllNetworks();
            if (all == null) return false;
            // Returns true at the first network reporting both INTERNET and VALIDATED. Networks
            // lacking either are skipped.
            for (Network nw : all) {
                NetworkCapabilities nc = cmm.getNetworkCapabilities(nw);
                if (nc != null
                        && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
                    return true;
            }
        } catch (Exception e) {
            // Any exception during the scan ends in false rather than propagating.
            Log.w(TAG, "hasInternet failed: " + e.getMessage());
        }
        return false;
    }

    /**
     * Transport type among all networks that have validated internet right now.
     * Returns 0 = none, 1 = wifi, 2 = cellular, 3 = other (ethernet/etc);
     * wifi wins over other, other over cellular.
     */
    public static int validatedTransport() {
        Context ctx = IxvaVanActivity.getInstance();
        if (ctx == null) return 0;
        ConnectivityManager cmm = (ConnectivityManager) ctx.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cmm == null) return hasInternet() ? 3 : 0;
        boolean wifi = false, cell = false, other = false;
        try {
            Network[] all = cmm.getAllNetworks();
            if (all != null) {
                for (Network nw : all) {
                    NetworkCapabilities nc = cmm.getNetworkCapabilities(nw);
                    if (nc == null
                            || !nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            || !nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
                        continue;
                    // Each network sets one flag by its first matching transport, so a network
                    // reporting both wifi and cellular counts as wifi.
                    if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) wifi = true;
                    else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) cell = true;
                    else other = true;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "validatedTransport failed: " + e.getMessage());
        }
        // For example, validated wifi plus cellular gives 1, and ethernet plus cellular gives 3.
        if (wifi) return 1;
        if (other) return 3;
        if (cell) return 2;
        return 0;
    }

    private void startInternal() {
        if (active) {
            Log.i(TAG, "Already active, skipping");
            return;
        }
        if (cm == null) {
            Log.e(TAG, "ConnectivityManager null");
            return;
        }
        NetworkRequest req = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .build();
        callback = new ConnectivityManager.NetworkCallback() {
            @Override public void onAvailable(Network network) {
                currentNetwork = network;
                Log.i(TAG, "Internet network available: " + network);
            }
            @Override public void onLost(Network network) {
                // Compares against the tracked network so that losing some other network does not
                // clear the current one.
                if (network.equals(currentNetwork)) currentNetwork = null;
                Log.i(TAG, "Internet network lost: " + network);
            }
            @Override public void onUnavailable() {
                // Fires when the request cannot be satisfied.
                Log.w(TAG, "Internet network UNAVAILABLE (no SIM / no signal / data off)");
            }
        };
        try {
            cm.requestNetwork(req, callback);
            // Stays false if requestNetwork throws, so a later enable tries again with a new
            // callback.
            active = true;
            Log.i(TAG, "requestNetwork(INTERNET) issued \u2014 Android will route internet traffic to a network with real internet (mobile data if WiFi has none)");
        } catch (SecurityException se) {
            Log.e(TAG, "requestNetwork denied (CHANGE_NETWORK_STATE?): " + se.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "requestNetwork failed: " + e.getMessage());
        }
    }

    private void stopInternal() {
        if (!active) return;
        try {
            // The callback is unregistered only when active, which means it was actually
            // registered.
            if (callback != null) cm.unregisterNetworkCallback(callback);
        } catch (Exception e) {
            Log.w(TAG, "unregisterNetworkCallback failed: " + e.getMessage());
        }
        // Clearing these fields lets a later start build a fresh callback and track from scratch.
        callback = null;
        currentNetwork = null;
        active = false;
        Log.i(TAG, "NetworkSelector disabled");
    }
}
