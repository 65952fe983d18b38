package app.loyalty.stamp

/**
 * The screen that handles taps on collected stamps (reward-tier collection). The stamp view keeps
 * it weakly, as parentRef.
 */
interface StampDetailListener
