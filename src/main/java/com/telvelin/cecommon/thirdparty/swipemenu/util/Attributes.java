/*
 * Holds Mode, a choice between Single and Multiple for swipe menus.
 */
package com.telvelin.cecommon.thirdparty.swipemenu.util;

public class Attributes {
    public enum Mode {
        Single,
        Multiple
    }
}
