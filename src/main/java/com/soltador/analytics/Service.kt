/*
 * Keeps the name AnalyticsHelper as a deprecated alias for SKFAnalytics.Service.
 */
package com.soltador.analytics

@Deprecated("Use SKFAnalytics instead")
typealias AnalyticsHelper = SKFAnalytics.Service
