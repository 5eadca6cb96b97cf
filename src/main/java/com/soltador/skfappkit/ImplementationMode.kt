/*
 * Two named modes, MANUAL and AUTOMATIC; nothing here gives either one behaviour.
 */
package com.soltador.skfappkit

enum class ImplementationMode
{
    MANUAL,
    AUTOMATIC
}
