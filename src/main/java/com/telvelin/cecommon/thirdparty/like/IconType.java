/*
 * Three icon shapes a like button can be drawn with.
 */
package com.telvelin.cecommon.thirdparty.like;

public enum IconType {
    Heart,
    Thumb,
    Star
}
