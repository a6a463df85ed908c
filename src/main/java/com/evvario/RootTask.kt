package com.evvario

// The controller whose work LeafRoot.attach runs while its owner is started (NewsLoadCoroutine case 21).
typealias RootTask = LeafRoot
