/*
 * Queues epub book downloads and stored shelf-update jobs, runs them one at a time on a worker
 * thread, and records each finished book in the book database. onStart reads the request type from
 * the intent and turns either every stored update job or one selected book into a DownloadTask on
 * a shared queue. It then starts the worker only if the static running flag is clear. The worker
 * polls a task, prepares the book folder and cover image, and calls downloadEpubFile, which
 * streams the epub to a temporary file, renames it and inserts or updates the book row. Progress
 * and results reach the main thread as Handler messages carrying the task, where the notification
 * and the registered ProgressListeners are updated. Failed tasks are requeued by
 * handlerDownloadFail, and a drained queue ends in update-complete and stop messages.
 */
package com.zalratec.books.talrarel.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.BitmapFactory;
import com.talvaren.network.HttpClient;
import com.zalratec.books.talrarel.Utilities.tool.NetworkStateWatcher;
import com.zalratec.books.talrarel.Utilities.tool.SDcardIO;
import com.zalratec.books.talrarel.client.adapter.NetDataListAdapter;
import com.zalratec.books.talrarel.client.manybookssite.ManybooksAdapter;
import com.zalratec.books.talrarel.client.ui.Main;
import com.zalratec.books.talrarel.manager.DatabaseManager;
import com.zalratec.books.talrarel.model.BookInfo;
import com.zalratec.books.talrarel.model.LibCategoryInfo;
import com.zalratec.books.talrarel.model.NetBookInfo;
import com.zalratec.books.talrarel.ui.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

import org.geometerplus.fbreader.library.Author;
import org.geometerplus.fbreader.library.Book;
import org.geometerplus.zlibrary.core.filesystem.ZLPhysicalFile;

/**
 * Started service only: onBind returns null, so clients reach it through start intents and the
 * static listener setters.
 */
public class NetBookDownLoadService extends Service {

	private final String TAG = NetBookDownLoadService.class.getSimpleName();
	public final static String SELECT_NET_BOOK_TAG = "bookForDownload";//网络书架选择的书
	public final static String DOWN_BOOK_FROM_SHELF = "downBookFromShelf";//书架重新下载书
	/**
	 * Set true in onStart under the queue lock, cleared by the worker when it exits, by onDestroy
	 * and by cancelDownload. The worker checks it before each task, so clearing it stops work
	 * after the task in progress.
	 */
	private static volatile boolean isDownloadRunning = false; //整体标志位	
	
	/**
	 * Message codes for mDownloadProgressBarHandler; the refresh-bar, book-exists,
	 * show-notification, complete and fail messages carry their DownloadTask under KEY_TASK_INFO
	 * via formatMessage.
	 */
	private final static int MSG_REFRESH_PROGRESS_BAR = 0;
	private final static int MSG_BOOK_EXIST = 1;
	private final static int MSG_SHOW_NOTIFICATION = 2;
	private final static int MSG_STOP_SERVICE = 3;  
	private final static int MSG_SHOW_DIALOG_NETEORK_NOT_AVAILABLE = 4;
	private final static int MSG_DOWNLOAD_COMPLETE = 5;
	private final static int MSG_DOWNLOAD_FAIL = 6;
	private final static int MSG_REFRESH_TOTAL_PROGRESS = 8;
	private final static int MSG_UPDATE_COMPLETE = 9;
	
	public final static String DOWN_BOOK_FROM_NET_BOOK_SHOW_DETAIL = "downBookFromNetBookFromShowDetail"; //通过网络书目的搜索进行下载
	public final static String DOWN_BOOK_FROM_FIRST_ACTIVITY = "downBookFromFirstActivity";//更新书
	public final static String DOWNLOAD_FROM_URL = "downloadfromurl";
	public final static String SERVICE_TYPE = "service_type";
	
	private final static String KEY_TASK_INFO = "bookInfo";

	/**
	 * Set only by a DOWN_BOOK_FROM_FIRST_ACTIVITY request; other requests leave the previous count
	 * in place.
	 */
	private int mTotalUpdateTasks; //更新总数量
	
	public final static String DOWNLOAD_TO_SHELF = "downloadtoshelf";
	private NetworkStateWatcher stateWatcher; //网络状态改变观察者

	private DatabaseManager mDBManager; //数据库管理类

	//下载的任务
	private DownloadTask mCurrentTask;
	
	//记录书对应的监听器
	private ProgressListener mUserDownloadListener; //一次任务中单一下载监听器
	/**
	 * Static so the UI can set or clear it whether or not the service is running; it receives
	 * progress for update-type tasks only.
	 */
	private static ProgressListener mUpdateDownloadListener;//一次任务中的监听器
	/**
	 * Receives the finished-versus-total update count and the final update result.
	 */
	private static ProgressListener mTotalProgressListener;//总下载和更新监听器
	
	/**
	 * Keyed by the book's epub link rather than the NetBookInfo, so two books with the same link
	 * share one entry and a later put replaces the earlier listener.
	 */
	private static HashMap<String,ProgressListener> mListenerMap=new HashMap<String,ProgressListener>();
	
