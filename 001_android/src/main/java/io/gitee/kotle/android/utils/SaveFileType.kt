package io.gitee.kotle.android.utils

import io.gitee.kotle.android.BaseGlobalConst

/**
 * 文件类型
 */
sealed class SaveFileType(val path: String) {
    /**
     * 视频
     */
    object Video : SaveFileType(BaseGlobalConst.app.packageName)

    /**
     * 音频
     */
    object Music : SaveFileType(BaseGlobalConst.app.packageName)

    /**
     * 图片
     */
    object Image : SaveFileType(BaseGlobalConst.app.packageName)

    /**
     * 下载
     */
    object Download : SaveFileType(BaseGlobalConst.app.packageName)
}
