/*
 * Callback that row holders invoke with the tapped view and its adapter position.
 */
package app.belbetia.adapters;

import android.view.View;

public interface OnItemClickListener {
    public void onItemClick(View view, int pos);
}
