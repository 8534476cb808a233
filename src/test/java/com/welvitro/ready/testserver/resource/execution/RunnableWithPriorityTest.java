package com.welvitro.ready.testserver.resource.execution;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class RunnableWithPriorityTest {

    @Test
    public void queuedPriorityJobsRunFirstThenInSubmissionOrder() throws Exception {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<>(11, RunnableWithPriority.getComparator()));
        CountDownLatch busy = new CountDownLatch(1);
        List<String> order = new CopyOnWriteArrayList<>();
        CompletableFuture<Void> first = CompletableFuture.runAsync(new RunnableWithPriority(() -> await(busy), false, null), executor);

        CompletableFuture<Void> a = CompletableFuture.runAsync(new RunnableWithPriority(() -> order.add("a"), false, null), executor);
        CompletableFuture<Void> b = CompletableFuture.runAsync(new RunnableWithPriority(() -> order.add("b"), false, null), executor);
        CompletableFuture<Void> c = CompletableFuture.runAsync(new RunnableWithPriority(() -> order.add("c"), true, null), executor);
        // a job re-queued with its old sequence number keeps its place among equals
        CompletableFuture<Void> d = CompletableFuture.runAsync(new RunnableWithPriority(() -> order.add("d"), false, 0L), executor);
        busy.countDown();
        CompletableFuture.allOf(first, a, b, c, d).get(5, TimeUnit.SECONDS);
        executor.shutdown();

        assertEquals(List.of("c", "d", "a", "b"), order);
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
