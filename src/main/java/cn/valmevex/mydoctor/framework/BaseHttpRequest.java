/*
 * Builds JSON HTTP requests for the app's API on a request base class, with one request queue
 * shared by every instance. The constructor resolves the URL. send sets a 20000 ms timeout, tells
 * the request's own handler through onStart, and then puts the request on the queue. The header
 * map carries the user token, the selected city, the paging cursor and count, the user agent and
 * the device id, and asks for gzip. The body comes from bodyParams, bodyText or requestParams, in
 * that order. Each response is logged with the token masked, an HTML content type is reported as a
 * network error, and a gzip body is inflated into a string.
 */
package cn.valmevex.mydoctor.framework;

import android.net.Uri;

import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.framework.request.CustomHttpRequest;
import cn.valmevex.mydoctor.model.YGCity;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.AppUtils;
import cn.valmevex.mydoctor.utils.DeviceUtils;
import cn.valmevex.mydoctor.utils.IoUtils;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.utils.analytics.CityManager;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 请求基类
 */
public abstract class BaseHttpRequest
    extends com.chinaway.framework.swordfish.network.http.toolbox.k {

  /**
   * Shared by all requests: getRequestQueue builds it from the application context on its first
   * call, and every later send reuses it.
   */
  private static com.chinaway.framework.swordfish.network.http.m_2 requestQueue;

  public static com.chinaway.framework.swordfish.network.http.m_2 getRequestQueue() {
    if (requestQueue == null) {
      requestQueue = com.chinaway.framework.swordfish.network.http.toolbox.l
          .U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(ValmevexApplication.appContext);
    }
    return requestQueue;
  }

  protected String url;
  protected String description;

  /**
   * Static, so each constructor call overwrites it and every instance sees the handler of the
   * request built last; startHandler keeps the handler of each request.
   */
  protected static HttpResponseHandler responseHandler;
  /** This request's own handler, told by onStart when the request is queued. */
  private final HttpResponseHandler startHandler;

  /**
   * When set, a non-null name is sent as X-Page-Cursor and a positive count as X-Page-Count.
   */
  protected NameCount paging;

  /**
   * Body sources, checked by the body method in the order bodyParams, bodyText, requestParams;
   * requestParams also supplies the string params map.
   */
  protected Map<String, Object> bodyParams;
  protected RequestParams requestParams;
  protected String bodyText;

  /**
   * 请求构造方法
   *
   * @param url 请求路径
   * @param responseHandler 响应回调
   * @param method 请求类型
   */
  public BaseHttpRequest(String url, HttpResponseHandler responseHandler, int method) {
    // The URL is resolved before super can run, which is why resolveUrl is static; the same
    // handler is passed to the base constructor twice.
    super(method, resolveUrl(url), responseHandler, responseHandler);
    this.responseHandler = responseHandler;
    this.startHandler = responseHandler;
  }

  public static String resolveUrl(String url) {
    LogUtils.warn("HTTPRequest", url);
    if (StringUtils2.isNullOrEmpty(url)) {
      url = null;
    } else if (url.startsWith("/app.")) {
      // 调用服务的路径（如 /app.searching）与 CustomHttpRequest 一样走 callUrl
      url = CustomHttpRequest.normalizeUrl(url);
    } else if (Uri.parse(url).getScheme() == null) {
      url = ApiUrls.nativeUrl + url;
    }
    return url;
  }

  /**
   * Timeout, flag and onStart all come before the request is queued, so the handler hears of the
   * request before it is handed to the queue. In production, every send installs the default TLS
   * socket factory again.
   */
  public void send() {
    if (ApiUrls.isProduction) {
      // 初始化SSL
      initTrustAllSsl();
    }

    // 超时时限放延到20秒
    U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(
        new com.chinaway.framework.swordfish.network.http.d(20000, 0, 1f));
    U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(false);
    if (startHandler != null) {
      startHandler.onStart(this);
    }
    getRequestQueue().U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(this);
  }


  /**
   * True once the request was cancelled or its answer (or error) was handed to the handler.
   */
  public boolean isFinished() {
    return isCanceled() || hasHadResponseDelivered();
  }

  /**
   * Gives exactly the same result as isFinished.
   */
  public boolean isDone() {
    return isCanceled() || hasHadResponseDelivered();
  }

  /**
   * Sends requestParams as a string map when it is set; otherwise the base class's result is used.
   */
  @Override
  protected Map<String, String> 性本善() {
    if (requestParams != null) {
      return requestParams.toStringMap();
    }
    return super.性本善();
  }

  @Override
  public Map<String, String> 性相近() {
    // A new map is built on each call, so a change of user, city or paging applies to the next
    // call; buildLogMap also calls this for its log.
    Map<String, String> headers = new HashMap<String, String>();

    // 普通header中增加token验证
    String token = getUserToken();
    // No token header is sent when no user is logged in, because getUserToken then returns an
    // empty string.
    if (!StringUtils2.isNullOrEmpty(token)) {
      headers.put("X-Auth-Token", token);
    }

    String city = getCityId();
    if (city != null) {
      headers.put("X-City", city);
    }

    if (paging != null) {
      if (paging.getName() != null) {
        headers.put("X-Page-Cursor", paging.getName());
      }
      // A count of 0 or less sends nothing; a count of 20 sends "20".
      if (paging.getCount() > 0) {
        headers.put("X-Page-Count", paging.getCount() + "");
      }
    }

    String agentPlatform = com.chinaway.framework.swordfish.c.e.人之初(ValmevexApplication.getInstance());
    headers.put("User-Agent", "Android-" + AppUtils.getVersionName(ValmevexApplication.getInstance())
        + "-" + agentPlatform);

    headers.put("X-Device-Token", DeviceUtils.getStoredDeviceId());
    headers.put("Accept-Encoding", "gzip");

    return headers;
  }

  /**
   * 如果请求体不为null，在此处读取并转换。米有请求体，返回null
   *
   * @return 请求体，没有返回null
   */
  @Override
  public byte[] 习相远() {
    // Only the first non-null source is used: bodyText wins over requestParams even when both are
    // set. getBytes uses the platform default charset.
    if (bodyParams != null) {
      return new com.google.gson.Gson().toJson(bodyParams).getBytes();
    } else if (bodyText != null) {
      return bodyText.getBytes();
    } else if (requestParams != null) {
      return new com.google.gson.Gson().toJson(requestParams.toStringMap())
          .getBytes();
    } else {
      return null;
    }
  }

  /**
   * 获取请求体类型
   *
   * @return 请求体类型，
   */
  @Override
  public String 苟不教() {
    return "application/json";
  }

  private String getUserToken() {
    YGUser currentUser = ValmevexApplication.getInstance().getCurrentUser();
    return currentUser != null ? currentUser.token : "";
  }

  /**
   * Requires a selected city, since the result of getSelectedCity is dereferenced directly; a null
   * id means no X-City header.
   */
  private String getCityId() {
    YGCity selectedCity = CityManager.getInstance().getSelectedCity();
    return selectedCity.id;
  }

  /**
   * 进行解压gzip数据
   */
  @Override
  protected com.chinaway.framework.swordfish.network.http.n<String> U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(
      final com.chinaway.framework.swordfish.network.http.i response) {
    // The response is logged before any check, so every response reaches the log. An HTML content
    // type returns null only when this request has a handler; without one it is parsed like any
    // other response.
    String encoding = response.性本善.get("Content-Encoding");
    String contentType = response.性本善.get("Content-Type");
    // 请求响应日志
    logResponse(response);
    if (contentType != null && contentType.contains("text/html") && startHandler != null) {
      startHandler.showNetworkError();
      return null;
    }

    // readLine drops line breaks, so a gzip body holding the two lines "a" and "b" comes out as
    // "ab".
    if ((encoding != null) && "gzip".equalsIgnoreCase(encoding)) {
      StringBuilder builder = new StringBuilder();
      GZIPInputStream gStream = null;
      try {
        gStream = new GZIPInputStream(new ByteArrayInputStream(response.人之初));
        InputStreamReader reader = new InputStreamReader(gStream);
        BufferedReader in = new BufferedReader(reader);
        String read;
        while ((read = in.readLine()) != null) {
          builder.append(read);
        }
        reader.close();
        in.close();
        gStream.close();
      } catch (IOException e) {
        IoUtils.closeQuietly(gStream);
        // 出现异常后将原response返回
        return super.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(response);
      }
      return com.chinaway.framework.swordfish.network.http.n.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(
          builder.toString(),
          com.chinaway.framework.swordfish.network.http.toolbox.e
              .U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(response));
    } else {
      return super.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(response);
    }
  }

  /**
   * The platform's default trust managers, or null if building them failed; computed once, when
   * the class loads.
   */
  static TrustManager[] trustManagers = defaultTrustManagers();

  private static TrustManager[] defaultTrustManagers() {
    try {
      TrustManagerFactory tmf =
          TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init((KeyStore) null);
      return tmf.getTrustManagers();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  static class TrustAllManager
      implements X509TrustManager {

    @Override
    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
      return new java.security.cert.X509Certificate[] {};
    }

    @Override
    public void checkClientTrusted(
        java.security.cert.X509Certificate[] arg0,
        String arg1) {
    }

    @Override
    public void checkServerTrusted(
        java.security.cert.X509Certificate[] arg0,
        String arg1) {
    }
  }

  static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
    @Override
    public boolean verify(String s, SSLSession sslSession) {
      return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }
  };

  /**
   * Builds a TLS context from trustManagers and installs its socket factory as the process-wide
   * default for HttpsURLConnection. Failures are only printed, and the previous default stays in
   * place.
   */
  protected static void initTrustAllSsl() {
    SSLContext sc;
    try {
      sc = SSLContext.getInstance("TLS");
      sc.init(null, trustManagers, new java.security.SecureRandom());
      HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /////////////////////////////////////////////////////////////////////////////////////////
  // 日志管理
  ////////////////////////////////////////////////////////////////////////////////////////

  private final Map<String, String> buildLogMap() {
    // The token is replaced with *** before logging. The body and content type are added only when
    // the method code is 1, marked POST. If the caught error is thrown, the map built so far is
    // still returned.
    Map<String, String> log = new HashMap<String, String>();
    try {
      String requestUrl = 昔孟母();
      log.putAll(性相近());
      if (log.containsKey("X-Auth-Token")) {
        // 日志中隐藏令牌
        log.put("X-Auth-Token", "***");
      }
      log.put("url", requestUrl);
      log.put("method", 教之道() + "");

      if (教之道() == 1) { //POST
        byte[] body = 习相远();
        if (body != null) {
          log.put("body", new String(body));
        }
        log.put("Content-Type", 苟不教());
      }

    } catch (com.chinaway.framework.swordfish.network.http.a_2 error) {
      error.printStackTrace();
    }
    return log;
  }

  /**
   * Writes the class name, the request map and the response headers between divider lines, all at
   * warn level.
   */
  private final void logResponse(com.chinaway.framework.swordfish.network.http.i response) {
    String tag = "HTTPRequest Response";
    LogUtils.warn(tag, "--------------------------------------------------");
    LogUtils.warn(tag, this.getClass().getSimpleName());
    logMap(tag, buildLogMap());
    LogUtils.warn(tag, "---------------------");
    logMap(tag, response.性本善);
    LogUtils.warn(tag, "--------------------------------------------------");
  }

  private final void logMap(String tag, Map<String, ?> map) {
    if (map != null || map.size() > 0) {
      for (String key : map.keySet()) {
        LogUtils.warn(tag, key + "：" + map.get(key));
      }
    }
  }
}
