/*
 * Reports connectivity and network type to native code as a JSON object with isConnected and
 * networkType. The native-facing calls only post runnables to the main looper: a type query that
 * goes through the permission listener, and tasks that register or unregister the status receiver.
 * onReceive builds the JSON through fillNetworkInfo and pushes it to nativeNetworkStatusChange.
 * fillNetworkInfo picks one of three detection paths by SDK level and turns mobile type codes into
 * generation labels through getMobileNetworkType.
 */
package global.runtime;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkModule extends ModuleRuntimeNetworkJNI {
    /**
     * NetworkTypeQueryTask adds an entry here for each query it hands to the permission listener.
     */
    public final ArrayList<Integer> pendingQueries;
    public boolean registered = false;
    public final TelephonyManager telephonyManager;
    public final ConnectivityManager connectivityManager;
    public GameStateSource.PermissionListener permissionListener;
    public final NetworkTypeCallback networkTypeCallback;
    public final GameSystemJNI gameSystem;

    public NetworkModule(final GameSystemJNI gameSystem) {
        this.networkTypeCallback = new NetworkTypeCallback(this);
        this.gameSystem = gameSystem;
        this.pendingQueries = new ArrayList();
        this.connectivityManager = (ConnectivityManager)gameSystem.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Used for the roaming check in getMobileNetworkType and, from API 29, for the data
        // network type.
        this.telephonyManager = (TelephonyManager)gameSystem.context.getSystemService(Context.TELEPHONY_SERVICE);
        gameSystem.addGameStateChangeListener(new NetworkStateListener(this));
    }

    @Override
    public final void _getNetworkType() {
        // Returns immediately; NetworkTypeQueryTask carries out the permission round trip on the
        // main thread.
        new Handler(Looper.getMainLooper()).post(new NetworkTypeQueryTask(this));
    }




    @Override
    public final void _registerNetworkStatusReceiver() {
        new Handler(Looper.getMainLooper()).post(new NetworkRegisterRunnable(this));
    }

    @Override
    public final void _unregisterNetworkStatusReceiver() {
        new Handler(Looper.getMainLooper()).post(new NetworkUnregisterRunnable(this));
    }


    /**
     * Builds a fresh snapshot on every call; context and intent are not read. A JSONException is
     * printed and that update is dropped.
     */
    public final void onReceive(final Context context, final Intent intent) {
        try {
            final JSONObject jsonObject = new JSONObject();
            this.fillNetworkInfo(jsonObject);
            this.nativeNetworkStatusChange(this.gameSystem.getJNIPtr(),jsonObject.toString());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void fillNetworkInfo(final JSONObject jsonObject) throws JSONException {
        // The defaults are written first, so any path that finds no usable network leaves
        // isConnected false and networkType "none".
        jsonObject.put("isConnected", false);
        jsonObject.put("networkType", "none");
        NetworkInfo wifiInfo;
        NetworkInfo mobileInfo;
        String networkType;
        NetworkInfo activeNetworkInfo;
        NetworkCapabilities networkCapabilities;
        int connectionType;
        int networkSubType;
        // Below API 21 Wi-Fi is checked before mobile, so the result is wifi when both are
        // connected.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            wifiInfo = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            mobileInfo = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifiInfo != null || mobileInfo != null) {
                if (wifiInfo != null && wifiInfo.isConnected()) {
                        jsonObject.put("isConnected", true);
                        jsonObject.put("networkType","wifi");
                }
                else if (mobileInfo != null && mobileInfo.isConnected()) {
                    jsonObject.put("isConnected", true);
                    jsonObject.put("networkType", this.getMobileNetworkType(mobileInfo.getSubtype()));
                }
            }

        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // API 21 to 28 use the active network. A connected type other than Wi-Fi or mobile
            // leaves networkType null, so the defaults stay.
            activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                connectionType = activeNetworkInfo.getType();
                networkSubType = activeNetworkInfo.getSubtype();
                networkType = null;
                if (connectionType == ConnectivityManager.TYPE_WIFI) {
                    networkType = "wifi";
                }
                else if (connectionType == ConnectivityManager.TYPE_MOBILE) {
                    networkType = this.getMobileNetworkType(networkSubType);
                }
                if (networkType != null) {
                    jsonObject.put("isConnected", true);
                    jsonObject.put("networkType", networkType);
                    return;
                }
            }

        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 the transports of the active network decide the result, and Wi-Fi takes
            // priority over cellular.
            networkCapabilities = this.connectivityManager.getNetworkCapabilities(this.connectivityManager.getActiveNetwork());
            if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                jsonObject.put("isConnected", true);
                jsonObject.put("networkType","wifi");
                return;
            }

            if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                // For cellular, isConnected is set first. Without READ_PHONE_STATE the method
                // returns with networkType still "none", so the JSON can say connected with type
                // none.
                jsonObject.put("isConnected", true);

                if (ActivityCompat.checkSelfPermission(this.gameSystem.context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // getDataNetworkType yields the same TelephonyManager type codes that getSubtype
                // gives on the older paths, so one mapping serves all three branches.
                jsonObject.put("networkType", this.getMobileNetworkType(this.telephonyManager.getDataNetworkType()));
            }
        }
    }

    /**
     * Maps a TelephonyManager network type code to a generation label. While roaming it always
     * returns "unknown", and any code not listed also gives "unknown". For example, 13 or 18 gives
     * "4g" and NETWORK_TYPE_NR gives "5g".
     */
    private String getMobileNetworkType(final int networkType) {
        String unknown = "unknown";
        if (this.telephonyManager.isNetworkRoaming()) {
            return unknown;
        }
        switch (networkType) {
            default: {
                return unknown;
            }
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM: {
                return "2g";
            }
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA: {
                return "3g";
            }
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN: {
                return "4g";
            }
            case TelephonyManager.NETWORK_TYPE_NR: {
                return "5g";
            }
        }
    }



}
