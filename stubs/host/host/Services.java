/*
 * Host stand-in: the part of Android that runs an app's services. Robolectric only records the intents that
 * startService, stopService and bindService send; here they reach the app's Service classes, as on a phone.
 */
package host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

public class Services {
    private static final Map<String, Service> running = new HashMap<>();
    private static int startId;
    private static String boundClass;

    /** The running instance of a service class, or null. */
    public static <T extends Service> T get(Class<T> type) {
        return type.cast(running.get(type.getName()));
    }

    /** Forgets the services of an earlier run, and makes the named service bindable: bindService connects to its instance. */
    public static void install(Application app, String boundServiceClass) {
        running.clear();
        startId = 0;
        boundClass = boundServiceClass;
        // a phone reports a disconnection only when the service's process dies, not when an activity unbinds
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        start(app, boundServiceClass);
    }

    /**
     * Lets the app finish what it started, as a user waits for the screen to settle: runs the main looper,
     * hands started and stopped service intents to the services, and waits for the app's AsyncTasks.
     */
    public static void settle(Application app) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        for (int i = 0; i < 2000 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = deliver(app);
            if (!busy && pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet++;
            } else {
                quiet = 0;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static boolean deliver(Application app) {
        ShadowApplication shadow = shadowOf(app);
        boolean busy = false;
        Intent intent;
        while ((intent = shadow.getNextStoppedService()) != null) {
            stop(intent.getComponent().getClassName());
            busy = true;
        }
        while ((intent = shadow.getNextStartedService()) != null) {
            // Robolectric records bindService intents with the started ones; the app's carry no action
            if (intent.getAction() == null) {
                continue;
            }
            Service service = start(app, intent.getComponent().getClassName());
            service.onStartCommand(intent, 0, ++startId);
            busy = true;
        }
        for (Service service : running.values().toArray(new Service[0])) {
            if (shadowOf(service).isStoppedBySelf()) {
                stop(service.getClass().getName());
                busy = true;
            }
        }
        return busy;
    }

    private static Service start(Application app, String className) {
        Service service = running.get(className);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(className).asSubclass(Service.class)).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            running.put(className, service);
            if (className.equals(boundClass)) {
                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, className), service.onBind(null));
            }
        }
        return service;
    }

    private static void stop(String className) {
        Service service = running.remove(className);
        if (service != null) {
            service.onDestroy();
        }
    }
}
