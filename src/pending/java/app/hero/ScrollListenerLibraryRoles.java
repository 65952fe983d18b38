/*
 * Forwards a RecyclerView scroll callback to one of three targets, chosen by `mode`, and casts the
 * shared `target` field to a different type in each branch, so `mode` and `target` must be set
 * together. Mode 1 shifts a stored origin point against the scroll. Mode 2 moves a pointer by the
 * scroll and reacts when the cell it falls in changes. Every other mode recomputes which
 * scrollbars are shown, and their thumb positions and lengths, from the view's current offsets and
 * ranges.
 */
package app.hero;

import android.graphics.Point;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

// Left out of the build: the recyclerview-selection band/grid and fast-scroller roles of ScrollListener (modes 1, 2, default); nothing in the app reaches them.
// Shared scroll listener; the mode selects how the target reacts to a scroll.
public final class ScrollListener extends k2.J_2 {
    @Override
    public final void b(final RecyclerView recyclerView, final int dx, final int dy) {
        switch (this.mode) {
            case 1: {
                // Mode 1 acts only while g() is true and both j and i are set; otherwise it only
                // logs an error. Subtracting dy keeps the origin fixed relative to the content: if
                // the content scrolls 40 px forward, the origin moves 40 px up in view coordinates
                // before h() redraws.
                final j2.b_2 helper = (j2.b_2) this.target;
                if (helper.g()) {
                    final Point origin = helper.j;
                    if (origin == null) {
                        Log.e("BandSelectionHelper", "onScrolled called while mOrigin null.");
                    }
                    else if (helper.i == null) {
                        Log.e("BandSelectionHelper", "onScrolled called while mCurrentPosition null.");
                    }
                    else {
                        origin.y -= dy;
                        helper.h();
                    }
                }
                return;
            }
            case 2: {
                final j2.o_2 model = (j2.o_2) this.target;
                // The pointer is moved by both deltas only while m is set. l is then recomputed
                // from the new pointer, and a() and e() run only when that result differs from the
                // previous value, including when the previous value was null.
                if (model.m) {
                    final Point pointer = model.j;
                    pointer.x += dx;
                    pointer.y += dy;
                    model.f();
                    final j2.n_2 previous = model.l;
                    model.l = model.b(model.j);
                    if (!model.l.equals(previous)) {
                        model.a();
                        model.e();
                    }
                }
                return;
            }
            default: {
                final int horizontalOffset = recyclerView.computeHorizontalScrollOffset();
                final int verticalOffset = recyclerView.computeVerticalScrollOffset();
                final k2.i_2 scroller = (k2.i_2) this.target;
                final int verticalRange = scroller.s.computeVerticalScrollRange();
                final int height = scroller.r;
                final int minimum = scroller.a;
                // A vertical bar is needed only if the content is longer than the view and the
                // view is at least `a` tall. For example, a range of 3000 with a height of 1000
                // and a minimum of 100 gives true.
                scroller.t = verticalRange - height > 0 && height >= minimum;
                final int horizontalRange = scroller.s.computeHorizontalScrollRange();
                final int width = scroller.q;
                scroller.u = horizontalRange - width > 0 && width >= minimum;
                if (!scroller.t && !scroller.u) {
                    // When neither axis scrolls, the state drops to 0, and j is called only if the
                    // state is not already 0.
                    if (scroller.v != 0) {
                        scroller.j(0);
                    }
                }
                else {
                    if (scroller.t) {
                        final float verticalSize = height;
                        // Thumb centre is (half the view plus the offset) scaled by view/range: a
                        // height of 1000, an offset of 500 and a range of 3000 give (500 + 500) *
                        // 1000 / 3000 = 333.
                        scroller.l = (int) ((verticalSize / 2.0F + verticalOffset) * verticalSize / verticalRange);
                        // Thumb length is height²/range in integer division, capped at the height:
                        // 1000 * 1000 / 3000 = 333.
                        scroller.k = Math.min(height, height * height / verticalRange);
                    }
                    if (scroller.u) {
                        final float horizontalSize = width;
                        scroller.o = (int) ((horizontalSize / 2.0F + horizontalOffset) * horizontalSize / horizontalRange);
                        scroller.n = Math.min(width, width * width / horizontalRange);
                    }
                    final int state = scroller.v;
                    // Only states 0 and 1 are moved to 1; any other state is left as it is.
                    if (state == 0 || state == 1) {
                        scroller.j(1);
                    }
                }
                return;
            }
        }
    }
}
