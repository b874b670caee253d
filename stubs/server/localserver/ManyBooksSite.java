/*
 * Stand-in for ManyBooks (manybooks.net, and s3.amazonaws.com where its epubs lie; not part of
 * the app), offering the books of stubs/server/books (Book), as the app's HtmlUtil reads it:
 *   /index.xml                  RSS 2.0 of all titles, newest first ("Title by Author" items
 *                               linking to /titles/<key>.html)
 *   /rss/category.php, /rss/language.php   HTML lists of the subjects and languages, each an
 *                               <a class="larger"> to /rss/category|language/<name>.xml (RSS)
 *   /(original|automatic)_covers/.../<key>-thumb.jpg   a cover
 *   /manybooksepub/<key>epub.epub                      a book
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ManyBooksSite implements HttpHandler {
    private static final Pattern LIST = Pattern.compile("/rss/(category|language)/(.+)\\.xml");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        List<Book> books = Book.all();
        Matcher list = LIST.matcher(path);
        if (path.endsWith("-thumb.jpg") || path.startsWith("/manybooksepub/")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            // The original_covers and automatic_covers paths, with any folders between, all give
            // the same generated flat-colour cover for the key, not a ManyBooks cover picture.
            Book.send(exchange, name.replaceFirst("(-thumb\\.jpg|epub\\.epub)$", ""), name.endsWith(".jpg"));
        } else if (path.equals("/rss/category.php") || path.equals("/rss/language.php")) {
            boolean category = path.equals("/rss/category.php");
            TreeSet<String> names = new TreeSet<String>();
            books.forEach(book -> names.add(category ? book.subject : book.language));
            StringBuilder page = new StringBuilder("<html><body><ul>");
            for (String name : names) {
                page.append("<li><a href=\"/rss/").append(category ? "category/" : "language/").append(name)
                        .append(".xml\" class=\"larger\">").append(Book.esc(name)).append("</a></li>\n");
            }
            LocalServer.send(exchange, 200, "text/html", page + "</ul></body></html>");
        } else if (path.equals("/index.xml") || list.matches()) {
            books.removeIf(book -> list.matches() && !list.group(2).equals(list.group(1).equals("category") ? book.subject : book.language));
            LocalServer.send(exchange, 200, "application/rss+xml", rss("ManyBooks", "http://manybooks.net/titles/", ".html", books));
        } else {
            LocalServer.send(exchange, 404, "text/plain", "no page " + path);
        }
    }

    /** An RSS 2.0 channel of the books, each item's link the prefix, the book's key and the suffix. */
    static String rss(String title, String prefix, String suffix, List<Book> books) {
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>" + title + "</title>");
        for (Book book : books) {
            String date = LocalDate.parse(book.date).atStartOfDay().format(DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US));
            rss.append("<item><title>").append(Book.esc(book.title + " by " + book.author)).append("</title><link>").append(prefix)
                    .append(book.key).append(suffix).append("</link><description>").append(Book.esc(book.summary))
                    .append("</description><pubDate>").append(date).append("</pubDate><guid>").append(prefix).append(book.key)
                    .append(suffix).append("</guid></item>");
        }
        return rss + "</channel></rss>";
    }
}
