/*
 * Callback reporting whether an operation completed or was cancelled.
 */
package cn.valmevex.mydoctor.utils.analytics;

public interface ResultCallback {
    void onComplete();
    void onCancel();
}
