/*
 * Wraps an ordinary activity launch as a contract. The given Intent is launched unchanged, and the
 * result code and returned Intent come back together as an ActivityResult, uninterpreted.
 */
package activityresult;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

public final class StartActivityForResult extends ActivityResultContract<Intent, ActivityResult> {
    public static final StartActivityForResultCompanion Companion = new StartActivityForResultCompanion();

    @Override
    public Intent createIntent(Context context, Intent input) {

        return input;
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }

    public static final class StartActivityForResultCompanion {

        private StartActivityForResultCompanion() {
        }
    }
}
