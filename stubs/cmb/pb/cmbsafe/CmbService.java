// Stand-in for the CMB secure keyboard SDK service (not served): starts no keyboard and stops at once.
package cmb.pb.cmbsafe;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CmbService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        KeyboardState.keyboardActive = false;
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
