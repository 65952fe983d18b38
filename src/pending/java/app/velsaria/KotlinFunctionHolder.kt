/*
 * Casts a FunctionHolderBase to m_2 and throws ClassCastException if it is incompatible.
 */
package app.velsaria

import functions.FunctionHolderBase
import kotlin.jvm.internal.m_2

class KotlinFunctionHolder(functionHolder: FunctionHolderBase) {

    val function = functionHolder as m_2
}
