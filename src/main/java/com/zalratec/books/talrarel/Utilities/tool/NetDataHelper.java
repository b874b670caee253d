/*
 * Fetches paged Atom book feeds and generic feeds over HTTP and parses them with SAX into model
 * objects. getBooksFromURL normalizes the feed URL and builds the paged URL. It then either
 * replays a cached page or parses a fresh one through FeedBooksBookHandle, and it sets the shared
 * hasNextBookPage flag in both cases. getDataFromURL does a single uncached parse through
 * FeedHandle. Cover images are saved under the SD card root with a name taken from the URL hash,
 * then decoded from that file. All state is static, so every caller shares the caches and flags.
 */
package com.zalratec.books.talrarel.Utilities.tool;

import android.graphics.Bitmap;

import com.android.BitmapFactory;
import com.zalratec.books.talrarel.client.netcategory.FeedBooksBookHandle;
import com.zalratec.books.talrarel.client.netcategory.FeedHandle;
import com.zalratec.books.talrarel.model.NetBookCacheInfo;
import com.zalratec.books.talrarel.model.NetBookInfo;
import com.zalratec.books.talrarel.model.NetCategoryCacheInfo;
import com.zalratec.books.talrarel.model.NetDataInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class NetDataHelper {

	private static String TAG = NetDataHelper.class.getSimpleName();
	public static HashMap<String , NetCategoryCacheInfo> netCategoryListHashMap = new HashMap<String , NetCategoryCacheInfo>();  //缓存已经加载的网络书籍首页数据，key为URL
	public static HashMap<String , NetBookCacheInfo> netBookListHashMap = new HashMap<String , NetBookCacheInfo>();  //缓存已经加载的网络搜索书籍列表数据，key为URL
	public static HashMap<String , NetDataInfo> netDataHashMap = new HashMap<String , NetDataInfo>();  //缓存已经加载的网络数据，key为URL
	
	public static boolean hasNextCategoryPage = false;  //是否允许获取下一页数据（网上数据都是分页获取）
	public static boolean hasNextBookPage = false;  //是否允许获取下一页数据（网上数据都是分页获取）
	
	/* 根据URL读取xml文件转放成书籍列表 */
	public static ArrayList<NetBookInfo> getBooksFromURL(String urlToRssFeed , int requestNum){
		// Spaces become '+' so a typed search term stays one query value, e.g.
		// '.../search?query=war peace' becomes '.../search?query=war+peace'.
		urlToRssFeed = urlToRssFeed.trim().replace(" ", "+");
		/* 读取得到的书籍列表 */
		ArrayList<NetBookInfo> netBookList = new ArrayList<NetBookInfo>();
		
		if(!urlToRssFeed.endsWith(".atom") && !urlToRssFeed.contains("query") && !urlToRssFeed.contains("type")
				&& !urlToRssFeed.contains("author") && !urlToRssFeed.contains("series") && !urlToRssFeed.toLowerCase().contains("tags.atom?") && !urlToRssFeed.contains("added=month")){
			urlToRssFeed = urlToRssFeed + ".atom";
		} else if(urlToRssFeed.contains("http://www.feedbooks.com/list")){
			urlToRssFeed = urlToRssFeed + ".atom";   //处理url为http://www.feedbooks.com/list?l=en格式的URL
		}
		
		try {
			/* 信息缓存的唯一标识，网络服务器路径地址 */
			String cacheKey = null;
			/* 网络书籍加载缓存信息 */
			NetBookCacheInfo netBookCacheInfo;
			/* 拼接出翻一页后对应的完整URL */
			URL url = null;
			// Page 1 requests the normalized URL as is; later pages add a page parameter whose
			// form depends on the host and on whether a query string exists.
			if(requestNum == 1){
				/* 第一次请求网络数据 */
				cacheKey = urlToRssFeed.trim();
				url = new URL(cacheKey);
			} else {
				if(urlToRssFeed.contains("query") || urlToRssFeed.contains("added=month")){
					if(urlToRssFeed.contains("http://www.feedbooks.com/")){
						if(!urlToRssFeed.contains("added=month")){
							// The page goes before the query: for '.../search.atom?query=x' and
							// page 2, queryIndex - 1 drops the '?', giving
							// '.../search.atom?page=2&query=x'.
							int queryIndex = urlToRssFeed.trim().indexOf("query");
							String urlPart1 = urlToRssFeed.trim().substring(0 , queryIndex - 1) ;
							String urlPart2 = urlToRssFeed.trim().substring(queryIndex) ;
							cacheKey = urlPart1 + "?page=" + requestNum + "&" + urlPart2;
							url = new URL(cacheKey);
						} else {
							// 'added=month' already sits in a query string, so the page follows
							// with '&', e.g. '...added=month&page=3'.
							cacheKey = urlToRssFeed.trim() + "&page=" + requestNum;
							url = new URL(cacheKey);
						}
					} else if(urlToRssFeed.contains("http://www.blazerbook.com/")){
						// This host takes the page as a ';page=N' segment. A query URL on any
						// other host sets neither key nor URL, so url.openStream() below throws
						// and the method returns null.
						cacheKey = urlToRssFeed.trim() + ";" + "page=" + requestNum;
						url = new URL(cacheKey);
					}
				} else {
					cacheKey = urlToRssFeed.trim() + "?page=" + requestNum;
					url = new URL(cacheKey);
				}
			}
			
			// Each paged URL is its own cache entry; a hit copies the stored books and restores
			// the stored next-page flag without touching the network.
			if(netBookListHashMap.get(cacheKey) != null){
				netBookCacheInfo = netBookListHashMap.get(cacheKey);
				
				netBookList.addAll(netBookCacheInfo.getBooks());
				hasNextBookPage = netBookCacheInfo.isHasNextPage();
			} else {
				SAXParserFactory saxPF = SAXParserFactory.newInstance();
				saxPF.setNamespaceAware(true); // the handlers match on localName
				SAXParser saxP = saxPF.newSAXParser();
				XMLReader xmlreader = saxP.getXMLReader();
				// Turned off before parse, so the reader does not fetch external entities that the
				// feed references.
				disableExternalEntities(xmlreader);

				/* Create a new ContentHandler and apply it to the XML-Reader */
				FeedBooksBookHandle theRssHandler = new FeedBooksBookHandle();
				xmlreader.setContentHandler(theRssHandler);
				/* Parse the xml-data from our URL */
				InputSource is = new InputSource(url.openStream());
				xmlreader.parse(is);
				
				netBookList.addAll(theRssHandler.getNetBooks());
				// The handler decides from the parsed feed whether another page exists; callers
				// read the answer through the static hasNextBookPage.
				hasNextBookPage = theRssHandler.isRequestNext();
				
				netBookCacheInfo = new NetBookCacheInfo();
				netBookCacheInfo.setBooks(netBookList);
				netBookCacheInfo.setHasNextPage(hasNextBookPage);
				netBookCacheInfo.setRequestNum(requestNum);
				
				// Only successful parses reach the cache, so a failed page is requested again on
				// the next call.
				netBookListHashMap.put(cacheKey, netBookCacheInfo);
			}
			
			return netBookList;
		} catch (Exception e) {
			e.printStackTrace();
			// A failed page has no next one, so a caller paging on the flag stops.
			hasNextBookPage = false;
			return null;
		}
	}
	
	/* 根据URL读取xml文件转放成封装了相应信息 */
	public static NetDataInfo getDataFromURL(String rootURL , String urlToRssFeed){
		NetDataInfo netDataInfo = new NetDataInfo();
		
		try {
			URL url = new URL(urlToRssFeed.trim());

			/* Get a SAXParser from the SAXPArserFactory */
			SAXParserFactory saxPF = SAXParserFactory.newInstance();
			saxPF.setNamespaceAware(true); // the handlers match on localName
			SAXParser saxP = saxPF.newSAXParser();

			/* Get the XMLReader of the SAXParser we created */
			XMLReader xmlreader = saxP.getXMLReader();
			disableExternalEntities(xmlreader);

			/* Create a new ContentHandler and apply it to the XML-Reader */
			FeedHandle theRssHandler = new FeedHandle();
			xmlreader.setContentHandler(theRssHandler);

			/* Parse the xml-data from our URL */
			InputSource is = new InputSource(url.openStream());
			xmlreader.parse(is);
			/* Parsing has finished. 上显数据的集合 */
			netDataInfo.data.addAll(theRssHandler.getFeeds());
			
			/* 设置下一页地址和网络数据类型 */
			netDataInfo.setNextURL(theRssHandler.getNextURL());
			netDataInfo.setType(theRssHandler.getType());
		} catch (Exception ee) {
			ee.printStackTrace();
			// Any failure in the URL, parser setup, network or parsing returns null instead of a
			// partly filled NetDataInfo.
			netDataInfo = null;
		}

		return netDataInfo;
	}
	
	/* 禁止解析外部实体 */
	private static void disableExternalEntities(XMLReader xmlreader) {
		// If the reader rejects the first feature, the second is not attempted; the trace is
		// printed and parsing still goes ahead.
		try {
			xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
	
	/* 获得网络下载书籍封面的缓存后的本地文件路径 */
	public static String getImageCacheFilePath(String imageFileName){
		return SDcardIO.getRootPath() + File.separator + "ImageCache" 
				+ File.separator + File.separator + imageFileName;
	}
	
	/* 生成图片缓存后文件的名称 */
	public static String formatCacheImageName(String coverUrl){
		// The name depends only on the URL string, so fetching the same cover again overwrites one
		// file; a negative hash gives names such as '-1234.png'.
		return String.valueOf(coverUrl.hashCode())+".png";
	}
	
	/* 下载网络图片并缓存到SDCard */
	public static synchronized Bitmap downloadImage(String imgUrl) {
		// Synchronized on the class, so only one download at a time writes into the cache
		// directory; any exception leaves the result null.
		Bitmap bitmap = null;
		try {
			URL objURL = new URL(imgUrl);
			HttpURLConnection objConnection = (HttpURLConnection) objURL
					.openConnection();
			objConnection.connect();
			InputStream objInputStream = objConnection.getInputStream();
			if (null != objInputStream) {
				String cacheImageFileName = formatCacheImageName(imgUrl);
				FileOutputStream fout = new FileOutputStream(getImageCacheFilePath(cacheImageFileName));
				byte[] byt = new byte[1024];
				int i = 0;
				while ((i = objInputStream.read(byt)) != -1) {
					fout.write(byt, 0, i);
				}
				
				// Decodes from the file just written, because the stream is already consumed;
				// FileOutputStream has no buffer, so every byte is in the file before fout is
				// closed.
				bitmap = BitmapFactory.decodeFile(getImageCacheFilePath(cacheImageFileName));
				if (null != objInputStream) {
					objInputStream.close();
				}
				if (null != fout) {
					fout.close();
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}
	
	/* 读取返回为接口的输入流值 */
	public static String convertInputStreamToString(InputStream inputStream) throws IOException{
        if (inputStream != null) {
            StringBuilder result = new StringBuilder();
            try {
                // Reads as UTF-8 line by line and appends '\n' after each line, so 'a\r\nb' comes
                // back as 'a\nb\n'.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line = "";
                while ((line = reader.readLine()) != null) {
                	 result.append(line).append("\n");
                }
            } finally {
                // Closed even when reading throws, so the caller gives up the stream by calling
                // this method.
                inputStream.close();
            }
            return result.toString();
        } else {
            // A null stream yields an empty string rather than an exception.
            return "";
        }
    }
}
