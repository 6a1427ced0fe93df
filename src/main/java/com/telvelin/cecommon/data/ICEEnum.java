package com.telvelin.cecommon.data;

/**
 * Gives each CoreEnums constant its integer code through val().
 */
public interface ICEEnum {
    int val();
}
