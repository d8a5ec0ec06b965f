/*
 * Handles choices from ControlBar's popup menu by acting on the EndCardView web panel, reached
 * through the bar's listener. Item id 0 reloads the panel, 1 copies its current URL to the
 * clipboard and shows a short toast, and 2 opens that URL outside the panel, logging a failed
 * launch. Every choice counts as handled while a listener is set, even ids with no case; without a
 * listener the click is left unhandled.
 */
package jp.obnotia.vamp.player.view;

import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import jp.obnotia.vamp.core.logging.Logger;
import jp.obnotia.vamp.core.util.OffsetParser;
import jp.obnotia.vamp.player.util.UrlHandler;

class MenuClickListener implements PopupMenu.OnMenuItemClickListener{
    final ControlBar bar;

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (bar.listener != null) {
            EndCardView.ActionHandler handler = (EndCardView.ActionHandler) bar.listener;
            switch (item.getItemId()) {
                case 0:
                    handler.endCardView.webAdView.reload();
                    break;
                case 1:
                    OffsetParser.copyToClipboard(handler.context, handler.endCardView.webAdView.getUrl());
                    Toast.makeText(handler.context, "リンクをコピーしました。", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    if (!UrlHandler.openUrl(handler.context, handler.endCardView.webAdView.getUrl(), false)) {
                        Logger.error("launch failed.");
                    }
                    break;
            }
            return true;
        }
        return false;
    }

    MenuClickListener(ControlBar controlBar) {
        this.bar = controlBar;
    }
}
