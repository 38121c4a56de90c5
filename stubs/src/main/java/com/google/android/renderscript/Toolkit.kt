/*
 * Stand-in for the RenderScript Intrinsics Replacement Toolkit (native, not served by a package
 * registry). Only blur, in Kotlin: the same Gaussian (sigma = 0.4 * radius + 0.6, edge pixels
 * repeated), and a new bitmap of the input's size and config as the result.
 */
package com.google.android.renderscript

import android.graphics.Bitmap
import kotlin.math.exp

object Toolkit {

    /**
     * Blurs [inputBitmap] with a Gaussian of [radius]. With a [restriction] only that range of the
     * output is written.
     */
    fun blur(inputBitmap: Bitmap, radius: Int, restriction: Range2d?): Bitmap {
        val width = inputBitmap.width
        val height = inputBitmap.height
        val range = restriction ?: Range2d(0, width, 0, height)
        val weights = gaussian(radius)
        val input = IntArray(width * height)
        inputBitmap.getPixels(input, 0, width, 0, 0, width, height)
        // Vertical pass over every column of the range (the horizontal pass reads neighbours
        // outside it), then the horizontal pass over the range only.
        val firstX = maxOf(0, range.startX - radius)
        val lastX = minOf(width, range.endX + radius)
        val vertical = Array(height) { FloatArray(0) }
        for (y in range.startY until range.endY) {
            val row = FloatArray(width * 4)
            for (x in firstX until lastX) {
                for (k in -radius..radius) {
                    val pixel = input[(y + k).coerceIn(0, height - 1) * width + x]
                    addPixel(row, x, pixel, weights[k + radius])
                }
            }
            vertical[y] = row
        }
        val output = IntArray(width * height)
        for (y in range.startY until range.endY) {
            val row = vertical[y]
            for (x in range.startX until range.endX) {
                val sum = FloatArray(4)
                for (k in -radius..radius) {
                    val i = (x + k).coerceIn(0, width - 1) * 4
                    val w = weights[k + radius]
                    for (c in 0..3) sum[c] += row[i + c] * w
                }
                output[y * width + x] = (channel(sum[0]) shl 24) or (channel(sum[1]) shl 16) or
                        (channel(sum[2]) shl 8) or channel(sum[3])
            }
        }
        val outputBitmap = Bitmap.createBitmap(width, height, inputBitmap.config!!)
        outputBitmap.setPixels(output, 0, width, 0, 0, width, height)
        return outputBitmap
    }

    private fun gaussian(radius: Int): FloatArray {
        val sigma = 0.4f * radius + 0.6f
        val weights = FloatArray(2 * radius + 1) { i ->
            val d = (i - radius).toFloat()
            exp(-d * d / (2 * sigma * sigma))
        }
        val total = weights.sum()
        return FloatArray(weights.size) { weights[it] / total }
    }

    private fun addPixel(row: FloatArray, x: Int, pixel: Int, weight: Float) {
        row[x * 4] += (pixel ushr 24) * weight
        row[x * 4 + 1] += (pixel shr 16 and 0xFF) * weight
        row[x * 4 + 2] += (pixel shr 8 and 0xFF) * weight
        row[x * 4 + 3] += (pixel and 0xFF) * weight
    }

    private fun channel(value: Float): Int = (value + 0.5f).toInt().coerceIn(0, 255)
}
