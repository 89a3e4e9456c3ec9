package hk.com.lanberel.quote;

final class QuoteMeterManager$2$1 implements Runnable {
    final QuoteMeterManager$2 parent;

    QuoteMeterManager$2$1(QuoteMeterManager$2 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        if(parent.manager.usageCallback != null) {
            QuoteMeterManager.UsageCallback callback = parent.manager.usageCallback;
        }

    }
}
