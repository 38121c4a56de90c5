package io.gitee.kotle.android.utils

import androidx.core.app.NotificationChannelCompat
import io.gitee.kotle.android.BaseGlobalConst

/**
 * 获取通知渠道 , 不存在时为空
 */
fun notificationGetChannel(id: String): NotificationChannelCompat? =
    BaseGlobalConst.notificationManagerCompat.getNotificationChannelCompat(id)
