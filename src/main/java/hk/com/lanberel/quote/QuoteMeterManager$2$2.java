package hk.com.lanberel.quote;

final class QuoteMeterManager$2$2 implements Runnable {
    final QuoteMeterManager$2 parent;
    final String status;

    QuoteMeterManager$2$2(QuoteMeterManager$2 parent, String status) {
        this.parent = parent;
        this.status = status;
    }

    @Override
    public final void run() {
        if(parent.manager.usageCallback != null) {
            QuoteMeterManager.UsageCallback callback = parent.manager.usageCallback;
            int remaining = parent.manager.remaining;
            int availableWithHitLimit = parent.manager.availableWithHitLimit;
            callback.onUsageCounts(remaining, parent.manager.totalAllocated, parent.manager.totalUsed);
        }

    }
}
