/*
 * Holds two mutable global settings: a disabled flag and a period in milliseconds.
 */
package rs.lib

object LibConfig {
    @JvmField
    var disabled = false

    @JvmField
    var periodMs = 1
}
