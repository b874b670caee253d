/*
 * Locates the app's book folder on external storage and scans it for epub books and folders. Every
 * path is built from the mutable static root ROOT_STORAGE_PATH, which setRootStoragePath can
 * switch to "/emmc". isSDcardPrepare, getRootPath, isRootFileExist and makeRootDir read that root,
 * so a switch must happen before them to take effect. The scanners list one directory level and
 * turn entries into BookInfo or FileDirInfo records, and getFileDir and getEpubFileDir also ask
 * DatabaseManager whether each book name is already stored. The other static helpers copy and
 * delete files, read streams into strings and clean names for file names and database text.
 */
package com.zalratec.books.talrarel.Utilities.tool;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.BitmapFactory;
import com.zalratec.books.talrarel.manager.DatabaseManager;
import com.zalratec.books.talrarel.model.BookInfo;
import com.zalratec.books.talrarel.model.FileDirInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

public class SDcardIO {
	//应用在智能手机的 SDcard 上的根路径, 最后不带 "/"
	private static String ROOT_STORAGE_PATH = StorageHelper.getExternalStorageDirectory().getPath();

	private final static String appPathInSDcard = "TalrarelBooks";
	/**
	 * Built at class load from the starting root, so it matches getRootPath until the root
	 * changes.
	 */
	private static String TALRAREL_ROOT_PATH =     ROOT_STORAGE_PATH + "/" + appPathInSDcard;
	private static String TAG = SDcardIO.class.getSimpleName();
	public static final String USER_ACTION_DOWNlOADING = "downloading"; // 图书的状态 : 用户正在下载
	public static final String USER_ACTION_READING = "reading"; // 图书的状态 : 用户正在阅读
	public static final String USER_ACTION_REMOVING = "removing"; // 图书的状态:用户正在删除
	public static final String SELF_SERVER = "http://172.16.2.90/BookStorageTest";
	//--------公共常亮
	public final static String coverName = "pic.png";
	public final static String bookInfoName = "bookinfo.xml";
	public static final String backToParent = "backParent"; // 跳转至当前路径的父路径的标识
	public static final String backToRoot = "backRoot"; // 跳转至终端至SD卡的根目录的标识
	private static ArrayList<String> nameArrayList;//文件名列表
	private static ArrayList<String> pathArrayList;//文件列表

	/*
	 * 命名应用在SD卡的根文件夹
	 */
	private static String getAppPathInSDcard()
	{
		return appPathInSDcard;
	}

	/**
	 * Only "/emmc" is accepted, compared after trimming; any other value leaves both root fields
	 * unchanged and returns false.
	 */
	public static  boolean setRootStoragePath(String path){
		boolean isSetSuccess =false;
		
		if(path.trim().equals("/emmc") ){
			ROOT_STORAGE_PATH = path;
			// TALRAREL_ROOT_PATH is built from ROOT_STORAGE_PATH, so it has to be rebuilt whenever
			// the root changes. Otherwise getTalrarelRootPath would keep pointing under the old
			// root.
			TALRAREL_ROOT_PATH = ROOT_STORAGE_PATH+"/" + appPathInSDcard;
			isSetSuccess = true;
		}
		
		
		return isSetSuccess;
	}
	
	public static String getRootStoragePath(){
		return ROOT_STORAGE_PATH;
	}
	
	public static String getTalrarelRootPath(){
		return TALRAREL_ROOT_PATH;
	}
	

	/*
     * 检查SDcard是否准备就绪
     */
	public static boolean isSDcardPrepare(){
		boolean status = false;
		// With the "/emmc" root, readiness is assumed without asking for storage state; otherwise
		// the state must equal "mounted", the string Android reports for mounted external storage.
		if(ROOT_STORAGE_PATH.equals("/emmc")){
			status = true;
		}
		else{
        status = StorageHelper.getExternalStorageState().equals("mounted");
		}
        return status;

    }
    
