/*
 * Pairs an EventTime with an event name and an integer kind.
 */
package app.analytics

import analytics.EventTime

data class AnalyticsEvent(@JvmField val eventTime: EventTime, @JvmField val name: String, @JvmField val kind: Int)
