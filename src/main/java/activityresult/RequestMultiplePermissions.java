package activityresult;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import c8.j_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import m7.m_2;
import m7.q_2;

import n7.e0_2;
import n7.g_2;
import n7.n_2;

/**
 * An {@link ActivityResultContract} to request multiple permissions.
 * <p>
 * The result is a mapping of permissions to grant results.
 */
public final class RequestMultiplePermissions extends ActivityResultContract<String[], Map<String, Boolean>> {

    public static final RequestMultiplePermissionsCompanion Companion = new RequestMultiplePermissionsCompanion();

    @Override
    public Intent createIntent(Context context, String[] input) {
        return Companion.buildRequestIntent(input);
    }

    @Override
    public SynchronousResult getSynchronousResult(Context context, String[] input) {
        if (input.length == 0) {
            return new SynchronousResult(e0_2.d());
        }

        // Only answer synchronously when every permission is already granted
        boolean allGranted = true;
        for (String permission : input) {
            int resultCode = ContextCompat.checkSelfPermission(context, permission);
            if (resultCode != 0) {
                allGranted = false;
                break;
            }
        }

        if (allGranted) {
            Map result = new LinkedHashMap(j_2.a(e0_2.a(input.length), 16));
            for (String permission : input) {
                m_2 pair = q_2.a(permission, Boolean.TRUE);
                result.put(pair.c(), pair.d());
            }
            return new SynchronousResult(result);
        }

        return null;
    }

    @Override
    public Map parseResult(int resultCode, Intent intent) {

        if (resultCode != -1) {
            return e0_2.d();
        } else if (intent == null) {
            return e0_2.d();
        } else {

            String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
            int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");

            if (grantResults != null && permissions != null) {

                // Pair every permission with whether it was granted
                Collection grantState = new ArrayList(grantResults.length);
                for (int grantResult : grantResults) {
                    grantState.add(grantResult == 0);
                }

                return e0_2.j(n_2.M(g_2.i(permissions), grantState));
            } else {
                return e0_2.d();
            }
        }
    }

    public static final class RequestMultiplePermissionsCompanion {

        private RequestMultiplePermissionsCompanion() {
        }

        public final Intent buildRequestIntent(String[] input) {
            return (new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")).putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
        }
    }
}
