/*
 * Encrypts a string to Base64 text with AES under a key the caller supplies, and reverses it,
 * using UTF-8 for the text; both methods return null on any exception instead of throwing.
 */
package cmb.pb.crypto;

import java.security.Key;

import javax.crypto.Cipher;

public class AesUtil {
    public static String encrypt(String originText,Key key) {
        String encryptedText= null;
        try {
            // The bare "AES" transformation leaves the mode and padding to the provider's
            // defaults, so decrypt must run where those defaults match the ones encrypt used.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encryptedData = cipher.doFinal(originText.getBytes("UTF-8"));
            encryptedText = Base64.encode(encryptedData);
        } catch (Exception e) {
        }
        return encryptedText;
    }
    public static String decrypt(String encryptedData,Key key) {
        String originText = null;
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] originData = cipher.doFinal(Base64.decode(encryptedData));
            if (originData != null) {
                originText = new String(originData, "UTF-8");
            }
        } catch (Exception e) {
        }
        return originText;
    }
}
