package android.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

/**
 * Holds the constant values for install location attribute.
 */
public final class InstallLocation {
    
    /** Default install location attribute value. */
    public static final int INSTALL_LOCATION_AUTO;
    /** Install the application only on internal device memory. */
    public static final int INSTALL_LOCATION_INTERNAL_ONLY;
    /** Prefer installing the application on external storage device. */
    public static final int INSTALL_LOCATION_PREFER_EXTERNAL;
    /** The application does not define any install location preference. */
    public static final int INSTALL_LOCATION_UNSPECIFIED;
    /** Application is installed on the external storage device. */
    public static final int FLAG_EXTERNAL_STORAGE;
    /** The feature is not available. */
    public static final int INSTALL_LOCATION_UNSUPPORTED = -1;
    
    /**
     * Set true only when all five constants were read by reflection; when false,
     * getInstallLocation always returns INSTALL_LOCATION_UNSUPPORTED.
     */
    private static final boolean mIsAvailable;
    /**
     * True when ApplicationInfo declares installLocation, so the value is read from the
     * application info and not from the package info.
     */
    private static final boolean mIsAppInfo;
    static {
        int auto = 0;
        int internal_only = 0;
        int prefer_external = 0;
        int unspecified = 0;
        int external_storage = 0;
        boolean isAvailable = false;
        boolean isAppInfo = false;
        // One missing field aborts the whole block, leaving every constant at 0 and mIsAvailable
        // false.
        try {
            auto                = PackageInfo.class.getField("INSTALL_LOCATION_AUTO").
                                  getInt(PackageInfo.class);
            internal_only       = PackageInfo.class.getField("INSTALL_LOCATION_INTERNAL_ONLY").
                                  getInt(PackageInfo.class);
            prefer_external     = PackageInfo.class.getField("INSTALL_LOCATION_PREFER_EXTERNAL").
                                  getInt(PackageInfo.class);
            unspecified         = PackageInfo.class.getField("INSTALL_LOCATION_UNSPECIFIED").
                                  getInt(PackageInfo.class);
            external_storage    = ApplicationInfo.class.getField("FLAG_EXTERNAL_STORAGE").
                                  getInt(ApplicationInfo.class);
            isAvailable = true;
        } catch (Exception e) {
            // Not supported - use default values.
        }
        
        try {
            ApplicationInfo.class.getField("installLocation");
            isAppInfo = true;
        } catch (Exception e) {
            // Not supported - use PackageInfo.
        }
        
        // Final statics are assigned once, after both probes, so a failed lookup still leaves each
        // field with a defined value.
        INSTALL_LOCATION_AUTO            = auto;
        INSTALL_LOCATION_INTERNAL_ONLY   = internal_only;
        INSTALL_LOCATION_PREFER_EXTERNAL = prefer_external;
        INSTALL_LOCATION_UNSPECIFIED     = unspecified;
        FLAG_EXTERNAL_STORAGE            = external_storage;
        mIsAvailable = isAvailable;
        mIsAppInfo   = isAppInfo;
    }
    
    private InstallLocation() { }
    
    /**
     * Returns the value of installLocation attribute.
     * 
     * @param pkg The package info.
     * @param app The application info.
     * @return The install location value.
     */
    public static int getInstallLocation(PackageInfo pkg, ApplicationInfo app) {
        // Returns -1 when the feature is unavailable or the reflective read throws; app or pkg
        // being null makes the read fail, which yields -1.
        int result = INSTALL_LOCATION_UNSUPPORTED;
        if (!mIsAvailable) return result;
        
        if (mIsAppInfo) {
            try {
                result = ApplicationInfo.class.getField("installLocation").getInt(app);
            } catch (Exception e) {
            }
        } else {
            try {
                result = PackageInfo.class.getField("installLocation").getInt(pkg);
            } catch (Exception e) {
            }
        }
        return result;
    }
    
}
