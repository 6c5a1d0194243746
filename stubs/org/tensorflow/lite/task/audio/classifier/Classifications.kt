// Stand-in for TensorFlow Lite's task audio library: the categories of one window.
package org.tensorflow.lite.task.audio.classifier

import org.tensorflow.lite.support.label.Category

class Classifications(val categories: List<Category>, val headIndex: Int, val headName: String)
