/*
 * Checks under Robolectric that the activity's static instance follows its lifecycle: setup runs
 * onCreate, which sets it, and destroy clears it again.
 */
package ixvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IxvaVanActivityTest {
    @Test
    public void startSetsInstanceAndDestroyClearsIt() {
        ActivityController<IxvaVanActivity> controller =
                Robolectric.buildActivity(IxvaVanActivity.class).setup();
        IxvaVanActivity activity = controller.get();
        assertSame(activity, IxvaVanActivity.getInstance());
        // Also pins the package name that the test build runs the activity under.
        assertEquals("com.dordatia", activity.getPackageName());

        // This is the only activity created, so destroying it leaves getInstance returning null.
        controller.destroy();
        assertNull(IxvaVanActivity.getInstance());
    }
}
