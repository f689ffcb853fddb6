/*
 * Base SAX handler for server replies. It gathers each element's text and, when the element ends,
 * parses status into the status field; every other element's trimmed text goes to endItem.
 * startItem runs on every element start. status stays -1 when no status element arrives.
 */
package mobile.xml.parse;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 服务器应答的解析：&lt;root&gt;&lt;status&gt;0&lt;/status&gt;...&lt;/root&gt;，status之外的元素交给子类
 */
public abstract class StatusContentHandler extends DefaultHandler {
	public int status = -1;
	private StringBuilder text = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// Clearing on every start means a parent's value holds only the text after its last child.
		// For example, <app>x<name>y</name></app> ends name with "y" and app with "".
		text.setLength(0);
		startItem(localName);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String value = text.toString().trim();
		text.setLength(0);
		if ("status".equals(localName)) {
			// A non-numeric status throws NumberFormatException, which ends the parse; each caller
			// shown catches it.
			status = Integer.parseInt(value);
		} else {
			endItem(localName, value);
		}
	}

	/** 元素开始 */
	protected abstract void startItem(String name);

	/** 元素结束，value为其文本 */
	protected abstract void endItem(String name, String value);
}
