/*
 * Callback with separate success and failure notifications.
 */
package cn.valmevex.mydoctor.dao;

public interface RecordCallback {
    void onSuccess();
    void onFailure();
}
