/*
 * Opens the guide, manual and privacy dialogs through script events and checks their links, the
 * pages their web views load, the answers sent back to the script, and that nothing opens when the
 * page URL is empty.
 */
package com.fenvorio.g10184.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.altaren.mate.MateMgr;
import com.altaren.mate.ui.GuideDialog;
import com.altaren.mate.ui.ManualsDialog;
import com.altaren.mate.ui.PrivacyDialog;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The guide, manual and privacy dialogs the script opens.
 */
public class DialogsTest extends GameHarness {
    private static String loaded(Dialog dialog) {
        // Each page dialog holds its page in the WebView tagged "wv_content".
        WebView web = dialog.getWindow().getDecorView().findViewWithTag("wv_content");
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void theGuideAnswersTheScriptAndLinksTheManualAndPrivacyInTheirColour() throws Throwable {
        MainActivity main = launch(true);
        play(event("open_guide"));
        Dialog guide = topDialog();
        assertTrue(guide instanceof GuideDialog);
        TextView content = (TextView) player.find("tv_content");
        Spanned text = (Spanned) content.getText();
        // The guide's two links are underlined, and each takes the colour altaren_tv_a.
        UnderlineSpan[] lines = text.getSpans(0, text.length(), UnderlineSpan.class);
        assertEquals(2, lines.length);
        for (UnderlineSpan line : lines) {
            TextPaint paint = new TextPaint();
            // Lets the span write its drawing state into a fresh paint so its colour can be read.
            line.updateDrawState(paint);
            assertEquals(main.getResources().getColor(R.color.altaren_tv_a), paint.getColor());
        }
        // Clicking the link text opens the manual dialog on the manual page.
        play("link User Manual");
        assertEquals("http://127.0.0.1:18184/manuals.html", loaded(topDialog()));
        play("tap btn_sure", "link Privacy Policy");
        assertTrue(topDialog() instanceof PrivacyDialog);
        play("tap btn_sure");

        play("tap btn_agree");
        // Agreeing closes the guide; a second guide opened and refused gives the second script
        // event.
        assertFalse(guide.isShowing());
        play(event("open_guide"), "tap btn_disagree");
        assertEquals(2, printed("[lua] ").size());
        // Each answer reaches the script as an onGuided event carrying "agree" or "disagree".
        assertEquals("[lua] lua_onNativeEvent({\"key\":\"onGuided\",\"val\":\"disagree\"})", printed("[lua] ").get(1));
        assertEquals("[lua] lua_onNativeEvent({\"key\":\"onGuided\",\"val\":\"agree\"})", printed("[lua] ").get(0));
    }

    @Test
    public void privacyAndManualOpenTheirPagesAndNothingWithoutAUrl() throws Throwable {
        MainActivity main = launch(true);
        play(event("open_privacy"));
        assertEquals("http://127.0.0.1:18184/privacy.html", loaded(topDialog()));
        play("tap btn_sure");
        assertNull(topDialog());
        play(event("open_manual"));
        assertTrue(topDialog() instanceof ManualsDialog);
        play("tap btn_sure");

        // Re-initialising with empty page URLs makes both open events show no dialog.
        MateMgr.getInst().init(main, new JSONObject().put("PRIVACY_URL", "").put("MANUALS_URL", ""), main);
        play(event("open_privacy"), event("open_manual"));
        assertNull(topDialog());
    }
}
