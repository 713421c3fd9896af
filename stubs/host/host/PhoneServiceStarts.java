/*
 * Host stand-in: the order in which Android hands a started service its intent. On a phone the start reaches the
 * service's onStartCommand through the main thread's queue, before a connection asked for later (bindService) is
 * reported; Robolectric only records the intent. This posts its delivery to the main looper at once.
 * Registered in src/test/resources/robolectric.properties.
 */
package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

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
}
