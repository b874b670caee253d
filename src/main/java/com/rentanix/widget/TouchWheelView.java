/*
 * Draws a horizontally scrolling strip of cards, one per item in a NetDataInfo, lets the user
 * drag, fling and snap it to pick an item, holds a typed decimal number, and fetches cover images
 * in the background. Touches go to onTouch, which snaps on release and passes every event to a
 * gesture detector. changeStartX shifts the strip by a drag distance, and a fling set up with
 * setGoOnMoveVelocity and setIfShouldGoOnMove, then started with sendGoOnMoveMessage, runs as a
 * loop of handler messages through goOnMove until the velocity decays. onDraw recomputes card
 * size, wraps the offsets with resetStartX and paints a second copy of the strip at mStartX2 when
 * a gap would show. Each settle snaps with fixX and derives the index with getSelectedIndex, which
 * also queues visible covers for a worker thread.
 */
package com.rentanix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zalratec.books.talrarel.Utilities.tool.NetDataHelper;
import com.zalratec.books.talrarel.model.NetBookInfo;
import com.zalratec.books.talrarel.model.NetDataInfo;
import com.zalratec.books.talrarel.ui.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TouchWheelView extends View implements View.OnTouchListener
{
	/**
	 * Values held in mNowState: STATEMOVING while the strip moves, STATENEXTREINPUT once it
	 * settles so the next typed character starts a fresh string, and STATEWAITFORINPUT after that
	 * first character.
	 */
	public static int STATEWAITFORINPUT = 30001;
	public static int STATENEXTREINPUT = 30002;
	public static int STATEMOVING = 30003;// 正在去竖线位置
	private static final int MSG_REFRESH_VIEW = 201082001;

	private int mNowState = STATENEXTREINPUT;// 表示界面是等待添加input，还是等待填充上一个数据

	/**
	 * Shared by every instance; startDownloadTask treats a cleared weak reference like a missing
	 * entry.
	 */
	public static Map<String, WeakReference<Bitmap>> iconCachMap = Collections.synchronizedMap(new HashMap<String, WeakReference<Bitmap>>());
	private final String TAG = "ConvertWheel";
	private Context mContext;
	private GestureDetector wheelDetector;

	/**
	 * Recomputed in each onDraw as view size divided by mShowInStage; 40 holds only until the
	 * first draw. getSelectedIndex divides by mCardWidth as an int, so it must not become 0.
	 */
	private int mCardHeight = 40;
	private int mCardWidth = 40;
	private int mAllCardNum = 6;
	private int mShowInStage = 5;
	private Boolean mEditble = true;// 是否支持编辑，即是否触屏输入数字
	private Boolean mCanEditBoolean = false;
	private Boolean mIfShowTextNotEdit = true;// 是否在不能编辑时 显示编辑的内容（当前输入内容）
	private int mMaxNumOfInput = 10;// 最多可以输入的数字的数量
	private int mMaxNumOfPointPart = 3;// 最多可以输入的小数点后的数量
	private int mEditTextSize = 18;// 在可以编辑输入的时候 字体大小
	private int mPreShowTextSize = 10;// 在不可以编辑输入的时候 字体大小
	private int mDeltaGlass = 5;
	private int mTextColor = Color.BLACK;// 在不可以编辑输入的时候 字体颜色
	private int mCardBgColor = Color.BLACK;// 有可能没有单个卡片的背景图片，所以给予设置默认背景 颜色

	private int mAllBgColor = Color.BLUE;// 没有整体背景图片时的默认背景颜色

	private Boolean mCanMoveAndSelect = true;// 是否可以自行滑动并且选定

	private ArrayList<Bitmap> cardsBg = new ArrayList<Bitmap>();
	private Bitmap viewBgBitmap;
	private Drawable viewBgDrawable;
	private Bitmap cardBgBitmap;
	private Bitmap glassBitmap;
	private Bitmap selectGlassBitmap;
	private Boolean mIfGetFocus = false;// 表示控件是否获取了焦点，如果获取了焦点，那么就显示高亮的框

	private double mInputNum = 0;
	private String mInputString = "0.0";

	/**
	 * Left edge of card 0; negative values scroll the strip left.
	 */
	private float mStartX = 0;
	/**
	 * Left edge of the wrap-around copy, drawn only while mIfNeedX2ToAssist is set.
	 */
	private float mStartX2 = 0;
	private Boolean mIfNeedX2ToAssist = false;// false表示不需要x2来辅助，true表示需要
	private Boolean mIfShouldGoOnMove = false;// 判断 当手抬起后，滑动是否应该继续运行
	private float mGoOnMoveVelocity = 0;// 当手抬起时，滑动运行的速度
	private int mSelectedIndex = 0;
	public final int MOVEUP = 20001;
	public final int MOVEDOWN = 20002;
	private static final int MSG_MOVE_DOWN = 10000;
	private static final int MSG_MOVE_UP = 10001;

	private final float RUNSELFMOSTVELOCITY = 300;// 自已运行的速度

	public final float MAXVELOCITY = 1000;// 最大运行速度
	public final float MINVELOCITY = 500;

	private WheelViewSelectedIndexChangedListener mWheelViewSelectedIndexChangedListener;
	private WheelViewOnTouchUpListener mWheelViewOnTouchUpListener;
	private WheelViewSelfMoveStopListener mWheelViewSelfMoveStopListener;

	/**
	 * A Handler built with no Looper runs on the thread that creates the view, so the download
	 * worker posts MSG_REFRESH_VIEW here instead of calling invalidate itself.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			// MSG_MOVE_DOWN steps the strip toward larger mStartX and re-posts itself every 80 ms while
			// mIfShouldGoOnMove holds. reset() removes both loop messages to stop it.
			case MSG_MOVE_DOWN:
				goOnMove(MOVEDOWN);
				if (mIfShouldGoOnMove)
				{
					Message message = new Message();
					message.what = MSG_MOVE_DOWN;
					handler.sendMessageDelayed(message, 80);
				}
				break;

			case MSG_MOVE_UP:
				goOnMove(MOVEUP);
				if (mIfShouldGoOnMove)
				{
					Message message = new Message();
					message.what = MSG_MOVE_UP;
					handler.sendMessageDelayed(message, 80);
				}
				break;

			case MSG_REFRESH_VIEW:
				invalidate();
				break;
			default:
				break;
			}
		}
	};
	private int specialNum = 0;
	private int mFirstVisibleItem;
	private int mVisibleCount;
	private volatile boolean startDownload;
	private final Queue<String> downloadQueue = new ConcurrentLinkedQueue<String>();
	private NetDataInfo mNetDataInfo;
	private Thread mDownloadThread;
	/**
	 * Drains downloadQueue on a worker thread; each URL is passed to NetDataHelper.downloadImage
	 * and a redraw is posted after it.
	 */
	private final Runnable downLoadImageRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			String url = null;
			try
			{
				// Ends when the queue empties or stopDownloadTask clears startDownload, which is
				// checked again before each URL.
				while (!downloadQueue.isEmpty() && startDownload)
				{
					url = downloadQueue.poll();
					Bitmap bitmap = null;
					if (url.contains("http://www.books.example/"))
					{
						url = url.replace("http://www.books.example/", "http://www.books.example/");
					}
					NetDataHelper.downloadImage(url);
					if (bitmap != null)
					{
						iconCachMap.put(url, new WeakReference<Bitmap>(bitmap));
					}
					handler.sendEmptyMessage(MSG_REFRESH_VIEW);
				}
			}
			catch (Exception e)
			{
				// 下载失败时使用默认封面
				Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_book_cover);
				// Any exception ends the loop: the URL being fetched is mapped to the decoded
				// default cover, and URLs still queued wait for the thread of the next
				// startDownloadTask call.
				handler.sendEmptyMessage(MSG_REFRESH_VIEW);
				iconCachMap.put(url, new WeakReference<Bitmap>(bitmap));
				e.printStackTrace();
			}
		}
	};

	public TouchWheelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		Log.w(TAG, "View structed...");
		// With mStartX 0 and cards 40 wide, five shown and six in all, getSelectedIndex computes
		// 0/40 + 5/2 = 2 and returns 1. It also starts a worker thread, which finds nothing to
		// fetch because no data is set yet.
		mSelectedIndex = getSelectedIndex();
		wheelDetector = new GestureDetector(new KingsonSimpleGesture(this));
		setOnTouchListener(this);
		setFocusableInTouchMode(true);
		// Gaining focus runs onFocusChanged, which turns on editing when mEditble is set.
		requestFocus();
	}

	/**
	 * Sets only the context: no gesture detector, no touch listener and no focus request.
	 */
	public TouchWheelView(Context context, AttributeSet attrs, int cardBgID, int cardMoveSoundID)
	{
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Removing both loop messages stops a fling at once; the text becomes "" rather than the
	 * initial "0.0".
	 */
	public void reset()
	{
		handler.removeMessages(MSG_MOVE_DOWN);
		handler.removeMessages(MSG_MOVE_UP);
		mStartX = 0;
		mStartX2 = 0;
		mSelectedIndex = getSelectedIndex();
		mIfNeedX2ToAssist = false;
		mIfShouldGoOnMove = false;
		mInputNum = 0;
		mInputString = "";
		mNowState = STATENEXTREINPUT;
	}

	public void setOnWheelViewSelectedIndexChangedListener(WheelViewSelectedIndexChangedListener toWheelViewSelectedIndexChangedListener)
	{
		mWheelViewSelectedIndexChangedListener = toWheelViewSelectedIndexChangedListener;
	}

	public void setOnWheelViewOnTouchUpListener(WheelViewOnTouchUpListener toWheelViewOnTouchUpListener)
	{
		mWheelViewOnTouchUpListener = toWheelViewOnTouchUpListener;
	}

	public void setOnWheelViewSelfMoveStopListener(WheelViewSelfMoveStopListener toWheelViewSelfMoveStopListener)
	{
		mWheelViewSelfMoveStopListener = toWheelViewSelfMoveStopListener;
	}

	/**
	 * Returns false for null data, for no more items than the stage shows, or for a stage size of
	 * zero or less.
	 */
	public Boolean setWheelViewDataParameters(NetDataInfo netDataInfo, int toShowInStageNum, Boolean toIfEditble,
			int toMaxNumOfInput, int toMaxNumPointPart)
	{
		if (netDataInfo == null)
			return false;
		if(netDataInfo.data == null) { return false; }
		// mAllCardNum is set before the checks below, so a rejected call still changes it; for
		// example, five items with five shown give 5 and return false.
		mAllCardNum = netDataInfo.data.size();
		if (mAllCardNum <= toShowInStageNum || mAllCardNum <= 0)
		{
			return false;
		}
		if (toShowInStageNum <= 0)
		{
			return false;
		}
		else
		{
			this.mShowInStage = toShowInStageNum;
		}
		
		// Input limits are stored only for an editable wheel; otherwise the previous limits
		// remain.
		if (toIfEditble)
		{
			this.mMaxNumOfInput = toMaxNumOfInput;
			this.mMaxNumOfPointPart = toMaxNumPointPart;
		}
		this.mEditble = toIfEditble;
		this.mNetDataInfo = netDataInfo;
		invalidate();
		return true;
	}

	/**
	 * A zero ID leaves that image unchanged, so images can be replaced one at a time.
	 */
	public void setWheelViewResource(Context context, int backgroundID, int cardBgID, int midGlassID, int selectMidGlassID)
	{
		this.mContext = context;
		if (backgroundID != 0)
		{
			this.viewBgBitmap = BitmapFactory.decodeResource(context.getResources(), backgroundID);
			viewBgDrawable = context.getResources().getDrawable(backgroundID);
		}
		if (cardBgID != 0)
		{
			this.cardBgBitmap = BitmapFactory.decodeResource(context.getResources(), cardBgID);
		}
		if (midGlassID != 0)
		{
			this.glassBitmap = BitmapFactory.decodeResource(context.getResources(), midGlassID);
		}
		
		if(selectMidGlassID != 0)
		{
			selectGlassBitmap = BitmapFactory.decodeResource(context.getResources(), selectMidGlassID);
		}

		invalidate();
	}

	public Boolean setWheelViewCardsBgID(Context context, int[] cardsBgID)
	{
		this.mContext = context;
		// The array must match the item count, so setWheelViewDataParameters has to run first; a
		// mismatch leaves the old card images and returns false.
		if (cardsBgID.length == mAllCardNum)
		{
			cardsBg.clear();
			for (int i = 0; i < mAllCardNum; i++)
			{
				cardsBg.add(BitmapFactory.decodeResource(context.getResources(), cardsBgID[i]));
			}
			invalidate();
			return true;
		}
		return false;
	}

	public void setWheelViewState(int toState)
	{
		mNowState = toState;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Log.w(TAG, "OnDraw");

		// Integer division: a 203-pixel width with five shown gives 40-pixel cards.
		mCardHeight = this.getHeight() / mShowInStage;
		mCardWidth = this.getWidth() / mShowInStage;

		Paint p = new Paint();
		p.setFlags(Paint.ANTI_ALIAS_FLAG);

		p.setTextSize(18f);
		p.setColor(Color.WHITE);

		if (viewBgBitmap != null)
		{
			// Drawn at its own size from the top-left corner, not scaled to the view.
			canvas.drawBitmap(viewBgBitmap, 0, 0, p);
		}
		else
		{
			p.setColor(mAllBgColor);
			p.setStyle(Paint.Style.FILL);// 设置实心
			canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), p);
		}

		// Wraps the offsets before any card is placed, so the strip never drifts beyond one strip
		// width.
		resetStartX();

		// The glass is painted before the cards, so cards overlap it; the focused glass needs both
		// images set.
		if (glassBitmap != null)
		{
			if (mIfGetFocus)
			{
				if(selectGlassBitmap != null) {
					canvas.drawBitmap(selectGlassBitmap, 0, 0, p);
				}else {
					canvas.drawBitmap(glassBitmap, 0, 0, p);
				}
			}
			else
			{
				canvas.drawBitmap(glassBitmap, 0, 0, p);
			}
		}

		float startX = mStartX;
		for (int i = 0; i < this.mAllCardNum; i++)
		{
			if (cardBgBitmap != null)
			{
				canvas.drawBitmap(cardBgBitmap, startX, 0, p);
			}
			else if (cardsBg.size() != 0)
			{
				// Used only without a shared card image; cardsBg must then hold at least
				// mAllCardNum bitmaps.
				canvas.drawBitmap(cardsBg.get(i), startX, 0, p);
			}
			startX = startX + mCardWidth;
		}


		if (mIfNeedX2ToAssist)
		{
			float startX2 = mStartX2;
			for (int i = 0; i < this.mAllCardNum; i++)
			{
				if (cardBgBitmap != null)
				{
					canvas.drawBitmap(cardBgBitmap, startX2, 0, p);
				}
				else if (cardsBg.size() != 0)
				{
					canvas.drawBitmap(cardsBg.get(i), startX2, 0, p);
				}

				startX2 = startX2 + mCardWidth;
			}
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// A touch-down clears the fling flag, so a pending loop message makes one more step and
		// does not repost.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			mIfShouldGoOnMove = false;
			mIfGetFocus = true;
			requestFocus();
			Log.w(TAG, "onTouchDown...");
		}
		// This runs before the event reaches the gesture detector, so it sees the fling flag as it
		// stood before the release. With no fling it snaps, updates the index, notifies listeners
		// and readies the editor.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			if (mCanMoveAndSelect)
			{
				if (!mIfShouldGoOnMove)
				{
					fixX();
					mSelectedIndex = getSelectedIndex();
					if (mWheelViewSelectedIndexChangedListener != null)
						mWheelViewSelectedIndexChangedListener.OnWheelViewSelectedIndexChanged(mSelectedIndex);
					if (mEditble)
					{
						mNowState = STATENEXTREINPUT;
					}
					if (mWheelViewOnTouchUpListener != null)
						mWheelViewOnTouchUpListener.onWheelViewOnTouchUp();
					
					invalidate();
				}
			}
		}
		if (mCanMoveAndSelect)
			wheelDetector.onTouchEvent(event);
		// Returning true keeps the down event consumed, so the detector receives the whole
		// gesture.
		return true;// 一定要有这个返回值 ..TRUE ...
	}

	/**
	 * Only MOVEDOWN and MOVEUP are acted on; the loop reposts itself only while mIfShouldGoOnMove
	 * is true, so set that first.
	 */
	public void sendGoOnMoveMessage(int toWhereMessage)
	{
		if (toWhereMessage == MOVEDOWN)
		{
			Message message = new Message();
			message.what = MSG_MOVE_DOWN;
			this.handler.sendMessage(message);

		}
		else if (toWhereMessage == MOVEUP)
		{
			Message message = new Message();
			message.what = MSG_MOVE_UP;
			this.handler.sendMessage(message);
		}
	}

	/**
	 * One 80 ms step: moves the strip by velocity/20 pixels, then decays the velocity. From 300,
	 * steps run 15, 14.25 … 0.75 pixels, twenty in all, 157.5 pixels before it stops. Only mStartX
	 * moves; onDraw's resetStartX realigns mStartX2.
	 */
	private void goOnMove(int moveTo)
	{
		if (mEditble)
		{
			mNowState = STATEMOVING;
		}
		if (moveTo == MOVEDOWN)
		{
			if (mGoOnMoveVelocity > 0)
			{
				mStartX = mStartX + mGoOnMoveVelocity / 20;
				// 通过将mGoOnMoveVelocity / 20,求得每一次运行相应的距离
				invalidate();
			}
			// Above 1000 each step drops by 250 plus the usual 15; a result from 900 to 1000 jumps
			// to 500.
			if (mGoOnMoveVelocity > MAXVELOCITY)
			{
				mGoOnMoveVelocity = mGoOnMoveVelocity - 250;
			}

			mGoOnMoveVelocity = mGoOnMoveVelocity - 15;
			if (mGoOnMoveVelocity <= MAXVELOCITY && mGoOnMoveVelocity >= (MAXVELOCITY - 100))
			{
				mGoOnMoveVelocity = MINVELOCITY;
			}

			// At zero or below the fling ends: snap, recompute the index, notify both listeners,
			// redraw.
			if (mGoOnMoveVelocity <= 0)
			{
				mIfShouldGoOnMove = false;
				fixX();
				mSelectedIndex = getSelectedIndex();
				if (mWheelViewSelectedIndexChangedListener != null)
					mWheelViewSelectedIndexChangedListener.OnWheelViewSelectedIndexChanged(mSelectedIndex);
				if (mEditble)
				{
					mNowState = STATENEXTREINPUT;
				}
				if (mWheelViewSelfMoveStopListener != null)
					mWheelViewSelfMoveStopListener.onWheelViewSelfMoveStop();
				invalidate();
			}
		}
		else
		{
			if (mGoOnMoveVelocity > 0)
			{
				mStartX = mStartX - mGoOnMoveVelocity / 20;
				// 通过将mGoOnMoveVelocity / 20,求得每一次运行相应的距离
				invalidate();
			}
			if (mGoOnMoveVelocity > MAXVELOCITY)
			{
				mGoOnMoveVelocity = mGoOnMoveVelocity - 250;
			}
			mGoOnMoveVelocity = mGoOnMoveVelocity - 15;
			if (mGoOnMoveVelocity <= MAXVELOCITY && mGoOnMoveVelocity >= (MAXVELOCITY - 100))
			{
				mGoOnMoveVelocity = MINVELOCITY;
			}
			if (mGoOnMoveVelocity <= 0)
			{
				mIfShouldGoOnMove = false;
				fixX();
				mSelectedIndex = getSelectedIndex();
				if (mWheelViewSelectedIndexChangedListener != null)
					mWheelViewSelectedIndexChangedListener.OnWheelViewSelectedIndexChanged(mSelectedIndex);
				if (mEditble)
				{
					mNowState = STATENEXTREINPUT;
				}
				if (mWheelViewSelfMoveStopListener != null)
					mWheelViewSelfMoveStopListener.onWheelViewSelfMoveStop();
				invalidate();
			}
		}
	}

	public void setIfShouldGoOnMove(Boolean toBoolean)
	{
		mIfShouldGoOnMove = toBoolean;
	}

	public void setGoOnMoveVelocity(float toGoOnMoveVelocity)
	{
		// Direction is dropped; the caller picks it with MOVEUP or MOVEDOWN. Speeds strictly
		// between 500 and 1000 become 500, so 750 gives 500 while 300 stays 300.
		mGoOnMoveVelocity = Math.abs(toGoOnMoveVelocity);
		if (mGoOnMoveVelocity < MAXVELOCITY && mGoOnMoveVelocity > (MAXVELOCITY - 500))
		{
			mGoOnMoveVelocity = MINVELOCITY;
		}
	}

	public void changeStartX(float delta)
	{
		// A positive delta moves the cards left; the copy moves with the strip when shown.
		mStartX = mStartX - delta;

		if (mEditble)
		{
			mNowState = STATEMOVING;
		}
		if (mIfNeedX2ToAssist)
		{
			mStartX2 = mStartX2 - delta;
		}
		invalidate();
	}

	/**
	 * Snaps mStartX to the nearest multiple of mCardWidth, rounding ties toward zero. With
	 * 40-pixel cards: -55 gives -40, -65 gives -80, 55 gives 40, 65 gives 80.
	 */
	public void fixX()
	{
		float tmpStartX = mStartX;

		tmpStartX = Math.abs(tmpStartX);
		if (tmpStartX % mCardWidth == 0)
		{

		}
		else if (tmpStartX % mCardWidth > mCardWidth / 2.0f)
		{
			// 通过mcardWidth 来校准图片位置
			if (mStartX < 0)
				mStartX = mStartX + -(mCardWidth - tmpStartX % mCardWidth);
			else
				mStartX = mStartX + (mCardWidth - tmpStartX % mCardWidth);
		}
		else
		{
			if (mStartX > 0)
				mStartX = mStartX - tmpStartX % mCardWidth;
			else
				mStartX = mStartX + tmpStartX % mCardWidth;
		}

		// Puts the copy exactly one strip width before or after the snapped strip, matching
		// resetStartX.
		if (mIfNeedX2ToAssist)
		{
			if (mStartX > 0 && mStartX <= mShowInStage * mCardWidth)
			{
				mStartX2 = mStartX - mAllCardNum * mCardWidth;
			}
			if (mStartX < -(mAllCardNum - mShowInStage) * mCardWidth)
			{
				mStartX2 = mStartX + mAllCardNum * mCardWidth;
			}
		}
	}

	/**
	 * With six 40-pixel cards and five shown: past 200 the strip jumps to -40, below -240 it jumps
	 * to 0. At 60 the copy sits at -180 and ends where the strip starts; at -80 it sits at 160,
	 * where the strip ends.
	 */
	public void resetStartX()
	{
		if (mStartX > mShowInStage * mCardWidth)
		{
			mStartX = -(mAllCardNum - mShowInStage) * mCardWidth;
			mIfNeedX2ToAssist = false;
		}
		if (mStartX < -mAllCardNum * mCardWidth)
		{
			mStartX = 0;
			mIfNeedX2ToAssist = false;
		}
		if (mStartX > 0 && mStartX <= mShowInStage * mCardWidth)
		{
			mIfNeedX2ToAssist = true;
			mStartX2 = mStartX - mAllCardNum * mCardWidth;
		}
		if (mStartX < -(mAllCardNum - mShowInStage) * mCardWidth)
		{
			mIfNeedX2ToAssist = true;
			mStartX2 = mStartX + mAllCardNum * mCardWidth;
		}
	}

	/**
	 * Derives the index from the offsets; a count outside 0 to mAllCardNum-1 is reset to 0, so the
	 * method then returns -1.
	 */
	public int getSelectedIndex()
	{
		// The worker is started before mFirstVisibleItem is updated below, so it fetches covers
		// for the previous index.
		startDownloadTask();
		if (mStartX <= 0)
		{
			if (mStartX2 < mShowInStage * mCardWidth / 2 && mStartX2 >= 0 && mIfNeedX2ToAssist)
			{
				int resultNum = (int) (mShowInStage * mCardWidth / 2 - mStartX2) / mCardWidth;
				if (resultNum >= mAllCardNum || resultNum < 0)
					resultNum = 0;
				setFirstVisibleItem(resultNum - 1);
				return resultNum - 1;
			}
			else
			{
				// With 40-pixel cards and five shown, mStartX -40 gives 1 + 2 = 3 and returns 2.
				int resultNum = Math.abs((int) mStartX) / mCardWidth + mShowInStage / 2; // 取整
				if (resultNum >= mAllCardNum || resultNum < 0)
					resultNum = 0;

				setFirstVisibleItem(resultNum - 1);
				return resultNum - 1;
			}
		}
		else if (mStartX > 0)
		{
			// Float arithmetic: mStartX 120 gives (int)(6 - 0.5 - 1) + 1 = 5, returns 4; in the
			// branch below, 40 gives (int)60 / 40 = 1, returns 0.
			if (mStartX > mShowInStage * mCardWidth / 2)
			{
				int resultNum = (int) (mAllCardNum - (mStartX - mShowInStage * mCardWidth / 2) / mCardWidth - 1) + 1;
				if (resultNum >= mAllCardNum || resultNum < 0)
					resultNum = 0;
				setFirstVisibleItem(resultNum - 1);
				return resultNum - 1;
			}
			else
			{
				int resultNum = (int) (mShowInStage * mCardWidth / 2 - mStartX) / mCardWidth;
				if (resultNum >= mAllCardNum || resultNum < 0)
					resultNum = 0;

				setFirstVisibleItem(resultNum - 1);

				return resultNum - 1;
			}
		}
		else
		{
			setFirstVisibleItem(0);
			return 0;
		}
	}

	/**
	 * Accepts input only while focused and editable and not while the strip moves; the first
	 * character after a settle clears the old text.
	 */
	public void addCharToCurrentString(char oneNumber)
	{
		if (mCanEditBoolean)
		{
			if (mNowState != STATEMOVING)
			{
				if (mNowState == STATENEXTREINPUT)
				{
					mInputString = "";
					mNowState = STATEWAITFORINPUT;
				}
				// Refuses a character once a limit is reached, and a second point is ignored.
				if (checkNowInputString())
				{
					if (mInputString.contains(".") && oneNumber == '.')
					{

					}
					else
					{
						mInputString += oneNumber;
						convertStringToNum();
						invalidate();
					}
				}
			}
		}
	}

	/**
	 * Skips the length checks and leaves mInputNum unchanged; the text must still parse as a
	 * number before the next convertStringToNum.
	 */
	public void addCharToCurrentStringNotConvertToNum(char oneNumber)
	{
		if (mCanEditBoolean)
		{
			if (mNowState != STATEMOVING)
			{
				if (mNowState == STATENEXTREINPUT)
				{
					mInputString = "";
					mNowState = STATEWAITFORINPUT;
				}
				mInputString += oneNumber;
				invalidate();
			}
		}
	}

	public void addCharToHead(char toHead)
	{
		// Not gated by focus or state, and the number is not reparsed.
		mInputString = toHead + mInputString;
		invalidate();
	}

	/**
	 * "12." becomes "12" and reads 12.0; a single character leaves "" and reads 0; an empty string
	 * is left alone.
	 */
	public void cutOneCharFromTheTail()
	{
		if (mCanEditBoolean)
		{
			if (mInputString.length() >= 2)
			{
				mInputString = mInputString.substring(0, mInputString.length() - 1);
				convertStringToNum();
				invalidate();
			}
			else if (mInputString.length() == 1)
			{
				mInputString = "";
				convertStringToNum();
				invalidate();
			}
		}
	}

	/**
	 * With mMaxNumOfPointPart 3, "12.345" has 6 - 2 - 1 = 3 digits after the point, so more input
	 * is refused; a string of mMaxNumOfInput characters is refused too.
	 */
	private Boolean checkNowInputString()
	{

		if (mInputString.length() == mMaxNumOfInput)
		{
			return false;
		}

		else if (mInputString.contains("."))
		{
			if ((mInputString.length() - mInputString.indexOf(".") - 1) == mMaxNumOfPointPart)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		else
		{
			return true;
		}
	}

	public void clearNowData()
	{
		// Gated on mEditble rather than on focus, unlike the typing methods.
		if (mEditble)
		{
			if (mNowState != STATEMOVING)
			{
				mInputString = "";
				mInputNum = 0;
				invalidate();
			}
		}
	}

	/**
	 * mInputString must be empty or parse as a double, since Double.valueOf throws
	 * NumberFormatException otherwise. A string with a point is read with a 0 after it, so a lone
	 * point, as typed first, reads as 0.
	 */
	private void convertStringToNum()
	{
		if (mInputString.compareTo("") == 0)
		{
			mInputNum = 0;
		}
		else if (mInputString.contains("."))
		{
			mInputNum = Double.valueOf(mInputString + "0");
		}
		else
		{
			mInputNum = Double.valueOf(mInputString);
		}
	}

	public double getCurrentInputNum()
	{
		return mInputNum;
	}

	/**
	 * Starts a fling toward larger mStartX at 300, which settles about 157 pixels on, as traced in
	 * goOnMove.
	 */
	public void letTheWheelRunItSelf()
	{
		this.setIfShouldGoOnMove(true);
		setGoOnMoveVelocity(RUNSELFMOSTVELOCITY);
		sendGoOnMoveMessage(MOVEDOWN);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
	{
		Log.w(TAG, "onFocusChanged"+specialNum+gainFocus);
		// Editing follows focus only for an editable wheel; a non-editable wheel keeps
		// mCanEditBoolean as it was.
		if (gainFocus)
		{
			if (mEditble)
				mCanEditBoolean = true;
			mIfGetFocus = true;
		}
		else
		{
			if (mEditble)
				mCanEditBoolean = false;
			mIfGetFocus = false;
		}
		invalidate();
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public void playSoundEffect(int soundConstant)
	{
		super.playSoundEffect(soundConstant);
	}

	public void setViewSpectialNum(int toSpecialNum)
	{
		specialNum = toSpecialNum;
	}

	public Boolean getIfFocused()
	{
		return mIfGetFocus;
	}

	public double getNowInput()
	{
		return mInputNum;
	}

	public int getNowIndex()
	{
		return mSelectedIndex;
	}

	public void setToShowInputNum(double toShowInputNum)
	{
		mInputNum = toShowInputNum;
		// String.valueOf gives forms such as "12.0", and the state is unchanged, so typing after a
		// settle still replaces it.
		mInputString = String.valueOf(mInputNum);
		invalidate();
	}

	public void setToShowInputString(String toShowInputString)
	{
		mInputString = toShowInputString;
		invalidate();
	}

	public String getInputString()
	{
		return mInputString;
	}

	public int getNowState()
	{
		return mNowState;
	}

	public void setState(int whichState)
	{
		this.mNowState = whichState;
	}

	public void setCanMoveAndSelect(Boolean toBoolean)
	{
		mCanMoveAndSelect = toBoolean;
	}

	public void setIfShowTextNotEdit(Boolean toBoolean)
	{
		mIfShowTextNotEdit = toBoolean;
	}

	public void setNotEditTextColor(int toTextColor)
	{
		mTextColor = toTextColor;
	}

	public void setFirstVisibleItem(int firstVisibleItem)
	{
		this.mFirstVisibleItem = firstVisibleItem;
	}

	public void setVisibleCount(int visibleCount)
	{
		this.mVisibleCount = visibleCount;
	}

	public void startDownloadTask()
	{
		this.startDownload = true;
		// A cover is queued only when there is neither a live cached bitmap nor a cache file. A
		// book with no "image/jpeg" link is skipped. A new worker thread is started on every call,
		// even with nothing queued.
		for (int i = mFirstVisibleItem; i < mFirstVisibleItem + mVisibleCount; i++)
		{
			// Positions below 0 or past the data give null and are skipped. mVisibleCount is 0
			// until setVisibleCount, so nothing is queued before then.
			NetBookInfo currentBook = getItem(i);
			if (currentBook == null || currentBook.getLinks().get("image/jpeg") == null)
				continue;
			String imageUrl = (currentBook.getLinks().get("image/jpeg")).trim();
			WeakReference<Bitmap> weakReference = iconCachMap.get(imageUrl);
			String coverImageFile = NetDataHelper.formatCacheImageName(imageUrl);
			File coverFile = new File(NetDataHelper.getImageCacheFilePath(coverImageFile));
			if (weakReference == null && !coverFile.exists())
			{
				addToDownloadQueue(imageUrl);
			}
			else if (weakReference != null && weakReference.get() == null && !coverFile.exists())
			{
				addToDownloadQueue(imageUrl);
			}
		}
		// Threads from earlier calls may still run; poll on the concurrent queue hands each URL to
		// only one of them.
		this.mDownloadThread = new Thread(downLoadImageRunnable);
		this.mDownloadThread.start();
	}

	/**
	 * Null when no data is set or the position is outside the list.
	 */
	public NetBookInfo getItem(int position)
	{
		return mNetDataInfo == null ? null : (mNetDataInfo.data == null) ? null : (position >= 0 && position < mNetDataInfo.data
				.size()) ? (NetBookInfo) mNetDataInfo.data.get(position) : null;
	}

	/**
	 * A running worker finishes its current URL, then sees the cleared flag and the empty queue
	 * and exits.
	 */
	public void stopDownloadTask()
	{
		this.startDownload = false;
		this.removeAllDownloadTask();
	}

	/**
	 * A linear scan skips URLs already queued, so each cover is fetched once per pass.
	 */
	private void addToDownloadQueue(String url)
	{
		boolean isUrlExist = false;
		if (!downloadQueue.isEmpty())
		{
			// 遍历集合中的所有图片
			for (final Iterator<String> it = downloadQueue.iterator(); it.hasNext();)
			{
				final String current = it.next();
				if (current.equals(url))
				{
					isUrlExist = true;
					break;
				}
			}
		}
		if (!isUrlExist)
		{
			downloadQueue.add(url);
		}
	}

	private void removeAllDownloadTask()
	{
		while (!downloadQueue.isEmpty())
		{
			downloadQueue.poll();
		}
	}
}
