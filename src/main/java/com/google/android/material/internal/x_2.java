/*
 * Configures one anti-aliased TextPaint from a TextAppearance and caches the width of text
 * measured with that paint. The boolean d marks the cached width as stale: it is set when a new
 * appearance is applied, when the font callback reports a result or failure, or through i, and f
 * clears it after measuring. The delegate is held in a WeakReference, and each use fetches it and
 * skips the notification once it has been collected. h must give f a non-null appearance before j
 * is called, because j dereferences f without a check.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.lang.ref.WeakReference;
import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

public class x_2 {
    /**
     * The flag value 1 is Paint.ANTI_ALIAS_FLAG.
     */
    private final TextPaint a = new TextPaint(1);
    // Marks the measured width as stale and notifies the delegate when the font changes
    private final TextAppearanceFontCallback b = new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrievalFailed(int code) {
            // A failed font load still marks the width stale, so the next measurement uses
            // whatever typeface the paint holds at that point.
            x_2.this.d = true;
            b_2 stateCallback = (b_2) x_2.this.e.get();
            if (stateCallback != null) {
                stateCallback.a();
            }
        }

        @Override
        public void onFontRetrieved(Typeface typeface, boolean skipUpdate) {
            // When skipUpdate is true, the width is not marked stale and the delegate is not
            // notified.
            if (skipUpdate) {
                return;
            }
            x_2.this.d = true;
            b_2 stateCallback = (b_2) x_2.this.e.get();
            if (stateCallback != null) {
                stateCallback.a();
            }
        }
    };
    private TextAppearance f;
    private float c;
    private boolean d = true;
    /**
     * Each read goes through get(), which returns null once the delegate is collected, so every
     * caller checks for null.
     */
    private WeakReference e;

    public interface b_2 {
        int[] getState();

        void a();

        boolean onStateChange(int[] state);
    }

    public x_2(b_2 delegate) {
        this.e = new WeakReference(null);
        g(delegate);
    }

    private float c(CharSequence text) {
        // Null text measures as 0 instead of throwing.
        return text == null ? 0.0f : a.measureText(text, 0, text.length());
    }

    public TextAppearance d() {
        return this.f;
    }

    public TextPaint e() {
        return this.a;
    }

    public float f(String text) {
        // The cache is not keyed by the text: while d is false, a different string returns the
        // earlier width, so callers set i(true) when the text changes.
        if (!d) {
            return c;
        }
        float width = c(text);
        this.c = width;
        this.d = false;
        return width;
    }

    public void g(b_2 stateCallback) {
        this.e = new WeakReference(stateCallback);
    }

    public void h(TextAppearance textAppearance, Context context) {
        // Identity comparison: passing the same instance again does nothing, while passing null
        // clears f and still notifies the delegate.
        if (this.f != textAppearance) {
            this.f = textAppearance;
            if (textAppearance != null) {
                textAppearance.updateMeasureState(context, this.a, this.b);
                b_2 stateCallback = (b_2) this.e.get();
                if (stateCallback != null) {
                    // Set between updateMeasureState and updateDrawState, so updateDrawState runs
                    // with the delegate's current state.
                    this.a.drawableState = stateCallback.getState();
                }
                textAppearance.updateDrawState(context, this.a, this.b);
                this.d = true;
            }
            // The delegate is notified after both update calls, so a() and onStateChange see the
            // paint already updated.
            b_2 stateCallback2 = (b_2) this.e.get();
            if (stateCallback2 != null) {
                stateCallback2.a();
                stateCallback2.onStateChange(stateCallback2.getState());
            }
        }
    }

    public void i(boolean dirty) {
        this.d = dirty;
    }

    public void j(Context context) {
        // f must be non-null here, or this call throws a NullPointerException.
        this.f.updateDrawState(context, this.a, this.b);
    }
}
