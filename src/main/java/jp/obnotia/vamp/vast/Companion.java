package jp.obnotia.vamp.vast;

import java.io.Serializable;

/**
 * VASTの {@code <Companion>} です。
 */
public class Companion implements Serializable {
}
