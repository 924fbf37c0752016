package mata.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Formatter {

	// Indonesian month names and abbreviations that differ from the English ones, longest first.
	private static final String[][] MONTHS = { { "Januari", "January" }, { "Februari", "February" },
			{ "Maret", "March" }, { "Mei", "May" }, { "Juni", "June" }, { "Juli", "July" },
			{ "Agustus", "August" }, { "Oktober", "October" }, { "Desember", "December" },
			{ "Agu", "Aug" }, { "Agt", "Aug" }, { "Okt", "Oct" }, { "Des", "Dec" } };

	public static String normalizeToXML(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	public static String normalizeFromXML(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}

	// Text that does not parse by fromPattern is returned unchanged.
	public String dateFormat(String date, String fromPattern, String toPattern) {
		try {
			return new SimpleDateFormat(toPattern, Locale.ENGLISH)
					.format(new SimpleDateFormat(fromPattern, Locale.ENGLISH).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}

	// Makes forum date text parseable in English without changing its shape.
	public String dateConverter(String date) {
		for (String[] month : MONTHS) {
			date = date.replace(month[0], month[1]);
		}
		return date;
	}
}
