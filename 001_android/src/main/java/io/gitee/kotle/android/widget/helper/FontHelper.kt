/*
 * Extension functions that load and cache typefaces, place text centred with a Paint, and build
 * ripple and shape backgrounds for views. Typefaces from assets and from files go into one shared
 * map keyed by path, so later calls with the same path reuse the same Typeface instance. The Paint
 * helpers work out baseline and x offsets from font metrics and measured width.
 * handleCustomViewBackground reads styleable attributes from a TypedArray and builds a
 * GradientDrawable with state colours, corners, stroke, shape and alpha, wrapped in a
 * RippleDrawable when a ripple colour is set. setRippleColor recolours an existing ripple or wraps
 * the current drawable in a new one.
 */
package io.gitee.kotle.android.widget.helper

import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.StyleableRes

import io.gitee.kotle.android.BaseGlobalConst

import java.io.File

/**
 * Shared by all four font setters and keyed by the raw path string, so an asset path and a file
 * path that are the same string share one entry; entries are never removed.
 */
private val fontFaceMap: HashMap<String, Typeface> by lazy { HashMap() }

fun TextView.setFontFromAssets(assetsPath: String?) {
    if (assetsPath == null) {
        return
    }
    val cacheTypeFace = fontFaceMap[assetsPath]
    // Typeface has no equals override here, so this is an identity check: setTypeface is skipped
    // only when this exact cached instance is already on the view.
    if (cacheTypeFace != null && cacheTypeFace == typeface) {
        //已经设置过字体了，不需要再次设置
        return
    }
    val typeface: Typeface = if (cacheTypeFace == null) {
        //第一次设置该字体
        val newTypeFace =
            Typeface.createFromAsset(BaseGlobalConst.app.assets, assetsPath)
        fontFaceMap[assetsPath] = newTypeFace
        newTypeFace
    } else {
        cacheTypeFace
    }
    setTypeface(typeface)
}

/**
 * Unlike the TextView version, this calls setTypeface every time, even when the Paint already
 * holds the cached instance.
 */
fun Paint.setFontFromAssets(assetsPath: String?) {
    if (assetsPath == null) {
        return
    }
    val cacheTypeFace = fontFaceMap[assetsPath]
    val typeface: Typeface = if (cacheTypeFace == null) {
        //第一次设置该字体
        val newTypeFace =
            Typeface.createFromAsset(BaseGlobalConst.app.assets, assetsPath)
        fontFaceMap[assetsPath] = newTypeFace
        newTypeFace
    } else {
        cacheTypeFace
    }
    setTypeface(typeface)
}

/**
 * 获取文字绘制偏移距离（以baseline为文字居中绘制基准线）
 */
