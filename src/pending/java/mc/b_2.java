/*
 * Declares an interface made only of abstract methods, with no fields, defaults or required call
 * order; an implementing class must supply every one.
 */
package mc;

import java.util.ArrayList;
import java.util.Collection;

import lc.K_2;
import lc.P_2;
import lc.a0_2;
import lc.z_2;

import wb.O_2;

public interface b_2 {

    /**
     * The oc types are written in full because mc declares its own b_2, c_2 and d_2, which
     * unqualified names would resolve to.
     */
    boolean B(oc.f_2 value);

    z_2 C(oc.c_2 value);

    K_2 D(oc.d_2 value);

    boolean E(oc.f_2 value);

    int F(oc.e_2 value);

    P_2 G(oc.c_2 value);

    boolean H(oc.d_2 value);

    z_2 I(oc.d_2 value);

    /**
     * Unqualified O_2 is the imported wb.O_2; the lc type with the same simple name is always
     * written as lc.O_2.
     */
    boolean J(O_2 first, oc.f_2 second);

    oc.b_2 K(oc.d_2 value);

    Collection L(oc.f_2 value);

    int M(oc.b_2 value);

    /**
     * Requires an ArrayList specifically, not any Collection.
     */
    a0_2 N(ArrayList list);

    lc.q_2 O(oc.c_2 value);

    boolean P(oc.f_2 value);

    lc.O_2 Q(oc.c_2 value, int index);

    boolean R(oc.d_2 value);

    boolean S(oc.f_2 value);

    boolean T(oc.d_2 value);

    boolean U(oc.d_2 value);

    a0_2 V(oc.b_2 value);

    boolean W(oc.c_2 value);

    z_2 X(oc.d_2 value, boolean flag);

    lc.O_2 Y(oc.d_2 value, int index);

    int Z(lc.O_2 value);

    lc.O_2 a(oc.e_2 value, int index);

    a0_2 a0(oc.d_2 first, oc.d_2 second);

    void b(oc.c_2 value);

    boolean b0(oc.d_2 first, oc.d_2 second);

    boolean c(oc.b_2 value);

    boolean c0(oc.f_2 value);

    int d0(O_2 value);

    oc.e_2 e(oc.d_2 value);

    K_2 e0(oc.c_2 value);

    boolean f(a0_2 value);

    z_2 f0(lc.q_2 value);

    boolean g(lc.O_2 value);

    oc.d_2 g0(oc.d_2 value);

    lc.O_2 h(Yb.b_2 value);

    int h0(oc.c_2 value);

    z_2 i(lc.m_2 value);

    oc.c_2 i0(oc.c_2 value);

    z_2 j(oc.c_2 value);

    lc.m_2 j0(oc.d_2 value);

    a0_2 k(lc.O_2 value);

    boolean k0(oc.f_2 value);

    void l(oc.d_2 value);

    a0_2 l0(oc.c_2 value);

    z_2 m(lc.q_2 value);

    int m0(oc.f_2 value);

    boolean n(oc.d_2 value);

    void n0(oc.d_2 first, oc.f_2 second);

    O_2 o(oc.f_2 value, int index);

    boolean p(oc.f_2 value);

    void q(oc.d_2 value);

    Collection r(oc.d_2 value);

    boolean s(oc.c_2 value);

    z_2 t(oc.c_2 value);

    boolean u(oc.b_2 value);

    boolean w(oc.d_2 value);

    /**
     * j_2 and a_2 are not imported, so they resolve to types in package mc.
     */
    j_2 x(oc.b_2 value);

    boolean y(oc.f_2 first, oc.f_2 second);

    a_2 z(oc.d_2 value);
}
