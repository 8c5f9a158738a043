package cn.valmevex.mydoctor.framework;

/**
 * Handler of a DetailRequest: the parsed entity arrives in handleData, failures are shown as
 * HttpResponseHandler shows them.
 */
public abstract class ResponseCallback<T> extends HttpResponseHandler<T> {
}
