/*
 * Stand-in for the reader engine's EPUB format support: reads an .epub (a zip) by following
 * META-INF/container.xml to its OPF package document.
 */
package org.geometerplus.fbreader.formats;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EpubPackage {
	public static final String DC = "http://purl.org/dc/elements/1.1/";

	public String Title = "";
	public final List<String> Authors = new ArrayList<String>();
	public final Document Opf;
	/** Folder of the OPF inside the zip, with a trailing '/', or "". */
	public final String OpfFolder;

	private EpubPackage(Document opf, String opfPath) {
		Opf = opf;
		int slash = opfPath.lastIndexOf('/');
		OpfFolder = slash < 0 ? "" : opfPath.substring(0, slash + 1);
		Title = text(opf.getElementsByTagNameNS(DC, "title"));
		NodeList creators = opf.getElementsByTagNameNS(DC, "creator");
		for (int i = 0; i < creators.getLength(); i++) {
			String name = creators.item(i).getTextContent().trim();
			if (name.length() > 0) {
				Authors.add(name);
			}
		}
	}

	/** Reads the package document of an .epub; throws IOException for anything that is not one. */
	public static EpubPackage read(ZLFile file) throws IOException {
		Document doc = parse(readEntry(file, "META-INF/container.xml"));
		NodeList rootfiles = doc.getElementsByTagNameNS("*", "rootfile");
		if (rootfiles.getLength() == 0) {
			throw new IOException("no rootfile in " + file.getPath());
		}
		String opfPath = ((Element) rootfiles.item(0)).getAttribute("full-path");
		return new EpubPackage(parse(readEntry(file, opfPath)), opfPath);
	}

	/** The bytes of one entry of the zip; IOException when the zip does not hold it. */
	public static byte[] readEntry(ZLFile file, String name) throws IOException {
		final byte[] bytes = readEntries(file, Collections.singleton(name)).get(name);
		if (bytes == null) {
			throw new IOException(name + " not found in " + file.getPath());
		}
		return bytes;
	}

	public static Document parse(byte[] xml) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** Zip paths of the spine's documents, in reading order. */
	public List<String> spine() {
		final List<String> paths = new ArrayList<String>();
		final NodeList refs = Opf.getElementsByTagNameNS("*", "itemref");
		for (int i = 0; i < refs.getLength(); i++) {
			final Element item = manifestItem(((Element) refs.item(i)).getAttribute("idref"));
			if (item != null) {
				paths.add(resolve(OpfFolder, item.getAttribute("href")));
			}
		}
		return paths;
	}

	/** Zip path of the NCX table of contents, or null when the package names none. */
	public String ncx() {
		final NodeList spines = Opf.getElementsByTagNameNS("*", "spine");
		Element item = spines.getLength() > 0 ? manifestItem(((Element) spines.item(0)).getAttribute("toc")) : null;
		final NodeList items = Opf.getElementsByTagNameNS("*", "item");
		for (int i = 0; item == null && i < items.getLength(); i++) {
			if ("application/x-dtbncx+xml".equals(((Element) items.item(i)).getAttribute("media-type"))) {
				item = (Element) items.item(i);
			}
		}
		return item != null ? resolve(OpfFolder, item.getAttribute("href")) : null;
	}

	private Element manifestItem(String id) {
		final NodeList items = Opf.getElementsByTagNameNS("*", "item");
		for (int i = 0; i < items.getLength(); i++) {
			if (((Element) items.item(i)).getAttribute("id").equals(id)) {
				return (Element) items.item(i);
			}
		}
		return null;
	}

	/** The zip path of a link (without its #fragment) found in the document at folder. */
	public static String resolve(String folder, String href) {
		final int hash = href.indexOf('#');
		String path = folder + (hash < 0 ? href : href.substring(0, hash));
		try {
			path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			// a path that is not URL-encoded stays as it is
		}
		for (int i; (i = path.indexOf("/../")) > 0;) {
			path = path.substring(0, path.lastIndexOf('/', i - 1) + 1) + path.substring(i + 4);
		}
		return path.replace("/./", "/").replaceFirst("^\\./", "");
	}

	/** The bytes of the named entries the zip holds, in one pass over it that ends once all are read. */
	public static Map<String, byte[]> readEntries(ZLFile file, Collection<String> names) throws IOException {
		final Map<String, byte[]> entries = new HashMap<String, byte[]>();
		InputStream in = file.getInputStream();
		try {
			ZipInputStream zip = new ZipInputStream(in);
			for (ZipEntry entry; entries.size() < names.size() && (entry = zip.getNextEntry()) != null;) {
				if (names.contains(entry.getName())) {
					entries.put(entry.getName(), zip.readAllBytes());
				}
			}
		} finally {
			in.close();
		}
		return entries;
	}

	private static String text(NodeList nodes) {
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
	}
}
