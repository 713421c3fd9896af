/*
 * Host stand-in: the order in which Android hands a started service its intent. On a phone the start reaches the
 * service's onStartCommand through the main thread's queue, before a connection asked for later (bindService) is
 * reported; Robolectric only records the intent. This posts its delivery to the main looper at once.
 * Also, as a phone does, it refuses an app's send of a protected system broadcast (only the system's processes,
 * such as the phone's, may send those); Robolectric delivers any. Registered in src/test/resources/robolectric.properties.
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

import java.util.Arrays;
import java.util.List;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class PhoneServiceStarts extends ShadowContextImpl {
    // the protected system broadcasts the app listens for
    private static final List<String> PROTECTED_BROADCASTS = Arrays.asList(TelephonyManager.ACTION_PHONE_STATE_CHANGED,
            Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF, Intent.ACTION_USER_PRESENT, "android.media.VOLUME_CHANGED_ACTION");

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
        if (Binder.getCallingUid() == Process.myUid() && PROTECTED_BROADCASTS.contains(intent.getAction())) {
            throw new SecurityException("Permission Denial: not allowed to send broadcast " + intent.getAction()
                    + " from uid " + Binder.getCallingUid());
        }
        super.sendBroadcast(intent);
    }
}
