/*
 * Tests NetworkSelector against Robolectric's ConnectivityManager. Enable and disable keep at most
 * one registered callback, and calls without a running activity give empty results. hasInternet
 * needs a validated network, and validatedTransport returns a code for the best validated
 * transport. The selector's static instance is reset by reflection before each test, and the
 * activity is destroyed after it, so no state carries over between tests.
 */
package ixvavan;

import static android.net.NetworkCapabilities.TRANSPORT_CELLULAR;
import static android.net.NetworkCapabilities.TRANSPORT_ETHERNET;
import static android.net.NetworkCapabilities.TRANSPORT_WIFI;
import static ixvavan.NativeSideExample.addNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class NetworkSelectorTest {
    private ActivityController<IxvaVanActivity> controller;

    @Before
    public void forgetEarlierSelector() throws Exception {
        // NetworkSelector keeps the first context's ConnectivityManager in a static field, while
        // Robolectric gives every test a new application: each test starts with none.
        Field instance = NetworkSelector.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // The null target reaches the static field, and the null value clears it.
        instance.set(null, null);
    }

    @After
    public void destroyActivity() {
        // Tests that never call start leave controller null, so there is nothing to destroy.
        if (controller != null) controller.destroy();
    }

    private ShadowConnectivityManager start() {
        controller = Robolectric.buildActivity(IxvaVanActivity.class).setup();
        // Returns the shadow of the application context's ConnectivityManager, which the tests add
        // networks to and read registered callbacks from.
        return shadowOf((ConnectivityManager) controller.get().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    @Test
    public void enableHoldsOneRequestUntilDisable() {
        ShadowConnectivityManager device = start();
        NetworkSelector.enable();
        assertTrue(NetworkSelector.isActive());
        assertEquals(1, device.getNetworkCallbacks().size());

        // A second enable while active must not register another callback.
        NetworkSelector.enable();
        assertEquals(1, device.getNetworkCallbacks().size());

        NetworkSelector.disable();
        assertFalse(NetworkSelector.isActive());
        assertTrue(device.getNetworkCallbacks().isEmpty());
    }

    @Test
    public void disableWithoutRequestDoesNothing() {
        ShadowConnectivityManager device = start();
        // Disable with nothing enabled does nothing, and a repeated disable after a real one must
        // not fail either.
        NetworkSelector.disable();
        assertFalse(NetworkSelector.isActive());
        NetworkSelector.enable();
        NetworkSelector.disable();
        NetworkSelector.disable();
        assertFalse(NetworkSelector.isActive());
        assertTrue(device.getNetworkCallbacks().isEmpty());
    }

    @Test
    public void enableWithoutActivityStaysInactive() {
        // Without start no activity is running, so enable has no context and the three queries
        // give false, false and 0.
        NetworkSelector.enable();
        assertFalse(NetworkSelector.isActive());
        assertFalse(NetworkSelector.hasInternet());
        assertEquals(0, NetworkSelector.validatedTransport());
    }

    @Test
    public void hasInternetNeedsValidation() {
        ShadowConnectivityManager device = start();
        // An unvalidated wifi network with internet does not count. A validated cellular one does.
        addNetwork(device, 10, TRANSPORT_WIFI, false);
        assertFalse(NetworkSelector.hasInternet());
        addNetwork(device, 11, TRANSPORT_CELLULAR, true);
        assertTrue(NetworkSelector.hasInternet());
    }

    @Test
    public void validatedTransportPrefersWifiThenOtherThenCellular() {
        ShadowConnectivityManager device = start();
        // With no validated network the code is 0. Each network added after that outranks the ones
        // before it, so the result moves from cellular 2 to ethernet 3 to wifi 1.
        addNetwork(device, 10, TRANSPORT_WIFI, false);
        assertEquals(0, NetworkSelector.validatedTransport());
        addNetwork(device, 11, TRANSPORT_CELLULAR, true);
        assertEquals(2, NetworkSelector.validatedTransport());
        addNetwork(device, 12, TRANSPORT_ETHERNET, true);
        assertEquals(3, NetworkSelector.validatedTransport());
        addNetwork(device, 13, TRANSPORT_WIFI, true);
        assertEquals(1, NetworkSelector.validatedTransport());
    }
}
