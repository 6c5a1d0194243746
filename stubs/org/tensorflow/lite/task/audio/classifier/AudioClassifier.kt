// Stand-in for TensorFlow Lite's task audio classifier, whose native code has no JVM build. It runs
// no model: it measures the last second of microphone samples in 10 ms frames and names a short
// loud burst "Clapping", a steady tone between 500 Hz and 5 kHz "Whistle", and quiet "Silence".
package org.tensorflow.lite.task.audio.classifier

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import kotlin.math.abs
import kotlin.math.roundToInt
import org.tensorflow.lite.support.audio.TensorAudio
import org.tensorflow.lite.support.label.Category
import org.tensorflow.lite.task.core.BaseOptions

class AudioClassifier private constructor(private val options: AudioClassifierOptions) {

    class AudioClassifierOptions private constructor(val scoreThreshold: Float, val maxResults: Int) {

        class Builder {
            private var scoreThreshold = 0f
            private var maxResults = -1
            fun setScoreThreshold(threshold: Float) = apply { scoreThreshold = threshold }
            fun setMaxResults(max: Int) = apply { maxResults = max }
            /**
             * Ignored here; the real builder uses base options for threads and hardware delegates.
             */
            fun setBaseOptions(baseOptions: BaseOptions) = this
            fun build() = AudioClassifierOptions(scoreThreshold, maxResults)
        }

        companion object {
            fun builder() = Builder()
        }
    }

    /**
     * Fixed here; the real classifier takes its window size and sample rate from the model.
     */
    val requiredInputBufferSize: Long = WINDOW.toLong()
    val requiredTensorAudioFormat = TensorAudio.TensorAudioFormat(1, SAMPLE_RATE)

    fun createInputTensorAudio() = TensorAudio(requiredTensorAudioFormat, WINDOW)

    fun createAudioRecord(): AudioRecord {
        val minimum = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_FLOAT)
        return AudioRecord(
            MediaRecorder.AudioSource.VOICE_RECOGNITION, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_FLOAT, maxOf(minimum, WINDOW * 8)
        )
    }

    /** Scores each label on the window; those under the threshold are left out, best first. */
    fun classify(audio: TensorAudio): List<Classifications> {
        val x = audio.samples
        val frames = x.size / FRAME
        val rms = FloatArray(frames)
        val pitch = FloatArray(frames)
        for (f in 0 until frames) {
            var energy = 0f
            var crossings = 0
            for (i in f * FRAME until (f + 1) * FRAME) {
                energy += x[i] * x[i]
                if (i > f * FRAME && (x[i] >= 0f) != (x[i - 1] >= 0f)) crossings++
            }
            rms[f] = kotlin.math.sqrt(energy / FRAME)
            pitch[f] = crossings * SAMPLE_RATE / (2f * FRAME)
        }
        val peak = rms.maxOrNull() ?: 0f
        val floor = rms.sorted().getOrElse(frames / 2) { 0f }
        // A clap: loud, far above the window's usual level, and loud for a few frames only.
        val loudFrames = rms.count { it > peak / 2 }
        val clap = unit(peak / LOUD) * unit((peak / (floor + 1e-4f) - 1f) / 9f) * unit((30f - loudFrames) / 25f)
        // A whistle: many sounding frames at one pitch, which repeats itself period after period.
        val sounding = (0 until frames).filter { rms[it] > QUIET }
        val tone = sounding.map { pitch[it] }.sorted().getOrElse(sounding.size / 2) { 0f }
        val steady = sounding.filter { abs(pitch[it] - tone) < tone * 0.1f }
        val whistle = if (tone in 500f..5000f) unit(steady.size / 30f) * periodicity(x, steady, tone) else 0f
        val silence = 1f - unit(peak / LOUD)
        val categories = listOf("Clapping" to clap, "Whistle" to whistle, "Silence" to silence)
            .mapIndexed { index, (label, score) -> Category(label, "", score, index) }
            .filter { it.score >= options.scoreThreshold }
            .sortedByDescending { it.score }
        val kept = if (options.maxResults > 0) categories.take(options.maxResults) else categories
        return listOf(Classifications(kept, 0, "scores"))
    }

    /** Correlation of the frames with themselves one period of [tone] later: 1 for a pure tone. */
    private fun periodicity(x: FloatArray, frames: List<Int>, tone: Float): Float {
        val lag = (SAMPLE_RATE / tone).roundToInt()
        var product = 0f
        var energy = 0f
        for (f in frames) {
            for (i in f * FRAME until minOf((f + 1) * FRAME, x.size - lag)) {
                product += x[i] * x[i + lag]
                energy += x[i] * x[i]
            }
        }
        return if (energy > 0f) unit(product / energy) else 0f
    }

    private fun unit(value: Float) = value.coerceIn(0f, 1f)

    companion object {
        private const val SAMPLE_RATE = 16000
        private const val WINDOW = 15600
        private const val FRAME = 160
        private const val LOUD = 0.1f
        private const val QUIET = 0.02f

        /** The stand-in runs no model, so the model file is not read. */
        fun createFromFileAndOptions(context: Context, modelPath: String, options: AudioClassifierOptions) =
            AudioClassifier(options)
    }
}
