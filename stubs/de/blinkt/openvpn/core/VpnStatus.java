// Stand-in for the OpenVPN library's status log: appends each state to a file and sends it as the
// local broadcast "GPSLocationUpdates" that the app reads.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class VpnStatus {

    private static File logDir;

    public static void initLogCache(File cacheDir) {
        logDir = cacheDir;
    }

    /** An active state has " - " in it; the stopped one is "No process running". */
    public static void updateState(Context context, String state) {
        try (FileWriter log = new FileWriter(new File(logDir, "vpnstatus.log"), true)) {
            log.write(state + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("GPSLocationUpdates").putExtra("message", state));
    }
}
