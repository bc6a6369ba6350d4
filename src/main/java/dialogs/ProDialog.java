/*
 * Inflates a given prompt layout into an AlertDialog and wires its buttons to callbacks. The pro
 * overload fills three price labels and binds four actions. The permission overload binds one
 * confirm action and always dismisses on tap. Both route every button through onClick, which may
 * dismiss the dialog and then runs the callback. Both show the dialog before returning it, so the
 * caller can dismiss it later.
 */
package dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prisanex.belbetia.R;

/**
 * Shows a prompt layout in a dialog: the pro upgrade (the three prices, four actions) or the
 * notification permission prompt (one confirm action).
 */
public class ProDialog {
    /**
     * Used to inflate each layout and to build each dialog.
     */
    private final Context context;

    public interface ProDialogListener {
        void onProVersion();

        void onSmallTip();

        void onBigTip();

        void onRestore();
    }

    public interface PermissionListener {
        void onConfirm();
    }

    public ProDialog(Context context) {
        this.context = context;
    }

    /**
     * prices are kept by the callers as pro version, big tip, small tip; null shows none.
     */
    public AlertDialog show(int layout, boolean cancelable, boolean dismissOnAction, String[] prices, ProDialogListener listener) {
        View view = LayoutInflater.from(context).inflate(layout, null);
        // When prices is given, it must hold at least three entries and the layout must contain
        // all three price views. Index 0 goes to the pro label, 1 to the big tip and 2 to the
        // small tip.
        if (prices != null) {
            ((TextView) view.findViewById(R.id.proPrice)).setText(prices[0]);
            ((TextView) view.findViewById(R.id.bigTipPrice)).setText(prices[1]);
            ((TextView) view.findViewById(R.id.smallTipPrice)).setText(prices[2]);
        }
        AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setCancelable(cancelable).create();
        // The listener must not be null, because each method reference is bound here, before the
        // dialog shows. The layout must contain all four button ids.
        onClick(view, R.id.buyPro, dialog, dismissOnAction, listener::onProVersion);
        onClick(view, R.id.smallTip, dialog, dismissOnAction, listener::onSmallTip);
        onClick(view, R.id.bigTip, dialog, dismissOnAction, listener::onBigTip);
        onClick(view, R.id.restore, dialog, dismissOnAction, listener::onRestore);
        dialog.show();
        return dialog;
    }

    public AlertDialog show(int layout, boolean cancelable, PermissionListener listener) {
        View view = LayoutInflater.from(context).inflate(layout, null);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setCancelable(cancelable).create();
        onClick(view, R.id.confirm, dialog, true, listener::onConfirm);
        dialog.show();
        return dialog;
    }

    private static void onClick(View view, int id, AlertDialog dialog, boolean dismiss, Runnable action) {
        view.findViewById(id).setOnClickListener(v -> {
            // Dismissing first means the dialog is already closed when the callback runs, even if
            // the callback throws.
            if (dismiss) {
                dialog.dismiss();
            }
            action.run();
        });
    }
}
