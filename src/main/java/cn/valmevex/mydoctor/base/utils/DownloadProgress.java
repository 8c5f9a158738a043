package cn.valmevex.mydoctor.base.utils;

/**
 * Told how an update download goes: the percentage done, then its end or its failure.
 */
public interface DownloadProgress {

    void progress(int percent);

    void error();

    void complete();
}
