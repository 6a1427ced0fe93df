package com.telvelin.cecommon.data;

/**
 * Read access to height, weight, body type and height-in-feet text, shared by profile types.
 */
public interface IHeightWeight {
    String getBodyType();
    int getHeight();
    int getWeight();
    String getHeightFt();
}
