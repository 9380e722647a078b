package com.mirotia.framework.util;

/**
 * Builds the XML export of a database: database &gt; table &gt; row &gt; column, each element
 * named by its name attribute, with the column's value as its text. A null value gives an empty
 * column element with null="true".
 */
public class SqlXmlBuilder {

	private final StringBuilder mXml = new StringBuilder();

	public void start(String dbName) {
		mXml.setLength(0);
		mXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		mXml.append("<database name=\"").append(escape(dbName)).append("\">\n");
	}

	public void openTable(String tableName) {
		mXml.append("<table name=\"").append(escape(tableName)).append("\">\n");
	}

	public void openRow() {
		mXml.append("<row>\n");
	}

	public void addColumn(String name, String value) {
		mXml.append("<column name=\"").append(escape(name)).append("\"");
		if (value == null) {
			mXml.append(" null=\"true\"/>\n");
		} else {
			mXml.append(">").append(escape(value)).append("</column>\n");
		}
	}

	public void closeRow() {
		mXml.append("</row>\n");
	}

	public void closeTable() {
		mXml.append("</table>\n");
	}

	public String end() {
		mXml.append("</database>\n");
		return mXml.toString();
	}

	private static String escape(String text) {
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '&': out.append("&amp;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default:
					// Control characters other than tab and newlines are not allowed in XML 1.0.
					if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') {
						out.append(c);
					}
			}
		}
		return out.toString();
	}
}
