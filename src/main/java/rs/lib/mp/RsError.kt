/*
 * Pairs an error id with an optional message.
 */
package rs.lib.mp

class RsError(val id: String, val message: String?)
