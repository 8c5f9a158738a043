/*
 * Looks up the string resource "cmbkb_publickey" by name and hands its text to
 * RsaUtil.setPublicKey to install as the encryption key. Any failure, including a missing
 * resource, is printed and leaves the current key as it was.
 */
package cmb.pb.crypto;

import android.content.Context;
import android.util.Log;

public class KeyLoader {
    public static int getResourceId(Context context, String defType, String resourceName) {
        // getIdentifier returns 0 when no resource matches, so a missing name gives 0 here instead
        // of an exception.
        return context.getResources().getIdentifier(resourceName, defType, context.getPackageName());
    }

    public static void loadPublicKey(android.content.Context context) {
        try {
            int publicKeyID = getResourceId(context,"string", "cmbkb_publickey");
            String stringPB = context.getResources().getString(publicKeyID);
            Log.v("pK", stringPB);
            RsaUtil.setPublicKey(stringPB);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
