/*
 * Stand-in for the Atom (OPDS) catalogue sites the app browses (not part of the app): Feedbooks,
 * Blazer, Avayewn and the app's own book servers (shelfserver, ebookstore), told apart by the
 * Host header and all offering the books of stubs/server/books (Book). Under any folder:
 *   .../catalog.atom        a catalogue: all books, subjects, and an about page (HTML)
 *   .../subjects.atom       a catalogue of the books' subjects
 *   .../<name>.atom         a book feed, PAGE books a page with a rel="next" link: ?subject= and
 *                           ?query= (search.atom) filter it; recommended.atom is one page
 *   .../<name>.html         an HTML page listing the books
 *   /download/<key>.epub, /covers/<key>.jpg   the book and its cover
 *   /site/BookStorage/<name>   a book of the app's own store, which the app puts on a new shelf:
 *                              the files of stubs/server/books/BookStorage, in no catalogue
 * A catalogue's entries link by path on the same host (/folder/name), as catalogues commonly
 * do; every other link is absolute, on the asking host.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

final class CatalogSite implements HttpHandler {
    /**
     * Two books per page, far fewer than the catalogues this stands in for put on a page, so even
     * a small folder of books brings rel="next" links and several pages.
     */
    private static final int PAGE = 2;
    private static final String ATOM = "application/atom+xml";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String folder = host + path.substring(0, path.lastIndexOf('/') + 1);
        Map<String, String> query = LocalServer.query(exchange.getRequestURI().getRawQuery());
        List<Book> books = Book.all();
        if (path.startsWith("/download/") || path.startsWith("/covers/")) {
            Book.send(exchange, name.substring(0, name.lastIndexOf('.')), path.startsWith("/covers/"));
        } else if (path.startsWith("/site/BookStorage/")) {
            File stored = new File(LocalServer.SETTINGS_DIR + "books/BookStorage", name);
            if (stored.isFile()) {
                LocalServer.send(exchange, 200, "application/epub+zip", Files.readAllBytes(stored.toPath()));
            } else {
                LocalServer.send(exchange, 404, "text/plain", "no book " + name);
            }
        } else if (name.endsWith(".html")) {
            StringBuilder page = new StringBuilder("<html><body><h1>" + books.size() + " books</h1><ul>");
            for (Book book : books) {
                page.append("<li>").append(Book.esc(book.title + " by " + book.author)).append("</li>");
            }
            LocalServer.send(exchange, 200, "text/html", page + "</ul></body></html>");
        } else if (name.equals("catalog.atom") || name.equals("subjects.atom")) {
            // title|content|the newest date of the entry's books -> link
            Map<String, String> entries = new LinkedHashMap<String, String>();
            if (name.equals("catalog.atom")) {
                entries.put("All books|" + books.size() + " books|" + newest(books), folder + "books.atom");
                entries.put("Subjects|Books by subject|" + newest(books), folder + "subjects.atom");
                // The about link leads to the same book list that every other .html name returns,
                // not to a page that describes the catalogue.
                entries.put("About|This catalogue|" + newest(books), folder + "about.html");
            } else {
                TreeSet<String> subjects = new TreeSet<String>();
                books.forEach(book -> subjects.add(book.subject));
                for (String subject : subjects) {
                    List<Book> ofSubject = books.stream().filter(book -> book.subject.equals(subject)).collect(Collectors.toList());
                    entries.put(subject + "|" + ofSubject.size() + " books|" + newest(ofSubject),
                            folder + "books.atom?subject=" + URLEncoder.encode(subject, StandardCharsets.UTF_8));
                }
            }
            StringBuilder feed = feed(host + path, name);
            entries.forEach((title, href) -> feed.append("<entry><title>").append(title.split("\\|")[0]).append("</title><id>")
                    .append(Book.esc(href)).append("</id><updated>").append(title.split("\\|")[2]).append("T00:00:00Z</updated><content type=\"text\">")
                    .append(title.split("\\|")[1]).append("</content><link type=\"").append(href.endsWith(".html") ? "text/html" : ATOM)
                    .append("\" href=\"").append(Book.esc(href.substring(host.length()))).append("\"/></entry>"));
            LocalServer.send(exchange, 200, ATOM, feed + "</feed>");
        } else if (name.endsWith(".atom")) {
            if (query.get("query") != null) {
                books = Book.matching(query.get("query"));
            }
            books.removeIf(book -> query.get("subject") != null && !book.subject.equals(query.get("subject")));
            int page = Integer.parseInt(query.getOrDefault("page", "1"));
            int size = name.equals("recommended.atom") ? books.size() : PAGE;
            StringBuilder feed = feed(host + path, name);
            if (page * size < books.size()) {
                query.put("page", String.valueOf(page + 1));
                StringBuilder next = new StringBuilder();
                query.forEach((key, value) -> next.append(next.length() == 0 ? "?" : "&").append(key).append('=')
                        .append(URLEncoder.encode(value, StandardCharsets.UTF_8)));
                feed.append("<link rel=\"next\" type=\"" + ATOM + "\" href=\"").append(Book.esc(host + path + next)).append("\"/>");
            }
            for (Book book : books.subList(Math.min((page - 1) * size, books.size()), Math.min(page * size, books.size()))) {
                // The download and cover links carry only a type and no rel, whereas OPDS
                // catalogues mark them with the OPDS acquisition and image rel values.
                feed.append("<entry><title>").append(Book.esc(book.title)).append("</title><id>urn:").append(book.key)
                        .append("</id><author><name>").append(Book.esc(book.author)).append("</name><uri>").append(folder)
                        .append("search.atom?query=").append(URLEncoder.encode(book.author, StandardCharsets.UTF_8))
                        .append("</uri></author><updated>").append(book.date).append("T00:00:00Z</updated><dcterms:language>")
                        .append(book.language).append("</dcterms:language><dcterms:issued>").append(book.date, 0, 4)
                        .append("</dcterms:issued><category label=\"").append(Book.esc(book.subject)).append("\"/><summary>")
                        .append(Book.esc(book.summary)).append("</summary><link type=\"application/epub+zip\" href=\"").append(host)
                        .append("/download/").append(book.key).append(".epub\"/><link type=\"image/jpeg\" href=\"").append(host)
                        .append("/covers/").append(book.key).append(".jpg\"/></entry>");
            }
            LocalServer.send(exchange, 200, ATOM, feed + "</feed>");
        } else {
            LocalServer.send(exchange, 404, "text/plain", "no page " + path);
        }
    }

    /** The date of the newest of the books (the epoch for none). */
    private static String newest(List<Book> books) {
        return books.stream().map(book -> book.date).max(String::compareTo).orElse("1970-01-01");
    }

    private static StringBuilder feed(String id, String title) {
        return new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\""
                + " xmlns:dcterms=\"http://purl.org/dc/terms/\"><id>" + Book.esc(id) + "</id><title>" + title + "</title>");
    }
}
