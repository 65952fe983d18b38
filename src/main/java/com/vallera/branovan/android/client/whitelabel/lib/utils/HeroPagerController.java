package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Auto-scroll of the hero image pager: every interval milliseconds the pager moves one page on,
 * back to the first after the last.
 * <p>
 * The handler takes message 1 to start or resume, 3 to pause and 2 to stop; whoever sends 2 also
 * drops the handler reference, so a stopped pager is not resumed by later messages.
 */
public final class HeroPagerController
{
    /** Starts or resumes the auto-scroll */
    public static final int MSG_RESUME = 1;

    /** Stops the auto-scroll */
    public static final int MSG_STOP = 2;

    /** Pauses the auto-scroll */
    public static final int MSG_PAUSE = 3;

    /** Moves the pager one page on */
    private static final int MSG_NEXT_PAGE = 4;

    /** Pager whose pages are turned */
    @Nullable
    public final ViewPager2 pager;

    /** Adapter of the pager, for its page count */
    @Nullable
    public final RecyclerView.Adapter<?> adapter;

    /** Milliseconds between page turns; 0 or less turns no page */
    public final int interval;

    /** Handler driving the auto-scroll; null once it was told to stop */
    @Nullable
    public Handler autoScrollHandler;

    /**
     * Constructor. The auto-scroll starts at once; touching the pager stops it.
     *
     * @param pager the hero pager
     * @param adapter the pager's adapter
     * @param interval milliseconds between page turns
     */
    public HeroPagerController(@Nullable final ViewPager2 pager,
                               @Nullable final RecyclerView.Adapter<?> adapter,
                               final int interval)
    {
        this.pager = pager;
        this.adapter = adapter;
        this.interval = interval;
        autoScrollHandler = new Handler(Looper.getMainLooper(), this::handleMessage);
        if (pager != null && pager.getChildCount() > 0)
        {
            // ViewPager2 delivers its touches to its inner RecyclerView, its only child.
            final View pagerContent = pager.getChildAt(0);
            pagerContent.setOnTouchListener(new HandlerResetTouchListener(this));
        }
        autoScrollHandler.sendEmptyMessage(MSG_RESUME);
    }

    private boolean handleMessage(final Message message)
    {
        switch (message.what)
        {
            case MSG_RESUME:
                scheduleNextPage(message.getTarget());
                return true;

            case MSG_PAUSE:
                message.getTarget().removeMessages(MSG_NEXT_PAGE);
                return true;

            case MSG_STOP:
                message.getTarget().removeCallbacksAndMessages(null);
                return true;

            case MSG_NEXT_PAGE:
                final int count = adapter != null ? adapter.getItemCount() : 0;
                if (pager != null && count > 1)
                {
                    pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
                }
                scheduleNextPage(message.getTarget());
                return true;

            default:
                return false;
        }
    }

    private void scheduleNextPage(final Handler handler)
    {
        // A pending turn is replaced, so repeated resumes do not speed the pager up.
        handler.removeMessages(MSG_NEXT_PAGE);
        if (interval > 0)
        {
            handler.sendEmptyMessageDelayed(MSG_NEXT_PAGE, interval);
        }
    }
}
