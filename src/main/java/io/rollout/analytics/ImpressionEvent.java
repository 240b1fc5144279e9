/*
 * Immutable impression record whose event type "IMPRESSION" goes to the AnalyticsEvent
 * constructor. The constructor is private, so instances come only from Builder.build(), which
 * rejects null strings and stamps a missing time. equals and hashCode cover the same six fields,
 * so equal events hash alike.
 */
package io.rollout.analytics;

import io.rollout.android.Utils;

public class ImpressionEvent extends AnalyticsEvent {

	private ImpressionEvent(String distinctId, String experimentId,
							String experimentVersion, long time,
							String flag, String value){
		super("IMPRESSION");
		this.distinctId = distinctId;
		this.experimentId = experimentId;
		this.experimentVersion = experimentVersion;
		this.time = time;
		this.value = value;
		this.flag = flag;
	}

	/**
	 * Fields are public and mutable, so a builder can be reused or inspected before build().
	 */
	public static class Builder {
		public String distinctId;
		public String experimentId;
		public String experimentVersion;
		public String value;
		public String flag;
		/**
		 * Zero means "not set"; build() replaces it with the current time.
		 */
		public long time = 0;

		public Builder setDistinctId(String distinctId) {
			this.distinctId = distinctId;
			return this;
		}

		public Builder setExperimentId(String experimentId) {
			this.experimentId = experimentId;
			return this;
		}

		public Builder setExperimentVersion(String experimentVersion) {
			this.experimentVersion = experimentVersion;
			return this;
		}

		public Builder setFlag(String flag) {
			this.flag = flag;
			return this;
		}

		public Builder setTime(long time) {
			this.time = time;
			return this;
		}

		public Builder setValue(String value) {
			this.value = value;
			return this;
		}

		public ImpressionEvent build(){
			Utils.checkNotNull(distinctId, "Distinct id shouldn't be null");
			Utils.checkNotNull(experimentId, "Experiment id shouldn't be null");
			Utils.checkNotNull(experimentVersion, "Experiment version shouldn't be null");
			Utils.checkNotNull(value, "Value shouldn't be null");
			Utils.checkNotNull(flag, "Flag shouldn't be null");
			// A builder with no setTime call (or setTime(0)) gets System.currentTimeMillis(), for
			// example 1700000000000. Because the stamp is written back into the builder, later
			// builds from the same builder reuse that time, and a real timestamp of 0 cannot be
			// expressed.
			if(time == 0){
				time = System.currentTimeMillis();
			}
			return new ImpressionEvent(distinctId, experimentId,
					experimentVersion, time, flag, value);
		}

	}

	public final String distinctId;
	public final String experimentId;
	public final String experimentVersion;
	public final long time;
	public final String value;
	public final String flag;

	/**
	 * Compares every field with null-safe equality, and compares time numerically.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ImpressionEvent))
			return false;
		ImpressionEvent other = (ImpressionEvent) obj;
		if (distinctId == null) {
			if (other.distinctId != null)
				return false;
		} else if (!distinctId.equals(other.distinctId))
			return false;
		if (experimentId == null) {
			if (other.experimentId != null)
				return false;
		} else if (!experimentId.equals(other.experimentId))
			return false;
		if (experimentVersion == null) {
			if (other.experimentVersion != null)
				return false;
		} else if (!experimentVersion.equals(other.experimentVersion))
			return false;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		if (flag == null) {
			if (other.flag != null)
				return false;
		} else if (!flag.equals(other.flag))
			return false;
		if (time != other.time)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Standard 31-multiplier combination over the same fields that equals compares; field
		// order does not affect consistency with equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((distinctId == null) ? 0 : distinctId.hashCode());
		result = prime * result + ((experimentId == null) ? 0 : experimentId.hashCode());
		result = prime * result + ((experimentVersion == null) ? 0 : experimentVersion.hashCode());
		result = prime * result + ((flag == null) ? 0 : flag.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		// Folds the 64-bit time into an int by XOR-ing its upper and lower halves, the same result
		// as Long.hashCode.
		result = prime * result + (int) (time ^ (time >>> 32));
		return result;
	}


}
