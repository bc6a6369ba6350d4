/*
 * Requests several runtime permissions and reports each one's grant state as a map. The caller
 * first asks getSynchronousResult, which answers at once when the list is empty or every
 * permission is already held. Otherwise the caller launches the Intent built by the companion and
 * passes the returned code and Intent to parseResult. parseResult reads the permission and
 * grant-result extras back into a map.
 */
package activityresult;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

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
        // An empty request has nothing to ask, so it resolves at once to an empty map instead of
        // launching.
        if (input.length == 0) {
            return new SynchronousResult(MapsKt.emptyMap());
        }

        // Only answer synchronously when every permission is already granted
        boolean allGranted = true;
        for (String permission : input) {
            int resultCode = ContextCompat.checkSelfPermission(context, permission);
            // A check result of 0 means the permission is granted. The first permission not held
            // ends the scan, and the method then returns null so the request Intent is launched.
            if (resultCode != 0) {
                allGranted = false;
                break;
            }
        }

        if (allGranted) {
            // The capacity from mapCapacity is raised to at least 16, so 3 permissions get
            // capacity 16. LinkedHashMap keeps the input order, and a repeated permission
            // collapses into a single entry.
            Map result = new LinkedHashMap(RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length), 16));
            for (String permission : input) {
                result.put(permission, Boolean.TRUE);
            }
            return new SynchronousResult(result);
        }

        return null;
    }

    @Override
    public Map parseResult(int resultCode, Intent intent) {

        // -1 is the success code. Any other code, including a cancelled request, yields an empty
        // map.
        if (resultCode != -1) {
            return MapsKt.emptyMap();
        } else if (intent == null) {
            return MapsKt.emptyMap();
        } else {

            String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
            int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");

            if (grantResults != null && permissions != null) {

                // Pair every permission with whether it was granted
                Collection grantState = new ArrayList(grantResults.length);
                for (int grantResult : grantResults) {
                    grantState.add(grantResult == 0);
                }

                // zip pairs items by position and stops at the shorter list, so 3 non-null
                // permissions with 2 grant results give 2 entries. toMap keeps the last value for
                // a repeated permission.
                return MapsKt.toMap(CollectionsKt.zip(ArraysKt.filterNotNull(permissions), grantState));
            } else {
                return MapsKt.emptyMap();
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
