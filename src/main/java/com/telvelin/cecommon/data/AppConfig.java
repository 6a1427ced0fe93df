/*
 * App settings holding the emoji configuration and a show-all-messages flag, false by default.
 */
package com.telvelin.cecommon.data;

public class AppConfig {
    public EmojiConfig EmojiConfig;
    public boolean ShowAllMessage = false;
}
