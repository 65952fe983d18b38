/*
 * Function reference whose call forwards to e on the q_2 receiver.
 */
package metadata.deserializer

import Pb.y_2
import hc.q_2
import kotlin.jvm.internal.FunctionReference
import kotlin.reflect.KDeclarationContainer

/** Function reference to the deserializer's `loadFunction`. */
class LoadFunctionReference(arity: Int) : FunctionReference(arity), (q_2, y_2) -> Any? {

    override val name: String
        get() = "loadFunction"

    override fun getOwner(): KDeclarationContainer = q_2::class

    /**
     * The JVM descriptor takes a ProtoBuf$Function and returns a SimpleFunctionDescriptor, and the
     * q_2 receiver is the owner, not a listed parameter.
     */
    override fun getSignature(): String =
        "loadFunction(Lorg/jetbrains/kotlin/metadata/ProtoBuf\$Function;)Lorg/jetbrains/kotlin/descriptors/SimpleFunctionDescriptor;"

    override fun invoke(p0: q_2, p1: y_2): Any? = p0.e(p1)

    companion object {
        @JvmField
        val LOAD_FUNCTION = LoadFunctionReference(2)
    }
}
