/*
 * Runs one HTTP exchange for a handler of type b at background thread priority: a GET when the
 * handler has neither a byte body nor a stream, otherwise a POST carrying one of them. A non-200
 * status or any exception while sending or handling the response goes to the handler's
 * a(Exception) and is then rethrown unchecked. On 200 the body bytes go to the handler's
 * a(byte[]), and the handler is then passed on through com.igexin.a.a.b.d.c(). The client and
 * request are kept in fields so that f can abort and close them.
 */
package com.igexin.push.f.a;

import android.os.Process;

import com.igexin.a.a.d.d;

import java.io.ByteArrayInputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class a extends d {
  public HttpClient c;
  public HttpRequestBase b;
  public b a;

  public a(b handler) {
    super(0);
    a = handler;
  }

  @Override
  public final void a_() {
    try {
      super.a_();
      Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

      // With no handler or no URL the run returns before making a client, and nothing is reported
      // to anyone.
      if (this.a == null || this.a.e == null) {
        return;
      }

      c = new DefaultHttpClient();

      HttpResponse httpResponse;

      try {
        // The stream wins when both are set, and h is sent as its length; with f_3 and g_2 both
        // null this is a GET.
        if (this.a.f_3 == null && this.a.g_2 == null) {
          HttpGet httpGet = new HttpGet(URI.create(this.a.e));
          b = httpGet;
          httpResponse = c.execute(httpGet);
        } else {
          HttpPost httpPost = new HttpPost(URI.create(this.a.e));
          b = httpPost;
          InputStreamEntity entity;
          if (this.a.g_2 != null) {
            entity = new InputStreamEntity(this.a.g_2, this.a.h);
          } else {
            entity = new InputStreamEntity(new ByteArrayInputStream(this.a.f_3), this.a.f_3.length);
          }
          httpPost.setEntity(entity);
          httpResponse = c.execute(httpPost);
        }
      } catch (Exception e) {
        this.a.a(e);
        throw e;
      }

      // Only exactly 200 passes, so a 204 becomes an exception whose message ends in 204.
      if (httpResponse.getStatusLine().getStatusCode() != 200) {
        Exception e = new Exception("Http response code is : " + httpResponse.getStatusLine().getStatusCode());
        this.a.a(e);
        throw e;
      }

      try {
        this.a.a(EntityUtils.toByteArray(httpResponse.getEntity()));
        com.igexin.a.a.b.d.c().a(this.a);
        com.igexin.a.a.b.d.c().d();
      } catch (Exception e) {
        this.a.a(e);
        throw e;
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @Override
  public final int b() {
    return -2147483639;
  }

  @Override
  protected void e() {

  }

  @Override
  public void d() {
    z = true;
  }

  @Override
  public void f() {
    super.f();

    if (b != null) {
      // Aborting makes a running execute throw, and a_ then reports that exception to the handler.
      b.abort();
    }

    // Each run makes its own client, so its connections are closed with it.
    if (c != null) {
      c.getConnectionManager().shutdown();
    }
    c = null;
  }

  // Rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