	/*
     * 获取存储书籍的根路径:SDcard 路径 + 应用根路径
     */
    public  static  String getRootPath(){

        // Recomputed on every call from the current root. For example, root "/emmc" gives
        // "/emmc/TalrarelBooks".
        return ROOT_STORAGE_PATH + File.separator + appPathInSDcard;
    }
    

	/*
     * 检查应用所存放的根目录是否存在
     */
    public static boolean isRootFileExist(){
        boolean flag = false;
        // The same path getRootPath builds, so this checks the current root, not the one computed
        // at class load.
        String path = ROOT_STORAGE_PATH + File.separator  + getAppPathInSDcard();
        File file = new File(path);
        if (file.exists())
            flag = true;

        return flag;
    }

	/*
	 * make the root directory for this APP
	 *
     */
    public static boolean makeRootDir(){
        boolean flag = false;
        String path = ROOT_STORAGE_PATH + File.separator  + getAppPathInSDcard();
        File file = new File(path);

        // mkdir creates only the last folder, so this returns false when the folder already exists
        // and also when the storage root itself is missing.
        flag = file.mkdir();

        return flag;
    }
 
   /*
    * 获得文件(夹)名字列表
    */
   public static ArrayList<String> getNameList() {
       return nameArrayList;
   }
   
   /*
    * 获得文件(夹)路径列表
    */
   public static ArrayList<String> getPathList(){
       return pathArrayList;
   }
   
   
	/*
     * 检查文件夹是否为导入的Txt格式图书
     */
	private static boolean isTxtBookDir(String FilePath){
		File file;
		// A folder counts as a txt book only if it holds bookinfo.xml; the folder itself is not
		// checked separately.
		String filePathString = FilePath + "/" + bookInfoName;
		file=new File(filePathString);
		return file.exists();
	}

	/*
     * 检查文件夹是否为导入的Epub格式图书
     */
	private static boolean isEpubBookDir(String FilePath){
		// Only direct children are checked, and the extension must be exactly ".epub" or ".EPUB",
		// so "book.Epub" does not count.
		boolean isExistType = false;
		File file=new File(FilePath);
		if(file.exists()&&file.isDirectory()){
			File []filelists= file.listFiles();
		for (int i = 0; i < filelists.length; i++) {
			if(filelists[i].getName().endsWith(".epub")||filelists[i].getName().endsWith(".EPUB")){
				isExistType = true;
				break;
	
			}
		}

		}
		// Applied after the scan, so a path containing "Import" returns false even when it holds
		// an epub, e.g. ".../Import/Alice".
		if(FilePath.contains("Import")){
			isExistType = false;

		}

		return isExistType;
	}
	
	/*
     * 检查文件是否为导入的Epub格式图书
     */
	private static boolean isEpubBookFile(String FilePath){
		boolean isExistType = false;
		File file=new File(FilePath);
		if(file.exists()&&file.isFile())
		{
			if(file.getName().endsWith(".epub")||file.getName().endsWith(".EPUB"))
			{
				isExistType = true;	
			}			
		}
		
		return isExistType;
	}
	/*
	 * 扫描出 SDcard 下的路径 FilePath 内的所有图书文件夹, 并加入List中
     */
    public static ArrayList<BookInfo> searchFiles(String FilePath){
    	ArrayList<BookInfo> books = new ArrayList<BookInfo>();
    	// 添加后面的"/" 是为了方便后续的相对路径的拼接
        File localFile=new File(FilePath+"/");
        // listFiles gives null for a missing or unreadable path, and the null check turns that
        // into an empty result.
        File[]filelist=localFile.listFiles();
        if(filelist != null){
        int len = filelist.length;
                    
        for(int i=0;i<len;i++)
        {        	
        	// Each subfolder that isEpubBookDir accepts becomes one BookInfo, with marks, reading
        	// position, shelf flag and love level all set to zero.
        	if(isEpubBookDir(filelist[i].getPath()))
        	{
        		//添加进图书列表
        		BookInfo book = new BookInfo();

				book.setBookName(filelist[i].getName());
                //拼接图书文件路径,命名规则为:文件名/文件名.后缀名,后缀名为.epub
        		book.setBookDirPath(filelist[i].getPath()+"/"+filelist[i].getName()+".epub");
                //拼接图书封面路径，命名规则为：文件名/pic.png
        		book.setBookCoverFullPath(filelist[i].getPath()+"/"+coverName);
        		book.setIs_book_marked(0);
        		book.setLastReadChap(0);
        		book.setLastReadPage(0);
        		book.setLastReadLine(0);
        		book.setIs_book_on_shelf(0);
        		book.setBook_love_level(0);  
        		book.setBook_love_reason(null);
        		book.setBook_type(BookInfo.BOOK_TYPE_EPUB);
        		book.setBookSource("http://www.feedbooks.com/");
        		books.add(book);
        	}  	
        }
        
        }
           return books; 
    }

