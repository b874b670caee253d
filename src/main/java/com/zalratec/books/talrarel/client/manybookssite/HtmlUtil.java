/*
 * Downloads remote pages and feeds, extracts book and category entries with regular expressions or
 * a SAX handler, and wraps them in ManybookData typed 1 for category lists and 2 for book lists.
 * Feed methods parse first and then derive each book's tid, cover and epub URLs from its link;
 * scraping methods build those fields straight from the matched hrefs. Each list method catches
 * its I/O errors, prints them and still returns a typed ManybookData. Cover images for a title are
 * looked up separately with a Google Books query sent through HttpManager.
 */
package com.zalratec.books.talrarel.client.manybookssite;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class HtmlUtil {

	/**
	 * These pick which block of 100 links the top-list methods keep from the scores page; any
	 * other value keeps none.
	 */
	public static final int TOP_YESTERDAY = 1;
	public static final int TOP_LAST_7_DAYS = 2;
	public static final int TOP_LAST_30_DAYS = 3;
	ManybookData data = new ManybookData();
	/** URL parameters for the Google Books API */
	  private static final String PARAM_MAX_RESULTS = "max-results";
	  private static final String PARAM_START_INDEX = "start-index";

	  private static final String API_REST_URL = "/books/feeds/volumes";

	  private static final String API_ITEM_LOOKUP = "q";

	  /**
	   * Start index 1 with max results 1 asks for only the first matching volume, whose image link
	   * executeRequest extracts.
	   */
	  private static final String VALUE_START_INDEX = "1";
	  private static final String VALUE_MAX_RESULTS = "1";
	  
	/**
	 * Reads UTF-8 line by line and ends every line with a newline, so "a\r\nb" gives "a\nb\n"; a
	 * null stream gives "" and the stream is closed even when reading fails.
	 */
	public static String convertStreamToString(InputStream is)
            throws IOException {
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"));
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            } finally {
                is.close();
            }
            return sb.toString();
        } else {
            return "";
        }
    }
	 /**
	  * Any exception, including one thrown while formatting a book, is printed and leaves the
	  * result with type 2 but no list.
	  */
	 public static ManybookData getManyBooksbookFromUrl(String urlString) {
			ManybookData data = new ManybookData();
		 try {
				URL url = new URL(urlString);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true); // the handlers match on localName
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// Do not resolve external entities of the remote feed
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				ManyBooksHandle theRssHandler = new ManyBooksHandle();
				xr.setContentHandler(theRssHandler);
				InputStream inputStream = url.openStream();
				InputSource is =new InputSource(inputStream);
				// Tells the parser to decode the feed bytes as ISO-8859-1; the Gutenberg variant
				// sets no encoding.
				is.setEncoding("iso-8859-1");
				xr.parse(is);
				ArrayList<ManybooksBook> books = theRssHandler.getData();
				checkManyBook(books);
				data.setData(theRssHandler.getData());
			} catch (Exception ee) {
				ee.printStackTrace();

			}
			data.setType(2);
			return data;
	 }
	 /**
	  * Same SAX pipeline as getManyBooksbookFromUrl, but books get Gutenberg epub URLs keyed by
	  * the text after /ebooks/ and an empty cover URL.
	  */
	 public static ManybookData getGutenbergBooksbookFromUrl(String urlString) {
			ManybookData data = new ManybookData();
		 try {
				URL url = new URL(urlString);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true); // the handlers match on localName
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// Do not resolve external entities of the remote feed
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				ManyBooksHandle theRssHandler = new ManyBooksHandle();
				xr.setContentHandler(theRssHandler);
				InputStream inputStream = url.openStream();
				InputSource is =new InputSource(inputStream);
				xr.parse(is);
				ArrayList<ManybooksBook> books = theRssHandler.getData();
				checkGutenbergBooks(books);
				data.setData(theRssHandler.getData());
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			data.setType(2);
			return data;
	 }
	 private static void checkManyBook(ArrayList<ManybooksBook> books){
		 int size = books.size();
		 for(int i = 0; i < size; i++){
			 ManybooksBook book = books.get(i);
			 ManyBookformat(book);
		 }
	 }
	 /**
	  * 
	  * @param book
	  * Sets the tid, cover image address and epub download address of a manybooks book
	  */
	 public static void ManyBookformat(ManybooksBook book){
		 String link = book.getLink();
		 // Only links on the manybooks.net host are formatted; other books keep their fields
		 // unchanged.
		 if(link.contains("http://manybooks.net")){
			 // Removing "http:/" leaves a leading slash and the appended slash closes the last
			 // segment, so every segment sits between two slashes.
			 link = link.replace("http:/", "");
			 String tid = "";
			 link += "/";
			 int x = 0;
			 int y = -1;
			 int length = link.length();
			 for(x = 0; x < length; x++){
				 if(link.charAt(x) == '/'){
					 y++;
					 String sub = link.substring(y, x);
					 y = x;
					 if(sub.contains(".html")){
						 tid = sub.replace(".html", "");
					 }
				 }
			 }
			tid = tid.trim();
			book.setTid(tid);
			String letters = "";
			String others = "";
			length = tid.length();
			char c;
			// Lowercase a-z go to letters and the rest to others. A tid with no lowercase letter
			// leaves letters empty, and letters.charAt(0) below throws.
			for(x = 0 ; x < length; x++){
				c = tid.charAt(x);
				if(c < 'a' || c >'z')
				   others += c;
				else
					letters += c;
			}
			// An embedded image in the description selects original_covers, otherwise
			// automatic_covers; tid "abc123" gives .../a/abc/abc123-thumb.jpg.
			String description = book.getDescription();
			String imagDownLoadURL;
			if(description.contains("img src="))
				imagDownLoadURL ="http://manybooks.net/original_covers/"+letters.charAt(0)+"/" + letters +"/"+ tid+"-thumb.jpg";
			else 
				imagDownLoadURL ="http://manybooks.net/automatic_covers/"+letters.charAt(0)+"/" + letters +"/"+ tid+"-thumb.jpg";
			// The file name is the tid followed directly by "epub.epub", e.g. "abc123epub.epub".
			String bookDownloadURL = "http://s3.amazonaws.com/manybooksepub/"+tid+"epub.epub";
			book.setBookDownloadURL(bookDownloadURL);
			book.setImagDownLoadURL(imagDownLoadURL);
		 }
		
	 }
	 private static void checkGutenbergBooks(ArrayList<ManybooksBook> books){
		 int size = books.size();
		 for(int i = 0; i < size; i++){
			 ManybooksBook book = books.get(i);
			 String link = book.getLink();
			// ".../ebooks/1342" gives tid 1342 and .../cache/epub/1342/pg1342.epub; without
			// "/ebooks/" indexOf returns -1 and the text from offset 7 is taken.
			int index = link.indexOf("/ebooks/");
			String tid = link.substring(index+8).trim();
			book.setTid(tid);
			book.setBookDownloadURL("http://www.gutenberg.org/cache/epub/"+tid+"/pg"+tid+".epub");
			book.setImagDownLoadURL("");
		 }
	 }
	/**
	 * Turns anchors marked class="larger" into type-1 categories with site-absolute links; names
	 * and hrefs cannot contain a double quote, and a failed download sets no list.
	 */
	public static ManybookData getManyBooksCategoriesFromUrl(String urlString) {
		ManybookData data = new ManybookData();
		ArrayList<ManybooksCategory> categories = new ArrayList<ManybooksCategory>();
		try {
			URL url = new URL(urlString);
			InputStream in = url.openStream();
			String source = convertStreamToString(in);
			Pattern pattern = Pattern
					.compile("<a href=\"([^\"]*?)\" class=\"larger\">([^\"]*?)</a>");
			Matcher matcher = pattern.matcher(source);
			String valueString;
			String link;
			ManybooksCategory category;
			while (matcher.find()) {
				category = new ManybooksCategory();
				link = "http://manybooks.net" + matcher.group(1).trim();
				valueString = matcher.group(2).trim();
				category.setCategoryName(valueString);
				category.setLink(link);
				categories.add(category);
			}
			data.setData(categories);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		data.setType(1);
		return data;
	}
	/**
	 * Counts /ebooks/ anchors in page order and keeps one window: TOP_YESTERDAY the 2nd to 101st,
	 * TOP_LAST_7_DAYS the 102nd to 201st, TOP_LAST_30_DAYS the 202nd to 301st. The title doubles
	 * as description.
	 */
	public static ManybookData getTOPBooksFromGutenberg(int type){
		ManybookData data = new ManybookData();
		ArrayList<ManybooksBook> books = new ArrayList<ManybooksBook>();
		try {
			URL url = new URL("http://www.gutenberg.org/browse/scores/top");
			InputStream in = url.openStream();
			String source = convertStreamToString(in);
			Pattern pattern = Pattern
					.compile("<a href=\"/ebooks/([^\"]*)\">([\\s\\S]*?)</a>");
			Matcher matcher = pattern.matcher(source);
			int count = 0;
			while(matcher.find()){
				count++;
				if(type == TOP_YESTERDAY&&count>1&&count<=101){
					String bookName = matcher.group(2);
					String bookID = matcher.group(1);
					String link = "http://www.gutenberg.org/cache/epub/"+bookID+"/pg"+bookID+".epub";
					ManybooksBook book = new ManybooksBook();
					book.setBookDownloadURL(link);
					book.setTitle(bookName);
					book.setImagDownLoadURL("");
					book.setTid(bookID);
					book.setDescription(bookName);
					books.add(book);
				}else if(type == TOP_LAST_7_DAYS&&count>101&&count<=201){
					
					String bookName = matcher.group(2);
					String bookID = matcher.group(1);
					String link = "http://www.gutenberg.org/cache/epub/"+bookID+"/pg"+bookID+".epub";
					ManybooksBook book = new ManybooksBook();
					book.setBookDownloadURL(link);
					book.setTitle(bookName);
					book.setImagDownLoadURL("");
					book.setTid(bookID);
					book.setDescription(bookName);
					books.add(book);
				}else if(type == TOP_LAST_30_DAYS&&count>201&&count<=301){
					String bookName = matcher.group(2);
					String bookID = matcher.group(1);
					String link = "http://www.gutenberg.org/cache/epub/"+bookID+"/pg"+bookID+".epub";
					ManybooksBook book = new ManybooksBook();
					book.setBookDownloadURL(link);
					book.setTitle(bookName);
					book.setImagDownLoadURL("");
					book.setTid(bookID);
					book.setDescription(bookName);
					books.add(book);
				}
			}
			data.setData(books);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Runs on the error path too, so a failed download returns an empty book list.
		data.setData(books);
		data.setType(2);
		return data;
	}
	/**
	 * Builds a book from every /ebooks/ anchor except the first; link and download URL both point
	 * at the epub file, and <br> in the title becomes a space.
	 */
	public static ManybookData getBooksFromGutenberg(String link){
		ManybookData data = new ManybookData();
		ArrayList<ManybooksBook> books = new ArrayList<ManybooksBook>();
		try {
			URL url = new URL(link);
			InputStream in = url.openStream();
			String source = convertStreamToString(in);
			Pattern pattern = Pattern
					.compile("<a href=\"/ebooks/([^\"]*?)\">([^\"]*?)</a>");
			Matcher matcher = pattern.matcher(source);
			int count = 0;
			while (matcher.find()) {
				if(count>0){
					ManybooksBook book = new ManybooksBook();
					String tid = matcher.group(1).trim();
					link = "http://www.gutenberg.org/ebooks/" + tid;
					String description = matcher.group(2).trim();;
					description = description.replace("<br>", " ");
					book.setTid(tid);
					book.setDescription(description);
					book.setTitle(description);
					book.setBookDownloadURL("http://www.gutenberg.org/cache/epub/"+tid+"/pg"+tid+".epub");
					book.setImagDownLoadURL("");
					book.setLink("http://www.gutenberg.org/cache/epub/"+tid+"/pg"+tid+".epub");
					books.add(book);
				}
				count++;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		data.setData(books);
		data.setType(2);
		return data;
	}
	/**
	 * Same windowing over /browse/authors/ anchors, but starting at the first: 1st to 100th, 101st
	 * to 200th, 201st to 300th, returned as type-1 categories.
	 */
	public static ManybookData getTopAuthorFromGutenberg(int type) {
		ArrayList<ManybooksCategory> categories = new ArrayList<ManybooksCategory>();
		ManybookData data = new ManybookData();
		try {
			URL url = new URL("http://www.gutenberg.org/browse/scores/top");
			InputStream in = url.openStream();
			String source = convertStreamToString(in);
			Pattern pattern = Pattern
					.compile("<a href=\"(/browse/authors/[^\"]*?)\">([^\"]*?)</a>");
			int category_count = 0;
			Matcher matcher = pattern.matcher(source);
			String link;
			ManybooksCategory category;
			while(matcher.find()){
				category_count ++;
				if(type == TOP_YESTERDAY&&category_count>0&&category_count<=100){
					link = "http://www.gutenberg.org" + matcher.group(1).trim();
					category = new ManybooksCategory(matcher.group(2),link);
					categories.add(category);
				}else if(type == TOP_LAST_7_DAYS&&(category_count>100&category_count<=200)){
					link = "http://www.gutenberg.org" + matcher.group(1).trim();
					category = new ManybooksCategory(matcher.group(2),link);
					categories.add(category);
				}else if(type == TOP_LAST_30_DAYS&&(category_count>200&category_count<=300)){
					link = "http://www.gutenberg.org" + matcher.group(1).trim();
					category = new ManybooksCategory(matcher.group(2),link);
					categories.add(category);
				}
			}
			data.setData(categories);
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		data.setType(1);
		return data;
	}
	/**
	 * Returns the trimmed text after the first "/ebooks/", or null when the link lacks it.
	 */
	public static String getTidInGutenbergLink(String link){
		String tid = null;
		if(link.contains("/ebooks/")){
			int index = link.indexOf("/ebooks/");
			tid = link.substring(index+8).trim();
		}
		return tid;
	}
	public static String formatBookDownLoadURL(String tid){
		return "http://www.gutenberg.org/cache/epub/"+tid+"/pg"+tid+".epub";
	}
	/**
	 * Returns the trimmed text before the first " by ". The input must contain " by ".
	 */
	static String getTitle(String bookTitle){
		// "Title by Name" finds " by " at 5 and returns "Title".
		int index = bookTitle.indexOf(" by ");
		return bookTitle.substring(0,index).trim();
	}
	/**
	 * Returns the trimmed text after the first " by ". The input must contain " by ".
	 */
	static String getAuthor(String bookTitle){
		// "Title by Name" gives 5 + 4 = 9 and returns "Name"; without " by " the index is 3, so
		// the text from offset 3 comes back.
		int index = bookTitle.indexOf(" by ")+4;
		return bookTitle.substring(index).trim();
	}
	/**
	 * Finds the author's h2 section on an author listing page and turns each link in its list,
	 * except the one labelled Wikipedia, into a type-2 book.
	 */
	public static ManybookData getBookByAuthorInGutenburg(String urlString,String authorName){
		ManybookData data = new ManybookData();
		ArrayList<ManybooksBook> books = new ArrayList<ManybooksBook>();
		try {
			URL url = new URL(urlString);
			HttpURLConnection   urlConn   =   (HttpURLConnection)url.openConnection();
			// Connecting gives up after 30 seconds.
			urlConn.setConnectTimeout(30 * 1000);
			urlConn.setRequestProperty("characterSet", "UTF-8");
			InputStream in = urlConn.getInputStream();
			String input = convertStreamToString(in);
			// The heading text must start with the name; only parentheses are escaped, so other
			// regex metacharacters keep their meaning. [\n/<ul>]* skips the newline and <ul> tag
			// after the heading, and the lazy group stops at the first </ul>.
			String regex_parent ="<h2><a name=\"([^\"]+)\">("+authorName.replace("(", "\\(").replace(")", "\\)")+"[^\"]*)</a></h2>[\n/<ul>]*([\\s\\S]*?</ul>)";
			String regex_children ="<a href=\"([^\"]+)\">(.+)?</a>";
			Pattern p;
			Matcher m;
			p = Pattern.compile(regex_parent);
			m = p.matcher(input);
			String parent = null;
			//fetch all authors and books 
			ManybooksBook book;
			// Each match overwrites parent, so only the last matching section is used.
			while (m.find()) {
				parent = input.substring(m.start(), m.end());
				System.out.println(parent);              
			}
			//fetch title and link in paragraph
			Pattern p_book = Pattern.compile(regex_children);
			if (parent != null) {
				m = p_book.matcher(parent);
				String link;
				String tid;
				while (m.find()) {
					if(!m.group(2).trim().equals("Wikipedia")){
						link = m.group(1);
						String bookTitle = m.group(2);
						book = new ManybooksBook();
						book.setTitle(bookTitle);
						// The tid is null when the href lacks /ebooks/, and the concatenation then
						// writes "null" into the download URL.
						tid = getTidInGutenbergLink(link);
						book.setTid(tid);
						book.setBookDownloadURL(formatBookDownLoadURL(tid));
						book.setImagDownLoadURL("");
						book.setLink("http://www.gutenberg.org"+link);
						books.add(book);
					}
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		data.setData(books);
		data.setType(2);
		return data;
	}
	/**
	 * Removes a parenthesised digit run, so "Name (12)" becomes "Name"; "()" also matches since
	 * \d* allows no digits, and with no match the input comes back untrimmed.
	 */
	public static String formatAuthor(String authorString){
		String regex_format ="\\(\\d*\\)";
		Pattern p = Pattern.compile(regex_format);
		Matcher m = p.matcher(authorString);
		String finalAuthorName = authorString;
		while(m.find()){
			String con = authorString.substring(m.start(), m.end());
			System.out.println(con);
			finalAuthorName = authorString.replace(con, "").trim();
		}
		System.out.println(finalAuthorName);
		return finalAuthorName;
	}
	
	/**
	 * Asks Google Books over plain HTTP for the first volume matching the title and returns its
	 * image link, or "" when the request fails.
	 */
	public static String searchBooksImageUrlByBookTitle(String title){
		String result = "";
		Uri.Builder uri = HtmlUtil.buildSearchBooksQuery(title);
        String uriString = uri.build().toString();
        
        HttpGet request = new HttpGet(uriString);

        try {
            HttpHost host = new HttpHost("books.google.com", 80, "http");
            result = executeRequest(host, request);
        } catch (IOException e) {
            
        }
		return result;
	}
	/**
     * Builds the Google Books search uri for the given query. Used with a HttpGet
     *
     * @return a uri builder for HTTP GET
     */
    static Uri.Builder buildSearchBooksQuery(String query) {
        Uri.Builder uri = buildGetMethod();
        // Title "Emma" gives /books/feeds/volumes?q=Emma&start-index=1&max-results=1; the host
        // comes from the HttpHost passed to executeRequest.
        uri.appendQueryParameter(API_ITEM_LOOKUP, query);
        uri.appendQueryParameter(PARAM_START_INDEX, VALUE_START_INDEX);
        uri.appendQueryParameter(PARAM_MAX_RESULTS, VALUE_MAX_RESULTS);

        return uri;
    }
    /**
     * Executes the request and returns the first image link of the response,
     * or an empty string.
     * @throws IOException
     */
	private static String executeRequest(HttpHost host, HttpGet request)
			throws IOException {
		HttpResponse response = null;
		HttpEntity entity = null;
		String result = "";
		try {
			// A status other than 200 leaves result empty.
			response = HttpManager.execute(host, request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				entity = response.getEntity();
				InputStream in = entity.getContent();
				String incoming = convertStreamToString(in);
				// Takes the href of the first link typed image/x-unknown and turns &amp; back into
				// &.
				Pattern pattern = Pattern
						.compile("<link rel='([^']+)' type='image/x-unknown' href='([^']+)'/>");
				Matcher matcher = pattern.matcher(incoming);
				if (matcher.find()) {
					result = matcher.group(2);
					result = result.replace("&amp;", "&");
				} else {
					result = "";
				}
			}
		}

		finally {
			// Consuming the entity releases the connection even when reading or matching throws.
			if (entity != null) {
				entity.consumeContent();
			}
		}
		return result;

	}
    /**
     * Builds the basic Google Books API uri for a item lookup
     *
     * @return a uri builder suitable for HTTP GET
     */
    private static Uri.Builder buildGetMethod() {

        Uri.Builder builder = new Uri.Builder();
        builder.path(API_REST_URL);

        return builder;
    }

}