	//下载信息类
	private Notification mNotification;
	/**
	 * Both are null until the first notification is built, which is why the handler checks
	 * mNotificationManager before cancelling.
	 */
	private NotificationManager mNotificationManager;
	private RemoteViews mProgressBar;

	/**
	 * Set at the start of each downloadEpubFile call so handlerDownloadFail can remove the partial
	 * file and folder of the task that failed.
	 */
	private File mEpubFolder;
	private File mEpubFile;

	//等待进行下载的队列
	private final Queue<DownloadTask> downloadQueue = new LinkedList<DownloadTask>();
	
	//每个下载请求是否放入书架
	private final ConcurrentHashMap<NetBookInfo, Boolean> mIsToShelf = new ConcurrentHashMap<NetBookInfo, Boolean>();
	
	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered.
		return null;
	}

	@Override
	public void onCreate() {
		// Only loss of connectivity is acted on, as a toast posted through the handler.
		stateWatcher = new NetworkStateWatcher();
		stateWatcher.register(this);
		stateWatcher.setStateListener(mStateListener);
		super.onCreate();
	}
	

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Fetched on every start request, before the storage check.
		mDBManager = DatabaseManager.getInstance(NetBookDownLoadService.this);
		// Without prepared storage the request is dropped and the service stops; any tasks it had
		// queued are not started by this request.
		if (!SDcardIO.isSDcardPrepare()) {
			Toast.makeText(NetBookDownLoadService.this, R.string.storage_not_prepared, Toast.LENGTH_LONG).show();
			stopSelf();
		} else {
			// A sticky restart brings no intent, and so no request.
			String serviceType = intent == null ? "" : intent.getExtras().getString(SERVICE_TYPE);
			// An unknown type queues nothing, but the worker may still start; it finds the queue
			// empty, exits and posts the stop message.
			if (serviceType.equals(DOWN_BOOK_FROM_FIRST_ACTIVITY)) {
				List<NetBookInfo> bookInfoList = mDBManager.queryAllUpdateTask();
				// Kept so total progress can be shown as finished = mTotalUpdateTasks minus tasks
				// still in the database.
				mTotalUpdateTasks = bookInfoList.size();
                Toast.makeText(NetBookDownLoadService.this, bookInfoList.size() + " update tasks left,start updating now!", Toast.LENGTH_LONG).show();
				for (int i = 0; i < bookInfoList.size(); i ++) {
					NetBookInfo bookInfo = bookInfoList.get(i);
						DownloadTask task = new DownloadTask(bookInfo, DownloadTask.TASK_TYPE_UPDATE); //更新任务
						synchronized (downloadQueue) {
							// Duplicate checks rely on DownloadTask equality, so a job already
							// waiting is not queued twice.
							if(!downloadQueue.contains(task)) {
								downloadQueue.add(task);
							}
						}
				}
			} else if (serviceType.equals(DOWN_BOOK_FROM_NET_BOOK_SHOW_DETAIL) || serviceType.equals(DOWN_BOOK_FROM_SHELF) || serviceType.equals(DOWNLOAD_FROM_URL)) {
				NetBookInfo netBookInfo = (NetBookInfo) intent.getSerializableExtra(SELECT_NET_BOOK_TAG);
				// Remembered per book so the shelf flag can be applied once the download is
				// written to the database.
				mIsToShelf.put(netBookInfo, intent.getBooleanExtra(DOWNLOAD_TO_SHELF, false));
				DownloadTask task = new DownloadTask(netBookInfo, DownloadTask.TASK_TYPE_DOWNLOAD); //下载任务
				synchronized (downloadQueue) {
					if(!downloadQueue.contains(task)) {
						if (downloadQueue.size() > 0) {
							Toast.makeText(NetBookDownLoadService.this, netBookInfo.getTitle() + " will be downloaded later! " + (downloadQueue.size() + 1) + " task before", Toast.LENGTH_LONG).show();
						}else {
							Toast.makeText(NetBookDownLoadService.this, netBookInfo.getTitle() + " is in the queue", Toast.LENGTH_LONG).show();
						}		
						downloadQueue.add(task);
					}
				}
			}
			synchronized (downloadQueue) {
				if (!isDownloadRunning) {
					isDownloadRunning = true; // before the thread runs, so a request meanwhile starts no second one
					new Thread(downLoadFileRunnable).start();
				}
			}
		}
	}	


	
	
	//添加下载的listener
	public static void addProgressListener(NetBookInfo netBookInfo,ProgressListener progressListener) {
		// The worker looks the listener up by this same link when it polls the task, so a listener
		// added after a task has started does not receive that task's progress.
		mListenerMap.put(netBookInfo.getLinks().get("application/epub+zip"), progressListener);
	}
	
	//添加总进度listenr
	public static void setTotalProgressListenr(ProgressListener progressListener) {
		mTotalProgressListener = progressListener;
	}
	
	public static void removeTotalProgressListener() {
		mTotalProgressListener =null;
	}
	
	public static void setCurrentTaskListener(ProgressListener listener) {
		mUpdateDownloadListener = listener;
	}
	public static void removeCurrentTaskListener() {
		mUpdateDownloadListener = null;
	}
	
	//移除监听器
	public static void removeProgressListener(NetBookInfo netBookInfo) {
		if (netBookInfo != null) {
			// A null book is ignored.
			mListenerMap.remove(netBookInfo.getLinks().get("application/epub+zip"));
		}		
	}

	@Override
	public void onDestroy() {
		// A worker still running finishes its current task and then exits at its next flag check.
		isDownloadRunning = false;
		stateWatcher.unregister(this);
		super.onDestroy();
	}

	//网络状态改变监听器
	NetworkStateWatcher.StateListener mStateListener = new NetworkStateWatcher.StateListener() {
		@Override
		public void onNetworkStateChange(boolean isAvailable) {
			if (!isAvailable) {
				mDownloadProgressBarHandler.sendEmptyMessage(MSG_SHOW_DIALOG_NETEORK_NOT_AVAILABLE);
			}
		}
	};

	//进度条消息处理
	private final Handler mDownloadProgressBarHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_TOTAL_PROGRESS: //更新完成后带列表的更新进度
				if (mTotalProgressListener != null) {
					// For example 10 jobs at start and 7 still stored gives 3 finished, reported
					// as 3 of 10.
					int updated = mTotalUpdateTasks - mDBManager.queryUpdateTaskCount();
					mTotalProgressListener.notifyProgressChange(updated, mTotalUpdateTasks);
					mTotalProgressListener.currentTask(mCurrentTask);
				}
				break;
			case MSG_REFRESH_PROGRESS_BAR:
				Bundle bundle = msg.getData();
				DownloadTask taskForRefresh = (DownloadTask) bundle.getSerializable(KEY_TASK_INFO);
				// Finished path: clamps the count to the total, shows 100% and drops any refresh
				// messages still waiting.
				if (taskForRefresh.mCurrentProgress >= taskForRefresh.mTotalProgress) {
					taskForRefresh.mCurrentProgress = taskForRefresh.mTotalProgress;
					mProgressBar.setTextViewText(R.id.progress, "100%");
					mProgressBar.setProgressBar(R.id.customProgressBar, taskForRefresh.mTotalProgress, taskForRefresh.mCurrentProgress, false);
					mDownloadProgressBarHandler.removeMessages(MSG_REFRESH_PROGRESS_BAR);
					Toast.makeText(NetBookDownLoadService.this, taskForRefresh.mNetBookInfo.getTitle() + " download complete!", Toast.LENGTH_LONG).show();
				} else {
					mProgressBar.setProgressBar(R.id.customProgressBar, taskForRefresh.mTotalProgress, taskForRefresh.mCurrentProgress, false);
					int progressPercent = 0;
					if (taskForRefresh.mTotalProgress == 0) {
						progressPercent = 0;
					} else {
						// For example 51200 of 204800 bytes gives 25%.
						progressPercent = (taskForRefresh.mCurrentProgress) * 100 / taskForRefresh.mTotalProgress;
					}
					mProgressBar.setTextViewText(R.id.progress, progressPercent + "%");
					// Reposting under the same id makes the notification show the changed remote
					// views.
					mNotificationManager.notify(taskForRefresh.mNotifiId, mNotification);
					if (taskForRefresh.mTaskType == DownloadTask.TASK_TYPE_UPDATE) { //更新任务
						if (mUpdateDownloadListener != null) {
							mUpdateDownloadListener.notifyProgressChange(taskForRefresh.mCurrentProgress, taskForRefresh.mTotalProgress);
						}
					} else if (taskForRefresh.mTaskType == DownloadTask.TASK_TYPE_DOWNLOAD) {//非更新任务
						if (mUserDownloadListener!= null) {
							mUserDownloadListener.notifyProgressChange(taskForRefresh.mCurrentProgress, taskForRefresh.mTotalProgress);
						}
					}
				}
				break;
			case MSG_BOOK_EXIST:
				Bundle bookInfoBundle = msg.getData();
				DownloadTask taskForExist = (DownloadTask) bookInfoBundle.getSerializable(KEY_TASK_INFO);
				if (mNotificationManager != null) {
					mNotificationManager.cancel(taskForExist.mNotifiId);
				}
				Toast.makeText(NetBookDownLoadService.this, taskForExist.mNetBookInfo.getTitle() + " exists, downloading canceled!", Toast.LENGTH_LONG).show();
				// Only download-type tasks lose their per-book listener here; the update listener
				// stays registered.
				if (taskForExist.mTaskType == DownloadTask.TASK_TYPE_DOWNLOAD) {
					if (mUserDownloadListener != null) {
						mUserDownloadListener.downloadFail();
						removeProgressListener(taskForExist.mNetBookInfo);//单一下载：图书已存在
					}
				} else if (taskForExist.mTaskType == DownloadTask.TASK_TYPE_UPDATE) {
					if (mUpdateDownloadListener != null) {
						mUpdateDownloadListener.downloadFail();
					}
				}
				
				break;
			case MSG_SHOW_NOTIFICATION:
				Bundle bookInfoBundle1 = msg.getData();
				DownloadTask taskForShow = (DownloadTask) bookInfoBundle1.getSerializable(KEY_TASK_INFO);
				// The notification itself takes its id and progress from mCurrentTask, not from
				// the task in this message.
				showNotificationBar(taskForShow.mNetBookInfo);
				break;
			case MSG_SHOW_DIALOG_NETEORK_NOT_AVAILABLE:
				Toast.makeText(NetBookDownLoadService.this, R.string.network_not_available_tips, Toast.LENGTH_LONG).show();
				break;
			case MSG_STOP_SERVICE:
				// A request that came after the thread ended has started a new one.
				if (!isDownloadRunning) {
					stopSelf();
				}
				break;
			case MSG_DOWNLOAD_COMPLETE:
				Bundle bookInfoBundle2 = msg.getData();
				DownloadTask taskForComplete = (DownloadTask) bookInfoBundle2.getSerializable(KEY_TASK_INFO);
				if (mNotificationManager != null) {
					mNotificationManager.cancel(taskForComplete.mNotifiId);
				}
				if (taskForComplete.mTaskType == DownloadTask.TASK_TYPE_DOWNLOAD) {
					if (mUserDownloadListener != null) {
						mUserDownloadListener.downloadComplete();
						removeProgressListener(taskForComplete.mNetBookInfo);
					}
				} else if (taskForComplete.mTaskType == DownloadTask.TASK_TYPE_UPDATE) {
					if (mUpdateDownloadListener != null) {
						mUpdateDownloadListener.downloadComplete();
					}
				}
				break;
			case MSG_DOWNLOAD_FAIL:
				Bundle bundleFail = msg.getData();
				DownloadTask taskForFail = (DownloadTask) bundleFail.getSerializable(KEY_TASK_INFO);
				if (mNotificationManager != null) {
					mNotificationManager.cancel(taskForFail.mNotifiId);
				}
				// Uses the same limit as handlerDownloadFail: a count within it means the task was
				// requeued, so listeners are not told yet.
				if (taskForFail.mRetry <= DownloadTask.DOWNLOAD_LIMITED_TIME) { //还会重试
					Toast.makeText(NetBookDownLoadService.this, taskForFail.mNetBookInfo.getTitle() + " download fail,try again!", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(NetBookDownLoadService.this, taskForFail.mNetBookInfo.getTitle() + " download fail", Toast.LENGTH_LONG).show();
					if (taskForFail.mTaskType == DownloadTask.TASK_TYPE_DOWNLOAD) {
						if (mUserDownloadListener != null) {
							mUserDownloadListener.downloadFail();
							removeProgressListener(taskForFail.mNetBookInfo);
						}
					} else if (taskForFail.mTaskType == DownloadTask.TASK_TYPE_UPDATE) {
						if (mUpdateDownloadListener != null) {
							mUpdateDownloadListener.downloadFail();
						}
					}
				}
				break;  
			case MSG_UPDATE_COMPLETE: //更新完成
				if (mTotalProgressListener != null) {
					int taskCount = mDBManager.queryUpdateTaskCount();
					// No stored update job left counts as success; any left over counts as
					// failure.
					if (taskCount == 0) {
						mTotalProgressListener.downloadComplete();
					} else {
						mTotalProgressListener.downloadFail();
					}
				}
			default:
				break;
			}
		}

	};
	
	//跑下载的线程
	private final Runnable downLoadFileRunnable = new Runnable() {
		// Runs until the queue is empty or the flag is cleared; one task is handled per loop pass.
		public void run() {
			while (true) {
				// The queue is checked and the flag cleared under the lock onStart queues under, so
				// a task queued meanwhile is either polled here or starts a new thread.
				synchronized (downloadQueue) {
					if (downloadQueue.isEmpty() || !isDownloadRunning) {
						isDownloadRunning = false;
						break;
					}
					mCurrentTask = downloadQueue.poll();
				}
				// Counted before each attempt, so the first attempt already has a count of 1.
				mCurrentTask.mRetry++;
				if (mCurrentTask.mTaskType == DownloadTask.TASK_TYPE_UPDATE) {
					// Each update task refreshes the total-progress listener as it starts.
					mDownloadProgressBarHandler.sendEmptyMessage(MSG_REFRESH_TOTAL_PROGRESS);
				} else if (mCurrentTask.mTaskType == DownloadTask.TASK_TYPE_DOWNLOAD) {
					// Picks this task's listener from the map; null if none was registered.
					mUserDownloadListener = mListenerMap.get(mCurrentTask.mNetBookInfo.getLinks().get("application/epub+zip"));
				}
				String epubFilePath = null;
				String epubDirectory = null;
				// Folder is named from the cleaned title under the root path; mkdir creates only
				// the last level and its result is not checked.
				epubDirectory = SDcardIO.getTalrarelRootPath() + File.separator + SDcardIO.checkBookName(mCurrentTask.mNetBookInfo.getTitle().trim());
				File directoryFile = new File(epubDirectory);
				directoryFile.mkdir();
				epubFilePath = epubDirectory + File.separator + SDcardIO.checkBookName(mCurrentTask.mNetBookInfo.getTitle().trim()) + ".epub";
				try {
					// The empty .nomedia file tells Android media scanning to skip the folder, so
					// cover images do not appear in galleries.
					File noMediaFile = new File(epubDirectory, ".nomedia");
					noMediaFile.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				File oldBook = new File(epubFilePath);
				// A non-empty epub at the final path counts as already downloaded; an update job
				// is then removed from the database. A zero-length file is downloaded over.
				if (oldBook.exists() && oldBook.length() != 0) {
					if (mCurrentTask.mTaskType == DownloadTask.TASK_TYPE_UPDATE) { //更新图书已存在
						mDBManager.deleteUpdateTaskById(mCurrentTask.mNetBookInfo.getId());
					}
					mDownloadProgressBarHandler.sendMessage(formatMessage(mCurrentTask, MSG_BOOK_EXIST));
				} else { // 下载
					// The cover is stored as pic.png in the book folder and is fetched only if
					// that file is missing.
					String pictureFilePath    = SDcardIO.getTalrarelRootPath() + File.separator + SDcardIO.checkBookName(mCurrentTask.mNetBookInfo.getTitle().trim()) + File.separator + "pic.png";
					File file = new File(pictureFilePath);
					if (!file.exists()) {
						String coverUrl = mCurrentTask.mNetBookInfo.getLinks().get("image/jpeg");
						if (TextUtils.isEmpty(coverUrl) == false) {
							boolean isDownLoadSuccess = false;
							// Cover sources in order: NetDataListAdapter's cache, then
							// ManybooksAdapter's cache, then the network; a cover fetched from the
							// network is added to the first cache.
							WeakReference<Bitmap> bitmapRef = NetDataListAdapter.iconCachMap.get(coverUrl);
							if (bitmapRef == null) {
								bitmapRef = ManybooksAdapter.iconCachMap.get(coverUrl);
								if (bitmapRef == null) {
									isDownLoadSuccess = HttpClient.downloadFile(coverUrl, file);
									if (isDownLoadSuccess == true) {
										Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
										NetDataListAdapter.iconCachMap.put(coverUrl, new WeakReference<Bitmap>(bitmap));
									}
								} else {
									try {
										FileOutputStream out = new FileOutputStream(file);  
										// A cleared weak reference makes get() return null; the
										// exception is caught and the partial file deleted.
										bitmapRef.get().compress(Bitmap.CompressFormat.PNG, 90, out);
									} catch (Exception e) {
										e.printStackTrace();
										if (file.exists()) {
											file.delete();
										}
									}
								}
							} else {
								try {
									FileOutputStream out = new FileOutputStream(file);  
									// Same re-encoding as above, for a bitmap found in the first
									// cache.
									bitmapRef.get().compress(Bitmap.CompressFormat.PNG, 90, out);
								} catch (Exception e) {
									e.printStackTrace();
									if (file.exists()) {
										file.delete();
									}
								}
							}
						}
					}
					String epubTmpPath = null;
					boolean isFromUrl = false;
					// An empty title marks a download from a bare URL; it goes to a shared
					// temp.tmp in the root and its real title is read from the epub later.
					if (mCurrentTask.mNetBookInfo.getTitle().equals("")) { //来自外部文件                         
						epubTmpPath = SDcardIO.getTalrarelRootPath() + File.separator + "temp.tmp";
						isFromUrl = true;
					} else {
						// Otherwise the download goes to the final name plus .tmp inside the book
						// folder.
						epubTmpPath = SDcardIO.getTalrarelRootPath() + File.separator + SDcardIO.checkBookName(mCurrentTask.mNetBookInfo.getTitle().trim()) + File.separator + SDcardIO.checkBookName(mCurrentTask.mNetBookInfo.getTitle().trim()) + ".epub" + ".tmp";
					}
					// The folder path is passed so a failure can remove it again.
					downloadEpubFile(mCurrentTask, epubTmpPath, epubDirectory, isFromUrl);
				}  
			}
			// Sent after the loop so the total listener learns the result before the stop check
			// runs; the handler processes them in this order.
			mDownloadProgressBarHandler.sendEmptyMessage(MSG_UPDATE_COMPLETE);
			mDownloadProgressBarHandler.sendEmptyMessage(MSG_STOP_SERVICE);
		}
	};

	/**
	 * Builds a new notification on each call, using the current task's id and progress values.
	 */
	public void showNotificationBar(NetBookInfo netBookInfo) {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotification = new Notification(android.R.drawable.stat_sys_download, "Downloading book! Please Wait...", System.currentTimeMillis());
		mProgressBar = new RemoteViews(this.getPackageName(), R.layout.download_progressbar);
		mProgressBar.setImageViewResource(R.id.notifyImage, R.drawable.icon);
		mProgressBar.setProgressBar(R.id.customProgressBar, mCurrentTask.mTotalProgress, mCurrentTask.mCurrentProgress, false);
		mProgressBar.setTextViewText(R.id.progress, "0%");
		if (netBookInfo != null) {
			mProgressBar.setTextViewText(R.id.book_name,"Downloading " + netBookInfo.getTitle());
		}
		mNotification.contentView = mProgressBar;
		Intent notificationIntent = new Intent(this, Main.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Tapping the notification opens Main, clearing activities above it.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		mNotification.contentIntent = contentIntent;
		mNotificationManager.notify(mCurrentTask.mNotifiId, mNotification);
	}

	/**
	 * 格式化下载 信息给服务一个消息
	 */
	private Message formatMessage(DownloadTask downloadTask, int what) {
		// A new Message and Bundle per call, so each message carries its own task reference.
		Message message = new Message();
		message.what = what;
		Bundle data = new Bundle();
		data.putSerializable(KEY_TASK_INFO, downloadTask);
		message.setData(data);
		return message;
	}
	
	/**
	 * 递归删除文件夹及其下的所有文件和子目录
	 */
	public void deleteFolder(File delFolder){
		// listFiles returns null for a non-directory or on error; the final delete then removes a
		// plain file or an emptied folder.
		File[] del = delFolder.listFiles();
		if(del != null){
			for(int i = 0;i < del.length; i++){
				if(del[i].isFile() && del[i].exists()){
					del[i].delete();
				} else if (del[i].isDirectory()) {
					deleteFolder(del[i]);
				}
			}
		}
		delFolder.delete();
	}
	
	// Download a new epub book to local
	public void downloadEpubFile(DownloadTask downloadTask, String epubFilePath, String epubDirectory, boolean isEpubFromUrl) {
		
		// Becomes true only after the stream is fully read, so an exception during the later
		// rename or database work does not trigger the failure path.
		boolean isDownloadSuccess = false;
		mEpubFolder = new File(epubDirectory);
		mEpubFile = new File(epubFilePath);

		try {
			String epubDownloadUrl = downloadTask.mNetBookInfo.getLinks().get("application/epub+zip");
			URL url = new URL(HttpClient.encodeUrlString(epubDownloadUrl));
			boolean isCanNotifyProgressBar = false;
			// Reset so a retried task counts from zero.
			downloadTask.mCurrentProgress = 0;
			downloadTask.mTotalProgress = 0;
			// 打开网络连接
			HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
			// Connect timeout is 30 seconds; no read timeout is set.
			urlCon.setConnectTimeout(30000);
			urlCon.setRequestProperty("characterSet", "UTF-8");
			
			// Links containing this substring get a custom User-Agent header.
			if (epubDownloadUrl.toLowerCase().contains("shucang")) {
				urlCon.setRequestProperty("User-Agent", "TalrarelReader");
			}
			
			// 获得连接中的大小和总进度
			int contentLength = urlCon.getContentLength();
			if (contentLength >= 0) {
				isCanNotifyProgressBar = true;
				downloadTask.mTotalProgress = contentLength;
			}
			// 发送消息，进度条显示出来
			Message message = formatMessage(downloadTask, MSG_SHOW_NOTIFICATION);
			mDownloadProgressBarHandler.sendMessage(message);
			InputStream inputStream = urlCon.getInputStream();
			int totalLength = urlCon.getContentLength();
			FileOutputStream fileOutputStream = new FileOutputStream(mEpubFile);
			byte[] byteData = new byte[1024];
			int length;
			int progressRefresh = 0;
			while ((length = inputStream.read(byteData)) != -1) {
				// Fills in the total from the header if it is still zero or negative when the
				// first bytes arrive.
				if (downloadTask.mTotalProgress <= 0) {
					downloadTask.mTotalProgress = totalLength;
				}
				fileOutputStream.write(byteData, 0, length);
				if (isCanNotifyProgressBar) {
					downloadTask.mCurrentProgress += length; // 每次写入的进度更新
					int progressPercent = 0;
					if (downloadTask.mTotalProgress == 0) {
						progressPercent = 0;
					} else {
						progressPercent = downloadTask.mCurrentProgress * 100 / downloadTask.mTotalProgress; // 计算进度的百分比
					}
					// Progress is sent each time the percentage enters a new 5% band, or when the
					// byte count reaches the total. With a total of 200000, reaching 10240 bytes
					// gives 5%, band 1, and one message.
					int temp = progressPercent / 5;
					if (temp != progressRefresh
							|| downloadTask.mCurrentProgress == downloadTask.mTotalProgress) { 
						progressRefresh = temp; // 每5%显示一次
						Message progressMessage = formatMessage(downloadTask,MSG_REFRESH_PROGRESS_BAR);
						mDownloadProgressBarHandler.sendMessage(progressMessage);
					}
				}
			}
			if (inputStream != null) {
				inputStream.close();
			}
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
			// 无法更新 手动更新为最大
			if (!isCanNotifyProgressBar) {
				// With no length known, any completed stream counts as success, even an empty one.
				isDownloadSuccess = true;
				Message progressMessage = formatMessage(downloadTask, MSG_REFRESH_PROGRESS_BAR);
				mDownloadProgressBarHandler.sendMessage(progressMessage);
			}
			// With a known length, success also needs a total above zero, so a declared length of
			// 0 fails.
			if (isCanNotifyProgressBar && downloadTask.mTotalProgress > 0) {
				isDownloadSuccess = true;
			}
			if (!isDownloadSuccess) { //下载失败
				handlerDownloadFail(downloadTask);
			} else {
				if (!isEpubFromUrl) { //网络书籍epub下载
					// Completion is reported before the rename and database writes.
					Message msgSendDownloadMessage1 = formatMessage(downloadTask, MSG_DOWNLOAD_COMPLETE);
					mDownloadProgressBarHandler.sendMessage(msgSendDownloadMessage1);
					String destFileName = SDcardIO.getTalrarelRootPath() + File.separator
							+ SDcardIO.checkBookName(downloadTask.mNetBookInfo.getTitle().trim()) + File.separator
							+ SDcardIO.checkBookName(downloadTask.mNetBookInfo.getTitle().trim()) + ".epub";
					String coverPictureFilePath    = SDcardIO.getTalrarelRootPath() + File.separator + SDcardIO.checkBookName(downloadTask.mNetBookInfo.getTitle().trim()) + File.separator + "pic.png";
					File destFile = new File(destFileName);
					// Moves the .tmp file to the final .epub name; the rename result is not
					// checked.
					mEpubFile.renameTo(destFile);
					BookInfo bookInfo = new BookInfo();
					bookInfo.setBookName(downloadTask.mNetBookInfo.getTitle().trim());
					DatabaseManager dataBaseManager = DatabaseManager.getInstance(this);
					// A book already stored under this name has its row reloaded and updated;
					// otherwise a new row is inserted.
					boolean bookExists = dataBaseManager.isBookExist(bookInfo);
					if (bookExists) {
						bookInfo = dataBaseManager.queryBookByBookName(downloadTask.mNetBookInfo.getTitle().trim());
						bookInfo.setBook_type(BookInfo.BOOK_TYPE_EPUB);
						// One below the smallest stored order value.
						bookInfo.setBook_order(dataBaseManager.getMinBookOrder() - 1);
						bookInfo.setBookDirPath(destFileName);
						bookInfo.setBookCoverFullPath(coverPictureFilePath);
						String author = downloadTask.mNetBookInfo.getAuthorName().trim();
						// An empty author name is stored as "Unknown".
						if (TextUtils.isEmpty(author) == true) {
							author = "Unknown";
						}
						bookInfo.setBookAuthor(author);
						bookInfo.setBookDownLoadURL(downloadTask.mNetBookInfo.getLinks().get("application/epub+zip").trim());
						// The source field is chosen by a substring of the epub link, with one
						// fixed value for each case.
						if (downloadTask.mNetBookInfo.getLinks().get("application/epub+zip").trim().contains("http://www.blazerbook.com/") == true) {
							bookInfo.setBookSource("http://www.blazerbook.com/");
						} else {
							bookInfo.setBookSource("http://www.feedbooks.com/");
						}
						dataBaseManager.updateBook(bookInfo);
					} else {
					bookInfo.setBook_type(BookInfo.BOOK_TYPE_EPUB);
					bookInfo.setBook_order(dataBaseManager.getMinBookOrder() - 1);
					bookInfo.setBookDirPath(destFileName);
					bookInfo.setBookCoverFullPath(coverPictureFilePath);
					if (mIsToShelf != null) {
						// The shelf flag comes from the original request and is removed once
						// applied; a book with no entry is stored off the shelf.
						if (mIsToShelf.containsKey(downloadTask.mNetBookInfo)) {
							bookInfo.setIs_book_on_shelf((mIsToShelf.get(downloadTask.mNetBookInfo)) ? 1 : 0);
							mIsToShelf.remove(downloadTask.mNetBookInfo);
						} else {
							bookInfo.setIs_book_on_shelf(0);
						}
					} else {
						bookInfo.setIs_book_on_shelf(0);
					}
					
					String author = downloadTask.mNetBookInfo.getAuthorName().trim();
					if (TextUtils.isEmpty(author) == true) {
						author = "Unknown";
					}
					bookInfo.setBookAuthor(author);
					bookInfo.setBookDownLoadURL(downloadTask.mNetBookInfo.getLinks().get("application/epub+zip").trim());
					if (downloadTask.mNetBookInfo.getLinks().get("application/epub+zip").trim().contains("http://www.blazerbook.com/") == true) {
						bookInfo.setBookSource("http://www.blazerbook.com/");
					} else {
						bookInfo.setBookSource("http://www.feedbooks.com/");
					}
						dataBaseManager.insertBook(bookInfo);
						}	
					// Both the updated and the newly inserted book are added to the "All"
					// category.
					LibCategoryInfo categoryAll = dataBaseManager.getCategoryByName("All");
					dataBaseManager.addBookToCategory(bookInfo, categoryAll);
					// An update job is removed from the database only after a successful download.
					if (downloadTask.mTaskType == DownloadTask.TASK_TYPE_UPDATE) { //更新
						mDBManager.deleteUpdateTaskById(downloadTask.mNetBookInfo.getId());
					}
				} else { //外部文件下载
					// The URL download is renamed to temp.epub so the epub library can read its
					// title and authors, which decide the final folder and file name.
					String destFileName = SDcardIO.getTalrarelRootPath() + File.separator + "temp.epub";
					File destFile = new File(destFileName);
					if (mEpubFile.renameTo(destFile)) {
						Book book = null;
						try {
							book = Book.getByFile(new ZLPhysicalFile(destFile));
							if (book != null) {
								String bookName = book.getTitle();
								List<Author> bookAuthors = book.authors();
								BookInfo bookInfo = new BookInfo();
								String targetDir = SDcardIO.getTalrarelRootPath() + File.separator + SDcardIO.checkBookName(bookName.trim()) + File.separator;
								String targetFileName = targetDir + SDcardIO.checkBookName(bookName.trim()) + ".epub";
								String coverPictureFilePath    = SDcardIO.getTalrarelRootPath() + File.separator + SDcardIO.checkBookName(bookName.trim()) + File.separator + "pic.png";
								bookInfo.setBookName(bookName);
								// An author is set only when the epub lists at least one.
								if (bookAuthors.size() > 0) {
									bookInfo.setBookAuthor(bookAuthors.get(0).DisplayName);
								}
								bookInfo.setBookDownLoadURL(downloadTask.mNetBookInfo.getLinks().get("application/epub+zip").trim());
								bookInfo.setBookSource("http://www.feedbooks.com/");
								bookInfo.setBook_type(BookInfo.BOOK_TYPE_EPUB);
								// URL downloads get order 0 instead of one below the minimum.
								bookInfo.setBook_order(0);
								bookInfo.setBookDirPath(targetFileName);
								bookInfo.setBookCoverFullPath(coverPictureFilePath);
								if (mIsToShelf != null) {
									if (mIsToShelf.containsKey(downloadTask.mNetBookInfo)) {
										bookInfo.setIs_book_on_shelf((mIsToShelf.get(downloadTask.mNetBookInfo)) ? 1 : 0);
										mIsToShelf.remove(downloadTask.mNetBookInfo);
									}else {
										bookInfo.setIs_book_on_shelf(0);
									}
								}else {
									bookInfo.setIs_book_on_shelf(0);
								}
								// The row is inserted before the file is copied to its final path.
								mDBManager.insertBook(bookInfo);
								File targetFile = new File(targetDir);
								if (!targetFile.exists()) {
									targetFile.mkdirs();
								}
								InputStream inputStream2 = new FileInputStream(destFile);
								OutputStream outputStream2 = new FileOutputStream(targetFileName);
								byte[] buffer = new byte[4096];
								int count;
								// read returns -1 at end of stream, which ends the copy.
								while ((count = inputStream2.read(buffer)) >= 0) {
									outputStream2.write(buffer, 0, count);
								}
								outputStream2.flush();
								inputStream2.close();
								outputStream2.close();
							} 
						} catch (Exception e) {
							// temp.epub is deleted whether parsing and copying succeed or fail;
							// the copy at the final path remains.
							destFile.delete();
						} finally {
							destFile.delete();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Only failures before the stream finished are treated as a failed download.
			if (!isDownloadSuccess) {
				handlerDownloadFail(downloadTask);
			}
		}
	}

	private void handlerDownloadFail(DownloadTask downloadTask) {
		// Up to 5 attempts, the task is put back on the queue and retried by the same loop. After
		// that it fails for good. An update task then has its stored count (from getRetryTime)
		// incremented, and it is deleted once that count reaches 5.
		if (downloadTask.mRetry <= DownloadTask.DOWNLOAD_LIMITED_TIME) {
			synchronized (downloadQueue) {
				// Requeued at the tail, so other waiting tasks run first; the running worker loop
				// picks it up again.
				downloadQueue.add(downloadTask);
			}
		} else {
			if (downloadTask.mTaskType == DownloadTask.TASK_TYPE_UPDATE) {
				// The count kept with the stored update job, separate from the in-memory attempt
				// count.
				int retryTime = downloadTask.mNetBookInfo.getRetryTime();
				retryTime++;
				if (retryTime < 5) {
					downloadTask.mNetBookInfo.setRetryTime(retryTime);
					mDBManager.updateUpdateTask(downloadTask.mNetBookInfo);
				}else { //系统认为无效
					mDBManager.deleteUpdateTaskById(downloadTask.mNetBookInfo.getId());
				}
			}
			// The failure message is sent only once the task is given up.
			mDownloadProgressBarHandler.sendMessage(formatMessage(downloadTask, MSG_DOWNLOAD_FAIL));
		}
		// Removes the partial file; the folder delete succeeds only if the folder is then empty.
		if (mEpubFile.exists()) {
			mEpubFile.delete();
		}
		if (mEpubFolder.exists() && mEpubFolder.isDirectory()) {
			mEpubFolder.delete();
		}
	}
	//取消下载任务
	public static void cancelDownload() {
		// Queued tasks stay in the queue and are run by the worker started on the next request.
		isDownloadRunning = false;
	}
}
