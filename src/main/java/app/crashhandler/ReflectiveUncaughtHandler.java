/*
 * Coroutine exception handler that forwards an exception to Thread's uncaught-exception
 * pre-handler, found by reflection, only on Android API levels 26 and 27. The reflective lookup is
 * done once and cached. On other levels, or when the lookup fails, the call fails, or the result
 * is not an UncaughtExceptionHandler, the exception is not passed on here.
 */
package app.crashhandler;

import android.os.Build;

import kotlinx.coroutines.CoroutineExceptionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.AbstractCoroutineContextElement;

public final class ReflectiveUncaughtHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    /**
     * Holds this as a marker for "not looked up yet"; after the first lookup it holds the Method
     * or null, so a failed lookup is not repeated.
     */
    private volatile Object preHandler = this;

    public ReflectiveUncaughtHandler() {
        super(CoroutineExceptionHandler.Key);
    }

    private final Method findPreHandler() {

        Object h = this.preHandler;

        if (h != this) {
            return (Method) h;
        }
        Method method;

        try {
            Method m = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            // Only a public static method is kept, because it is later invoked with a null
            // receiver.
            boolean accessible = (Modifier.isPublic(m.getModifiers())) && (Modifier.isStatic(m.getModifiers()));
            method = accessible ? m : null;

        } catch (Throwable e) {
            method = null;
        }

        this.preHandler = method;
        return method;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {

        // The half-open range 26 to 28 selects 26 and 27; for example, SDK_INT 27 passes and 28
        // does not.
        boolean botherToRetrievePreHandler = 26 <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < 28;

        if (botherToRetrievePreHandler) {
            Method preHandler = findPreHandler();

            Object maybeHandler;
            try {
                maybeHandler = preHandler == null ? null : preHandler.invoke(null /* it's static method, no context */);
            } catch (ReflectiveOperationException e) {
                maybeHandler = null;
            }

            // Any non-handler result, including null from a missing method, leaves handler null
            // and skips delivery.
            Thread.UncaughtExceptionHandler handler = maybeHandler instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler) maybeHandler : null;

            if (handler != null) {
                handler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
