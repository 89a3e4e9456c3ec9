// Replacement-server code (test scope): the areas the trade server registers, in order: the ones
// listed here, then every other class named *Area in package servers.areas (found on the class
// path, by name), so an area can be added as one new file without editing this one. An area
// registered later replaces handlers of the same kind from an earlier one.
package servers;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

    static List<Area> all() {
        List<Area> out = new ArrayList<>(Arrays.asList(ALL));
        try {
            URL dir = Areas.class.getResource("areas");
            String[] names = dir == null || !"file".equals(dir.getProtocol()) ? new String[0] : new File(dir.toURI()).list();
            Arrays.sort(names);
            outer:
            for (String f : names) {
                if (!f.endsWith("Area.class") || f.contains("$")) {
                    continue;
                }
                Class<?> c = Class.forName("servers.areas." + f.substring(0, f.length() - ".class".length()));
                for (Area a : out) {
                    if (a.getClass() == c) {
                        continue outer;
                    }
                }
                out.add((Area) c.getDeclaredConstructor().newInstance());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
