/*
 * Static helpers that report network state: whether a host answers, the host part of a URL, the
 * carrier name and the active connection's transport as a short label. Each method catches or
 * avoids failures and falls back to a fixed default (false, "", "NoSIMCard" or "NONE") instead of
 * throwing. Network type and availability use the capability-based API on Android M (API 23) and
 * above, and the older NetworkInfo API below it. The carrier lookup relies on
 * SysUtils.hasPermission for READ_PHONE_STATE before it touches the telephony service.
 */
package com.altaren.base.utils;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.URI;

@SuppressWarnings("unused")
public final class NetUtils {
    /**
     * Resolves the name, then tests reachability within timeout milliseconds. Any failure,
     * including a failed lookup, is caught and printed, so the caller gets false rather than an
     * exception.
     */
    public static boolean isHostAvailable(String host, int timeout) {
        try {
            InetAddress remote = InetAddress.getByName(host);
            if (remote.isReachable(timeout)) {
                return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    public static String getHostName(String url) {
        String ret = "";

        try {
            URI uri = new URI(url);
            ret = uri.getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static String getIMEI(Context context) {
        return "";
    }

    public static String getMacAddr(Context context) {
        return "";
    }

    public static String getMobileOperator(Context context) {
        // Stays "NoSIMCard" when the permission is missing, the telephony service is absent or the
        // operator name is empty.
        String carrier = "NoSIMCard";

        // Checked first because reading phone state needs READ_PHONE_STATE; without it the service
        // is never queried.
        if (SysUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String operatorName = tm.getNetworkOperatorName();
                if (!TextUtils.isEmpty(operatorName)) {
                    carrier = operatorName;
                }
            }
        }

        return carrier;
    }

    /**
     * Maps the active connection to "WIFI", "WWAN", "ETH", "VPN" or "UNKNOWN", or keeps "NONE"
     * when there is no active network or no capabilities for it.
     */
    public static String getNetworkType(Context context)
    {
        String networkType = "NONE";

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            //noinspection deprecation
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network activeNetwork = cm.getActiveNetwork();
                if (activeNetwork != null) {
                    NetworkCapabilities capabilities = cm.getNetworkCapabilities(activeNetwork);
                    if (capabilities != null) {
                        // The order of checks matters: a network that reports several transports
                        // gets the first match, so one reporting both Wi-Fi and VPN is labelled
                        // "WIFI".
                        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                            networkType = "WIFI";
                        else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                            networkType = "WWAN";
                        else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                            networkType = "ETH";
                        else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                            networkType = "VPN";
                        else
                            networkType = "UNKNOWN";
                    }
                }
            } else {
                // On the pre-M path, a network that exists but is not connected keeps "NONE".
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    switch (info.getType()) {
                        case ConnectivityManager.TYPE_WIFI:
                            networkType = "WIFI";
                            break;
                        case ConnectivityManager.TYPE_ETHERNET:
                            networkType = "ETH";
                            break;
                        case ConnectivityManager.TYPE_MOBILE:
                            networkType = "WWAN";
                            break;
                        case ConnectivityManager.TYPE_VPN:
                            networkType = "VPN";
                            break;
                        default:
                            networkType = "UNKNOWN";
                            break;
                    }
                }
            }
        }

        return networkType;
    }

    /**
     * True when the active network can reach the internet. On M and above the system must also
     * have validated the connection; below M, being connected is enough.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        boolean networkAvailable = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            //noinspection deprecation
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network activeNetwork = cm.getActiveNetwork();
                if (activeNetwork != null) {
                    NetworkCapabilities capabilities = cm.getNetworkCapabilities(activeNetwork);
                    if (capabilities != null) {
                        // Returns at once here; if the active network or its capabilities are
                        // missing, the false default falls through to the end.
                        return (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
                    }
                }
            } else {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null && info.isConnected())
                    networkAvailable = true;
            }
        }

        return networkAvailable;
    }
}
