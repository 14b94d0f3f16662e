package com.gmail.take4555.mobileconnector;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class Main extends Activity {
	private static final String CONNECTION_TYPE_HIPRI = "HIPRI";
    private static final String CONNECTION_TYPE_MMS = "MMS";
    private static final String CONNECTION_TYPE_DUN = "DUN";
    private static final String CONNECTION_TYPE_SUPL = "SUPL";
	
    private static final int PHONE_APN_REQUEST_STARTED = 1;
    /**
     * These numbers are passed to getNetworkInfo, so they must match the ConnectivityManager
     * network type numbering.
     */
    private static final int TYPE_MOBILE_HIPRI = 5;
    private static final String PHONE_FEATURE_ENABLE_HIPRI = "enableHIPRI";
    private static final String PHONE_FEATURE_ENABLE_MMS = "enableMMS";
    private static final String PHONE_FEATURE_ENABLE_SUPL = "enableSUPL";
    private static final String PHONE_FEATURE_ENABLE_DUN = "enableDUN";
    private static final int TYPE_MOBILE = 0;
    private static final int TYPE_WIFI = 1;
    private static final int TYPE_MOBILE_MMS = 2;
    private static final int TYPE_MOBILE_SUPL = 3;
    private static final int TYPE_MOBILE_DUN = 4;

    private static final int PHONE_APN_ALREADY_ACTIVE = 0;
    /** Between each poll, how long do we wait (in ms).*/
    private static final int POLL_PERIOD_MS = 500;

    /** After this amount of time, the polling stops and gives up. */
    private static final int POLL_TIMEOUT_MS = 10000;
  //This keeps count of pending requests for different connection types
    private AtomicInteger mNumPendingRequests = new AtomicInteger(0);
    /** Runs the button presses one after another, off the UI thread, as a start may wait up to 10 s. */
    static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private final boolean mPerformOverRadio = true;
    Button buttons[] = new Button[10];
    private ConnectivityManager mConnMgr;
    private int mLastMobileConnectionType = -1;
    /**
     * HIPRI is the feature released if the count reaches zero before any start has recorded one.
     */
    private String mLastPhoneFeature = PHONE_FEATURE_ENABLE_HIPRI;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mConnMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        
        
        buttons[0] = (Button) this.findViewById(R.id.button1);
        buttons[0].setText(CONNECTION_TYPE_HIPRI);
        buttons[1] = (Button) this.findViewById(R.id.button2);
        buttons[1].setText(CONNECTION_TYPE_MMS);
        
        buttons[2] = (Button) this.findViewById(R.id.button3);
        buttons[2].setText(CONNECTION_TYPE_DUN);
     
        buttons[3] = (Button) this.findViewById(R.id.button4);
        buttons[3].setText(CONNECTION_TYPE_SUPL);
     
        buttons[4] = (Button) this.findViewById(R.id.button5);
        buttons[4].setText("Stop Last Connection");
        
        // Only the first four buttons request a connection. Their label text is the key passed to
        // myStartRadio, so the labels set above must equal the CONNECTION_TYPE constants.
        for(int i = 0; i < 4; i++ ) {
        	buttons[i].setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				WORKER.execute(new Runnable() {
    					@Override
    					public void run() {
    				try {
                        Button selected = (Button)v;
                        String type = selected.getText().toString();
                        myStartRadio(type);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
    					}
    				});
    			}
    		});
        }
        
        buttons[4].setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			WORKER.execute(new Runnable() {
    				@Override
    				public void run() {
    			perhapsStopUsingRadio();
    				}
    			});
    		}
    	});
    	
    }
    /*
	 * Requests mobile connectivity of the given type and reports whether it came up.
	 */
    private void myStartRadio(String connectionType) throws IOException, InterruptedException {
    	
    	// Every press of a type button adds one here, even if the request later fails or throws.
    	// Only the stop button takes one away.
    	mNumPendingRequests.incrementAndGet();
	    String phoneFeature;
	    int networkType;
	    if (CONNECTION_TYPE_HIPRI.equals(connectionType)) {
            networkType = TYPE_MOBILE_HIPRI;
            phoneFeature = PHONE_FEATURE_ENABLE_HIPRI;
        } else if (CONNECTION_TYPE_SUPL.equals(connectionType)) {
            networkType = TYPE_MOBILE_SUPL;
            phoneFeature = PHONE_FEATURE_ENABLE_SUPL;
        } else if (CONNECTION_TYPE_DUN.equals(connectionType)) {
            networkType = TYPE_MOBILE_DUN;
            phoneFeature = PHONE_FEATURE_ENABLE_DUN;
        } else {
            // If it's something different, we assume it's MMS
            networkType = TYPE_MOBILE_MMS;
            phoneFeature = PHONE_FEATURE_ENABLE_MMS;
        }
	    myLog("Trying to start radio. networkconntype: "+Integer.toString(networkType)+" phoneFeature: "+phoneFeature);
        // If we are running over cell, enable the requested features and wait for us to connect to them 
        if (mPerformOverRadio) {
            if (!startRadioAndWait(networkType, phoneFeature)) {
                // Failed to connect to the radio
                showToast("Could not bring up connection type " + connectionType);
                // The toast is posted to the UI thread, then the exception is caught and printed by
                // the click listener.
                throw new IOException("Could not bring up connection type " + connectionType);
            } else {
                // If connected
                showToast("Brought up connection type " + connectionType);
            }
        } else {
            // If we run over WiFi, assume its always connected.
        }
    }

    /**
    *  Attempts to start the radio and waits for it to be connected.
    *  @return Success (i.e., was already connected or finally got connected) or failure (to start or to connect)
    * @throws IOException 
    * @throws InterruptedException 
    */
    private boolean startRadioAndWait(int networkConnectionType, String phoneFeature) throws IOException, InterruptedException {
       // if already connected...
       if(isRadioActive(networkConnectionType)){
    	   mConnMgr.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, phoneFeature);	// this is used because one has to use it anyway if one want to stop it
    	   mLastPhoneFeature = phoneFeature;
    	   return true; // to let it increase the count for this type of connection
       }
       
       // if the APN was already active...
       if(startRadio(phoneFeature)){
           // The type and feature are recorded only after success, so a failed attempt leaves the
           // previous pair for the stop button.
           mLastMobileConnectionType = networkConnectionType;
           mLastPhoneFeature = phoneFeature;
    	   return true;
       }
              // waits for connection up..., worst case is fail for timeout
       if(waitForRadio(networkConnectionType, POLL_TIMEOUT_MS, POLL_PERIOD_MS)){
              mLastMobileConnectionType = networkConnectionType;
              mLastPhoneFeature = phoneFeature;
              return true;
       }
       // Release the request that did not come up; the stop button keeps the previous feature.
       mConnMgr.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, phoneFeature);
	   return false;
  }
    /*
	 * Requests a mobile connection using the provided feature.
	 * @return true if it was already active, false if the request was started
	 */
    private boolean startRadio(String phoneFeature) throws IOException {

        int res = mConnMgr.startUsingNetworkFeature(
                ConnectivityManager.TYPE_MOBILE,
                phoneFeature);
        myLog("startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "
        			+phoneFeature+") returns "+Integer.toString(res));
        // A result of 0 means the APN was already up and 1 means the request is in progress. Any
        // other value is a failure and is turned into an exception.
        switch (res) {
        case PHONE_APN_ALREADY_ACTIVE:
            return true;
        case PHONE_APN_REQUEST_STARTED:
            myLog(phoneFeature + ": APN request started: " + Thread.currentThread());
            return false;
        default:
            showToast(phoneFeature + ": Start network failed - " + res);
            throw new IOException(phoneFeature + ": Start network failed - " + res);
        }
    }
    private boolean isRadioActive(int networkConnectionType){
        NetworkInfo networkinfo = mConnMgr.getNetworkInfo(networkConnectionType);
        boolean retval = networkinfo != null && networkinfo.isConnected();
        if (retval){
        	// Only the type is recorded here; startRadioAndWait records the feature.
        	mLastMobileConnectionType = networkConnectionType;
        }
        myLog("mConnMgr.getNetworkInfo("+Integer.toString(networkConnectionType)+
    			").isConnected returns "+Boolean.toString(retval));            
        return retval;
    }
    private boolean waitForRadio(int networkConnectionType, int maxTime, int pollPeriod) throws InterruptedException {
        long start = System.currentTimeMillis();
        long cur = start;
        // Polling sleeps before each check, so the first check comes after about 500 ms. With the
        // 10000 ms limit this gives about 20 checks, and the total wait can go past the limit by
        // up to one period.
        while (cur < start + maxTime) {
            Thread.sleep(pollPeriod);
            if (isRadioActive(networkConnectionType)) {
                myLog("Radio came up after " + Long.toString(System.currentTimeMillis() - start) + " (ms)");
                return true;
            }
            cur = System.currentTimeMillis();
        }
        return false;
    }
    private void perhapsStopUsingRadio() {
        // Let it go only if the pending count reached zero
        int val = mNumPendingRequests.decrementAndGet();

        myLog("Pending requests: " + Integer.toString(mNumPendingRequests.get()));
        // The feature is released only when the count lands exactly on zero. Extra stop presses
        // push it below zero, and later starts must bring it back up before a stop releases
        // anything.
        if (val == 0 && mPerformOverRadio) {
            // Only the most recently recorded feature is stopped; any other feature started
            // earlier stays requested.
            mConnMgr.stopUsingNetworkFeature(
                  ConnectivityManager.TYPE_MOBILE,
                  mLastPhoneFeature);
            myLog("mConnMgr.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,"
            			+mLastPhoneFeature+") was called");
        }
    }
    
    private void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Main.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void myLog(String msg){
    	Log.v("MobileConnector", msg);
	}
}
