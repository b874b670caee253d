/*
 * Stand-in for the reader engine's book model: the text of an .epub's spine documents (one
 * paragraph per block of text, a section end after each document) and its NCX contents.
 */
package org.geometerplus.fbreader.bookmodel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geometerplus.fbreader.formats.EpubPackage;
import org.geometerplus.fbreader.library.Book;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Parser;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

public final class BookModel {
	public final Book Book;
	public final ZLTextModel BookTextModel = new ZLTextModel(null);
	public final TOCTree TOCTree = new TOCTree();
	/** The paragraph where each document, and each element with an id ("path#id"), begins. */
	private final Map<String, Integer> myAnchors = new HashMap<String, Integer>();

	/** Reads the book's text and contents; IOException for a file that is not a readable epub. */
	public BookModel(Book book) throws IOException {
		Book = book;
		final EpubPackage epub = EpubPackage.read(book.File);
		final List<String> names = new ArrayList<String>(epub.spine());
		final String ncx = epub.ncx();
		names.add(ncx);
		final Map<String, byte[]> entries = EpubPackage.readEntries(book.File, names);
		for (String path : epub.spine()) {
			if (entries.containsKey(path)) {
				myAnchors.put(path, BookTextModel.getParagraphsNumber());
				readDocument(Jsoup.parse(new ByteArrayInputStream(entries.get(path)), null, "").body(), path);
				BookTextModel.addEndOfSection();
			}
		}
		if (BookTextModel.getParagraphsNumber() == 0) {
			throw new IOException("no text in " + book.File.getPath());
		}
		if (entries.containsKey(ncx)) {
			final Element navMap = Jsoup.parse(new String(entries.get(ncx), "UTF-8"), "", Parser.xmlParser()).selectFirst("navMap");
			if (navMap != null) {
				readNavPoints(navMap, TOCTree, ncx.substring(0, ncx.lastIndexOf('/') + 1));
			}
		}
	}

	/**
	 * Keeps only each paragraph's plain text; FBReader's text model also holds style and image
	 * entries, which are dropped here.
	 */
	private void readDocument(Element body, final String path) {
		final StringBuilder text = new StringBuilder();
		NodeTraversor.traverse(new NodeVisitor() {
			public void head(Node node, int depth) {
				if (node instanceof TextNode) {
					text.append(((TextNode) node).getWholeText());
				} else if (node instanceof Element) {
					final Element element = (Element) node;
					if (element.isBlock() || "br".equals(element.normalName())) {
						endParagraph(text);
					}
					if (element.hasAttr("id")) {
						myAnchors.put(path + "#" + element.id(), BookTextModel.getParagraphsNumber());
					}
				}
			}

			public void tail(Node node, int depth) {
				if (node instanceof Element && ((Element) node).isBlock()) {
					endParagraph(text);
				}
			}
		}, body);
	}

	private void endParagraph(StringBuilder text) {
		BookTextModel.addParagraph(text.toString());
		text.setLength(0);
	}

	private void readNavPoints(Element parent, TOCTree tree, String folder) {
		for (Element point : parent.children()) {
			if ("navpoint".equals(point.normalName())) {
				final Element label = point.selectFirst("navLabel > text");
				final TOCTree entry = new TOCTree(tree, label != null ? label.text() : "");
				final Element content = point.selectFirst("content");
				if (content != null) {
					final String src = content.attr("src");
					final String path = EpubPackage.resolve(folder, src);
					Integer paragraph = src.indexOf('#') < 0 ? null : myAnchors.get(path + src.substring(src.indexOf('#')));
					if (paragraph == null) {
						paragraph = myAnchors.get(path);
					}
					if (paragraph != null) {
						entry.setReference(paragraph);
					}
				}
				readNavPoints(point, entry, folder);
			}
		}
	}
}
