/*
 * Posts QoS parameter maps to a server off the calling thread. sendAsync hands a SendTask to a
 * shared cached thread pool. The task logs the request when it is built, then on a pool thread
 * turns the map into a form-encoded POST, runs it with the shared HTTP client, and logs or closes
 * the response. Four keys may hold several '|'-joined values, which are sent as repeated fields
 * and logged as repeated pairs.
 */
package com.garlavo.android.tracking.qos;

import android.text.TextUtils;

import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.garlavo.android.tracking.core.common.HttpClientProvider;
import com.garlavo.android.tracking.device.TrackingLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class HttpSender {

  private final static String TAG = "QoS_HttpConnection";

  /**
   * A cached pool reuses idle threads or starts new ones, so a slow request never holds up later
   * sends.
   */
  private static ExecutorService executor = Executors.newCachedThreadPool();

  static void sendAsync(String url, Map<String, String> params) {
    executor.execute(new SendTask(url, params));
  }

  private static class SendTask implements Runnable {

    private String url;
    private Map<String, String> params;

    SendTask(String url, Map<String, String> params) {
      this.url = url;
      this.params = params;

      // Logging here runs on the thread that called sendAsync, before the task is queued.
      logRequest(url, params);
    }

    @Override
    public void run() {
      if (!TextUtils.isEmpty(url) && params != null && params.size() != 0) {
        long start = System.currentTimeMillis();
        Response response;
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(buildBody(params));
        try {
          // execute() blocks this pool thread until the reply arrives; an IOException is printed
          // and the event is not retried.
          response = HttpClientProvider.getClient().newCall(builder.build()).execute();
          logResponse(response, start);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    /**
     * Keys go through stripKeyPrefix, and null or empty values are left out. Example:
     * bytesLoaded="10|20" becomes the two fields bytesLoaded=10 and bytesLoaded=20.
     */
    private RequestBody buildBody(Map<String, String> params) {
      FormBody.Builder builder = new FormBody.Builder();
      for (Map.Entry<String, String> entry : params.entrySet()) {
        String name = stripKeyPrefix(entry.getKey());
        String value = entry.getValue();
        if (!TextUtils.isEmpty(value)) {
          if (isSplitParam(name, value)) {
            // split drops trailing empty parts, so "10|20|" gives two values, but "10||20" sends
            // an empty middle field.
            String[] values = value.split("\\|");
            for (String v : values) {
              builder.add(name, v);
            }
          } else {
            builder.add(name, value);
          }
        }
      }
      return builder.build();
    }

    // These keys may carry several values joined by '|', each sent as its own field.
    private boolean isSplitParam(String name, String value) {
      return (TextUtils.equals(name, "_bufferTime") || TextUtils.equals(name, "cdnName")
          || TextUtils.equals(name, "bytesLoaded") || TextUtils.equals(name, "bytesLoadedDelta"))
          && value != null && value.contains("|");
    }

    // A key of the form "(name)...]" is reduced to the name inside the parentheses.
    private String stripKeyPrefix(String key) {
      // Example: "(cdnName)abc]" becomes "cdnName"; a key without both the leading '(' and the
      // trailing ']' is returned unchanged.
      if (!TextUtils.isEmpty(key) && key.startsWith("(") && key.endsWith("]")) {
        int pos = key.indexOf(")");
        if (pos > 0) {
          key = key.substring(1, pos);
        }
      }
      return key;
    }

    private void logRequest(String url, Map<String, String> params) {
      if (TrackingLog.isLoggable()) {
        // Keys are logged as given, without stripKeyPrefix, and values are not encoded.
        if (!TextUtils.isEmpty(url) && params != null && params.size() != 0) {
          StringBuilder message = new StringBuilder("\n");
          message.append(url).append("?").append(encodeParams(params, false));
          TrackingLog.i(TAG, message.toString());
        } else {
          TrackingLog.d(TAG, "qos track server and params can not be NULL!");
        }
      }
    }

    private void logResponse(Response response, long start) throws IOException {
      if (TrackingLog.isLoggable()) {
        // Integer division: a 1999 ms call logs as 1s and a 999 ms one as 0s.
        long cost = (System.currentTimeMillis() - start) / 1000;
        StringBuilder sb = new StringBuilder();
        // string() reads and closes the body, and the else branch closes it unread, so the
        // response is released either way.
        sb.append("[").append(response.body().string()).append("]");
        sb.append("[").append(cost).append("s]");
        TrackingLog.i(TAG, sb.toString());
      } else {
        response.body().close();
      }
    }

    /**
     * Joins key=value pairs with '&' and expands split keys through appendValues; a null value
     * writes nothing, but the '&' after it is still added.
     */
    private String encodeParams(Map<String, String> map, boolean encode) {
      if (map == null || map.size() == 0) {
        return "";
      }

      StringBuilder encodedParams = new StringBuilder();
      Set<String> set = map.keySet();
      String[] keys = set.toArray(new String[set.size()]);
      int len = keys.length;
      for (int i = 0; i < len; i++) {
        String key = keys[i];
        String value = map.get(key);
        if (!isSplitParam(key, value)) {
          appendParam(encodedParams, key, value, encode);
        } else {
          String[] values = value.split("\\|");
          appendValues(encodedParams, key, values, encode);
        }
        if (i < len - 1) {
          encodedParams.append("&");
        }
      }
      return encodedParams.toString();
    }

    /**
     * Example: cdnName with "a|b" gives "cdnName=a&cdnName=b"; the '&' before the next key comes
     * from encodeParams.
     */
    private void appendValues(StringBuilder encodedParams, String key, String[] values, boolean encode) {
      if (values != null && values.length != 0) {
        int len = values.length;
        for (int i = 0; i < len; i++) {
          String value = values[i];

          appendParam(encodedParams, key, value, encode);

          if (value != null && i < len - 1) {
            encodedParams.append("&");
          }
        }
      }
    }

    private void appendParam(StringBuilder encodedParams, String key, String value, boolean encode) {
      if (value != null) {
        // Only the value is URL-encoded, never the key; logRequest passes false.
        if (encode) {
          try {
            value = URLEncoder.encode(value, "UTF-8");
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }
        }
        encodedParams.append(key).append("=").append(value);
      }
    }
  }
}
