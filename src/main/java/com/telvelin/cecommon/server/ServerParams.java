/*
 * Mutable, chainable description of one server call; ServerUtil.request turns the controller and
 * action into URL path segments and each name/value pair into a query parameter, and the method
 * defaults to Get.
 */
package com.telvelin.cecommon.server;

import com.telvelin.cecommon.data.ICEEnum;

import java.util.LinkedList;
import java.util.List;

class ServerParams {
    public String controller;

    /**
     * A list rather than a map, so order is kept and a name may repeat, which add(String, List)
     * relies on.
     */
    public LinkedList<ParamPair> params = new LinkedList<>();

    public String action;

    public Method method = Method.Get;

    public enum Method {
        Get,
        Post
    }

    public static class ParamPair {
        public String name;
        public String value;

        public ParamPair(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Returns a new empty instance; nothing set on this one carries over.
     */
    public ServerParams builder() {
        return new ServerParams();
    }

    public ServerParams controller(String controllerName) {
        this.controller = controllerName;
        return this;
    }

    public ServerParams action(String actionName) {
        this.action = actionName;
        return this;
    }

    public ServerParams add(String name, String value) {
        params.add(new ParamPair(name, value));
        return this;
    }

    public ServerParams add(String name, long value) {
        params.add(new ParamPair(name, Long.toString(value)));
        return this;
    }

    public ServerParams add(String name, int value) {
        params.add(new ParamPair(name, Integer.toString(value)));
        return this;
    }

    public ServerParams add(String name, ICEEnum value) {
        // Stores the enum's val() through whichever add overload matches its type.
        return add(name, value.val());
    }

    /**
     * Each element becomes its own pair under the same name: name ids with [3, 5] adds ids=3 and
     * ids=5, and an empty list adds nothing.
     */
    public ServerParams add(String name, List values) {
        for (Object v : values) {
            add(name, v.toString());
        }
        return this;
    }

    public Method getMethod() {
        return method;
    }

    public ServerParams setMethod(Method method) {
        this.method = method;
        return this;
    }
}
