package io.gitee.kotle.android.iInterface

/**
 * 标明这是一个不被混淆的类
 */
interface INonConfused
