package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import de.blinkt.openvpn.VpnProfile;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in for OpenVPN for Android's service. A tunnel needs the device, so this one only opens a
 * TCP connection to the profile's remote: CONNECTED when it answers, NOPROCESS when it does not and
 * on stop. Each change is broadcast as de.blinkt.openvpn.VPN_STATUS with the level's name in
 * "status" and the state in "detailstatus".
 */
public class OpenVPNService extends Service {
    static final String EXTRA_PROFILE = "de.blinkt.openvpn.profileName";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Socket socket;

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binds for any intent; the library's service returns its binder only for its own start
        // action and otherwise leaves binding to VpnService, which it extends.
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final VpnProfile profile = ProfileManager.getInstance(this).getProfileByName(intent.getStringExtra(EXTRA_PROFILE));
        setStatus("CONNECTING", "Connecting to " + profile.mServerName, VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        new Thread(() -> {
            Socket connection = new Socket();
            try {
                connection.connect(new InetSocketAddress(profile.mServerName, Integer.parseInt(profile.mServerPort)), 5000);
                mainHandler.post(() -> {
                    socket = connection;
                    setStatus("CONNECTED", "Connected", VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
                });
            } catch (IOException e) {
                mainHandler.post(() -> setStatus("NOPROCESS", "No answer from " + profile.mServerName, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED));
            }
        }).start();
        return START_NOT_STICKY;
    }

    public OpenVPNService getManagement() {
        return this;
    }

    /**
     * replaceConnection is ignored and true is always returned; the library returns its
     * management's answer, or false when there is none.
     */
    public boolean stopVPN(boolean replaceConnection) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        socket = null;
        setStatus("NOPROCESS", "Disconnected", VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        return true;
    }

    private void setStatus(String state, String message, VpnStatus.ConnectionStatus level) {
        VpnStatus.updateStateString(state, message, 0, level);
        sendBroadcast(new Intent("de.blinkt.openvpn.VPN_STATUS").putExtra("status", level.name()).putExtra("detailstatus", state));
    }
}
