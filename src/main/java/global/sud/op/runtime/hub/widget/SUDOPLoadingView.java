/*
 * Shown over the game view while a game named by id or signature loads: the game and its version.
 */
package global.sud.op.runtime.hub.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import meta.GameMeta;

public class SUDOPLoadingView extends FrameLayout {
    public final TextView text;

    public SUDOPLoadingView(Context context) {
        super(context);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setGameMetaInfo(GameMeta meta) {
        if (meta != null) {
            text.setText(meta.gameId + " " + meta.gameVersion);
        }
    }
}
