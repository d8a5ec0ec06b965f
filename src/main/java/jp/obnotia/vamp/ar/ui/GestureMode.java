/*
 * Direction chosen on the first scroll event of a one-finger drag.
 */
package jp.obnotia.vamp.ar.ui;

public enum GestureMode {
    NONE,
    HORIZONTAL,
    VERTICAL
}
