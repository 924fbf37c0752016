package mata.html.parser;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class JsoupParser {

	// fromUrl fetches the page at s, null when it cannot be fetched; else s is parsed as HTML.
	public Document getDoc(String s, boolean fromUrl) {
		if (!fromUrl) {
			return Jsoup.parse(s);
		}
		try {
			return Jsoup.connect(s).get();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// The outer HTML of each element that the XPath expression selects, in order.
	public ArrayList<String> getBlocksContent(Document doc, String xpath) {
		ArrayList<String> blocks = new ArrayList<String>();
		for (Element element : doc.selectXpath(xpath)) {
			blocks.add(element.outerHtml());
		}
		return blocks;
	}
}
