/*
 * Checks pieces the app calls straight from library code, with no activity built. These are the
 * permission and activity-result contracts, the uncaught exception handler with a coroutine
 * exception, and SignatureVerifier's purchase check. Each test calls the piece directly and reads
 * its answer.
 */
package com.prisanex.belbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Map;

import activityresult.RequestMultiplePermissions;
import activityresult.StartActivityForResult;
import app.crashhandler.ReflectiveUncaughtHandler;
import com.google.android.material.internal.x_2;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

/** The library parts that the code offers a caller. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void requestMultiplePermissionsMapsEachPermissionToItsGrant() {
        RequestMultiplePermissions contract = new RequestMultiplePermissions();
        String[] asked = {Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Intent request = contract.createIntent(app, asked);
        // createIntent wraps the requested permissions in the standard request-permissions action.
        assertEquals("androidx.activity.result.contract.action.REQUEST_PERMISSIONS", request.getAction());

        // While the permissions are not granted, there is no synchronous answer and the request
        // must go through the system. Once all are granted, it answers at once with a map.
        assertNull(contract.getSynchronousResult(app, asked));
        shadowOf(app).grantPermissions(asked);
        Map<String, Boolean> granted = (Map<String, Boolean>) contract.getSynchronousResult(app, asked).getValue();
        assertEquals(Boolean.TRUE, granted.get(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        Intent answer = new Intent()
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", asked)
                .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", new int[]{0, -1});
        Map<String, Boolean> result = contract.parseResult(Activity.RESULT_OK, answer);
        assertEquals(Boolean.TRUE, result.get(Manifest.permission.POST_NOTIFICATIONS));
        assertEquals(Boolean.FALSE, result.get(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // A cancelled result gives an empty map, whatever the intent holds.
        assertTrue(contract.parseResult(Activity.RESULT_CANCELED, answer).isEmpty());
    }

    @Test
    public void startActivityForResultHandsBackTheCodeAndData() {
        Intent data = new Intent("done");
        StartActivityForResult contract = new StartActivityForResult();
        assertEquals(Activity.RESULT_OK, contract.parseResult(Activity.RESULT_OK, data).getResultCode());
        // parseResult passes the code and the same Intent back unchanged.
        assertEquals(data, contract.parseResult(Activity.RESULT_OK, data).getData());
    }

    @Test
    public void uncaughtHandlerTakesTheCoroutineException() {
        // Outside API 26-27 there is no pre-handler: the handler takes the exception and nothing is thrown.
        CoroutineExceptionHandlerKt.handleCoroutineException(new ReflectiveUncaughtHandler(), new IllegalStateException("boom"));
    }

    @Test
    public void textWidthIsCachedUntilMarkedDirty() {
        x_2 helper = new x_2(null);
        float shortWidth = helper.f("ab");
        assertTrue(shortWidth > 0);
        assertEquals(shortWidth, helper.f("a much longer text"), 0f);
        helper.i(true);
        assertTrue(helper.f("a much longer text") > shortWidth);
    }

    @Test
    public void purchaseSignatureIsCheckedAgainstThePublicKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // The public key is passed as Base64 of its X.509 encoding, which verifyPurchase accepts.
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        String data = "{\"orderId\":\"GPA.1\",\"productId\":\"proversion\"}";
        // Signed with SHA1withRSA over the raw data bytes, so verification has to use the same
        // algorithm.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        assertTrue(SignatureVerifier.verifyPurchase(key, data, signature));
        // Changing one character of the data makes the same signature fail. An empty key gives
        // false rather than an exception.
        assertFalse(SignatureVerifier.verifyPurchase(key, data.replace("GPA.1", "GPA.2"), signature));
        assertFalse(SignatureVerifier.verifyPurchase("", data, signature));
    }
}
