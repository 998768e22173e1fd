/*
 * Converts HTML into styled text through a custom tag handler, optionally dropping trailing line
 * breaks.
 */
package app.ui.dialog;

import android.text.Html;
import android.text.Spanned;

import com.zentaria.dallas_mo.message.view.HtmlTagHandler;

public class HtmlUtils {

    public interface TagHandlerSupplier {
        ShareCallback getHandler();
    }

    public static Spanned fromHtmlWithHandler(String html, Html.ImageGetter imageGetter, TextLinkSpan linkSpan, SpanClickListener clickListener, TagHandlerSupplier handler, float defalutTextDp, boolean trimNewLine) {
        HtmlTagHandler tagHandler = new HtmlTagHandler();
        tagHandler.setLinkSpan(linkSpan);
        tagHandler.setClickListener(clickListener);
        tagHandler.setHandlerSupplier(handler);
        tagHandler.setDefaultTextDp(defalutTextDp);
        // A new HtmlTagHandler is configured on each call and wrapped in HtmlTagHandler2 before
        // Html.fromHtml, so calls share no handler state.
        return trimNewLine ? trimTrailingNewlines(Html.fromHtml(html, imageGetter, new HtmlTagHandler2(tagHandler))) : Html.fromHtml(html, imageGetter, new HtmlTagHandler2(tagHandler));
    }

    public static Spanned trimTrailingNewlines(Spanned text) {
        if (text == null)
            return null;
        // Strips one character at a time: "ab\n\n" becomes "ab", and empty or all-newline text
        // ends up empty.
        while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
            text = (Spanned) text.subSequence(0, text.length() - 1);
        }
        return text;
    }
}