	/*
	 * 扫描出 SDcard 下的路径 FilePath 内的所有epub的图书文件，并加入List中
     */
	public static ArrayList<BookInfo> searchImportBooks(String FilePath){

		ArrayList<BookInfo> books = new ArrayList<BookInfo>();
		// 添加后面的"/" 是为了方便后续的相对路径的拼接
		File localFile=new File(FilePath+"/");
		File[]filelist=localFile.listFiles();
		if(filelist != null){
			int len = filelist.length;

			for(int i=0;i<len;i++)
			{

				// The test is on the full path, so a folder named "x.epub" also passes here and
				// becomes a book entry.
				if(filelist[i].getPath().endsWith(".epub")||filelist[i].getPath().endsWith(".EPUB"))
				{
					//添加进图书列表
					BookInfo book = new BookInfo();

					// replace removes every occurrence, so "a.epub" gives "a" and "a.epub.epub"
					// also gives "a".
					book.setBookName(filelist[i].getName().replace(".epub","").replace(".EPUB",""));
					// The book's path is the epub file itself. A loose epub has no cover file, like a book
					// imported with ActivityImport.
					book.setBookDirPath(filelist[i].getPath());
					book.setBookCoverFullPath("");
					book.setIs_book_marked(0);
					book.setLastReadChap(0);
					book.setLastReadPage(0);
					book.setLastReadLine(0);
					book.setIs_book_on_shelf(0);
					book.setBook_love_level(0);
					book.setBook_love_reason(null);
					book.setBook_type(BookInfo.BOOK_TYPE_EPUB);
					book.setBookSource("http://www.feedbooks.com/");
					books.add(book);
				}
			}

		}
		return books;
	}

