/*
 * Stand-in for Project Gutenberg (www.gutenberg.org; not part of the app), offering the books of
 * stubs/server/books (Book) by their keys, in the pages the app's HtmlUtil reads:
 *   /browse/scores/top      after a search link, three top-100 book lists (yesterday, last 7 and
 *                           30 days), then three top-100 author lists, each row with its count of
 *                           downloads: the epubs this server has sent since it started (an
 *                           author's, those of the author's books). Books rank by downloads, then
 *                           newest first; authors by downloads, then as their books come. This
 *                           server keeps one count, so the three periods show the same list; a
 *                           list repeats its rows to make the 100 that the app counts
 *   /browse/authors/<letter>   each author of that letter: <h2> name, then a <ul> of the books
 *   /cache/epub/<key>/pg<key>.epub   a book, each request counted as a download
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class GutenbergSite implements HttpHandler {
    private static final Pattern EPUB = Pattern.compile("/cache/epub/([^/]+)/pg\\1\\.epub");
    private static final String SEARCH = "<a href=\"/ebooks/search/\">Search</a>\n";
    /** The epubs sent, by book key. */
    private static final Map<String, Integer> DOWNLOADS = new ConcurrentHashMap<String, Integer>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        List<Book> books = Book.all();
        Matcher epub = EPUB.matcher(path);
        StringBuilder page = new StringBuilder("<html><body>\n");
        if (epub.matches()) {
            DOWNLOADS.merge(epub.group(1), 1, Integer::sum);
            Book.send(exchange, epub.group(1), false);
            return;
        } else if (path.equals("/browse/scores/top")) {
            page.append(SEARCH);
            books.sort(Comparator.comparing((Book book) -> DOWNLOADS.getOrDefault(book.key, 0)).reversed());
            Map<String, Integer> authors = new LinkedHashMap<String, Integer>();
            books.forEach(book -> authors.merge(book.author, DOWNLOADS.getOrDefault(book.key, 0), Integer::sum));
            List<String> authorRanks = new ArrayList<String>(authors.keySet());
            authorRanks.sort(Comparator.comparing((String author) -> authors.get(author)).reversed());
            for (int period = 1; period <= 6; period++) {
                List<?> ranked = period <= 3 ? books : authorRanks;
                page.append("<h2>Top 100 ").append(period <= 3 ? "EBooks" : "Authors").append("</h2>\n<ol>\n");
                for (int rank = 0; rank < 100; rank++) {
                    Object row = ranked.get(rank % ranked.size());
                    if (row instanceof Book) {
                        Book book = (Book) row;
                        // The search link and these /ebooks/<key> links lead to paths this site
                        // does not serve, so following them gives a 404, unlike Project Gutenberg,
                        // where they open its search and each book's page.
                        page.append("<li><a href=\"/ebooks/").append(book.key).append("\">").append(Book.esc(book.title + " by " + book.author))
                                .append(" (").append(DOWNLOADS.getOrDefault(book.key, 0)).append(")</a></li>\n");
                    } else {
                        page.append("<li><a href=\"/browse/authors/").append(letter((String) row)).append("#a").append(Math.abs(row.hashCode()))
                                .append("\">").append(Book.esc((String) row)).append(" (").append(authors.get(row)).append(")</a></li>\n");
                    }
                }
                page.append("</ol>\n");
            }
        } else if (path.startsWith("/browse/authors/")) {
            String letter = path.substring("/browse/authors/".length());
            List<String> done = new ArrayList<String>();
            for (Book book : books) {
                if (letter(book.author).equals(letter) && !done.contains(book.author)) {
                    done.add(book.author);
                    page.append("<h2><a name=\"a").append(Math.abs(book.author.hashCode())).append("\">").append(Book.esc(book.author))
                            .append("</a></h2>\n<ul>\n");
                    books.stream().filter(other -> other.author.equals(book.author)).forEach(other -> page.append("<li><a href=\"/ebooks/")
                            .append(other.key).append("\">").append(Book.esc(other.title)).append("</a></li>\n"));
                    page.append("</ul>\n");
                }
            }
        } else {
            LocalServer.send(exchange, 404, "text/plain", "no page " + path);
            return;
        }
        LocalServer.send(exchange, 200, "text/html", page + "</body></html>");
    }

    /** The author list's letter: the first of the last name, in lower case. */
    private static String letter(String author) {
        return author.substring(author.lastIndexOf(' ') + 1, author.lastIndexOf(' ') + 2).toLowerCase(Locale.ROOT);
    }
}
