/*
 * Starts the activity and fills Robolectric's ConnectivityManager with networks named in the
 * comma-separated "networks" system property. It then enables NetworkSelector and hands each
 * registered callback either the first network or onUnavailable, playing the system's part. It
 * prints what NetworkSelector reports, then prints isActive again after disable.
 * NetworkSelectorTest reuses addNetwork to build networks that have internet over a chosen
 * transport.
 */
package ixvavan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The README's start: plays the native side, and Android in delivering the request's callback.
 * Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeSideExample {
    @Test
    public void run() {
        IxvaVanActivity activity = Robolectric.buildActivity(IxvaVanActivity.class).setup().get();
        // Sends Android log output to standard out, so log lines appear beside the printed
        // results.
        ShadowLog.stream = System.out;
        ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager device = shadowOf(cm);
        // Removes any networks the shadow already holds, so only the ones named in the property
        // exist.
        device.clearAllNetworks();
        List<Network> networks = new ArrayList<>();
        // For example, -Dnetworks=wifi,cellular gives network ids 1 and 2. Blank entries, such as
        // the empty string from an unset property, are skipped, and any other name becomes
        // ethernet.
        for (String name : System.getProperty("networks", "").split(",")) {
            if (name.isBlank()) continue;
            int transport = name.equals("wifi") ? NetworkCapabilities.TRANSPORT_WIFI
                    : name.equals("cellular") ? NetworkCapabilities.TRANSPORT_CELLULAR
                    : NetworkCapabilities.TRANSPORT_ETHERNET;
            // Ids count from 1 in list order, and every network added here is validated.
            networks.add(addNetwork(device, networks.size() + 1, transport, true));
        }

        NetworkSelector.enable();
        // Callbacks registered by enable get the first listed network as available, or
        // onUnavailable when no network was named.
        for (ConnectivityManager.NetworkCallback callback : device.getNetworkCallbacks()) {
            if (networks.isEmpty()) callback.onUnavailable();
            else callback.onAvailable(networks.get(0));
        }
        System.out.println("isActive: " + NetworkSelector.isActive());
        System.out.println("hasInternet: " + NetworkSelector.hasInternet());
        System.out.println("validatedTransport: " + NetworkSelector.validatedTransport());
        NetworkSelector.disable();
        System.out.println("isActive after disable: " + NetworkSelector.isActive());
    }

    /** Gives the device a network with internet over one transport, validated or not. */
    static Network addNetwork(ShadowConnectivityManager device, int netId, int transport, boolean validated) {
        Network network = ShadowNetwork.newInstance(netId);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (validated) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The network is registered without a NetworkInfo, and its capabilities are attached in a
        // separate step.
        device.addNetwork(network, null);
        device.setNetworkCapabilities(network, capabilities);
        return network;
    }
}
