/*
 * Handler variant whose extra success overload also carries the raw response text.
 */
package com.telvelin.cecommon.server;

public interface IComplexServerRequestHandler<T> extends IServerRequestHandler<T> {
    void success(T obj, String responseString);
}
