/*
 * Holds a shared array of three Japanese menu item labels in display order, which WebPanel hands
 * to its header.
 */
package jp.obnotia.vamp.player.util;

/**
 * メニュー項目
 */
public class MenuLabels {

    public static final String[] labels = new String[]{
            "リロード",
            "リンクをコピー",
            "他のアプリで開く"
    };

}