	/**
	 * Returns the bare names of all entries, files and folders alike, in listFiles order, which is
	 * not sorted; an unlistable directory gives an empty list.
	 */
	public static ArrayList<String> searchBookFiles(String fileDirName){

		ArrayList<String> books = new ArrayList<String>();
		// 添加后面的"/" 是为了方便后续的相对路径的拼接
		File localFile=new File(fileDirName+"/");
		File[]filelist=localFile.listFiles();
		if(filelist != null){
			int len = filelist.length;
			for(int i=0;i<len;i++)
			{
				books.add(filelist[i].getName());
			}
		}
		return books;
	}
		/*
         * 搜索返回当前路径下的文件夹, 并标记其中的Epub图书文件夹
         */
	public static ArrayList<FileDirInfo> getFileDir(String dirPath,Context context) {
		DatabaseManager dbManager = DatabaseManager.getInstance(context);
		ArrayList<FileDirInfo> fileDirArrayList = new ArrayList<FileDirInfo>();
		File topfile=new File(dirPath);
		File [] filelists=topfile.listFiles();
		// Only subfolders are returned; each epub book folder also gets a database lookup by
		// folder name to set its already-imported flag.
		for (int i = 0; i < filelists.length; i++) {
			if (filelists[i].isDirectory()) {
				FileDirInfo fileDirInfo = new FileDirInfo();
				fileDirInfo.setFileName(filelists[i].getName());
				fileDirInfo.setFilePath(filelists[i].getPath());
				if (isEpubBookDir(filelists[i].getPath())) {
					fileDirInfo.setBookType(BookInfo.BOOK_TYPE_EPUB);
					fileDirInfo.setDirTalrarelStatus(true);
					fileDirInfo.setAlreadyImport(dbManager.isBookExist(fileDirInfo.getFileName()));
					fileDirInfo.setImportMarked(false);
				} else {
					fileDirInfo.setDirTalrarelStatus(false);
				}
				fileDirArrayList.add(fileDirInfo);
			}
		}

		return fileDirArrayList;
	}
	public static ArrayList<FileDirInfo> getEpubFileDir(String dirPath,Context context) {
		DatabaseManager dbManager = DatabaseManager.getInstance(context);
		ArrayList<FileDirInfo> fileDirArrayList = new ArrayList<FileDirInfo>();
		File topfile=new File(dirPath);
		File [] filelists=topfile.listFiles();
		for (int i = 0; i < filelists.length; i++) {
			FileDirInfo fileDirInfo = new FileDirInfo();
			// "#" and "%" are dropped from the shown name only, e.g. "a#b%.epub" shows as
			// "ab.epub", while the path keeps the real name so the file still opens.
			String fileName =  filelists[i].getName().trim().replace("#","").replace("%","");
			fileDirInfo.setFileName(fileName);
			fileDirInfo.setFilePath(filelists[i].getPath());
		
				
				// Plain files are kept only if they are epubs, and folders are kept as navigable
				// entries with both flags false; entries that are neither are skipped.
				if(filelists[i].isFile()){
					if(isEpubBookFile(filelists[i].getPath())){
					fileDirInfo.setBookType(BookInfo.BOOK_TYPE_EPUB);
					fileDirInfo.setDirTalrarelStatus(true);
					// The lookup uses the cleaned name without its extension, so "ab.epub" is
					// checked as "ab", matching how searchImportBooks names books.
					fileDirInfo.setAlreadyImport(dbManager.isBookExist(fileDirInfo.getFileName().trim().replace(".epub","").replace(".EPUB","")));
					fileDirInfo.setImportMarked(false);
	
						fileDirArrayList.add(fileDirInfo);
				}
				}else if(filelists[i].isDirectory()){
					fileDirInfo.setDirTalrarelStatus(false);
					fileDirInfo.setAlreadyImport(false);
					fileDirInfo.setImportMarked(false);
					fileDirArrayList.add(fileDirInfo);
				}
	
		}
		
		return fileDirArrayList;
	}

	/*
     * 删除指定路径下的文件夹及其文件
     */
    public static boolean deleteFileByFilePath(String path){
        boolean flag=true;


        File deletefile=new File(path);
        // Deletes one level deep: the direct children first, then the folder. A child folder that
        // is not empty fails to delete, which leaves the parent in place and makes the result
        // false.
        if(deletefile.isDirectory()){
            File [] fileChilds=deletefile.listFiles();
            for(int i=0;i<fileChilds.length;i++){
                File chileFile=fileChilds[i];

                if(chileFile.exists()&&!chileFile.delete()){
                    flag=false;
                }
            }
            if(!deletefile.delete()){
                flag=false;

            }
        }
        else if(deletefile.isFile()&&deletefile.exists()){
            if(!deletefile.delete()){
                flag=false;
            }
        }

        return flag;
    }
	
	
	
	/*
	 * 获取某一路径下的所有的 "txt"格式的文件
	 */
	public static ArrayList<File> searchChapterFiles(String parentDirPath){
		File parentFile = new File(parentDirPath);
		File[] allFiles = parentFile.listFiles();
		ArrayList<File> txtFileArrayList = new ArrayList<File>();
		for(int i = 0; i < allFiles.length; i ++){
			String fileName = allFiles[i].getName();
			// The extension is the text after the last dot. With no dot, lastIndexOf gives -1 and
			// the whole name is compared, so a file named "txt" also matches.
			String fileFomart = fileName.substring(fileName.lastIndexOf(".") + 1,fileName.length());
			// Lower-casing makes "Ch1.TXT" match as well as "ch1.txt".
			if(fileFomart.toLowerCase().equals("txt")){
				txtFileArrayList.add(allFiles[i]);
				
			}
		}
		return txtFileArrayList;
	}
	
