package cn.alrovan.pppayment.parser;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析资源文件中的错误信息：每个 entry 元素的 code、title、text、number
 */
public class XmlEntryHandler extends DefaultHandler {
	private ArrayList<Entry> entries = new ArrayList<Entry>();

	/** 一条错误信息 */
	public static class Entry implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 网关返回码 */
		public String code;
		public String title;
		public String text;
		/** 出错的输入项 */
		public String number;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = localName.length() > 0 ? localName : qName;
		if (name.equals("entry")) {
			Entry entry = new Entry();
			entry.code = attributes.getValue("code");
			entry.title = attributes.getValue("title");
			entry.text = attributes.getValue("text");
			entry.number = attributes.getValue("number");
			entries.add(entry);
		}
	}

	public ArrayList<Entry> getEntries() {
		return entries;
	}
}
