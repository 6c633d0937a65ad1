// Small replacement for com.zhy:autolayout (not served): an AppCompatActivity; layouts keep their
// sizes as written.
package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}
