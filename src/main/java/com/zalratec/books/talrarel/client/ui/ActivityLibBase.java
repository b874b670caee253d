/*
 * Empty Activity subclass that adds no behaviour of its own.
 */
package com.zalratec.books.talrarel.client.ui;

import android.app.Activity;

public class ActivityLibBase extends Activity
{
}
