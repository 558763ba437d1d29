// Stand-in data shared by the sign-in stand-ins (Facebook SDK, Google Play services) and the federation
// stand-in: the local player who signs in on this machine and his friends. Small, fixed, made up.
package example.servers;

public final class Players {
    /** {id, name, first name, last name} of the local player. */
    public static final String[] LOCAL = { "100000000000001", "Local Player", "Local", "Player" };
    /** {id, name, first name, last name, player level, score} of each friend. */
    public static final String[][] FRIENDS = {
        { "100000000000002", "Ada Example", "Ada", "Example", "12", "5400" },
        { "100000000000003", "Ben Example", "Ben", "Example", "7", "2100" },
        { "100000000000004", "Cleo Example", "Cleo", "Example", "3", "800" },
    };

    private Players() {
    }

    public static String[] find(String id) {
        if (LOCAL[0].equals(id)) return LOCAL;
        for (String[] f : FRIENDS) if (f[0].equals(id)) return f;
        return null;
    }
}
