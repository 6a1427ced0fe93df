/*
 * Shared HTTP layer over one OkHttp client that uses the process-default cookie handler. request
 * turns ServerParams into a GET URL on the configured host, tags it with the app's User-Agent,
 * parses the JSON reply into the type token with a Gson whose Date fields use
 * ServerDateDeSerializer, and reports to the handler. The WeiChatPayParams overload does the same
 * against a fixed payment host, with form or query parameters. downloadObject saves a URL's bytes
 * into a cache file keyed by that URL and returns the file path. Each call can show a loading
 * dialog from a given context, dismissed however the call ends.
 */
package com.telvelin.cecommon.server;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.telvelin.cecommon.CEConfig;
import com.telvelin.cecommon.DatingAppApplication;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.data.ServerDateDeSerializer;
import com.telvelin.cecommon.storage.CacheObject;
import com.telvelin.cecommon.utils.StringUtil;
import com.telvelin.cecommon.utils.ViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.CookieManager;
import java.util.Date;

public class ServerUtil {
    public static class EmptyResult {
    }

    public static <T> void request(ServerParams params, IServerRequestHandler<T> handler,
                                   final Context loadingViewContext, final TypeToken<T> clazz) {
        // Asynchronous by default: the call is queued, and the handler then runs on OkHttp's
        // callback thread.
        request(params, handler, loadingViewContext, clazz, true);
    }

    public static <T> void request(ServerParams params, final IServerRequestHandler<T> handler,
                                   final Context loadingViewContext,
                                   final TypeToken<T> clazz,
                                   boolean async) {
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
        urlBuilder.scheme(CEConfig.c_RequestScheme)
                .host(CEConfig.c_ServerHost)
                .addPathSegment(params.controller)
                .addPathSegment(params.action);

        for (ServerParams.ParamPair p : params.params) {
            urlBuilder.addQueryParameter(p.name, p.value);
        }
        final Request request = new Request.Builder()
                .header("User-Agent", userAgent)
                .url(urlBuilder.build())
                .build();

        final Call call = client.newCall(request);
        final ProgressDialog dialog;
        // The dialog is created and shown on the calling thread, so a context should only be
        // passed from a thread that can show UI.
        if (loadingViewContext != null) {
            dialog = ViewUtil.newLoadingDialog(loadingViewContext);
            dialog.show();
        } else
            dialog = null;

        Log.d(TAG, request.httpUrl().toString());

        final Callback callback = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Reached when no response arrives, so fail receives a null response.
                Log.d(TAG, "error for " + request.httpUrl().toString() + " error=" + StringUtil.getStackTraceString(e));
                dismissDialog(dialog);
                if (handler != null)
                    handler.fail(request, null, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                dismissDialog(dialog);
                ResponseBody body = response.body();
                try {
                    // The HTTP status is not checked: whatever body arrives is parsed, and a body
                    // that does not fit the type token ends in fail with the response attached.
                    String s = body.string();
                    Log.d(TAG, s);
                    if (handler != null) {
                        // Gson returns null for an empty body, so success may receive null. An
                        // exception thrown by handler.success is also caught below and reported
                        // through fail, so one call can reach both.
                        T data = gson.fromJson(s, clazz.getType());
                        handler.success(data);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "parsing fail " + StringUtil.getStackTraceString(e));
                    if (handler != null)
                        handler.fail(request, response, e);
                } finally {
                    // The body is closed on every path.
                    if (body != null)
                        try {
                            body.close();
                        } catch (Exception e) {
                            Log.w(TAG, e);
                        }
                }
            }
        };

