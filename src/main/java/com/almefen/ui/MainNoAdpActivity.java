/*
 * Subclasses BaseActivity with no members of its own, so it behaves exactly like BaseActivity.
 */
package com.almefen.ui;

public class MainNoAdpActivity extends BaseActivity {
}
