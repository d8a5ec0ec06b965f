package jp.obnotia.vamp.vast.util;

import java.util.ArrayList;

/**
 * VAST広告のトラッカーや要素を保持するリストです。
 *
 * @param <T> 要素の型
 */
public class TrackerList<T> extends ArrayList<T> {
}
