package ixvavan;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's start. Its native side reaches NetworkSelector, which takes the running activity
 * from getInstance() as its Context.
 */
public class IxvaVanActivity extends Activity {
    private static IxvaVanActivity sInstance = null;

    public static IxvaVanActivity getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
    }

    @Override
    protected void onDestroy() {
        // A newer activity may already have taken over; only this one clears itself.
        if (sInstance == this) sInstance = null;
        super.onDestroy();
    }
}