	/*
	 * 获取路径为 parentDirPath 下的本地图片 
	 */
	public static Bitmap getSDcardImage(String parentDirPath){
		// The file read here is "cover.png", not coverName ("pic.png"), the name searchFiles
		// records as the cover.
		String full_Path = parentDirPath + File.separator + "cover.png";
        
        Bitmap bitmap = BitmapFactory.decodeFile(full_Path);
        return bitmap;
	}
	
	/*
	 * 检查parentDirPath路径下的file是否有缺失
	 */
	private static boolean isDataIntact(String parentDirPath){
		File parentDir = new File(parentDirPath);
		
		return false;
		
	}
	
	
	/*
	 * 格式化单引号, 替换为双单引号
	 */
	public static String FormatStringToDB(String oldString){
		// Doubling single quotes escapes them inside SQL string literals, e.g. "O'Neil" becomes
		// "O''Neil"; FormatStringFromDB turns it back.
		String newString = oldString;
		
		newString = newString.replace("'", "''");
		
		return newString;
	}
	public static String FormatStringFromDB(String oldString){
		String newString = oldString;
		newString = newString.replace("''", "'");
		return newString;
	}
	
	// 将 InputStream 转换为 String
    public static String inputStreamToString(FileInputStream in) throws IOException
    {
    	// Reads to the end in chunks of 4096 chars using the platform default charset, and leaves
    	// the stream open, so closing it is up to the caller.
    	StringBuffer out = new StringBuffer();
        InputStreamReader reader = new InputStreamReader(in);
        char[] b = new char[4096];
        for (int n; (n = reader.read(b)) != -1;) {
            out.append(b, 0, n);
        }
        return out.toString();
    }

    // 将 InputStream 转换为 String
    public static String inputStreamToString(InputStream in) throws IOException
    {
    	// Works exactly like the FileInputStream overload, for any InputStream.
    	StringBuffer out = new StringBuffer();
        InputStreamReader reader = new InputStreamReader(in);
        char[] b = new char[4096];
        for (int n; (n = reader.read(b)) != -1;) {
            out.append(b, 0, n);
        }
        return out.toString();
    }
    
    
    public static void copyFile(String fromPath, String toPath) throws IOException{
        InputStream in = null;
        OutputStream out = null;
        // Each read may fill only part of the 100000-byte buffer, so only amountRead bytes are
        // written each time.
        int BUFF_SIZE = 100000;
        final byte[] buffer = new byte[BUFF_SIZE];

    	try {
    		in = new FileInputStream(fromPath);
    		// FileOutputStream creates toPath or truncates an existing file, so the copy replaces
    		// whatever was there.
    		out = new FileOutputStream(toPath);
    		
    		while(true){
    			synchronized(buffer){
    				int amountRead = in.read(buffer);
    				if(amountRead == -1)
    					break;
    				
    				out.write(buffer,0,amountRead);
    			}
    		}
    	}
    	finally{
    		// The finally block closes whichever streams were opened, even when opening toPath or
    		// copying throws.
    		if(in !=null)
    			in.close();
    		
    		if(out != null)
    			out.close();
    	}
    	
    }
    
    /*
     * 替换BookName中的特殊符号
     */
    public static String checkBookName(String oldName){
    	// Removes characters Windows bans in file names, plus ".", ",", "'" and "-", and keeps
    	// spaces. For example, "Tom's: A.B-C" becomes "Toms ABC".
    	String newName = oldName;
    	newName = newName.replace("\\", "");
    	newName = newName.replace("/", "");
    	newName = newName.replace(":", "");
    	newName = newName.replace("*", "");
    	newName = newName.replace("?", "");
    	newName = newName.replace("<", "");
    	newName = newName.replace(">", "");
    	newName = newName.replace("|", "");
    	newName = newName.replace("\"", "");
    	newName = newName.replace(".", "");
    	newName = newName.replace(",", "");
    	newName = newName.replace("'", "");
    	newName = newName.replace("-", "");

    	return newName;
    }

   
}
