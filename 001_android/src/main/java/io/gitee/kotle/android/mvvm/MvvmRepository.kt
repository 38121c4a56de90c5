package io.gitee.kotle.android.mvvm

/**
 * Repository模式
 */
class MvvmRepository
