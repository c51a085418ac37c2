/*
 * Base for a single HTTP POST call to the server that answers with JSON. The constructor builds
 * the URL from a base address, chosen by whether a login cookie is required, plus the endpoint and
 * device query parameters; subclasses then add URL and form parameters. execute2 runs prefetch for
 * the network wait, login, cookie and sport info, then sendRequest, then handleResponse.
 * handleResponse reads the JSON "result" code as the status, retries once after a login error, and
 * on 0 passes the JSON to parseResponse. Status 0 means success throughout, and any non-zero
 * status set before execute2 makes prefetch stop at once.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.ZalsavanService;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.util.ServerChoice;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("FieldCanBeLocal")
public abstract class ServerTask extends LoggingBase {
  /**
   * Result codes that isLoginError treats as a login failure; the first is also what prefetch
   * returns when a cookie is still missing.
   */
  private static final int [] retryCodes = new int[] {-10, -21, -22};
  /**
   * Form body pairs in insertion order. Repeated names are all sent, but getParams keeps only the
   * last value for each name.
   */
  private final List<NameValuePair> formParams;
  /**
   * Request URL built by appending: base, endpoint, "?", then name=value& pairs, so once
   * parameters exist it ends with "&".
   */
  private final StringBuilder url;
  private boolean loginRetryAllowed = true;
  /**
   * Logger name made of the subclass's simple name plus a suffix, so each task type logs under its
   * own logger.
   */
  private String logTag;
  private boolean cookieRequired;
  private App app;
  private String endpoint;
  private boolean logParams;
  /**
   * Set once a relogin retry has happened, so needsRelogin does not trigger a second one.
   */
  private boolean retrying = false;
  /**
   * Stays -1 until the constructor finishes, then 0; later it holds the server result code, or -1
   * on a local failure.
   */
  private int status = -1;
  private IService service;
  private String message;
  private JSONObject response;
  /**
   * Cookie seen at construction; retryWithCookie clears the stored cookie only while it still
   * equals this one.
   */
  private String userCookie;

  /**
   * A null endpoint throws before the fields below are set. The base URL goes in first so the
   * default parameters follow it. status is set to 0 last, which marks the task ready for
   * prefetch.
   */
  public ServerTask(String endpoint, App app, boolean cookieRequired) {
    this.url = new StringBuilder();
    this.formParams = new ArrayList<NameValuePair>();
    this.logTag = this.getClass().getSimpleName() + ":zalsavan";
    if (endpoint == null)
      throw new IllegalArgumentException("null call");
    this.cookieRequired = cookieRequired;
    if (cookieRequired) {
      this.url.insert(0, ServerChoice.versionedBaseUrl);
      this.userCookie = app.getCookie();
    } else {
      this.url.insert(0, ServerChoice.versionedHttpUrl);
    }
    this.endpoint = endpoint;
    this.app = app;
    this.addDefaultParams();
    this.status = 0;
  }

  /**
   * Same as the three-argument constructor, but also keeps the service that prefetch uses for
   * sport info.
   */
  public ServerTask(String endpoint, App app, IService service, boolean cookieRequired) {
    this(endpoint, app, cookieRequired);
    this.service = service;
  }

  /**
   * Skipped entirely when app is null, which leaves the URL without the endpoint; prefetch then
   * fails such a task with -1. Otherwise it adds device identity and the app version to the URL,
   * and an auth code as the first form pair.
   */
  private void addDefaultParams() {
    if (app != null) {
      this.url.append(this.endpoint);
      this.url.append("?");
      this.appendUrlParam("device_id", this.getApp().getOrCreateGuid());
      this.appendUrlParam("device_type", this.getApp().getDeviceType());
      this.appendUrlParam("device_size", this.getApp().getScreenSizeName((AbstractActivity) null));
      this.addIntParam("zalsavan_vers", this.getApp().getVersionCode());
      this.addPostPair(new BasicNameValuePair("auth_code", "YOUR_AUTH_CODE"));
    }
  }

  /**
   * The logger is looked up by name on each call and its level re-synced to the app-wide level, so
   * a level change applies from the next log call.
   */
  @Override
  public Logger getLogger() {
    Logger logger = Logger.getLogger(this.logTag);
    if (logger.getLevel() != App.getLogLevel()) {
      logger.setLevel(App.getLogLevel());
    }
    return logger;
  }

  public App getApp() {
    return this.app;
  }

  /**
   * Blocks the calling thread through the network wait, any login and the HTTP call. A non-zero
   * prefetch result is stored and returned without sending, and any throwable becomes status -1.
   * onFinished runs in every case, including the early return.
   */
  public int execute2() {
    try {
      int fetchStatus = this.prefetch();
      if (fetchStatus != 0) {
        this.setStatus(fetchStatus);
        return this.status;
      }
      this.status = this.sendRequest();
      this.handleResponse();
    } catch (Throwable e) {
      this.getLogger().log(Level.SEVERE, this.getEndpoint() + " problem: ", e);
      this.setStatus(-1);
    } finally {
      this.onFinished();
    }
    return this.status;
  }

  protected void onFinished() {
  }

  /**
   * Trace: a cookie task answered with {result: -21} has a login error, so retryWithCookie resends
   * once and rereads the code; if that is still non-zero, any "msg" is kept and logged and
   * onResult gets the status. A {result: 0} answer goes to parseResponse instead, whose return
   * value becomes the status, and a throw there gives -1. onComplete runs after either branch
   * unless an earlier step threw.
   */
  public int handleResponse() {
    try {
      this.readResultCode();
      if (this.needsRelogin()) {
        retryWithCookie();
      }
      if (this.isOk() == false && this.response != null && this.response.has("msg")) {
        this.message = this.response.getString("msg");
        this.getLogger().warning("'" + this.getEndpoint() + "' error " + this.getStatus() + ": " + this.message);
      }
      if (this.isSuccess()) {
        try {
          this.status = this.parseResponse(this.response);
        } catch (Throwable e) {
          this.getLogger().log(Level.INFO, "problem parsing json: " + e);
          this.status = -1;
        }
      } else {
        this.onResult(this.status, this.response);
      }
      this.onComplete();
    } catch (Throwable e) {
      this.getLogger().log(Level.SEVERE, "problem: ", e);
      this.setStatus(-1);
    }
    return this.getStatus();
  }

  /**
   * Clearing only a cookie that still matches userCookie keeps a cookie that another task
   * refreshed meanwhile; with the cookie gone, prefetch logs in again. The status is reset to 0
   * because prefetch gives up on any non-zero status. Only the retried result code is read here;
   * handleResponse goes on with the rest.
   */
  protected void retryWithCookie() throws JSONException {
    if (this.userCookie != null && this.userCookie.equals(this.getApp().getCookie())) {
      this.getApp().clearCookie();
    }
    this.retrying = true;
    this.getLogger().info("calling task retry for cookie");
    this.setStatus(0);
    this.setResponse(null);
    int fetchStatus = this.prefetch();
    if (fetchStatus != 0) {
      this.setStatus(fetchStatus);
      return;
    }
    this.status = this.sendRequest();
    this.readResultCode();
  }

  /**
   * A missing response, as after a non-200 reply, becomes -1; a response without "result" throws
   * JSONException.
   */
  private void readResultCode() throws JSONException {
    if (this.response != null) {
      this.setStatus(this.response.getInt("result"));
    } else {
      this.setStatus(-1);
    }
  }

  /**
   * True only for a login-error status on a cookie task that has not retried yet.
   */
  private boolean needsRelogin() {
    if (this.isLoginError()) {
      if (this.needsCookie()) {
        if (!this.retrying) {
          return true;
        }
      } else {
        this.getLogger().severe("got login error yet cookie not required??");
      }
    }
    return false;
  }

  /**
   * Returns 0 when the request may be sent, and otherwise the status to give up with. The order is
   * the network wait, login, the user_cookie form pair, the sport info check, then beforeRequest,
   * so beforeRequest sees the cookie already in the form.
   */
  public int prefetch() {
    try {
      if (this.status != 0) {  // no good, bail
        return this.status;
      }
      if (this.app == null) {
        this.getLogger().warning("no app; failing");
        return -1;
      }
      if (!ServerTask.checkNetwork(this.getApp(), this.getLogger(), this.getEndpoint()).connected) {
        this.getLogger().info("prefetch conn failed");
        this.setStatus(-1);
        return -1;
      }
      if (this.needsCookie()) {
        int status = -1;
        if (!this.getApp().hasCookie()) {
          if (this.loginRetryAllowed) {
            // login is synchronized on the class, so concurrent tasks log in one at a time; a task
            // that waited finds the cookie another task set and gets 0 without a request.
            status = ServerTask.login(this.getApp());
          } else {
            this.getLogger().info("refusing to re-attempt login");
            this.onResult(-1, null);
            return -1;
          }
        }
        // If there is still no cookie after login, a signed-in user whose login returned -10 gets
        // a notification, loses the session token and logs in again, and the preferences are then
        // uploaded synchronously. Any other case returns -1.
        if (!this.getApp().hasCookie()) {
          if (this.getApp().isSignedIn() && status == -10) {  // try anon
            this.showAuthNotification();
            this.getLogger().info("converting to anon user after password failure");
            this.getApp().clearSessionToken();
            if (this.loginRetryAllowed) {
              status = ServerTask.login(this.getApp());
            } else {
              this.getLogger().info("refusing to re-attempt login");
              this.onResult(-1, null);
              return -1;
            }
            if (status != 0) {
              return status;
            }
            PrefsUploadTask task = new PrefsUploadTask(this.getApp());
            task.execute2();
          } else {
            return -1;
          }
        }
      }
      // Checked again because the second login can return 0 yet still leave no cookie.
      if (this.needsCookie()) {
        if (!this.getApp().hasCookie()) {
          return -10;
        }
        this.addPostPair(new BasicNameValuePair("user_cookie", this.getApp().getCookie()));
      }
      // With push enabled the check is skipped, and the return value of isAlertsOn is ignored.
      if (this.requiresSportInfo()) {
        IService service = this.getService();
        if (service != null && !service.isPushEnabled()) {
          this.getLogger().info("'" + this.getEndpoint() + "' forced to confirm sportinfo...");
          service.isAlertsOn();  // fetch sportinfo if necessary
        }
      }
      this.beforeRequest();
      if (url.length() > 990) {
        this.getLogger().severe("url longer than max, will be truncated by http!: " + this.url);
      }
      this.getLogger().info("'" + this.getEndpoint() + "' via url: " + this.url);
      // Form pairs include the auth code and user cookie, so they are logged only when a subclass
      // turned this on through setLogParams and INFO is enabled.
      if (this.getLogger().isLoggable(Level.INFO) && this.logParams) {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : this.formParams) {
          sb.append(pair.getName()).append("=").append(pair.getValue()).append("&");
        }
        this.getLogger().info("post params: " + sb.toString());
      }
    } catch (Throwable e) {
      this.getLogger().log(Level.SEVERE, "problem prefetch task: ", e);
      return -1;
    }
    return 0;
  }

  protected void beforeRequest() {
  }

  protected boolean requiresSportInfo() {
    return false;
  }

  protected void onComplete() {
  }

  /**
   * Linear scan of retryCodes against the current status.
   */
  public boolean isLoginError() {
    for (int retryCode : retryCodes) {
      if (retryCode == this.status)
        return true;
    }
    return false;
  }

  /**
   * On API 26 and later it creates a "default" channel and uses the native builder; earlier
   * versions use the compat builder with the default sound and vibration, then
   * applySoundAndVibration. Tapping the notification opens a VIEW intent for an app-scheme URI. A
   * fixed notification id makes a repeat replace the previous one, and any failure is only logged,
   * so login handling goes on.
   */
  private void showAuthNotification() {
    try {
      NotificationManager notifyMgr = (NotificationManager) (this.getApp().getSystemService(Context.NOTIFICATION_SERVICE));
      if (notifyMgr != null) {
        if (Build.VERSION.SDK_INT >= 26) {
          NotificationChannel notificationChannel = new NotificationChannel("default", "Zalsavan Sports", NotificationManager.IMPORTANCE_DEFAULT);
          notificationChannel.setDescription("App Notifications");
          notifyMgr.createNotificationChannel(notificationChannel);
          }
          int icon = getApp().getNotificationIcon();
          Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("zalsavan://auth_fail"));
          PendingIntent contentIntent = PendingIntent.getActivity(getApp(), 0, notificationIntent, 0);
          Notification myNotify = null;
        if (Build.VERSION.SDK_INT >= 26) {
          Notification.Builder builder = new Notification.Builder(getApp(), "default");
          Notification.Builder builder1 = builder.setContentIntent(contentIntent).setTicker("Please sign-in again").setWhen(System.currentTimeMillis()).setAutoCancel(true).setOnlyAlertOnce(true).setContentTitle("Zalsavan Authentication Failed").setContentText("Please sign-in again");
          builder1.setSmallIcon(icon);
          myNotify = builder.build();
        } else {
          NotificationCompat.Builder builder = new NotificationCompat.Builder(getApp());
          NotificationCompat.Builder builder1 = builder.setContentIntent(contentIntent).setTicker("Please sign-in again").setWhen(System.currentTimeMillis()).setAutoCancel(true).setOnlyAlertOnce(true).setContentTitle("Zalsavan Authentication Failed").setContentText("Please sign-in again").setDefaults(Notification.DEFAULT_ALL);
          builder1.setSmallIcon(icon);
          ZalsavanService.applySoundAndVibration(getApp(), builder);
          myNotify = builder.build();
        }
        try {
          notifyMgr.notify(5, myNotify);
        } catch (Throwable ie) {
          this.getLogger().warning("Cannot handle: "+ie);
        }
      }
    } catch (Throwable e) {
      this.getLogger().log(Level.SEVERE, "problem: ", e);
    }
  }

  public boolean isSuccess() {
    return this.status == 0;
  }

  protected void onResult(int result, JSONObject resp) {
  }

  /**
   * Posts the form pairs UTF-8 URL-encoded to the built URL, using a fresh client from the app
   * that is shut down in finally. On HTTP 200 the body must parse as JSON; it is stored as the
   * response and the current status, still 0 from prefetch, is returned, while handleResponse
   * reads the server's own code later. A non-200 reply returns -1 without touching status or
   * response, and other failures set the status to -1.
   */
  protected int sendRequest() {
    int status = -1;
    HttpClient client = null;
    try {
      client = this.getApp().createHttpClient();
      final HttpPost post = new HttpPost(this.url.toString());
      post.setEntity(new UrlEncodedFormEntity(this.formParams, "UTF-8"));
      HttpResponse resp = client.execute(post);
      if (resp.getStatusLine().getStatusCode() == 200) {
        String got = EntityUtils.toString(resp.getEntity());
        this.setResponse(new JSONObject(got));
      } else {
        this.getLogger().warning("cannot call " + this.getEndpoint() + ": " + resp.getStatusLine().getStatusCode() + ": " + resp.getStatusLine().getReasonPhrase());
        return status;
      }
    } catch (IOException ie) {
      this.getLogger().warning("comm problem with '" + this.endpoint + "': " + ie + " for url: " + this.getUrl());
      this.setStatus(-1);
    } catch (JSONException je) {
      this.getLogger().warning("json parse problem with '" + this.endpoint + "': " + je);
      this.setStatus(-1);
    } catch (OutOfMemoryError oome) {
      System.gc();
      this.getLogger().severe("OoM with '" + this.endpoint + "': " + oome);
      this.getApp().handleOutOfMemory();
      this.setStatus(-1);
    } catch (Throwable t) {
      this.getLogger().log(Level.SEVERE, "problem with '" + this.endpoint + "': ", t);
      this.setStatus(-1);
    } finally {
      if (client != null) {
        client.getConnectionManager().shutdown();
      }
    }
    return this.getStatus();
  }

  /**
   * Same out-of-memory handling as in sendRequest, for callers outside it.
   */
  public void handleOom() {
    System.gc();
    System.gc();
    this.getLogger().severe("handling oom in task: " + this.getEndpoint());
    this.getApp().handleOutOfMemory();
  }

  /**
   * With no connected network it polls every 10 ms for up to 3000 ms of counted sleep and returns
   * connected as soon as one appears; an interrupted sleep ends the wait early. For example, a
   * network that connects after 1.5 s is found after about 150 polls, with one loop log line at
   * the 1000 ms mark. After the wait, a network that is still connecting counts as connected,
   * while no network or no connectivity service counts as not connected.
   */
  public static NetworkStatus checkNetwork(App app, Logger logger, String endpoint) {
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkStatus networkStatus;
    if (cm != null) {
      NetworkInfo ni = cm.getActiveNetworkInfo();
      if (ni == null || !ni.isConnected()) {
        // wait up to 3 seconds for a connection to come up
        long i = 0;
        while (i < 3000) {
          try {
            Thread.sleep(10);
          } catch (Throwable e) {
            break;
          }
          try {
            ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnected()) {
              if (Build.VERSION.SDK_INT < 11) {
                Thread.sleep(30000);
              }
              logger.info("'" + endpoint + "' got connection after looping");
              return new NetworkStatus(true);
            }
            i += 10;
            if (i % 1000 == 0) {
              logger.info("'" + endpoint + "' loop during isConnecting");
            }
          } catch (Throwable e) {
            logger.info("broke out of network-connection wait loop: " + e);
            break;
          }
        }
      }
      if (ni != null) {
        if (!ni.isConnectedOrConnecting()) {
          logger.info("'" + endpoint + "' no connection");
          networkStatus = new NetworkStatus(false);
        } else {
          networkStatus = new NetworkStatus(true);
        }
      } else {
        networkStatus = new NetworkStatus(false);
      }
    } else {
      networkStatus = new NetworkStatus(false);
    }
    return networkStatus;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  /**
   * An int needs no encoding, so it is appended raw.
   */
  protected void addIntParam(String name, int val) {
    this.url.append(name).append("=").append(val).append("&");
  }

  /**
   * Values are form-encoded, so a space becomes "+", and URLEncoder throws on a null value.
   */
  protected void appendUrlParam(String name, String val) {
    try {
      this.url.append(name).append("=").append(URLEncoder.encode(val, "utf-8")).append("&");
    } catch (UnsupportedEncodingException e) {
      this.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
    }
  }

  public int getStatus() {
    return this.status;
  }

  /**
   * Returns -1 for a null app, 0 without any request when a cookie already exists, and otherwise
   * the execute2 status of a LoginRequest.
   */
  private static synchronized int login(App app) {
    if (app == null) {
      return -1;
    } else {
      if (!app.hasCookie()) {
        LoginRequest task = new LoginRequest(app, app.getToken2());
        return task.execute2();
      }
    }
    return 0;
  }

  public String getEndpoint() {
    return this.endpoint;
  }

  protected void addPostPair(NameValuePair pair) {
    this.formParams.add(pair);
  }

  protected void addFormParam(String key, String value) {
    this.formParams.add(new BasicNameValuePair(key, value));
  }

  /**
   * The default keeps the status, which is 0 when called from handleResponse.
   */
  protected int parseResponse(JSONObject json) {  // subclasses override to parse the response
    return this.status;
  }

  public JSONObject getResponse() {
    return this.response;
  }

  public boolean isOk() {
    return this.getStatus() == 0;
  }

  public void setResponse(JSONObject response) {
    this.response = response;
  }

  public IService getService() {
    return this.service;
  }

  public boolean needsCookie() {
    return this.cookieRequired;
  }

  /**
   * When false, prefetch refuses to log in and fails with -1 after calling onResult(-1, null).
   */
  public void setLoginRetryAllowed(boolean loginRetryAllowed) {
    this.loginRetryAllowed = loginRetryAllowed;
  }

  public String getMessage() {
    return this.message;
  }

  protected void setLogParams(boolean logParams) {
    this.logParams = logParams;
  }

  public String getUrl() {
    return this.url.toString();
  }

  public void setRetrying(boolean retrying) {
    this.retrying = retrying;
  }

  /**
   * A later pair with the same name overwrites an earlier one in the map.
   */
  public Map<String, String> getParams() {
    Map<String, String> params = new HashMap<>(this.formParams.size());
    for (NameValuePair pair : this.formParams) {
      params.put(pair.getName(), pair.getValue());
    }
    return params;
  }

  /**
   * A single check with no waiting, unlike checkNetwork; a network that is still connecting does
   * not count.
   */
  public static boolean isNetworkConnected(App app) {
    boolean connected = false;
    ConnectivityManager cm = (ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm != null) {
      NetworkInfo ni = cm.getActiveNetworkInfo();
      connected = (ni != null && ni.isConnected());
    }
    return connected;
  }
}
