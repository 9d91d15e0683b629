/*
 * Sends GET, form POST and download requests through one shared OkHttp client and reports every
 * outcome on the Android main thread. get and post build the request and hand it to send. send
 * records the call in a shared list and enqueues it, and answer turns the reply into exactly one
 * listener verdict. cancelTag marks calls in that list so that answer drops their outcome. Cookies
 * go through a jar backed by the preferences, so every request made by client() shares one stored
 * session.
 */
package com.obnetia.juer.NetworkRequests;

import android.os.Handler;
import android.os.Looper;

import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.PreferencesUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求. Sends a request and answers its listener on the main thread: onStart, then one of
 * onSuccess (the whole reply as a JSONObject, when its status is 1), onFaile (the reply's
 * message) or onException (a network, HTTP or parse error), then onFinish. Requests cancelled by
 * their tag answer nothing. The login session travels in a cookie kept in the preferences.
 */
public class SendActtionTool {
    /**
     * Preference key under which the cookie jar stores a JSON array of strings, each being the
     * cookie's domain, a newline, then the cookie's Set-Cookie text.
     */
    private static final String KEY_COOKIES = "cookies";
    /**
     * Built lazily by client() under the class lock and reused afterwards, so all requests share
     * one connection pool and one cookie jar.
     */
    private static OkHttpClient client;
    /** Requests sent and not yet answered, so they can be cancelled by tag. */
    private static final List<Call> calls = new ArrayList<>();

    /** The one HTTP client, with the session's cookies. */
    public static synchronized OkHttpClient client() {
        // The method is synchronized, so two threads calling at once still get the same single
        // instance.
        if (client == null) {
            client = new OkHttpClient.Builder().cookieJar(new PrefsCookieJar())
                    .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
        }
        return client;
    }

    public static void get(String url, Object tag, Object action, CommonListener l) {
        get(url, tag, action, l, null);
    }

    /**
     * An unparseable URL never reaches the network; fail still delivers onStart, onException and
     * onFinish, so callers see the same callback sequence as a failed request.
     */
    public static void get(String url, Object tag, Object action, CommonListener l, Map<String, String> params) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            fail(action, l, "bad url: " + url);
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A null value is sent as an empty parameter, e.g. {"page": null} becomes ?page=
                // rather than being dropped.
                builder.addQueryParameter(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        LogUtils.d("get", builder.build().toString());
        // The tag rides on the request so that cancelTag can find this call later.
        send(new Request.Builder().url(builder.build()).tag(tag).build(), action, l);
    }

    public static void post(String url, Object tag, Object action, CommonListener l) {
        post(url, tag, action, l, null);
    }

