/*
 * Writes one add/doc document to the output path, overwriting the file each call. Each value
 * becomes a field element, named by the entry at the same index of elementToWrites.
 */
package mata.forum.crawl;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes one Solr update document; field names come in order from ForumCrawlerParser.elementToWrites.
 */
public class XmlWriter {

	private final String output;

	public XmlWriter(String output) {
		this.output = output;
	}

	public void xmlWriter(ArrayList<String> values) throws Exception {
		try (OutputStream out = new FileOutputStream(output)) {
			XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
			writer.writeStartDocument("UTF-8", "1.0");
			writer.writeStartElement("add");
			writer.writeStartElement("doc");
			// The loop runs over values.size(), so names past the last value are left out and the
			// two lists are paired only by position.
			for (int i = 0; i < values.size(); i++) {
				writer.writeStartElement("field");
				writer.writeAttribute("name", ForumCrawlerParser.elementToWrites.get(i));
				// A null value becomes an empty field. writeCharacters escapes & and < itself, so
				// values go in as plain text.
				writer.writeCharacters(values.get(i) == null ? "" : values.get(i));
				writer.writeEndElement();
			}
			writer.writeEndDocument();
			writer.close();
		}
	}
}
