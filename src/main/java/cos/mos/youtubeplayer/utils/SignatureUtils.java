/*
 * Computes an uppercase hex SHA-1 fingerprint of an installed package's signing certificate.
 * getSignature looks the package up with GET_SIGNATURES and hands its first signature to
 * signatureDigest, which hashes the certificate bytes and hex-encodes the digest. Both methods
 * return null instead of throwing.
 */
package cos.mos.youtubeplayer.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// SHA-1 of the app's signing certificate, as the Data API expects it in X-Android-Cert.
public class SignatureUtils {

    public static String getSignature(PackageManager pm, String packageName) {
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // No package info, no signature array, or an empty one all give null.
            if (packageInfo == null || packageInfo.signatures == null || packageInfo.signatures.length == 0) {
                return null;
            }
            // Only the first signature is hashed; any further signers are ignored.
            return signatureDigest(packageInfo.signatures[0]);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String signatureDigest(Signature sig) {
        byte[] signature = sig.toByteArray();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] digest = md.digest(signature);
            // Two characters per byte, so a 20-byte SHA-1 gives 40 characters.
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // %02X pads to two uppercase digits and formats a negative byte unsigned, so
                // (byte) -1 becomes "FF" and 10 becomes "0A".
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
