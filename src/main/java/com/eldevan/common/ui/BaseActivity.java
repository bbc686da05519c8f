package com.eldevan.common.ui;

import android.app.Activity;

/** Base of the account screens: a plain Activity. */
public class BaseActivity extends Activity {
}
