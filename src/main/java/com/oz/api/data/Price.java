package com.oz.api.data;

import org.json.JSONObject;

/**
 * A channel's price: the currency and, under plans, the recurring amount.
 */
public class Price {
	private static final String TAG = Price.class.getSimpleName();

	private String currency;
	private Plans plans = new Plans();

	public String getCurrency() {
		return currency;
	}

	public Plans getPlans() {
		return plans;
	}

	public Price parse(JSONObject jObject) {
		try {
			currency = jObject.optString("currency", null);
			JSONObject jPlans = jObject.optJSONObject("plans");
			if (jPlans != null && !jPlans.isNull("recurringAmount")) {
				plans.recurringAmount = jPlans.getDouble("recurringAmount");
			}
		} catch (Exception e) {
		}
		return this;
	}

	/**
	 * The subscription plan; getRecurringAmount() is null when the channel has no price.
	 */
	public static class Plans {
		private Double recurringAmount;

		public Double getRecurringAmount() {
			return recurringAmount;
		}
	}
}
