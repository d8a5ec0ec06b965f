package jp.obnotia.vamp.vast;

import java.io.Serializable;

/**
 * VASTの {@code <NonLinear>} です。
 */
public class NonLinear implements Serializable {
}
