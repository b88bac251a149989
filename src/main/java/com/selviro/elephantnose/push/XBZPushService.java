/*
 * Subclass of JPush's common service with no added behavior.
 */
package com.selviro.elephantnose.push;

import cn.jpush.android.service.JCommonService;

public class XBZPushService extends JCommonService {
}
