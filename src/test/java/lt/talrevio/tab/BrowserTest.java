/*
 * Drives ActivityBrowser under Robolectric through the shadow of its WebView. The tests read the
 * last URL or data loaded, call WebViewClient callbacks directly, and use reflection to invoke the
 * HTMLOUT JavaScript interface the way the page's script would. They cover the start URL, the
 * toolbar buttons, the history and saved-article popups, link routing by scheme and host, and the
 * load-error popup. Confirmation dialogs are answered with the positive button of the latest
 * AlertDialog.
 */
package lt.talrevio.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

public class BrowserTest extends AppTest {

    static final String ARTICLE = "http://m.portal.example/naujiena.asp?id=77";
    static final String PAGE = "<html><body><div class='news-page-headline'><h1>Naujas tiltas</h1><h3>2026-12-17</h3></div>"
            + "<div class='news-page-content'><p>Pirma pastraipa.</p></div></body></html>";

    /**
     * open() sets these three fields, and each later call replaces them.
     */
    ActivityBrowser a;
    WebView web;
    ShadowWebView shadowWeb;

    void open(Intent intent) {
        a = Robolectric.buildActivity(ActivityBrowser.class, intent).setup().get();
        web = (WebView) a.findViewById(R.id.myweb);
        shadowWeb = shadowOf(web);
    }

    /** What the page's script calls back through the HTMLOUT interface. */
    void pageCalls(String method, String first, String second) throws Exception {
        // The object registered under the name HTMLOUT. setAccessible lets the test call its
        // methods whatever their access, and both methods take two strings.
        Object js = shadowWeb.getJavascriptInterface("HTMLOUT");
        Method m = js.getClass().getDeclaredMethod(method, String.class, String.class);
        m.setAccessible(true);
        m.invoke(js, first, second);
    }

    ListView popupList(int popup) {
        return (ListView) a.findViewById(popup).findViewById(R.id.pop_list);
    }

