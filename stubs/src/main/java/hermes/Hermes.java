// Stand-in for the HermesJMS session handle (no registry serves HermesJMS): a named JMS session
// configuration found through JNDI, which hands out its connection factory.
package hermes;

import javax.jms.ConnectionFactory;
import javax.naming.Context;
import javax.naming.NamingException;

public class Hermes {

    private final Context context;
    private final String sessionName;

    public Hermes(Context context, String sessionName) {
        this.context = context;
        this.sessionName = sessionName;
    }

    /** The connection factory bound under the session's name. */
    public ConnectionFactory getConnectionFactory() throws NamingException {
        return (ConnectionFactory) context.lookup(sessionName);
    }
}
