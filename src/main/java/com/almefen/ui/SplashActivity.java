package com.almefen.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * Declares no behaviour of its own beyond AppCompatActivity.
 */
public class SplashActivity extends AppCompatActivity {
}
