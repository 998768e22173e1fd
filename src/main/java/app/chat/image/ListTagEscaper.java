/*
 * Rewrites the list and link tags in an HTML string to uppercase names ending in _TAG before
 * Android parses the string. Html.fromHtml hands tags it does not know to the TagHandler.
 */
package app.chat.image;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public class ListTagEscaper implements Html.TagHandler{

    /**
     * A null input is returned as null. Otherwise the string gets a leading empty PL element, and
     * its tags are renamed in place, so "<li>x</li>" becomes "<LI_TAG>x</LI_TAG>".
     */
    public static String escapeListTags(String text) {
        if (text == null) {
            return null;
        }

        text = "<PL></PL>" + text;
        text = text.replace("<ul", "<UL_TAG");
        text = text.replace("</ul>", "</UL_TAG>");


        text = text.replace("<ol", "<OL_TAG");
        text = text.replace("</ol>", "</OL_TAG>");


        // The lookahead renames li only when a space, slash or '>' follows, so tags such as link
        // are left alone.
        text = text.replaceAll("<li(?=[\\s/>])", "<LI_TAG");
        text = text.replace("</li>", "</LI_TAG>");

        String link = "<a";
        text = text.replaceAll(link + "(?=[\\s/>])", "<A_TAG");


        link = "</a>";
        String back = "</A_TAG>";
        text = text.replace(link, back);

        return text;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
    }
}
