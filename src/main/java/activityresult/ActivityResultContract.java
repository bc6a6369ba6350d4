/*
 * Defines how a typed input becomes an Intent to launch, and how the returned result code and
 * Intent become a typed output. Subclasses supply createIntent and parseResult.
 * getSynchronousResult lets a subclass answer without launching anything; by default it never
 * does.
 */
package activityresult;

import android.content.Context;
import android.content.Intent;

/**
 * Contract between performing a user action and getting a result from it.
 *
 * @param <I> Type of the input required to execute that action
 * @param <O> Output type of the contract (the parsed result type)
 */
public abstract class ActivityResultContract<I, O> {

    /**
     * Create an intent that can be used to start an Activity for result,
     * using the data in input to add needed extras info the intent.
     *
     * @param input some input data needed to create the Intent correctly
     * @return Intent to launch
     */
    public abstract Intent createIntent(Context context, I input);

    /**
     * Convert a result code and returned intent to an output value that you can use.
     *
     * @param resultCode specific result code returned to the Activity.
     * @param intent     the intent returned by the Activity, that can be null if not specified.
     * @return parsed value
     */
    public abstract O parseResult(int resultCode, Intent intent);

    /**
     * Optional method to allow providing a synchronous result for a given input.
     *
     * @param input some input data needed to create the Intent correctly
     * @return a synchronous result for this input or {@code null} to launch the Intent
     */
    public SynchronousResult<O> getSynchronousResult(Context context, I input) {
        // Returning null tells the caller to launch the Intent from createIntent. A subclass
        // overrides this to return a SynchronousResult when the answer is already known.
        return null;
    }

    /**
     * Wraps an output that was produced without launching. A wrapper that holds a null value stays
     * distinct from a plain null return, which means "launch".
     */
    public static final class SynchronousResult<T> {
        private final T value;

        public SynchronousResult(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }
    }
}
