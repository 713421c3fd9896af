/*
 * Host stand-in: the order in which Android hands a started service its intent. On a phone the start reaches the
 * service's onStartCommand through the main thread's queue, before a connection asked for later (bindService) is
 * reported; Robolectric only records the intent. This posts its delivery to the main looper at once.
 * Also, as a phone does, it refuses an app's send of the phone state, a protected system broadcast that only the
 * system's processes, such as the phone's, may send; Robolectric delivers any. Registered in src/test/resources/robolectric.properties.
 */
package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class PhoneServiceStarts extends ShadowContextImpl {

    @Override
    @Implementation
    protected ComponentName startService(Intent service) {
        ComponentName name = super.startService(service);
        final Application app = RuntimeEnvironment.getApplication();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Services.deliver(app);
            }
        });
        return name;
    }

    @Override
    @Implementation
    protected void sendBroadcast(Intent intent) {
        if (Binder.getCallingUid() == Process.myUid() && TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            throw new SecurityException("Permission Denial: not allowed to send broadcast " + intent.getAction()
                    + " from uid " + Binder.getCallingUid());
        }
        super.sendBroadcast(intent);
    }
}
