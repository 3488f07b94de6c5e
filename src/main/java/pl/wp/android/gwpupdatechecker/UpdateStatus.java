/*
 * Holds the update-status JSON, which Gson maps by field name, so the field names must match the
 * response keys. isValid accepts a response only when application_name, store_url,
 * last_published_version, bundle_id and platform are non-empty, last_published_build is above
 * zero, and bundle_id and platform, lowercased, equal the expected values. force_since_version,
 * force and message play no part in validation.
 */
package pl.wp.android.gwpupdatechecker;

public class UpdateStatus {
    private String platform;
    private String application_name;
    private String store_url;
    private String bundle_id;
    private int last_published_build;
    private String last_published_version;
    private String force_since_version;
    private boolean force;
    private String message;

    public void setPlatform(String pPlatform) {
        platform = pPlatform;
    }

    public void setApplication_name(String pApplication_name) {
        application_name = pApplication_name;
    }

    public void setStore_url(String pStore_url) {
        store_url = pStore_url;
    }

    public void setBundle_id(String pBundle_id) {
        bundle_id = pBundle_id;
    }

    public void setLast_published_build(int pLast_published_build) {
        last_published_build = pLast_published_build;
    }

    public void setLast_published_version(String pLast_published_version) {
        last_published_version = pLast_published_version;
    }

    public String getPlatform() {
        return platform;
    }

    public String getApplication_name() {
        return application_name;
    }

    public String getStore_url() {
        return store_url;
    }

    public String getBundle_id() {
        return bundle_id;
    }

    public int getLast_published_build() {
        return last_published_build;
    }

    public String getLast_published_version() {
        return last_published_version;
    }

    public boolean isValid(String pPackageName, String pPlatform) {
        // The property check runs first, and && stops when it fails, so isValidPlatform never
        // calls toLowerCase on a null field.
        return isValidAllProperties() && isValidPlatform(pPackageName, pPlatform);
    }

    private boolean isValidPlatform(String pPackageName, String pPlatform) {
        // Only the response side is lowercased: a response bundle_id of Com.App matches com.app,
        // but an expected value containing capitals never matches.
        return bundle_id.toLowerCase().equals(pPackageName) && platform.toLowerCase().equals(pPlatform);
    }

    private boolean isValidProperty(String pProperty) {
        return pProperty != null && !pProperty.equals("");
    }

    private boolean isValidAllProperties() {
        // A build of 0, which Gson leaves when the key is absent, fails this check.
        return isValidProperty(application_name) && isValidProperty(store_url) && last_published_build > 0 && isValidProperty(last_published_version) && isValidProperty(bundle_id) && isValidProperty(platform);
    }

    public String getForce_since_version() {
        return force_since_version;
    }

    public void setForce_since_version(String pForce_since_version) {
        force_since_version = pForce_since_version;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean pForce) {
        force = pForce;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String pMessage) {
        message = pMessage;
    }
}
