/*
 * Supplies MultiTypeHolder's class-descriptor lookup and an annotation-argument visitor, both
 * acting through the shared val field. findClassDescriptor resolves a nested class by recursing to
 * its outermost declaring class and then looking up each simple name in its parent's scope; a
 * top-level class is found through the package fragment reached from val. y fills the header
 * object held in val from named arguments, and u returns a separate Ob.d_2 handler for arrays
 * named d1 and d2.
 */
package holder

import Cb.n_2

import Jb.r_2

// Left out of the build: the kotlin-reflect roles of MultiTypeHolder (class descriptor lookup, metadata annotation visitor); nothing in the app reaches them.
class MultiTypeHolder : u1.i_2, m_2<B1.d_2, C1.c_2>, x_2, u_2, P0_2, q_2, g6.a_2, Nb.k_2, vd.f_2, M,
    com.google.android.gms.common.api.internal.u_2<zzp, r6.k_2<*>> {
    override fun e(f: Ub.f_2?, b: Ub.b_2?, f1: Ub.f_2?) {}

    override fun g(f: Ub.f_2?, f1: Zb.f_2?) {}

    /**
     * For Outer.Inner, the call recurses on Outer, which is found through the package fragment.
     * Inner is then looked up by simple name in Outer's h0() scope with FROM_JAVA_LOADER. A null
     * at any step, or a result that is not a wb.e_2, gives null.
     */
    fun findClassDescriptor(javaClass: n_2): wb.e_2? {
        val fqName = javaClass.c()
        val klass: Class<*> = javaClass.a
        val outerKlass = klass.declaringClass
        var descriptor: wb.e_2? = null
        val outerClass: n_2? = if (outerKlass != null) n_2(outerKlass) else null
        if (outerClass != null) {
            val parent: wb.e_2? = this.findClassDescriptor(outerClass)
            val outerScope = parent?.h0()
            val classifier = outerScope?.f(Ub.f_2.e(klass.simpleName), Eb.b_2.FROM_JAVA_LOADER)
            return classifier as? wb.e_2
        }
        val packageFqName = fqName.e()
        // Only the first fragment for the package is used; with none, descriptor stays null.
        val packageFragment = (this.`val` as Ib.d_2).a(packageFqName).firstOrNull() as r_2?
        if (packageFragment != null) {
            val scope = packageFragment.y.d
            descriptor = scope.v(Ub.f_2.e(klass.simpleName), javaClass)
        }
        return descriptor
    }

    /**
     * d1 and d2 get Ob.d_2 with selectors 0 and 1; any other name returns null.
     */
    override fun u(f: Ub.f_2): Nb.l? {
        val name = f.b()
        if ("d1" == name) {
            return Ob.d_2(this, 0)
        }
        if ("d2" == name) {
            return Ob.d_2(this, 1)
        }
        return null
    }

    override fun w(b: Ub.b_2?, f: Ub.f_2?): Nb.k_2? {
        return null
    }

    /**
     * Each recognised name is stored only when its value has the expected type. A k value missing
     * from the Ob.a_2.e table becomes UNKNOWN, and an empty xs string leaves header.b as it was.
     */
    override fun y(f: Ub.f_2, o: Any?) {
        val name = f.b()
        val isKind = "k" == name
        val header = `val` as Ob.f_2
        if (isKind) {
            if (o is Int) {
                val kind = Ob.a_2.e.get(o) as Ob.a_2?
                header.g = kind ?: Ob.a_2.UNKNOWN
            }
        } else if ("mv" == name) {
            if (o is IntArray) {
                header.a = o
            }
        } else if ("xs" == name) {
            if (o is String) {
                if (!o.isEmpty()) {
                    header.b = o
                }
            }
        } else if ("xi" == name) {
            if (o is Int) {
                header.c = o
            }
        } else if ("pn" == name && o is String && !o.isEmpty()) {
            // The package name is recognised but not stored.
        }
    }
}
