/*
 * Extends the JPush JCommonService unchanged, adding no fields or overrides.
 */
package com.almefen.jiguang;

import cn.jpush.android.service.JCommonService;

public class UserService extends JCommonService {
}
