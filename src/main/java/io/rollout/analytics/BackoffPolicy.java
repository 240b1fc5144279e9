/*
 * Holds immutable retry-backoff settings (initial wait, multiplier, random factor, retry limit,
 * default value and exception types) that callers read through getters. Instances come from
 * Builder, whose build() checks every range before creating the policy, so a built policy always
 * has a positive wait, a multiplier above 1, a random factor strictly between 0 and 1,
 * non-negative retries and a non-null default.
 */
package io.rollout.analytics;

import io.rollout.android.Utils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class BackoffPolicy<T> {

	/**
	 * One minute, which is 60000 ms.
	 */
	public static final long DEFAULT_WAIT_TIME_IN_MS = TimeUnit.MINUTES.toMillis(1);

	public static class Builder<T> {

		private long initialWaitTime = DEFAULT_WAIT_TIME_IN_MS;
		/**
		 * The builder has no setter for multiplier or randomFactor, so built policies keep these
		 * defaults of 2.0 and 0.5.
		 */
		private double multiplier = 2.0;
		private double randomFactor = 0.5;
		private int maxRetries = 10;
		private T defaultValue;
		/**
		 * This set is handed to the policy as is, not copied, and getExceptions returns that same
		 * instance.
		 */
		private Set<Class<? extends Exception>> exceptions = new HashSet<Class<? extends Exception>>();

		/**
		 * withMaxRetries(0) passes but withInitialWaitTime(0) is rejected, and defaultValue has no
		 * default, so withDefaultValue must be called first.
		 */
		public BackoffPolicy<T> build() {
			Utils.checkArgument(initialWaitTime > 0, "initialWaitTime should be > 0");
			Utils.checkArgument(maxRetries >= 0, "maxRetries should be >= 0");
			Utils.checkArgument(multiplier > 1.0, "multiplier should be > 1");
			Utils.checkArgument(randomFactor > 0 && randomFactor < 1, "randomFactor should be > 0 && < 1");
			Utils.checkNotNull(defaultValue, "defaultValue can't be null");

			return new BackoffPolicy<T>(initialWaitTime, multiplier,
					randomFactor, maxRetries, defaultValue, exceptions);
		}

		public Builder<T> withDefaultValue(T defaultValue) {
			this.defaultValue = defaultValue;
			return this;
		}

		public Builder<T> withInitialWaitTime(long initialWaitTime) {
			this.initialWaitTime = initialWaitTime;
			return this;
		}

		public Builder<T> withMaxRetries(int maxRetries) {
			this.maxRetries = maxRetries;
			return this;
		}
	}

	private final long initialWaitTime;
	private final double multiplier;
	private final double randomFactor;
	private final int maxRetries;
	private final T defaultValue;
	private Set<Class<? extends Exception>> exceptions;

	/**
	 * Package-private and unvalidated, so only build() enforces the ranges above.
	 */
	BackoffPolicy(long initialWaitTime, double multiplier, double randomFactor,
				  int maxRetries, T defaultValue, Set<Class<? extends Exception>> exceptions) {
		this.initialWaitTime = initialWaitTime;
		this.multiplier = multiplier;
		this.randomFactor = randomFactor;
		this.maxRetries = maxRetries;
		this.defaultValue = defaultValue;
		this.exceptions = exceptions;
	}

	public T getDefaultValue() {
		return defaultValue;
	}

	public Set<Class<? extends Exception>> getExceptions() {
		return exceptions;
	}

	public long getInitialWaitTime() {
		return initialWaitTime;
	}

	public int getMaxRetries() {
		return maxRetries;
	}

	public double getMultiplier() {
		return multiplier;
	}

	public double getRandomFactor() {
		return randomFactor;
	}
}
