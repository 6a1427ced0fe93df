/*
 * Describes an upload target: URL, HTTP method, object id and headers; the Headers field is a
 * string map, not the nested Headers class.
 */
package com.telvelin.cecommon.data;

import java.util.Date;
import java.util.Map;

public class UploadToken
{
    public static class Headers
    {
        public Date Date;
        public String Host;
        public String ContentType;
        public String Authorization;
    }

    public String Url;
    public String Method;//"PUT",
    public String ObjectID;
    public Map<String, String> Headers;
}
