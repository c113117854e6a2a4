/*
 * Stand-in for the ads SDK's log sender (com.brarofen.log), which can't be had here:
 * only its send policies.
 */
package com.brarofen.log;

public final class LogSender {
	public enum TimePolicy {
		REAL_TIME, SCHEDULE
	}

	public static final class SenderPolicyModel {
		public final TimePolicy policy;
		public final long intervalMillis;

		public SenderPolicyModel(TimePolicy policy, long intervalMillis) {
			this.policy = policy;
			this.intervalMillis = intervalMillis;
		}
	}
}
