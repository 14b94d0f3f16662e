/*
 * Checks Main's five buttons against the ConnectivityManager in Robolectric: each test opens a
 * fresh activity, clicks buttons by id, waits for the worker and main looper, then reads the
 * latest toast and whether each mobile network type is connected.
 */
package com.gmail.take4555.mobileconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * The legacy ConnectivityManager numbers for TYPE_MOBILE_MMS, _SUPL, _DUN and _HIPRI.
     */
    private static final int MMS = 2, SUPL = 3, DUN = 4, HIPRI = 5;
    private Main main;
    private ConnectivityManager connMgr;

    @Before
    public void openMain() {
        main = Robolectric.buildActivity(Main.class).setup().get();
        // Tests change this manager's network info through shadowOf, and connected() reads it
        // after presses.
        connMgr = (ConnectivityManager) main.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private String press(int id) throws Exception {
        // Cleared first, so only a toast posted by this click can be returned.
        ShadowToast.reset();
        main.findViewById(id).performClick();
        return toastOnceDone();
    }

    /** Waits for the presses that Main handed to its worker, then shows the toasts they posted. */
    private String toastOnceDone() throws Exception {
        Main.WORKER.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private boolean connected(int type) {
        // Throws NullPointerException for a type whose info was set to null, so call it only for
        // types that exist.
        return connMgr.getNetworkInfo(type).isConnected();
    }

    @Test
    public void openingMainShowsFiveLabelledButtons() {
        ViewGroup layout = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        String[] labels = {"HIPRI", "MMS", "DUN", "SUPL", "Stop Last Connection"};
        assertEquals(labels.length, layout.getChildCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((Button) layout.getChildAt(i)).getText().toString());
        }
    }

    @Test
    public void typeButtonsBringUpTheirConnections() throws Exception {
        // button1 brings up HIPRI and button2 MMS, and bringing up MMS leaves HIPRI connected.
        assertEquals("Brought up connection type HIPRI", press(R.id.button1));
        assertEquals("Brought up connection type MMS", press(R.id.button2));
        assertTrue(connected(HIPRI));
        assertTrue(connected(MMS));
    }

    @Test
    public void connectedTypeSucceedsAndUnsupportedOrUnavailableTypesFail() throws Exception {
        // DUN starts connected, SUPL starts down and unavailable (isAvailable false), and MMS has
        // no info at all.
        shadowOf(connMgr).setNetworkInfo(DUN,
                ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, DUN, 0, true, State.CONNECTED));
        shadowOf(connMgr).setNetworkInfo(SUPL,
                ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, SUPL, 0, false, State.DISCONNECTED));
        shadowOf(connMgr).setNetworkInfo(MMS, null);
        // A type that is already connected still reports success.
        assertEquals("Brought up connection type DUN", press(R.id.button3));
        // A type the phone lacks is not connected, so it is asked for (and refused) without a crash.
        press(R.id.button2);
        assertTrue(ShadowLog.getLogsForTag("MobileConnector").stream()
                .anyMatch(log -> log.msg.equals("mConnMgr.getNetworkInfo(2).isConnected returns false")));
        // The press returns at once; the toast comes after the 10 s wait.
        ShadowToast.reset();
        // The click must return in under 5 s while the toast arrives at least 10 s later, so the
        // waiting cannot happen on the main thread.
        long start = System.currentTimeMillis();
        main.findViewById(R.id.button4).performClick();
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertEquals("Could not bring up connection type SUPL", toastOnceDone());
        assertTrue(System.currentTimeMillis() - start >= 10000);
        // An unavailable type stays down after the failed attempt.
        assertFalse(connected(SUPL));
    }

    @Test
    public void secondStopReleasesTheFeatureBroughtUpLast() throws Exception {
        press(R.id.button1);
        press(R.id.button2);
        // Trace: after HIPRI then MMS, the first Stop leaves MMS up, the second releases MMS, and
        // HIPRI stays connected.
        press(R.id.button5);
        assertTrue(connected(MMS));
        press(R.id.button5);
        assertFalse(connected(MMS));
        assertTrue(connected(HIPRI));
    }

    @Test
    public void stopReleasesAnAlreadyConnectedTypePressedLast() throws Exception {
        press(R.id.button1);
        press(R.id.button2);
        // Pressing HIPRI again while it is connected still toasts success and makes HIPRI the last
        // type pressed, so the three Stops below release HIPRI while MMS, brought up earlier,
        // stays connected.
        assertEquals("Brought up connection type HIPRI", press(R.id.button1));
        press(R.id.button5);
        press(R.id.button5);
        press(R.id.button5);
        assertFalse(connected(HIPRI));
        assertTrue(connected(MMS));
    }
}
