/*
 * Activity holding a scroll speed label and decrease, increase, OK and cancel buttons.
 */
package com.zalratec.books.talrarel.client.epub;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

public class AutoScrollConfigActivity extends Activity {
    private TextView mScrollSpeed;
    private Button mDecreaseButton;
    private Button mIncreaseButton;
    private Button mOKButton;
    private Button mCancelButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {}

    private void initLayout() {}
}
