/*
 * Holds a MemberName with its signature string; equality compares both fields.
 */
package app.member

import app.naming.MemberName

data class NameAndSignature (val name: MemberName, val signature: String)
