/*
 * Plain holders: NamedEntry pairs a name with an untyped data object and an anonymity flag, and
 * Connection pairs a name with another object. The no-argument constructors leave fields null or
 * false.
 */
package app.drawing;

public class NamedEntry {
    public boolean isanon;
    public String name;
    public Object logints;

    public NamedEntry(String user, Object data, boolean isAnon) {
        name = user;
        logints = data;
        isanon = isAnon;
    }

    public NamedEntry() {}

    public static class Connection {
        public String name;
        public Object connts;
        public Connection(String name, Object data) {
            this.name = name;
            connts = data;
        }

        public Connection() {}
    }
}
