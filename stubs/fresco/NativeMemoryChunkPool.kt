// Replaces Fresco's native memory chunk pool (memory-type-native), whose native library cannot load
// on the JVM: Fresco finds this class by name and its chunks live in Java byte buffers instead.
package com.facebook.imagepipeline.memory

import com.facebook.common.memory.MemoryTrimmableRegistry

class NativeMemoryChunkPool(
    memoryTrimmableRegistry: MemoryTrimmableRegistry,
    poolParams: PoolParams,
    poolStatsTracker: PoolStatsTracker
) : BufferMemoryChunkPool(memoryTrimmableRegistry, poolParams, poolStatsTracker)
