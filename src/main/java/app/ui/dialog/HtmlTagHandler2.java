/*
 * Lets a TagHandlerCallback intercept every element of an Html.fromHtml parse, not only the
 * unknown tags that Html passes to handleTag. On the first handleTag call it saves the reader's
 * current content handler as delegate and installs itself in that handler's place. From then on
 * each SAX event goes to the delegate, except element starts and ends, which spanHandler sees
 * first. Those reach the delegate only when spanHandler returns false. Events before that first
 * call go straight to the original handler.
 */
package app.ui.dialog;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class HtmlTagHandler2 implements ContentHandler, Html.TagHandler {

    public ContentHandler delegate;
    public Editable editable;
    public TagHandlerCallback spanHandler;

    public HtmlTagHandler2(TagHandlerCallback spanHandler) {
        this.spanHandler = spanHandler;
    }


    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // The swap happens once; later handleTag calls find delegate set and do nothing, since
        // element events now arrive through startElement and endElement.
        if (delegate == null) {
            // output is the text Html is building, so spans the callback adds land in the same
            // text the delegate writes.
            editable = output;
            delegate = xmlReader.getContentHandler();
            xmlReader.setContentHandler(this);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        delegate.characters(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
        delegate.endDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Closing tags carry no attributes, so null is passed.
        if (!spanHandler.handleTag(false, localName, editable, null)) {
            delegate.endElement(uri, localName, qName);
        }
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        delegate.endPrefixMapping(prefix);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length)
            throws SAXException {
        delegate.ignorableWhitespace(ch, start, length);
    }

    @Override
    public void processingInstruction(String target, String data)
            throws SAXException {
        delegate.processingInstruction(target, data);
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        delegate.setDocumentLocator(locator);
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
        delegate.skippedEntity(name);
    }

    @Override
    public void startDocument() throws SAXException {
        delegate.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        if (!spanHandler.handleTag(true, localName, editable, attributes)) {
            delegate.startElement(uri, localName, qName, attributes);
        }

    }

    @Override
    public void startPrefixMapping(String prefix, String uri)
            throws SAXException {
        delegate.startPrefixMapping(prefix, uri);
    }
}
