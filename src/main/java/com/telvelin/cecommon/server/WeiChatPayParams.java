/*
 * Collects one server request as an action pair plus an ordered list of key/value pairs, filled by
 * chained calls that each return the same object. Numeric values are stored as their decimal text,
 * so every pair holds strings.
 */
package com.telvelin.cecommon.server;

import java.util.LinkedList;

public class WeiChatPayParams {
    public static class ParamPair {
        public String key;
        public String value;

        public ParamPair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public ParamPair action;

    /**
     * Keeps insertion order, so pairs appear in the order add was called; a repeated key is kept
     * as a separate entry.
     */
    public LinkedList<ParamPair> params;

    public WeiChatPayParams() {
        this.params = new LinkedList<ParamPair>();
    }

    public WeiChatPayParams builder(){
        return new WeiChatPayParams();
    }

    public WeiChatPayParams action(String key, String action) {
        this.action = new ParamPair(key, action);
        return this;
    }

    public WeiChatPayParams add(String key, String value) {
        this.params.add(new ParamPair(key, value));
        return this;
    }

    public WeiChatPayParams add(String key, int value) {
        this.params.add(new ParamPair(key, String.valueOf(value)));
        return this;
    }

    public WeiChatPayParams add(String key, long value) {
        this.params.add(new ParamPair(key, String.valueOf(value)));
        return this;
    }
}