fun Paint.getDrawTextOff(): Float {
    val fontMetrics = fontMetrics
    // Worked example: top -30 and bottom 10 give 40 / 2 - 10 = 10, so a baseline at centre + 10
    // puts the metrics box from centre - 20 to centre + 20.
    return (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom
}

fun Paint.getTextCenterY(totalY: Float): Float {
    // For example, totalY 100 and an offset of 10 give a baseline y of 60.
    return totalY / 2 + this.getDrawTextOff()
}

fun Paint.getTextCenterY(totalY: Int): Int {
    // toInt truncates toward zero, so 59.8 becomes 59.
    return getTextCenterY(totalY.toFloat()).toInt()
}

/**
 * [text] 绘制的文字
 */
fun Paint.getDrawTextWith(text: String): Float = measureText(text, 0, text.length)

/**
 * 获取当前画笔绘制的文字高度
 */
fun Paint.getDrawTextHeight(text: String): Float {
    val fontMetrics = fontMetrics
    // Full extent from top to bottom of the font metrics, for example top -30 and bottom 10 give
    // 40.
    return fontMetrics.bottom - fontMetrics.top
}

/**
 * 获取 [text] 的 x 居中偏移量
 */
fun Paint.getTextCenterX(totalX: Float, text: String): Float {
    // For example, totalX 200 and a measured width of 80 give x = 60; the result goes negative
    // when the text is wider than totalX.
    return (totalX - this.getDrawTextWith(text)) / 2
}

fun Paint.getTextCenterX(totalX: Int, text: String): Int {
    return getTextCenterX(totalX.toFloat(), text).toInt()
}

/************************************************************************/
/* 字体以文件的路径进行制定 */
/************************************************************************/
fun TextView.setFontFromFile(file: File?) {
    if (file == null) {
        return
    }
    // The key is the path as given, so a relative path and an absolute path to the same file are
    // cached separately.
    val path = file.path
    val cacheTypeFace = fontFaceMap[path]
    val typeface: Typeface = if (cacheTypeFace == null) {
        //第一次设置该字体
        val newTypeFace = Typeface.createFromFile(file)
        fontFaceMap[path] = newTypeFace
        newTypeFace
    } else {
        cacheTypeFace
    }
    setTypeface(typeface)
}

fun TextView.setFontFromFile(filePath: String?) {
    if (filePath == null) {
        return
    }
    // A null string returns early above; any other string is handed on as a File, so the cache key
    // is File(filePath).path.
    setFontFromFile(File(filePath))
}

fun Paint.setFontFromFile(file: File?) {
    if (file == null) {
        return
    }
    val path = file.path
    val cacheTypeFace = fontFaceMap[path]
    val typeface: Typeface = if (cacheTypeFace == null) {
        //第一次设置该字体
        val newTypeFace = Typeface.createFromFile(file)
        fontFaceMap[path] = newTypeFace
        newTypeFace
    } else {
        cacheTypeFace
    }
    setTypeface(typeface)
}

/**
 * 用于实现自定义view的background(java版的主要)
 *
 * @param _unboundedRipple  是否在绑定的边界之外绘制波纹
 * @param _backgroundAlpha  返回背景绘制Alpha值，如果为-1则表示未设置背景颜色透明度
 * @param _backgroundNormal 组件会根据状态来控制背景颜色，普通状态下颜色
 * @param _backgroundShape  改view背景的shape
 * @param _backgroundPressed  按压状态下背景颜色
 * @param _backgroundUnEnable 禁用状态下背景颜色
 * @param _cornerRadius     圆角，优先级低于 `corner_size_*`
 * @param _cornerSizeTopLeft    左上角圆角，优先级高于 `corner_radius`
 * @param _cornerSizeTopRight   右上角圆角
 * @param _cornerSizeBottomLeft 左下角圆角
 * @param _cornerSizeBottomRight    右下角圆角
 * @param _strokeColor          筆觸顔色， 0表示不绘制
 * @param _strokeWidth          筆觸寬度，默认值为1px
 *
 *
 */
fun View.handleCustomViewBackground(
    array: TypedArray,
    @StyleableRes _rippleColor: Int,
    @StyleableRes _unboundedRipple: Int,
    @StyleableRes _backgroundNormal: Int,
    @StyleableRes _backgroundPressed: Int,
    @StyleableRes _backgroundUnEnable: Int,
    @StyleableRes _cornerRadius: Int,
    @StyleableRes _cornerSizeTopLeft: Int,
    @StyleableRes _cornerSizeTopRight: Int,
    @StyleableRes _cornerSizeBottomLeft: Int,
    @StyleableRes _cornerSizeBottomRight: Int,
    @StyleableRes _strokeColor: Int,
    @StyleableRes _strokeWidth: Int,
    @StyleableRes _backgroundShape: Int,
    @StyleableRes _backgroundAlpha: Int
) {
    //没有设置背景，则获取波纹颜色
    val noColor = 0
    // Read before the branch because both the existing-background path and the built-background
    // path need it.
    val rippleColor = array.getColor(_rippleColor, noColor)
    val bg = background
    // When the view already has a background, every other attribute is ignored; at most that
    // background becomes the ripple's content, and with a null mask the ripple is clipped to that
    // content.
    if (bg != null) {
        //已经设置了background
        if (rippleColor != noColor) {
            //设置了波纹颜色，采用原的background作为遮罩
            background = RippleDrawable(
                ColorStateList.valueOf(rippleColor),
                bg, null
            )
        }
        return
    }
    //返回是否为且限制用户点击的位置。
    //如果为true，则背景会不设置setMaskDrawable为null
    //否则会使用setMaskDrawable为该view的背景颜色图
    val unboundedRipple = array.getBoolean(_unboundedRipple, false)
    //返回背景绘制Alpha值，如果为-1则表示未设置背景颜色透明度
    val backgroundAlpha = array.getFloat(_backgroundAlpha, -1f)
    //普通状态下颜色
    val backgroundNormal = array.getColor(_backgroundNormal, noColor)
    //改view背景的shape
    val backgroundShape = array.getInt(_backgroundShape, -1)
    //按压状态下背景颜色
    val backgroundPress = array.getColor(_backgroundPressed, noColor)
    //禁用状态下背景颜色
    val backgroundUnEnable = array.getColor(_backgroundUnEnable, noColor)
    //颜色状态表
    val colorMap = ArrayList<Pair<IntArray, Int>>()
    //按压状态
    if (backgroundPress != noColor) {
        // ColorStateList takes the first matching entry, so the order pressed, disabled, then
        // normal decides which colour wins.
        val states: IntArray = intArrayOf(android.R.attr.state_pressed)
        colorMap.add(Pair(states, backgroundPress))
    }
    //禁用状态
    if (backgroundUnEnable != noColor) {
        // A negative attribute id means the state must be absent, so this entry matches a disabled
        // view.
        val states: IntArray = intArrayOf(-android.R.attr.state_enabled)
        colorMap.add(Pair(states, backgroundUnEnable))
    }
    //普通状态，即默认状态
    if (backgroundNormal != noColor) {
        // Added last so the pressed and disabled entries are checked before this default entry.
        val states: IntArray = intArrayOf(0)
        colorMap.add(Pair(states, backgroundNormal))
    }
    //筆觸顔色， 0表示不绘制
    val strokeColor = array.getColor(_strokeColor, noColor)
    // With no state colours and no stroke, there is nothing to draw at rest; the background is
    // left untouched unless a ripple colour is set.
    if (colorMap.size <= 0 && strokeColor == 0) {
        //没能为了background准备数据，所以可以直接替换背景
        if (rippleColor != noColor) {
            val list = ColorStateList.valueOf(rippleColor)
            // The mask limits where the ripple shows: the shape when one is given, the view bounds
            // through a ColorDrawable, or no limit when unboundedRipple is true.
            val mask: Drawable? = if (backgroundShape >= 0) {
                //需要设置背景形状
                //等效于<shape android:shape="$backgroundShape">
                //             <solid android:color="$rippleColor">
                //     </shape>
                GradientDrawable().apply {
                    shape = backgroundShape
                    setColor(rippleColor)
                }
            } else {
                //不需要设置背景形状
                if (unboundedRipple) {
                    //不使用遮罩，波纹不受边界限制
                    null
                } else {
                    ColorDrawable(rippleColor)
                }
            }
            // The content is null, so the view shows nothing until it is touched.
            setBackground(RippleDrawable(list, null, mask))
        }
    } else {
        //需要设置背景色
        //setColor()给定Drawable着色，即绘制前景色
        val drawable = GradientDrawable()
        val maskDrawable: GradientDrawable?
        if (colorMap.size > 0) {
            //setBackground()是将其设置为背景，作为传入setMaskDrawable方法的参数
            //Drawable作为RippleDrawable的Mask则需要一个透明的背景
            maskDrawable = null
            // Parallel arrays for ColorStateList; for example, pressed and normal set give states
            // [[pressed], [0]] and colours [pressed, normal].
            val colorStateStates: Array<IntArray?> = arrayOfNulls(colorMap.size)
            val colorStateColors = IntArray(colorStateStates.size)
            colorMap.forEachIndexed { index, data ->
                colorStateStates[index] = data.first
                colorStateColors[index] = data.second
            }
            drawable.setColor(ColorStateList(colorStateStates, colorStateColors))
        } else {
            if (rippleColor != noColor) {
                //也需要一个遮罩
                maskDrawable = GradientDrawable()
                maskDrawable.setColor(rippleColor)
            } else {
                maskDrawable = null
            }
        }
        // 获取圆角大小
        val cornerRadius = array.getDimension(_cornerRadius, -1f)
        // When the corner radius attribute is present (0 or more), the four per-corner attributes
        // are never read.
        if (cornerRadius >= 0) {
            drawable.cornerRadius = cornerRadius
            maskDrawable?.cornerRadius = cornerRadius
        } else {
            val cornerSizeTopLeft = array.getDimension(_cornerSizeTopLeft, 0f)
            val cornerSizeTopRight = array.getDimension(_cornerSizeTopRight, 0f)
            val cornerSizeBottomLeft = array.getDimension(_cornerSizeBottomLeft, 0f)
            val cornerSizeBottomRight = array.getDimension(_cornerSizeBottomRight, 0f)
            // noColor is 0, so any non-zero corner enables per-corner radii and the other corners
            // stay at 0.
            if (
                cornerSizeTopLeft != noColor.toFloat() || cornerSizeTopRight != noColor.toFloat() ||
                cornerSizeBottomLeft != noColor.toFloat() || cornerSizeBottomRight != noColor.toFloat()
            ) {
                // cornerRadii takes eight values, an x,y pair per corner in the order top-left,
                // top-right, bottom-right, bottom-left, which is why bottom-right comes before
                // bottom-left.
                val cornerSizes = floatArrayOf(
                    cornerSizeTopLeft, cornerSizeTopLeft,
                    cornerSizeTopRight, cornerSizeTopRight,
                    cornerSizeBottomRight, cornerSizeBottomRight,
                    cornerSizeBottomLeft, cornerSizeBottomLeft
                )
                drawable.cornerRadii = cornerSizes
                maskDrawable?.cornerRadii = cornerSizes
            }
        }
        if (strokeColor != noColor) {
            // Defaults to 1 px; toInt truncates, so 1.5 px becomes a 1 px stroke.
            val strokeWidth = array.getDimension(_strokeWidth, 1f)
            drawable.setStroke(strokeWidth.toInt(), strokeColor)
        }
        if (backgroundShape >= 0) {
            drawable.shape = backgroundShape
            maskDrawable?.shape = backgroundShape
        }
        //透明度的取值范围是[0~255],这里可以填写 float 值 [0~1] 之间，也可以填[0~255]之间的值
        if (backgroundAlpha in 0f..255f) {
            when {
                backgroundAlpha <= 1 -> {
                    // 0 <= backgroundAlpha <= 1 是此处
                    val value = 255 * backgroundAlpha
                    drawable.alpha = value.toInt()
                }
                else -> {
                    // 1 < backgroundAlpha <= 255 是此处
                    drawable.alpha = backgroundAlpha.toInt()
                }
            }
        }

        // Without a ripple colour, the plain shape drawable becomes the background.
        background = if (rippleColor != noColor) {
            RippleDrawable(ColorStateList.valueOf(rippleColor), drawable, maskDrawable)
        } else {
            drawable
        }
    }

}

/**
 * 设置view的点击ripple效果
 */
fun View.setRippleColor(@ColorInt rippleColor: Int, radius: Int? = null) {
    // From API 23 an existing foreground is preferred, so the ripple lands on top of the content
    // instead of behind it.
    val drawable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        foreground ?: background
    } else {
        background
    }
    // An existing ripple is recoloured in place, keeping its content and mask.
    if (drawable is RippleDrawable) {
        drawable.setColor(ColorStateList.valueOf(rippleColor))
        // RippleDrawable.radius needs API 23, so on older versions the radius argument has no
        // effect.
        if (radius != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            drawable.radius = radius
        }
    } else {
        // The current drawable becomes the ripple content; a ColorDrawable mask is added only when
        // there is none, so the ripple is still bounded to the view.
        val newDrawable = RippleDrawable(
            ColorStateList.valueOf(rippleColor),
            drawable,
            if (drawable == null) ColorDrawable(rippleColor) else null
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (radius != null) {
                newDrawable.radius = radius
            }
            // This writes back to the slot the drawable came from: the foreground if one was set,
            // otherwise the background.
            if (foreground != null) {
                foreground = newDrawable
            } else {
                background = newDrawable
            }
        } else {
            background = newDrawable
        }
    }
}
