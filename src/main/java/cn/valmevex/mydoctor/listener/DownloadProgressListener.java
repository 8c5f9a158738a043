package cn.valmevex.mydoctor.listener;

/**
 * Told how a file download goes: the percentage done (an Integer from 0 to 100), then either its
 * completion or its failure.
 */
public interface DownloadProgressListener {

    void onProgress(Object progress);

    default void onComplete() {
    }

    default void onFailure() {
    }
}
