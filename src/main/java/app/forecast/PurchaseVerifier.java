package app.forecast;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import weather.Logger;

/**
 * Checks that a purchase was signed by the store with the app's license key.
 */
public final class PurchaseVerifier {
    private static final String TAG = "PurchaseVerifier";
    /**
     * The app's base64 public license key from the store console. This project holds none, so no
     * purchase verifies.
     */
    private static final String PUBLIC_KEY = "";

    private PurchaseVerifier() {
    }

    public static boolean verifyPurchase(String signedData, String signature) {
        if (TextUtils.isEmpty(PUBLIC_KEY) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Logger.error(TAG, "Purchase verification failed: missing key, data or signature.");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger.errorWithThrowable(TAG, e);
            return false;
        }
    }
}
