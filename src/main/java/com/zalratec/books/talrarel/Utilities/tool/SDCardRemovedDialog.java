/*
 * Shows a non-cancelable warning dialog whose only button ends the whole process, and closes the
 * activity when a remount message arrives. onCreate queues the show message to its own handler and
 * hands that handler to MediaListener, which can later send MSG_SDCARD_REMOUNT. Each message
 * updates MediaListener's dialog-shown flag.
 */
package com.zalratec.books.talrarel.Utilities.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.zalratec.books.talrarel.ui.R;

public class SDCardRemovedDialog extends Activity{
	
	private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_SHOW_DIALOG:
                    s_AlertDialog = new AlertDialog.Builder(SDCardRemovedDialog.this)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.no_sdcard_warning)
                    .setCancelable(false)  //设置该对话框不能取消
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        
                        public void onClick(final DialogInterface dialog, final int which) {
                            finishApplication();
                        }
                    }).create();
                    s_AlertDialog.show();
                    MediaListener.setIsDialogShow(true);
                    break;
                case MSG_SDCARD_REMOUNT:
                    if (s_AlertDialog != null && s_AlertDialog.isShowing()) {
                        s_AlertDialog.dismiss();
                        MediaListener.setIsDialogShow(false);
                    }
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public static final int MSG_SHOW_DIALOG = 200;
    public static final int MSG_SDCARD_REMOUNT = 100;
    
    /**
     * Static, so the reference outlives the activity instance that built it.
     */
    public static AlertDialog s_AlertDialog;
	
	@Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The show message is queued before the handler is registered, and it is handled only
        // after onCreate returns.
        mHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
        MediaListener.setHandler(mHandler);
    }
    
    private void finishApplication(){
        // Kills the current process at once rather than finishing activities.
        Process.killProcess(Process.myPid());
    }

}
