/*
 * Four measurement helpers share one shape. Each wraps every measurable in an l0_2 with fixed
 * flags, builds constraints from extent with y_2.c, runs the policy in a p_2 scope carrying the
 * layout direction, and reads one value from the result. Width helpers pass 2 as the first flag
 * and Height helpers pass 1. Start helpers pass 2 as the second flag, put extent first in y_2.c
 * with 13 and read e(), while End helpers pass 1, put extent second with 7 and read j().
 * resolveMain runs action on target with h_2.Main, and checkAll passes five ints through za.c_2.a
 * in order.
 */
package httpsupport;

import A0.l0_2;

import F2.y_2;

import java.util.ArrayList;
import java.util.List;

import u0.h_2;
import u0.w_2;

import y0.D_2;
import y0.E_2;
import y0.n_2;
import y0.p_2;

/**
 * The helpers of HttpUtils that reach Compose layout, coroutine and other library internals; nothing calls them,
 * and they wait here while those internals have no counterpart in the build.
 */
public abstract class HttpUtilsCompose {
  public static int measureWidthStart(E_2 policy, n_2 scope, List measurables, int extent) {
    // The list is sized up front; an empty measurables list hands an empty list to the policy.
    ArrayList arrayList = new ArrayList(measurables.size());
    int size = measurables.size();
    for (int i = 0; i < size; i++) {
      D_2 measurable = (D_2) measurables.get(i);
      arrayList.add(new l0_2(measurable, 2, 2, 1));
    }
    // Here extent fills y_2.c's first slot and 0 the second; the End helpers swap the two.
    long c = y_2.c(extent, 0, 13);
    p_2 measureScope = new p_2(scope, scope.getLayoutDirection());
    return policy.e(measureScope, arrayList, c).e();
  }
  public static int measureWidthEnd(E_2 policy, n_2 scope, List measurables, int extent) {
    ArrayList arrayList = new ArrayList(measurables.size());
    int size = measurables.size();
    for (int i = 0; i < size; i++) {
      D_2 measurable = (D_2) measurables.get(i);
      arrayList.add(new l0_2(measurable, 2, 1, 1));
    }
    long c = y_2.c(0, extent, 7);
    p_2 measureScope = new p_2(scope, scope.getLayoutDirection());
    return policy.e(measureScope, arrayList, c).j();
  }
  public static int measureHeightStart(E_2 policy, n_2 scope, List measurables, int extent) {
    ArrayList arrayList = new ArrayList(measurables.size());
    int size = measurables.size();
    for (int i = 0; i < size; i++) {
      D_2 measurable = (D_2) measurables.get(i);
      arrayList.add(new l0_2(measurable, 1, 2, 1));
    }
    long c = y_2.c(extent, 0, 13);
    p_2 measureScope = new p_2(scope, scope.getLayoutDirection());
    return policy.e(measureScope, arrayList, c).e();
  }
  public static int measureHeightEnd(E_2 policy, n_2 scope, List measurables, int extent) {
    ArrayList arrayList = new ArrayList(measurables.size());
    int size = measurables.size();
    for (int i = 0; i < size; i++) {
      D_2 measurable = (D_2) measurables.get(i);
      arrayList.add(new l0_2(measurable, 1, 1, 1));
    }
    long c = y_2.c(0, extent, 7);
    p_2 measureScope = new p_2(scope, scope.getLayoutDirection());
    return policy.e(measureScope, arrayList, c).j();
  }
  public static Object resolveMain(w_2 target, Za.a_2 action) {
    return target.a(h_2.Main, action);
  }
  /**
   * The values are checked in argument order, so if za.c_2.a throws for one value, the later
   * values are not checked.
   */
  public static void checkAll(int first, int second, int third, int fourth, int fifth) {
    za.c_2.a(first);
    za.c_2.a(second);
    za.c_2.a(third);
    za.c_2.a(fourth);
    za.c_2.a(fifth);
  }
}
