// Replacement-server code (test scope): the areas the trade server registers, in order. An area
// registered later replaces handlers of the same kind from an earlier one. Add one line per area.
package servers;

import servers.areas.AccountArea;
import servers.areas.IpoArea;
import servers.areas.LoginArea;
import servers.areas.OrderArea;
import servers.areas.ReferenceArea;

final class Areas {
    static final Area[] ALL = {
            new LoginArea(),
            new ReferenceArea(),
            new OrderArea(),
            new AccountArea(),
            new IpoArea(),
    };

    private Areas() {
    }
}
