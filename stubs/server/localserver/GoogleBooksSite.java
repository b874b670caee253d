/*
 * Stand-in for Google Books (books.google.com; not part of the app), where the app looks up the
 * covers of books that have none, offering the books of stubs/server/books (Book):
 *   /books/feeds/volumes?q=<words>&max-results=<n>   an Atom feed of the matching books, each
 *                                                    with its thumbnail link (single quotes)
 *   /books/content?id=<key>                          the cover (GET or HEAD)
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;

final class GoogleBooksSite implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = LocalServer.query(exchange.getRequestURI().getRawQuery());
        if (path.equals("/books/content")) {
            // The printsec and img parameters of the cover link are ignored: every id gets the
            // flat-colour 60×80 JPEG from Book.send, where Google Books returns the volume's
            // front-cover image.
            Book.send(exchange, query.getOrDefault("id", ""), true);
        } else if (path.equals("/books/feeds/volumes")) {
            List<Book> books = Book.matching(query.getOrDefault("q", ""));
            StringBuilder feed = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?><feed xmlns='http://www.w3.org/2005/Atom'>");
            for (Book book : books.subList(0, Math.min(books.size(), Integer.parseInt(query.getOrDefault("max-results", "10"))))) {
                feed.append("<entry><title>").append(Book.esc(book.title)).append("</title><link rel='http://schemas.google.com/books/2008/thumbnail'")
                        .append(" type='image/x-unknown' href='http://books.google.com/books/content?id=").append(book.key)
                        .append("&amp;printsec=frontcover&amp;img=1'/></entry>");
            }
            LocalServer.send(exchange, 200, "application/atom+xml", feed + "</feed>");
        } else {
            LocalServer.send(exchange, 404, "text/plain", "no page " + path);
        }
    }
}
