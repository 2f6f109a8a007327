// Stand-in for an R8-made task class that the code reaches as com.google.android.exoplayer2.upstream.d
// (not part of ExoPlayer): runs a block on a worker and records the worker thread first.
package com.google.android.exoplayer2.upstream;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.functions.Function0;

public final class d implements Callable<Object> {
    private final AtomicReference threadRef;
    private final Function0<?> block;

    /**
     * @param threadRef gets the worker thread (raw, so that Kotlin callers may pass an AtomicReference of Thread?)
     * @param kind      the task the callers mean (2: run the block); no other kind is used
     */
    public d(AtomicReference threadRef, Function0<?> block, int kind) {
        this.threadRef = threadRef;
        this.block = block;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object call() {
        threadRef.set(Thread.currentThread());
        return block.invoke();
    }
}
