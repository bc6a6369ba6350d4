/*
 * Stand-in for the rating dialog library com.codemybrainsout.rating:ratingdialog 1.0.8 (served,
 * but built on the old support library, android.support.v7, which this AndroidX build does not
 * have). A dialog with a rating bar: a rating under the threshold asks for feedback text and hands it to the listener;
 * a rating at or above it closes the dialog. It shows once in the given number of sessions (each
 * show() call is a session). It has no negative button, so that button's text colour goes unused.
 */
package com.codemybrainsout.ratingdialog;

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

public class RatingDialog extends Dialog {
    public static class Builder {
        public interface RatingDialogFormListener {
            void onFormSubmitted(String feedback);
        }

        private final Context context;
        private float threshold = 4f;
        private int session = 1;
        private int positiveTextColor, ratingBarColor;
        private RatingDialogFormListener formListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder session(int session) {
            this.session = session;
            return this;
        }

        public Builder negativeButtonTextColor(int colorRes) {
            return this;
        }

        public Builder positiveButtonTextColor(int colorRes) {
            this.positiveTextColor = colorRes;
            return this;
        }

        public Builder ratingBarColor(int colorRes) {
            this.ratingBarColor = colorRes;
            return this;
        }

        public Builder onRatingBarFormSumbit(RatingDialogFormListener listener) {
            this.formListener = listener;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }

    private final Builder builder;
    final RatingBar ratingBar;
    final EditText feedbackText;
    final Button submit;

    private RatingDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        Context context = builder.context;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        TextView title = new TextView(context);
        // The title is fixed; the library's Builder has title and button-text setters that this
        // Builder lacks.
        title.setText("How do you like the app?");
        layout.addView(title);
        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        if (builder.ratingBarColor != 0) {
            ratingBar.setProgressTintList(ColorStateList.valueOf(context.getColor(builder.ratingBarColor)));
        }
        layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        feedbackText = new EditText(context);
        feedbackText.setHint("What could be better?");
        feedbackText.setVisibility(View.GONE);
        layout.addView(feedbackText);
        submit = new Button(context);
        submit.setText("Submit");
        if (builder.positiveTextColor != 0) {
            submit.setTextColor(context.getColor(builder.positiveTextColor));
        }
        submit.setVisibility(View.GONE);
        layout.addView(submit);
        setContentView(layout);

        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            // At or above the threshold the library by default opens the app's store page before
            // dismissing; this stub only dismisses.
            if (rating >= builder.threshold) {
                dismiss();
            } else {
                feedbackText.setVisibility(View.VISIBLE);
                submit.setVisibility(View.VISIBLE);
            }
        });
        submit.setOnClickListener(v -> {
            String text = feedbackText.getText().toString().trim();
            // An empty form sets an error on the field where the library plays a shake animation;
            // either way the dialog stays open.
            if (text.isEmpty()) {
                feedbackText.setError("Please write your feedback");
                return;
            }
            if (builder.formListener != null) {
                builder.formListener.onFormSubmitted(text);
            }
            dismiss();
        });
    }

    @Override
    public void show() {
        SharedPreferences prefs = builder.context.getSharedPreferences("rating_dialog", Context.MODE_PRIVATE);
        int session = prefs.getInt("sessions", 0) + 1;
        prefs.edit().putInt("sessions", session).apply();
        if (session % Math.max(1, builder.session) == 0) {
            super.show();
        }
    }
}
