/*
 * Callback pair for one server call: success gets the parsed result, and fail gets the request, a
 * response that may be null, and the exception.
 */
package com.telvelin.cecommon.server;

import android.support.annotation.Nullable;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public interface IServerRequestHandler<T> {
    void success(T obj);

    void fail( Request request, @Nullable Response response, Exception e );
}
