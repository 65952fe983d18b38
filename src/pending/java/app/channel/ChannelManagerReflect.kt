/*
 * Serves two roles through four untyped slots. As a class-descriptor provider, the constructor
 * stores two memoized functions from the lock-based storage manager in third and fourth, and
 * getClassDescriptor resolves requests through fourth. As an annotation visitor, the overridden
 * calls mostly forward to the visitor in first, while f looks up class protos in a map held in
 * fourth.
 */
package app.channel

import wb.L_2

// Left out of the build: ChannelManager's class-descriptor and annotation-visitor roles (kotlin-reflect internals); nothing in the app reaches them.
class ChannelManager(
    var first: Any?,
    var second: Any?,
    var third: Any?,
    var fourth: Any?
) : Nb.k_2, hc.e_2, o.a_2 {

    constructor(storageManager: kc.o_2, module: wb.w_2) : this(storageManager, module, null, null) {
        val lockBasedStorage = storageManager as kc.l
        // Both functions receive this, so their results are computed and cached through this
        // instance.
        third = lockBasedStorage.b(wb.A_2(this, 1))
        fourth = lockBasedStorage.b(wb.A_2(this, 0))
    }

    /**
     * single() requires exactly one collected entry in fourth and throws otherwise.
     */
    @Suppress("UNCHECKED_CAST")
    override fun b() {
        (second as F7.d_2).b()
        ((third as O2.i_2).e as ArrayList<Any?>).add(Zb.a_2((fourth as ArrayList<xb.b_2>).single()))
    }

    override fun e(name: Ub.f_2?, enumClassId: Ub.b_2, entryName: Ub.f_2) {
        (first as F7.d_2).e(name, enumClassId, entryName)
    }

    @Suppress("UNCHECKED_CAST")
    override fun f(classId: Ub.b_2): hc.d_2? {
        // An unknown classId returns null before third is invoked.
        val classProto = (fourth as LinkedHashMap<Ub.b_2, Pb.j_2>)[classId] ?: return null
        (third as N.O_2).invoke(classId)
        val source = L_2.z
        return hc.d_2(first as O2.c_2, classProto, second as Qb.a_2, source)
    }

    override fun g(name: Ub.f_2?, value: Zb.f_2) {
        (first as F7.d_2).g(name, value)
    }

    fun getClassDescriptor(classId: Ub.b_2, typeParametersCount: List<Int>): wb.e_2 {
        val request = wb.y_2(classId, typeParametersCount)
        // The request pairs the class id with the type-parameter counts, and the memoized function
        // in fourth resolves it.
        return (fourth as kc.e_2).invoke(request) as wb.e_2
    }

    override fun u(name: Ub.f_2?): Nb.l? {
        return (first as F7.d_2).u(name)
    }

    override fun w(classId: Ub.b_2, name: Ub.f_2?): Nb.k_2? {
        return (first as F7.d_2).w(classId, name)
    }

    override fun y(name: Ub.f_2?, value: Any?) {
        (first as F7.d_2).y(name, value)
    }
}
