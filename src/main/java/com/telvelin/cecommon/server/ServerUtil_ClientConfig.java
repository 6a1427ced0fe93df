/*
 * Single wrapper that calls the "AppConfig" action of the "ClientConfig" controller with no
 * arguments and has the reply parsed into an AppConfig passed to the caller's handler.
 */
package com.telvelin.cecommon.server;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.telvelin.cecommon.data.AppConfig;

public class ServerUtil_ClientConfig {
    private static final String c_Controller = "ClientConfig";

    public static void AppConfig(IServerRequestHandler<AppConfig> handlerRequestSuccess,
                                 Context contextToShowLoadingDialog) {
        ServerParams params = new ServerParams();
        params.controller(c_Controller)
        .action("AppConfig");

        ServerUtil.request(
            params,
            handlerRequestSuccess,
            contextToShowLoadingDialog,
            new TypeToken<AppConfig>(){}
        );
    }
}
