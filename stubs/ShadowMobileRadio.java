// Stand-in for a phone's mobile radio, a device that no machine here has: a Robolectric shadow of
// ConnectivityManager that brings the mobile networks of the legacy feature calls up and down.
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@Implements(ConnectivityManager.class)
public class ShadowMobileRadio extends ShadowConnectivityManager {
    /** The features in the order of the network types they bring up: MMS 2, SUPL 3, DUN 4, HIPRI 5. */
    private static final List<String> FEATURES =
            Arrays.asList("enableMMS", "enableSUPL", "enableDUN", "enableHIPRI");

    /** Gives the phone all four networks, available and down; a test may set one to null (unsupported). */
    public ShadowMobileRadio() {
        for (int type = 2; type <= 5; type++) {
            if (getNetworkInfo(type) == null) {
                setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        type, 0, true, NetworkInfo.State.DISCONNECTED));
            }
        }
    }

    @Implementation
    protected int startUsingNetworkFeature(int networkType, String feature) {
        int type = FEATURES.indexOf(feature) + 2;
        NetworkInfo info = getNetworkInfo(type);
        if (networkType != ConnectivityManager.TYPE_MOBILE || type < 2 || info == null) {
            return 3;
        }
        if (info.isConnected()) {
            return 0;
        }
        if (info.isAvailable()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.CONNECTED);
        }
        return 1;
    }

    @Implementation
    protected int stopUsingNetworkFeature(int networkType, String feature) {
        int type = FEATURES.indexOf(feature) + 2;
        NetworkInfo info = getNetworkInfo(type);
        if (type < 2 || info == null) {
            return -1;
        }
        shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        return 1;
    }
}
