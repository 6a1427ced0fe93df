/*
 * Gson adapter that turns server strings such as "/Date(1500000000000)/" into Dates; any parse
 * failure is printed and yields null.
 */
package com.telvelin.cecommon.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

public class ServerDateDeSerializer implements JsonDeserializer<Date>
{
    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        Date d = null;
        try
        {
            String date = json.getAsJsonPrimitive().getAsString();
            // Strips the 6-character prefix and 2-character suffix, so "/Date(1500000000000)/"
            // becomes "1500000000000", read as epoch milliseconds.
            date = date.substring("/Date(".length(), date.length() - ")/".length());
            d = new Date(Long.parseLong(date));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return d;
    }
}
