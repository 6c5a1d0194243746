// Stand-in for TensorFlow Lite's task library: the stand-in classifier runs no model, so these
// options change nothing.
package org.tensorflow.lite.task.core

/**
 * Builder ignores thread count and GPU, unlike TensorFlow Lite.
 */
class BaseOptions private constructor() {

    class Builder {
        fun setNumThreads(numThreads: Int) = this
        fun useGpu() = this
        fun build() = BaseOptions()
    }

    companion object {
        fun builder() = Builder()
    }
}
