/*
 * HTTP request methods as lowercase constants, plus a stringValue entry.
 */
package com.soltador.analytics.Models

enum class SKFAnalyticsHTTPMethod {
    get,
    post,
    put,
    patch,
    delete,
    options,
    connect,
    trace,
    head,
    stringValue
}
