package com.almefen.ui;

/**
 * 原生页面的基类, 与 BaseActivity 是同一个基类.
 */
public class ParentActivity extends BaseActivity {
}