    String firstRow(ListView list) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString();
    }

    void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper once lets the work the positive button posted run before the test
        // checks its effect.
        waitFor(() -> true);
    }

    @Test
    public void opensTheSiteOrAPushUrlAndItsButtonsWork() {
        // The push payload arrives as JSON in the com.parse.Data extra, and its "u" field becomes
        // the first URL loaded.
        open(new Intent().putExtra("com.parse.Data", "{\"alert\":\"x\",\"u\":\"" + ARTICLE + "\"}"));
        assertEquals(ARTICLE, shadowWeb.getLastLoadedUrl());
        // Once the shadow can go back, back calls goBack. Forward is pressed without being
        // counted, and back and reload are each counted once.
        shadowWeb.setCanGoBack(true);
        a.findViewById(R.id.btn_back).performClick();
        a.findViewById(R.id.btn_forward).performClick();
        a.findViewById(R.id.btn_reload).performClick();
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertEquals(1, shadowWeb.getReloadInvocations());

        a.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        // Sharing is wrapped in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        a.findViewById(R.id.btn_open_browser).performClick();
        // Opening the page in an outside browser first asks for confirmation. The ACTION_VIEW
        // intent starts only after the positive button.
        confirm();
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());

        open(new Intent());
        // Without push data, the start URL is the mobile site's root.
        assertEquals("http://m.portal.example", shadowWeb.getLastLoadedUrl());
    }

    @Test
    public void loadedPagesGoToHistoryAndAreTracked() throws Exception {
        open(new Intent());
        // A finished load makes the activity inject a script that calls HTMLOUT.saveToHistory. It
        // also logs a tracking event whose label is the page URL.
        shadowWeb.getWebViewClient().onPageFinished(web, ARTICLE);
        assertTrue(shadowWeb.getLastLoadedUrl().startsWith("javascript:HTMLOUT.saveToHistory"));
        assertTrue(ShadowLog.getLogsForTag("EasyTracker").stream().anyMatch(l -> l.msg.contains("label=" + ARTICLE)));
        // Plays the script's callback with the page title and URL. This is what adds the entry
        // shown in the history popup.
        pageCalls("saveToHistory", "Naujas tiltas", ARTICLE);
        a.findViewById(R.id.btn_history).performClick();
        ListView list = popupList(R.id.popup_history);
        // The popup's list fills asynchronously, so the test polls for its single row.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Naujas tiltas", firstRow(list));
        list.performItemClick(null, 0, 0);
        // Picking a row loads its URL and removes the popup from the view tree.
        assertEquals(ARTICLE, shadowWeb.getLastLoadedUrl());
        assertNull(a.findViewById(R.id.popup_history));
    }

    @Test
    public void savedArticleIsParsedListedOpenedAndDeleted() throws Exception {
        open(new Intent());
        shadowWeb.getWebViewClient().onPageStarted(web, ARTICLE, null);
        a.findViewById(R.id.btn_save).performClick();
        View save = a.findViewById(R.id.btn_save_article);
        // After a page start on the article URL, opening the save panel shows the save-article
        // button.
        assertEquals(View.VISIBLE, save.getVisibility());
        // These two calls make the article the WebView's current page before saving.
        shadowWeb.pushEntryToHistory(ARTICLE);
        web.loadUrl(ARTICLE);
        save.performClick();
        // Saving injects a script that calls HTMLOUT.processHTML. The next line plays that
        // callback with the page HTML and its URL.
        assertTrue(shadowWeb.getLastLoadedUrl().startsWith("javascript:HTMLOUT.processHTML"));
        pageCalls("processHTML", PAGE, ARTICLE);
        ListView list = popupList(R.id.popup_saved);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Naujas tiltas", firstRow(list));

        list.performItemClick(null, 0, 0);
        String html = shadowWeb.getLastLoadData().data;
        // The stored article is rebuilt from the headline block's h1 and h3 and the content block,
        // with the content wrapped in one more p. It is shown through loadData.
        assertTrue(html.contains("<h1>Naujas tiltas</h1><h3>2026-12-17</h3><p><p>Pirma pastraipa.</p></p>"));

        a.findViewById(R.id.btn_save).performClick();
        // A long click is consumed and asks to delete the entry. After confirming, the list
        // empties.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        confirm();
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void linksAreRoutedByKind() {
        open(new Intent());
        WebViewClient client = shadowWeb.getWebViewClient();
        client.shouldOverrideUrlLoading(web, "http://tv.portal.example/live2");
        Intent live = shadowOf(a).getNextStartedActivity();
        // A URL ending in live2 starts the video player with a live extra of 2.
        assertEquals(VideoPlayerActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(2, live.getIntExtra("live", 0));

        client.shouldOverrideUrlLoading(web, "http://cdn.example/clip.mp4");
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals("video/*", video.getType());

        client.shouldOverrideUrlLoading(web, "mailto:redakcija@portal.example?subject=Labas");
        // Mail and phone links are each wrapped in a chooser, and the inner intent holds
        // ACTION_SEND or ACTION_DIAL.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        client.shouldOverrideUrlLoading(web, "tel:+37060000000");
        Intent call = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, call.getAction());

        client.shouldOverrideUrlLoading(web, "http://googleads.g.doubleclick.net/aclk?ad=1");
        // The ad click URL is handed unchanged to an outside activity as the intent data.
        assertEquals("http://googleads.g.doubleclick.net/aclk?ad=1", shadowOf(a).getNextStartedActivity().getDataString());

        // Links on the site itself stay in the WebView and are reported as handled.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://m.portal.example/sportas"));
        assertEquals("http://m.portal.example/sportas", shadowWeb.getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, "http://m.portal.example.kitas.lt/");
        // A host that only begins with the site's host is neither loaded nor passed on. The URL
        // stays the previous one, and no activity starts.
        assertEquals("http://m.portal.example/sportas", shadowWeb.getLastLoadedUrl());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void loadErrorShowsThePopupThatReloadOrANewPageCloses() {
        open(new Intent());
        WebViewClient client = shadowWeb.getWebViewClient();
        // Error -2 shows the error popup with the failing URL and hides the WebView. Reload
        // removes the popup and shows the WebView again.
        client.onReceivedError(web, -2, "host", "http://m.portal.example/x");
        View title = a.findViewById(R.id.error_title);
        assertNotNull(title);
        assertEquals("http://m.portal.example/x", ((TextView) a.findViewById(R.id.fail_url)).getText().toString());
        assertEquals(View.INVISIBLE, web.getVisibility());
        a.findViewById(R.id.btn_reload).performClick();
        assertNull(a.findViewById(R.id.error_title));
        assertEquals(View.VISIBLE, web.getVisibility());

        client.onReceivedError(web, -2, "host", "http://m.portal.example/x");
        // Following a new link also closes an open error popup.
        client.shouldOverrideUrlLoading(web, "http://m.portal.example/y");
        assertNull(a.findViewById(R.id.error_title));
    }
}
