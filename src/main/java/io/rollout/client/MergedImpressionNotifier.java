/*
 * Wraps another impression notifier: on each flag evaluation it may report an impression event to
 * analytics, then it forwards the impression to the wrapped notifier if one was given. Reporting
 * needs an impression tied to an experiment, the internal analytics flag on, and analytics not
 * disabled at construction. The distinct id comes from a custom property and falls back to the
 * device's id. The event time can be fixed through a system property.
 */
package io.rollout.client;

import io.rollout.analytics.Analytics;
import io.rollout.analytics.ImpressionEvent;
import io.rollout.android.reporting.AndroidDeviceProperties;
import io.rollout.flags.Impression;
import io.rollout.flags.InternalFlags;
import io.rollout.logging.Logger;
import io.rollout.logging.Logging;
import io.rollout.properties.CustomPropertiesRepository;
import io.rollout.properties.CustomProperty;
import io.rollout.reporting.DeviceProperties;

import java.util.Date;

public class MergedImpressionNotifier implements ImpressionNotifier {
    /**
     * Optional; when null the impression is only reported, not forwarded.
     */
    private ImpressionNotifier delegate;
    private DeviceProperties deviceProperties;
    private Analytics analytics;
    private InternalFlags internalFlags;
    private boolean analyticsDisabled;
    private CustomPropertiesRepository customPropertiesRepository;

    /**
     * @param delegate                    underlying impression notifier that this class extends.
     * @param deviceProperties            available device properties.
     * @param analytics                   the engine used to report impressions.
     * @param internalFlags               underlying flags.
     * @param isAnalyticsDisabled         flag to disable the analytics collection.
     * @param customPropertiesRepository all custom properties available.
     */
    public MergedImpressionNotifier(ImpressionNotifier delegate,
                                    DeviceProperties deviceProperties,
                                    Analytics analytics,
                                    InternalFlags internalFlags,
                                    boolean isAnalyticsDisabled,
                                    CustomPropertiesRepository customPropertiesRepository) {

        this.delegate = delegate;
        this.deviceProperties = deviceProperties;
        this.analytics = analytics;
        this.internalFlags = internalFlags;
        this.analyticsDisabled = isAnalyticsDisabled;
        this.customPropertiesRepository = customPropertiesRepository;
    }

    /**
     * When a flag evaluation happens, this function is invoked.
     *
     * @param impression includes all the properties of a flag evaluation.
     */
    @Override
    public void onImpression(Impression impression) {
        // Everything up to the catch is guarded so that a failure while building or sending the
        // event, such as a bad system property or a device-properties type mismatch, cannot stop
        // the delegate call below.
        try {
            Logger logger = Logging.getLogger();

            // debug output only
            impression.getValue().getName();
            logger.isDebugLevel();

            // All three conditions must hold; an impression with no experiment is never reported.
            if (impression.getExperiment() != null &&
                    this.internalFlags.isEnabled("rox.internal.analytics") &&
                    !this.analyticsDisabled) {

                String identifier = null;
                Logger analyticsLogger = Logging.getLogger();
                impression.getValue().getName();
                analyticsLogger.isDebugLevel();

                // Looks up the custom property named with the rox. prefix plus the distinct-id
                // type name, and evaluates it against the impression's context.
                CustomProperty distinctIdProperty = this.customPropertiesRepository
                        .getCustomPropertyByName("rox." + DeviceProperties.PropertyType.DISTINCT_ID.toString());

                Object value = null;
                if (distinctIdProperty != null) {
                    value = distinctIdProperty.getValue(impression.getContext());
                }

                // A missing property, a null value or a non-string value all fall back to the
                // device's distinct id; this cast requires the device properties to be the Android
                // implementation, otherwise the ClassCastException is caught and nothing is
                // reported.
                if (value == null || !(value instanceof String)) {
                    identifier = ((AndroidDeviceProperties)this.deviceProperties).getDistinctId();

                } else {
                    identifier = (String) value;
                }

                String analyticsTime = System.getProperty("rox.analytics.ms");
                long currentDateTime = (new Date()).getTime();
                long impressionTime;

                // When rox.analytics.ms is set it replaces the current time, so it must parse as a
                // long; for example a value of 1000 gives an event time of 1000 ms, while a
                // non-numeric value throws and skips the report.
                if (null != analyticsTime) {
                    impressionTime = (new Long(analyticsTime)).longValue();
                } else {
                    impressionTime = currentDateTime;
                }

                // Every event is sent with experiment version "0".
                String experimentVersion = "0";

                this.analytics.report(new ImpressionEvent.Builder().setDistinctId(identifier)
                        .setExperimentId(impression.getExperiment().getIdentifier())
                        .setExperimentVersion(experimentVersion)
                        .setFlag(impression.getValue().getName()).setTime(impressionTime)
                        .setValue(impression.getValue().getValue()).build());
            }
        }
        catch(Exception ex)
        {
            Logging.getLogger().isDebugLevel();
        }

        // Runs after the try/catch, so the delegate sees the impression whether reporting
        // succeeded, failed or was skipped.
        if (this.delegate != null) {
            this.delegate.onImpression(impression);
        }
    }

}
