/*
 * Another MultiTypeHolder declaration whose methods each cast the shared val field to a different
 * object and act on it. That object can be a NestedScrollView for fling and scroll factor, a
 * SwipeDismissBehavior for dismissing a view, or a FIDO service target. It can also be a WebView
 * provider factory whose statics and converter pass through fd.a_2.b, or a themed collapsing
 * toolbar for insets. The rest are an R4 owner lookup, an ArrayDeque pool and an emoji-state flag.
 * Each method works only when val holds the type it casts to; any other type throws
 * ClassCastException.
 */
package holder

import B1.m_2

import E2.q_2

import Q.J0_2
import Q.Q_2

import R4.M
import R4.N_2

import android.view.View

import androidx.core.widget.NestedScrollView

import com.google.android.gms.internal.fido.zzp
import com.google.android.gms.internal.fido.zzs
import com.google.android.material.behavior.SwipeDismissBehavior
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.ThemedCollapsingToolbarLayout

import java.util.ArrayDeque

import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

import q.P0_2

import app.views.x_2

import v1.u_2

// Left out of the build: library roles of MultiTypeHolder (NestedScrollView fling, SwipeDismissBehavior, FIDO, WebView boundary, CollapsingToolbarLayout insets, pools, emoji flag); nothing in the app reaches them.
class MultiTypeHolder : u1.i_2, m_2<B1.d_2, C1.c_2>, x_2, u_2, P0_2, q_2, g6.a_2, Nb.k_2, vd.f_2, M,
    com.google.android.gms.common.api.internal.u_2<zzp, r6.k_2<*>> {
    /**
     * Only kind 11 assigns val, setting it to an H3.f_2; any other kind leaves it unassigned here.
     */
    constructor(kind: Int) {
        when (kind) {
            11 -> this.`val` = H3.f_2()
        }
    }

    /**
     * A zero velocity does nothing and returns false. Otherwise the scroller's running animation
     * is aborted through k before the new fling starts.
     */
    override fun d(f1: Float): Boolean {
        if (f1 == 0.0f) {
            return false
        }
        this.k()
        val nestedScrollView = this.`val` as NestedScrollView
        nestedScrollView.fling(f1.toInt())
        return true
    }

    override fun j(): Float {
        return -(`val` as NestedScrollView).getVerticalScrollFactorCompat()
    }

    override fun k() {
        (`val` as NestedScrollView).mScroller.abortAnimation()
    }

    override fun a(view: View): Boolean {
        val behavior = `val` as SwipeDismissBehavior<*>
        if (behavior.canSwipeDismissView(view)) {
            // A layout direction of 1 is right-to-left on the platform.
            val useRtl = view.layoutDirection == 1

            val swipeDirection = behavior.swipeDirection
            val z: Boolean
            // z is true for swipe direction 0 in RTL or direction 1 in LTR, and then the view
            // moves left by its width; otherwise it moves right. For example, width 300 with
            // direction 0 in LTR gives an offset of +300.
            if (!(swipeDirection == 0 && useRtl) && !(swipeDirection == 1 && !useRtl)) {
                z = false
            } else {
                z = true
            }
            val width = view.width
            view.offsetLeftAndRight(if (z) -width else width)
            view.alpha = 0.0f
            val listener = behavior.listener
            listener?.x(view)
            return true
        }
        return false
    }

    /**
     * Wraps the task source o1 in Y5.b_2 and passes it, together with val cast to Z5.z_2, to the
     * service's zzc.
     */
    override fun accept(o: zzp, o1: r6.k_2<*>) {
        val callback = Y5.b_2(o1)
        (o.service as zzs).zzc(callback, `val` as Z5.z_2)
    }

    override fun b() {}

    override fun c(): Array<String> {
        return (`val` as WebViewProviderFactoryBoundaryInterface).getSupportedFeatures()
    }

    /**
     * Both getters hand the raw boundary object from the factory to fd.a_2.b together with the
     * wanted interface class, then cast the result to that interface.
     */
    override fun getStatics(): StaticsBoundaryInterface {
        return fd.a_2.b(
            StaticsBoundaryInterface::class.java,
            (`val` as WebViewProviderFactoryBoundaryInterface).getStatics()
        ) as StaticsBoundaryInterface
    }

    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface {
        return fd.a_2.b(
            WebkitToCompatConverterBoundaryInterface::class.java,
            (`val` as WebViewProviderFactoryBoundaryInterface).getWebkitToCompatConverter()
        ) as WebkitToCompatConverterBoundaryInterface
    }

    /**
     * Insets are kept only when the toolbar fits system windows, and null is kept otherwise.
     * Layout is requested only when the kept value changes, and j0.a.c() is returned in every
     * case.
     */
    override fun o(view: View, j0: u1.J0_2): u1.J0_2 {
        val themedCollapsingToolbarLayout = `val` as ThemedCollapsingToolbarLayout

        val fitsSystemWindows = themedCollapsingToolbarLayout.fitsSystemWindows
        val J0_2: u1.J0_2? = if (fitsSystemWindows) j0 else null

        if (themedCollapsingToolbarLayout.lastInsets != J0_2) {
            themedCollapsingToolbarLayout.lastInsets = J0_2
            themedCollapsingToolbarLayout.requestLayout()
        }
        return j0.a.c()
    }

    /**
     * Returns null when z finds nothing for the key; otherwise returns A's result for the key and
     * the found value.
     */
    override fun m(key: R4.i_2): Any? {
        val owner = `val` as N_2
        val found = owner.n.z(key)
        return if (found != null) owner.n.A(key, found) else found
    }

    /**
     * obtain and recycle share the deque in val and hold its lock while touching it; obtain
     * creates a new e3.b_2 when the pool is empty.
     */
    fun obtain(): e3.b_2 {
        @Suppress("UNCHECKED_CAST")
        val pool = `val` as ArrayDeque<e3.b_2>
        val item = synchronized(pool) {
            pool.poll()
        }
        return item ?: e3.b_2()
    }

    fun recycle(item: e3.b_2) {
        @Suppress("UNCHECKED_CAST")
        val pool = `val` as ArrayDeque<e3.b_2>
        // An item offered while the pool is full is not kept.
        synchronized(pool) {
            // The pool keeps at most 10 items.
            if (pool.size < 10) {
                pool.offer(item)
            }
        }
    }

    /**
     * When emojiState.b() is 1, a fixed true flag is returned. Otherwise a mutable false flag is
     * created, P0.f_2 wrapping it and this is registered on the state, and that flag is returned.
     */
    fun getOrCreateFlag(): J0_2<Boolean> {
        val emojiState = O1.j_2.a()
        val flag: J0_2<Boolean>
        if (emojiState.b() == 1) {
            flag = P0.j_2(true)
        } else {
            val mutableFlag = Q.d_2.F(false, Q_2.q)
            emojiState.g(P0.f_2(mutableFlag, this))
            flag = mutableFlag
        }
        return flag
    }
}
