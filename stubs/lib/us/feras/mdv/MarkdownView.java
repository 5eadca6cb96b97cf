package us.feras.mdv;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

/**
 * Replacement for the MarkdownView library, which no registry here serves: a WebView that renders
 * markdown to HTML with commonmark and shows it with the given stylesheet.
 */
public class MarkdownView extends WebView {

    public MarkdownView(Context context) {
        super(context);
    }

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadMarkdown(String text, String cssFileUrl) {
        String html = HtmlRenderer.builder().build().render(Parser.builder().build().parse(text));
        loadDataWithBaseURL("file:///android_asset/", "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\""
                + cssFileUrl + "\" /></head><body>" + html + "</body></html>", "text/html", "UTF-8", null);
    }
}
