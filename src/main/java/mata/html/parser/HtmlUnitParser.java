/*
 * Wraps a single WebClient that every getPage call reuses until closeClient releases it.
 */
package mata.html.parser;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

// Renders pages with JavaScript on; script errors are not fatal.
public class HtmlUnitParser {

	private final WebClient client = new WebClient();

	public HtmlPage getPage(String url) {
		client.getOptions().setThrowExceptionOnScriptError(false);
		try {
			return client.getPage(url);
		} catch (IOException e) {
			// The IOException is rethrown unchecked, so callers need no throws clause.
			throw new UncheckedIOException(e);
		}
	}

	public void closeClient() {
		client.close();
	}
}
