/*
 * Holds one mutable status record (a status constant plus optional data, code and message) that
 * callers read but change only through setValue or the success, running and error helpers. Each
 * helper keeps the previous code when passed null, and running and error also keep the previous
 * data.
 */
package io.gitee.kotle.android.utils

class StatusData<T> {

    companion object {
        const val Running = 0x1
        const val Success = 0x2
        const val Error = 0x3
    }

    private var _status = Running
    val status: Int
        get() = _status

    private var _data: T? = null
    val data: T?
        get() = _data

    private var _code: Int? = null
    val code: Int?
        get() = _code

    private var _message: String? = null
    val message: String?
        get() = _message

    fun setValue(
        status: Int,
        data: T?,
        code: Int?,
        message: String?
    ) {
        this._status = status
        this._data = data
        this._code = code
        this._message = message
    }

    fun success(data: T?, code: Int? = null, message: String? = null) {
        // Data is always replaced here, even with null, while a null message keeps the old one.
        this.setValue(Success, data, code ?: this._code, message ?: this._message)
    }

    fun running(data: T? = null, code: Int? = null, message: String? = null) {
        this.setValue(Running, data ?: this._data, code ?: this._code, message ?: this._message)
    }

    fun error(message: String?, data: T? = null, code: Int? = null) {
        // The message is replaced even when null, so a null error clears any earlier message.
        this.setValue(Error, data ?: this._data, code ?: this._code, message)
    }
}
