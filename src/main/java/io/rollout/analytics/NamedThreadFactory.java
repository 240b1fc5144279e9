/*
 * Creates threads named with the given prefix followed by a running number.
 */
package io.rollout.analytics;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
	private final String threadNamePrefix;

	public NamedThreadFactory(String threadNamePrefix) {
		this.threadNamePrefix = threadNamePrefix;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		return new NamedThread(runnable, threadNamePrefix);
	}

	static final class NamedThread extends Thread {
		/**
		 * Static, so numbering is shared across all factories: a factory "A" and a factory "B"
		 * used in turn give "A1", then "B2".
		 */
		private static final AtomicInteger threadNumber = new AtomicInteger(1);

		public NamedThread(Runnable runnable, String threadNamePrefix) {
			super(runnable, threadNamePrefix + threadNumber.getAndIncrement());
		}

		@Override
		public final void run() {
			super.run();
		}
	}
}
