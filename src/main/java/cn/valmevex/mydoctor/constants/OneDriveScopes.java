package cn.valmevex.mydoctor.constants;

/**
 * Lists two OneDrive permission scope strings as one shared constant array.
 */
public final class OneDriveScopes {
    public static final String[] oneDriveScopes = {
            "onedrive.readwrite", "onedrive.appfolder"
    };
}
