package com.ixlelio.hjk.service;

import com.igexin.sdk.PushService;

/**
 * 个推常驻service
 */

public class GetuiPushService extends PushService {
}
