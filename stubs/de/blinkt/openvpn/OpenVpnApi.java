// Stand-in for the OpenVPN library's API: the VPN is a device that isn't here, so it only checks
// that the config names a remote host and reports the connected state through VpnStatus.
package de.blinkt.openvpn;

import android.content.Context;
import android.os.RemoteException;

import de.blinkt.openvpn.core.VpnStatus;

public class OpenVpnApi {

    public static void startVpn(Context context, String inlineConfig, String username,
                                String password) throws RemoteException {
        for (String line : inlineConfig.split("\n")) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("remote") && words.length > 1) {
                VpnStatus.updateState(context, "CONNECTED - " + words[1]);
                return;
            }
        }
        throw new RemoteException("the config names no remote host");
    }
}
