// Stand-in for TensorFlow Lite's task audio library, whose native code has no JVM build: it keeps
// the latest samples read from an AudioRecord for AudioClassifier.
package org.tensorflow.lite.support.audio

import android.media.AudioRecord

class TensorAudio(val format: TensorAudioFormat, sampleCount: Int) {

    class TensorAudioFormat(val channels: Int, val sampleRate: Int)

    /** The latest samples, oldest first. */
    val samples = FloatArray(sampleCount)

    /** Reads what the recorder holds without waiting and appends it; returns the count read. */
    fun load(record: AudioRecord): Int {
        val chunk = FloatArray(samples.size)
        /**
         * No check that the recorder's format matches, unlike TensorFlow Lite, which throws on a
         * mismatch.
         */
        val read = record.read(chunk, 0, chunk.size, AudioRecord.READ_NON_BLOCKING)
        if (read > 0) {
            System.arraycopy(samples, read, samples, 0, samples.size - read)
            System.arraycopy(chunk, 0, samples, samples.size - read, read)
        }
        return read
    }
}
