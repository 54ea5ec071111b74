/*
 * Static helpers for hashing and signing: a hex MD5 of a file, a Base64 HMAC-SHA256 of a string,
 * and a shared-access token built on that signature. GetSASToken calls getHMAC256. Both methods
 * catch their checked exceptions, print the stack trace and return null.
 */
package online.lanvavex.app.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class JavaUtils {
    public static String calculateMD5(File updateFile) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");

        InputStream in = new FileInputStream(updateFile);
        // The file is read in 8 KB chunks until read returns 0 or -1.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) > 0) {
            digest.update(buffer, 0, len);
        }
        byte[] md5bytes = digest.digest();

        // BigInteger drops leading zero bytes, so the hex string can be shorter than 32
        // characters. %32s left-pads it with spaces, and those become zeros. For example, a digest
        // starting 0x0A gives "a..." and is padded back to "0a...".
        String md5 = String.format("%32s", new BigInteger(1, md5bytes).toString(16)).replace(' ', '0');

        in.close();

        return md5;
    }

    public static String GetSASToken(String uri, String keyName, String key) {
        long week = 60 * 60 * 24 * 7;
        // Expiry is the current Unix time in seconds plus one week (604800 seconds).
        long epoch = System.currentTimeMillis() / 1000L + week;
        String expiry = Long.toString(epoch);
        String sasToken = null;
        try {
            // The string to sign is the URL-encoded uri, a newline, then the expiry. The Base64
            // signature is URL-encoded as well, because it can contain +, / and =.
            String stringToSign = URLEncoder.encode(uri, "UTF-8") + "\n" + expiry;
            String signature = getHMAC256(key, stringToSign);
            sasToken = "SharedAccessSignature sr=" + URLEncoder.encode(uri, "UTF-8") + "&sig="
                    + URLEncoder.encode(signature, "UTF-8") + "&se=" + expiry + "&skn=" + keyName;
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return sasToken;
    }

    //calculates an HMAC256 signature
    public static String getHMAC256(String key, String input) {
        Mac sha256_HMAC = null;
        String hash = null;
        try {
            sha256_HMAC = Mac.getInstance("HmacSHA256");
            // The key bytes use the platform default charset, while the input is encoded as UTF-8.
            SecretKeySpec secret_keySpec = new SecretKeySpec(key.getBytes(), "HmacSHA256");
            sha256_HMAC.init(secret_keySpec);
            byte[] mac_data = sha256_HMAC.doFinal(input.getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 output on a single line with no line breaks.
            hash = Base64.encodeToString(mac_data, Base64.NO_WRAP);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return hash;
    }
}
