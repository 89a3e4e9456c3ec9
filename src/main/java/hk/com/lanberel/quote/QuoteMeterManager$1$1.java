package hk.com.lanberel.quote;

import java.util.ArrayList;

final class QuoteMeterManager$1$1 implements Runnable {
    final QuoteMeterManager$1 parent;
    final String status;
    final ArrayList<String> okSymbols;
    final ArrayList<String> failedSymbols;

    QuoteMeterManager$1$1(QuoteMeterManager$1 parent, String status, ArrayList<String> okSymbols, ArrayList<String> failedSymbols) {
        this.parent = parent;
        this.status = status;
        this.okSymbols = okSymbols;
        this.failedSymbols = failedSymbols;
    }

    @Override
    public final void run() {
        if(parent.manager.usageCallback != null) {
            QuoteMeterManager.UsageCallback callback = parent.manager.usageCallback;
            int remaining = parent.manager.remaining;
            int availableWithHitLimit = parent.manager.availableWithHitLimit;
            int totalAllocated = parent.manager.totalAllocated;
            int totalUsed = parent.manager.totalUsed;
            callback.onUsageResult(status, parent.usageType, okSymbols, failedSymbols);
        }

    }
}
