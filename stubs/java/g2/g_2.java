/*
 * Stand-in for the rating dialog library the app uses under the minified name g2.g_2 (not served
 * by any registry here). A dialog with a rating bar: a rating under the threshold asks for
 * feedback text and hands it to the listener; a rating at or above it closes the dialog. It shows
 * once in the given number of sessions (each show() call is a session).
 * Builder c_2: G(threshold), F(sessions), B(empty-star colour), D(button colour),
 * E(filled-star colour), C(feedback listener), z() builds the dialog.
 */
package g2;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class g_2 extends Dialog {
    public static class c_2 {
        public interface a_2 {
            void a(String feedback);
        }

        private final Context context;
        private float threshold = 4f;
        private int sessions = 1;
        private int emptyColor, buttonColor, filledColor;
        private a_2 listener;

        public c_2(Context context) {
            this.context = context;
        }

        public c_2 G(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public c_2 F(int sessions) {
            this.sessions = sessions;
            return this;
        }

        public c_2 B(int colorRes) {
            this.emptyColor = colorRes;
            return this;
        }

        public c_2 D(int colorRes) {
            this.buttonColor = colorRes;
            return this;
        }

        public c_2 E(int colorRes) {
            this.filledColor = colorRes;
            return this;
        }

        public c_2 C(a_2 listener) {
            this.listener = listener;
            return this;
        }

        public g_2 z() {
            return new g_2(this);
        }
    }

    private final c_2 builder;
    final RatingBar ratingBar;
    final EditText feedbackText;
    final Button submit;

    private g_2(c_2 builder) {
        super(builder.context);
        this.builder = builder;
        Context context = builder.context;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        TextView title = new TextView(context);
        title.setText("How do you like the app?");
        layout.addView(title);
        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        if (builder.emptyColor != 0) {
            ratingBar.setProgressBackgroundTintList(ColorStateList.valueOf(context.getColor(builder.emptyColor)));
        }
        if (builder.filledColor != 0) {
            ratingBar.setProgressTintList(ColorStateList.valueOf(context.getColor(builder.filledColor)));
        }
        layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        feedbackText = new EditText(context);
        feedbackText.setHint("What could be better?");
        feedbackText.setVisibility(View.GONE);
        layout.addView(feedbackText);
        submit = new Button(context);
        submit.setText("Submit");
        if (builder.buttonColor != 0) {
            submit.setTextColor(context.getColor(builder.buttonColor));
        }
        submit.setVisibility(View.GONE);
        layout.addView(submit);
        setContentView(layout);

        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (rating >= builder.threshold) {
                dismiss();
            } else {
                feedbackText.setVisibility(View.VISIBLE);
                submit.setVisibility(View.VISIBLE);
            }
        });
        submit.setOnClickListener(v -> {
            String text = feedbackText.getText().toString().trim();
            if (text.isEmpty()) {
                feedbackText.setError("Please write your feedback");
                return;
            }
            if (builder.listener != null) {
                builder.listener.a(text);
            }
            dismiss();
        });
    }

    @Override
    public void show() {
        SharedPreferences prefs = builder.context.getSharedPreferences("rating_dialog", Context.MODE_PRIVATE);
        int session = prefs.getInt("sessions", 0) + 1;
        prefs.edit().putInt("sessions", session).apply();
        if (session % Math.max(1, builder.sessions) == 0) {
            super.show();
        }
    }
}
