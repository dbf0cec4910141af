// Stand-in for the OpenVPN library's disconnect screen: asks whether to disconnect; Disconnect
// reports the stopped state, and either answer closes it.
package de.blinkt.openvpn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import de.blinkt.openvpn.core.VpnStatus;

public class DisconnectVPNActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this).setMessage("Disconnect the VPN?")
                .setPositiveButton("Disconnect", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // In the stub, confirming reports the stopped state directly, whereas the
                        // library's screen stops the VPN service and the state follows from that.
                        VpnStatus.updateState(DisconnectVPNActivity.this, "No process running");
                    }
                })
                .setNegativeButton("Cancel", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
