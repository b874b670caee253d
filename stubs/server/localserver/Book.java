/*
 * The books that the local server's book sites offer (not part of the app): every .epub in
 * stubs/server/books, read for its title, author, language, subject, date and description from
 * its OPF package document (through the reader engine stand-in's EpubPackage). The sites compute
 * their catalogues, feeds and pages from these, send the files themselves, and make each book's
 * cover, a small JPEG in a colour of its own.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.geometerplus.fbreader.formats.EpubPackage;
import org.geometerplus.zlibrary.core.filesystem.ZLPhysicalFile;
import org.w3c.dom.Document;

final class Book {
    final String key;
    final File file;
    String title, author, language, subject, date, summary;

    private Book(File file) {
        this.file = file;
        key = file.getName().replace(".epub", "");
    }

    private static List<Book> read;

    /** The folder's books, newest first: read once, as the folder stays as it is while the server runs. */
    static synchronized List<Book> all() throws IOException {
        if (read != null) {
            return new ArrayList<Book>(read);
        }
        List<Book> books = new ArrayList<Book>();
        File[] files = new File(LocalServer.SETTINGS_DIR + "books").listFiles((dir, name) -> name.endsWith(".epub"));
        for (File file : files == null ? new File[0] : files) {
            Book book = new Book(file);
            Document opf = EpubPackage.read(new ZLPhysicalFile(file)).Opf;
            book.title = dc(opf, "title");
            book.author = dc(opf, "creator");
            book.language = dc(opf, "language");
            book.subject = dc(opf, "subject");
            book.date = dc(opf, "date");
            book.summary = dc(opf, "description");
            books.add(book);
        }
        books.sort(Comparator.comparing((Book b) -> b.date).reversed());
        read = books;
        return new ArrayList<Book>(read);
    }

    /** The books that hold any of the words (in title, author, subject or description), most words first. */
    static List<Book> matching(String words) throws IOException {
        Map<Book, Integer> found = new LinkedHashMap<Book, Integer>();
        for (Book book : all()) {
            String text = (book.title + " " + book.author + " " + book.subject + " " + book.summary).toLowerCase(Locale.ROOT);
            for (String word : words.toLowerCase(Locale.ROOT).split("\\W+")) {
                if (!word.isEmpty() && text.contains(word)) {
                    found.merge(book, 1, Integer::sum);
                }
            }
        }
        List<Book> books = new ArrayList<Book>(found.keySet());
        books.sort(Comparator.comparing((Book book) -> found.get(book)).reversed());
        return books;
    }

    static Book byKey(String key) throws IOException {
        for (Book book : all()) {
            if (book.key.equals(key)) {
                return book;
            }
        }
        return null;
    }

    /** Sends the book's file, or its cover when cover is true; 404 for a key the folder lacks. */
    static void send(HttpExchange exchange, String key, boolean cover) throws IOException {
        Book book = byKey(key);
        if (book == null) {
            LocalServer.send(exchange, 404, "text/plain", "no book " + key);
        } else if (cover) {
            // Each cover is a 60×80 JPEG of one flat colour, with hue (the key's hashCode & 255) /
            // 255, so at most 256 hues, at saturation 0.5 and brightness 0.8. The sites this
            // serves for send a picture of the book's real cover instead.
            BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(Color.HSBtoRGB((book.key.hashCode() & 255) / 255f, 0.5f, 0.8f)));
            g.fillRect(0, 0, 60, 80);
            g.dispose();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(image, "jpeg", jpeg);
            LocalServer.send(exchange, 200, "image/jpeg", jpeg.toByteArray());
        } else {
            LocalServer.send(exchange, 200, "application/epub+zip", Files.readAllBytes(book.file.toPath()));
        }
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String dc(Document opf, String name) {
        return opf.getElementsByTagNameNS(EpubPackage.DC, name).getLength() == 0 ? ""
                : opf.getElementsByTagNameNS(EpubPackage.DC, name).item(0).getTextContent().trim();
    }
}
