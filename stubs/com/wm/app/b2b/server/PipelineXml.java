// Part of the stand-in host's start: the pipeline XML of its command line (root = pipeline, child elements = nested document, repeated names or array="true" = array, text = string).
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PipelineXml {

	public static IData read(File file) throws Exception {
		return document(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement());
	}

	private static IData document(Element element) {
		Map<String, List<Object>> values = new LinkedHashMap<String, List<Object>>();
		Set<String> arrays = new HashSet<String>();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				values.computeIfAbsent(child.getNodeName(), k -> new ArrayList<Object>()).add(value((Element) child));
				if (((Element) child).getAttribute("array").equals("true")) {
					arrays.add(child.getNodeName());
				}
			}
		}
		IData data = IDataFactory.create();
		for (Map.Entry<String, List<Object>> entry : values.entrySet()) {
			List<Object> list = entry.getValue();
			Object value = list.get(0);
			if (list.size() > 1 || arrays.contains(entry.getKey())) {
				boolean strings = list.stream().allMatch(v -> v instanceof String);
				value = list.toArray(strings ? new String[0] : new IData[0]);
			}
			ValuesEmulator.put(data, entry.getKey(), value);
		}
		return data;
	}

	private static Object value(Element element) {
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				return document(element);
			}
		}
		return element.getTextContent();
	}

	public static String write(IData pipeline) {
		StringBuilder out = new StringBuilder();
		write(out, "pipeline", pipeline, "");
		return out.toString();
	}

	private static void write(StringBuilder out, String name, Object value, String indent) {
		if (value instanceof Object[]) {
			for (Object item : (Object[]) value) {
				write(out, name, item, indent);
			}
			return;
		}
		out.append(indent).append('<').append(name).append('>');
		if (value instanceof IData) {
			out.append('\n');
			IDataCursor cursor = ((IData) value).getCursor();
			while (cursor.next()) {
				write(out, cursor.getKey(), cursor.getValue(), indent + "  ");
			}
			out.append(indent);
		} else if (value != null) {
			out.append(value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		out.append("</").append(name).append(">\n");
	}
}