        // Synchronous mode runs the call and the same callback on the caller's thread, so handlers
        // get the same success and fail results either way.
        if (async){
            call.enqueue(callback);
        } else {
            try {
                Response response = call.execute();
                callback.onResponse(response);
            } catch (IOException e) {
                // An IOException from execute is routed the same way as a transport failure of a
                // queued call.
                callback.onFailure(request, e);
            }
        }

    }

    /**
     * Returns a local file path for url: the cached file if one exists, otherwise the file
     * downloaded into that cache path.
     */
    public static void downloadObject(final String url, final IServerRequestHandler<String> handler,
                                      Context loadingViewContext) {
        Log.d(TAG, "download object " + url);
        if (CacheObject.isCacheExist(url)) {
            Log.d(TAG, "using cache [" + CacheObject.getObjectCachePath(url) + "] for [" + url + "]");
            // Posting through a Handler on the calling thread's Looper delivers the cached path
            // after this method returns, as on the network path; the calling thread therefore
            // needs a Looper.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    handler.success(CacheObject.getObjectCachePath(url));
                }
            });
        } else {
            HttpUrl httpUrl = HttpUrl.parse(url);
            final Request request = new Request.Builder()
                    .url(httpUrl)
                    .build();

            final ProgressDialog dialog;
            if (loadingViewContext != null) {
                dialog = ViewUtil.newLoadingDialog(loadingViewContext);
                ViewUtil.safelyShowDialog(dialog);
            } else
                dialog = null;

            Log.d(TAG, request.httpUrl().toString());
            Call call = client.newCall(request);

            Callback callback = new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "error for " + request.httpUrl().toString() + " error=" + StringUtil.getStackTraceString(e));
                    dismissDialog(dialog);
                    if (handler != null)
                        handler.fail(request, null, e);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    dismissDialog(dialog);
                    ResponseBody body = response.body();
                    try {
                        // Unlike request, this treats a non-2xx status as failure before anything
                        // is written.
                        if (!response.isSuccessful())
                            throw new IOException("download failed, httpcode=" + response.code());
                        // The cache path is derived from the URL, so a later call for the same URL
                        // takes the cache branch; a failed download leaves no file there.
                        File f = new File(CacheObject.getObjectCachePath(url));
                        if (!f.exists())
                            f.createNewFile();
                        FileOutputStream fout = new FileOutputStream(f);
                        byte[] buf = new byte[2048];
                        int len;
                        // Copies the body into the cache file 2048 bytes at a time.
                        while ((len = body.byteStream().read(buf)) != -1) {
                            fout.write(buf, 0, len);
                        }
                        fout.close();
                        handler.success(f.getAbsolutePath());
                    } catch (Exception e) {
                        Log.w(TAG, StringUtil.getStackTraceString(e));
                        new File(CacheObject.getObjectCachePath(url)).delete();
                        if (handler != null)
                            handler.fail(request, response, e);
                    } finally {
                        if (body != null)
                            try {
                                body.close();
                            } catch (Exception e) {
                                Log.w(TAG, e);
                            }
                    }
                }
            };
            // Always queued, with no synchronous mode, so download callbacks run on OkHttp's
            // callback thread.
            call.enqueue(callback);
        }
    }

    static String TAG = ServerUtil.class.getSimpleName();

    protected static OkHttpClient client = new OkHttpClient();

    static CookieManager cookieManager;

    protected static Gson gson;

    static {
        // Cookies go through whatever CookieManager is the process default when this class loads.
        client.setCookieHandler(CookieManager.getDefault());
        // Every parse in this class goes through this Gson, so all Date fields use
        // ServerDateDeSerializer.
        GsonBuilder builder = new GsonBuilder().registerTypeAdapter(Date.class, new ServerDateDeSerializer());
        gson = builder.create();
    }

    private static void dismissDialog(Dialog dialog) {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Static initializers run in textual order, so this one runs after TAG is set, which
     * getUserAgent logs with.
     */
    private static String userAgent = getUserAgent();

    private static String getUserAgent() {
        // Builds "Android/<SDK level>/<agent>". The agent combines CEConfig.c_AppVersion with the
        // package versionName; if the package lookup fails it stays "dateme/1", giving for example
        // "Android/23/dateme/1".
        String result = "";

        int currentApiVersion = Build.VERSION.SDK_INT;
        result += "Android/" + currentApiVersion;
        String userAgent = "dateme/1";
        try {
            PackageManager pm = DatingAppApplication.getAppContext().getPackageManager();
            //Return a PackageInfo object that contains the package manifest information
            PackageInfo info = pm.getPackageInfo(DatingAppApplication.getAppContext().getPackageName(), 0);
            DatingAppApplication.getAppContext().getString(R.string.app_name);
            userAgent = "????/" + CEConfig.c_AppVersion + "/" + info.versionName;
            Log.d(TAG, "userAgent " + userAgent);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, StringUtil.getStackTraceString(e));
            e.printStackTrace();
        }

        result += "/" + userAgent;
        Log.d(TAG, result);
        return result;
    }

    public static void reloadUserAgent() {
        // Rebuilds the cached User-Agent; only requests built afterwards use the new value.
        userAgent = getUserAgent();
    }

    public static <T> void request(WeiChatPayParams payParams, final IServerRequestHandler<T> handler, final Context loadingViewContext, final TypeToken<T> clazz,
                                   boolean isPost) {
        // Payment variant, always queued, with a fixed host and path and the action pair always in
        // the query. With isPost the remaining pairs are form-encoded into a POST body; otherwise
        // they follow the action in the query string.
        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme(CEConfig.c_RequestScheme)
                .host("api.paygate.example")
                .addPathSegment("v2.php")
                .addQueryParameter(payParams.action.key, payParams.action.value);

        Request request;
        if (isPost) {
            FormEncodingBuilder bodyBuilder = new FormEncodingBuilder();
            for (WeiChatPayParams.ParamPair paramPair : payParams.params) {
                bodyBuilder.add(paramPair.key, paramPair.value);
            }
            RequestBody body = bodyBuilder.build();
            request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .url(builder.build())
                    .post(body)
                    .build();
        } else {
            for (WeiChatPayParams.ParamPair paramPair : payParams.params) {
                builder.addQueryParameter(paramPair.key, paramPair.value);
            }
            request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .url(builder.build())
                    .build();
        }
        Call call = client.newCall(request);
        final ProgressDialog dialog;
        if (loadingViewContext != null) {
            dialog = ViewUtil.newLoadingDialog(loadingViewContext);
            dialog.show();
        } else
            dialog = null;
        Log.d(TAG, request.httpUrl().toString());

        // A final copy, so the response callback can report the request built above.
        final Request capturedRequest = request;
        Callback callback = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.d(TAG, "error for " + request.httpUrl().toString() + " error=" + StringUtil.getStackTraceString(e));
                dismissDialog(dialog);
                if (handler != null)
                    handler.fail(request, null, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                dismissDialog(dialog);
                ResponseBody body = response.body();
                try {
                    // As in request, the status is not checked and any body is handed to Gson.
                    String s = body.string();
                    Log.d(TAG, s);
                    if (handler != null) {
                        T data = gson.fromJson(s, clazz.getType());
                        handler.success(data);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "parsing fail " + StringUtil.getStackTraceString(e));
                    if (handler != null)
                        handler.fail(capturedRequest, response, e);
                } finally {
                    if (body != null)
                        try {
                            body.close();
                        } catch (Exception e) {
                            Log.w(TAG, e);
                        }
                }
            }
        };

        call.enqueue(callback);
    }
}
