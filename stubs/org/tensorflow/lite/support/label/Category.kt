// Stand-in for TensorFlow Lite's task audio library: one label and its score.
package org.tensorflow.lite.support.label

class Category(val label: String, val displayName: String, val score: Float, val index: Int)
