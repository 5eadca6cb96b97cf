/*
 * Holds one menu entry's title, type and nullable url as mutable values.
 */
package com.soltador.skfappkit.models

/**
 * As a data class, equals, hashCode and copy use all three fields.
 */
data class MenuItemObject (
    var title: String,
    var type: String,
    var url: String?
)
