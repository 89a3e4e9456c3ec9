package hk.com.lanberel.quote;

final class QuoteMeterManager$1$3 implements Runnable {
    final QuoteMeterManager$1 parent;

    QuoteMeterManager$1$3(QuoteMeterManager$1 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        if(parent.manager.usageCallback != null) {
            QuoteMeterManager.UsageCallback callback = parent.manager.usageCallback;
        }

    }
}