    /**
     * Same contract as get, but the parameters travel as a form-encoded body instead of in the
     * query string.
     */
    public static void post(String url, Object tag, Object action, CommonListener l, Map<String, String> params) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            fail(action, l, "bad url: " + url);
            return;
        }
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // As in get, a null value is sent as an empty field.
                body.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        LogUtils.d("post", url + " " + params);
        send(new Request.Builder().url(httpUrl).post(body.build()).tag(tag).build(), action, l);
    }

    /** Cancels the unanswered requests sent with this tag; their listeners hear nothing more. */
    public static void cancelTag(Object tag) {
        synchronized (calls) {
            for (Call call : calls) {
                // Tags are compared by identity, so only the very object passed as tag matches; an
                // activity passing itself cancels just its own requests.
                if (call.request().tag() == tag) {
                    // The call stays in the list; when OkHttp then reports the failure, answer
                    // removes it and, seeing it cancelled, skips every listener method, onFinish
                    // included, even though onStart has already run.
                    call.cancel();
                }
            }
        }
    }

    /**
     * Downloads url into the callback's folder and file, with progress; the callback is answered
     * on the main thread.
     */
    public static void downLoader(String url, final FileCallBack cb) {
        // A null URL is checked before parsing and takes the same error path as an unparseable
        // one.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            final Exception e = new IllegalArgumentException("bad url: " + url);
            onMain(new Runnable() {
                @Override
                public void run() {
                    cb.onError(null, e, 0);
                }
            });
            return;
        }
        // Downloads are not tagged or added to calls, so cancelTag never affects them.
        client().newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        cb.onError(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // Non-2xx replies are thrown into the catch below, so they reach
                        // cb.onError the same way network errors do.
                        throw new IOException("HTTP " + response.code());
                    }
                    // saveFile writes the body on OkHttp's background thread; only the resulting
                    // callback is moved to the main thread.
                    final File file = cb.saveFile(response, 0);
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            cb.onResponse(file, 0);
                        }
                    });
                } catch (IOException e) {
                    // Reuses this callback's own onFailure, so save errors and HTTP errors arrive
                    // on the main thread exactly like connection failures.
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void send(Request request, final Object action, final CommonListener l) {
        // The call is listed before it is enqueued, so a cancelTag issued while the request is in
        // flight can still reach it.
        final Call call = client().newCall(request);
        synchronized (calls) {
            calls.add(call);
        }
        // Posted before enqueue, so on the main looper onStart always comes before the answer
        // posted later; on the main thread it runs at once.
        onMain(new Runnable() {
            @Override
            public void run() {
                l.onStart(action);
            }
        });
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The listener gets the exception's toString, i.e. its class name plus message.
                answer(call, action, l, null, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // For example, a 404 reply reaches onException as "HTTP 404", and its body
                        // is never parsed.
                        answer(call, action, l, null, "HTTP " + response.code());
                        return;
                    }
                    // The body is read whole; a reply that is not a JSON object throws
                    // JSONException and becomes an onException.
                    JSONObject json = new JSONObject(response.body().string());
                    answer(call, action, l, json, null);
                } catch (IOException | JSONException e) {
                    answer(call, action, l, null, e.toString());
                } finally {
                    // Closed on every path, including the early return for non-2xx replies.
                    response.close();
                }
            }
        });
    }

    /** Hands the reply (or the error) to the listener on the main thread, unless cancelled. */
    private static void answer(final Call call, final Object action, final CommonListener l, final JSONObject json, final String error) {
        // Both the list bookkeeping and the listener run on the main thread, so listeners may
        // touch views directly.
        onMain(new Runnable() {
            @Override
            public void run() {
                synchronized (calls) {
                    // Removed before the cancel check, so cancelled calls do not pile up in the
                    // list.
                    calls.remove(call);
                }
                if (call.isCanceled()) {
                    return;
                }
                if (json == null) {
                    l.onException(action, error);
                } else if (json.optInt("status") == 1) {
                    l.onSuccess(action, json);
                } else {
                    l.onFaile(action, json.optString("message"));
                }
                l.onFinish(action);
            }
        });
    }

    /**
     * Used when no Call exists, so these outcomes cannot be cancelled by tag.
     */
    private static void fail(final Object action, final CommonListener l, final String error) {
        onMain(new Runnable() {
            @Override
            public void run() {
                l.onStart(action);
                l.onException(action, error);
                l.onFinish(action);
            }
        });
    }

    private static void onMain(Runnable r) {
        // On the main thread the runnable executes inline, so a bad URL can reach the listener
        // before get or post returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /** Keeps the server's cookies (the session) in the preferences, so they outlive the app. */
    private static class PrefsCookieJar implements CookieJar {

        /**
         * Replaces stored cookies that have the same name, domain and path as incoming ones, adds
         * the incoming ones that are unexpired, and rewrites the whole list.
         */
        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // load already drops expired entries, so every save also prunes them.
            List<Cookie> all = load();
            for (Cookie c : cookies) {
                Iterator<Cookie> it = all.iterator();
                while (it.hasNext()) {
                    Cookie old = it.next();
                    if (old.name().equals(c.name()) && old.domain().equals(c.domain()) && old.path().equals(c.path())) {
                        it.remove();
                    }
                }
                // A cookie whose expiry has passed removes the old copy without replacing it;
                // cookies without an expiry carry OkHttp's far-future date, so they pass and are
                // persisted too.
                if (c.expiresAt() > System.currentTimeMillis()) {
                    all.add(c);
                }
            }
            JSONArray array = new JSONArray();
            for (Cookie c : all) {
                // The domain is stored separately because Cookie.parse needs a URL to rebuild the
                // cookie.
                array.put(c.domain() + "\n" + c.toString());
            }
            PreferencesUtils.savePreferences(KEY_COOKIES, array.toString());
        }

        /**
         * Rereads the preferences for each request, so a save from another call is seen
         * immediately.
         */
        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> matching = new ArrayList<>();
            for (Cookie c : load()) {
                // Cookie.matches applies OkHttp's domain, path and secure rules to the request
                // URL.
                if (c.matches(url)) {
                    matching.add(c);
                }
            }
            return matching;
        }

        /** The stored cookies that have not expired. */
        private List<Cookie> load() {
            List<Cookie> list = new ArrayList<>();
            String stored = PreferencesUtils.getPreferences(KEY_COOKIES);
            // An empty stored string means no cookies have ever been saved.
            if (stored.isEmpty()) {
                return list;
            }
            try {
                JSONArray array = new JSONArray(stored);
                for (int i = 0; i < array.length(); i++) {
                    // The limit of 2 splits only at the first newline, giving the domain and the
                    // cookie text.
                    String[] parts = array.getString(i).split("\n", 2);
                    // The stored domain is turned into a URL so that Cookie.parse can rebuild the
                    // cookie.
                    Cookie c = Cookie.parse(HttpUrl.get("http://" + parts[0] + "/"), parts[1]);
                    if (c != null && c.expiresAt() > System.currentTimeMillis()) {
                        list.add(c);
                    }
                }
            } catch (JSONException e) {
                // A corrupt array is logged, and the cookies read before the error are still
                // returned.
                LogUtils.e("cookies " + e);
            }
            return list;
        }
    }
}
