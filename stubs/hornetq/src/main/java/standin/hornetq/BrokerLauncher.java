package standin.hornetq;

import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.util.Collections;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.hornetq.api.core.TransportConfiguration;
import org.hornetq.api.jms.HornetQJMSClient;
import org.hornetq.api.jms.JMSFactoryType;
import org.hornetq.core.config.impl.ConfigurationImpl;
import org.hornetq.core.remoting.impl.netty.NettyAcceptorFactory;
import org.hornetq.core.remoting.impl.netty.NettyConnectorFactory;
import org.hornetq.core.server.HornetQServers;
import org.hornetq.jms.client.HornetQConnectionFactory;
import org.hornetq.jms.server.impl.JMSServerManagerImpl;

/**
 * JMS broker of this machine (a stand-in for the production broker host): the real HornetQ server,
 * embedded, with a netty acceptor on port 5445 and the queue AnalyticsQueue. The JNP naming server is
 * not served, so the JDK's RMI registry on port 1099 holds the names ConnectionFactory and
 * AnalyticsQueue (flat names: the registry takes no slashes). Messages live in memory only.
 */
public class BrokerLauncher {

  public static void main(String[] args) throws Exception {
    int port = Integer.getInteger("hornetq.port", 5445);
    int registryPort = Integer.getInteger("rmi.port", 1099);

    ConfigurationImpl config = new ConfigurationImpl();
    config.setPersistenceEnabled(false);
    config.setSecurityEnabled(false);
    config.setJMXManagementEnabled(false);
    String dataDir = Files.createTempDirectory("hornetq-").toString();
    config.setJournalDirectory(dataDir);
    config.setBindingsDirectory(dataDir);
    config.setPagingDirectory(dataDir);
    config.setLargeMessagesDirectory(dataDir);
    config.getAcceptorConfigurations().add(new TransportConfiguration(NettyAcceptorFactory.class.getName(),
        Collections.<String, Object>singletonMap("port", port)));

    JMSServerManagerImpl jmsServer = new JMSServerManagerImpl(HornetQServers.newHornetQServer(config, false));
    jmsServer.start();
    jmsServer.createQueue(false, "AnalyticsQueue", null, false);

    LocateRegistry.createRegistry(registryPort);
    Hashtable<String, String> env = new Hashtable<String, String>();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.rmi.registry.RegistryContextFactory");
    env.put(Context.PROVIDER_URL, "rmi://localhost:" + registryPort);
    Context ctx = new InitialContext(env);
    HornetQConnectionFactory cf = HornetQJMSClient.createConnectionFactoryWithoutHA(JMSFactoryType.CF,
        new TransportConfiguration(NettyConnectorFactory.class.getName(), Collections.<String, Object>singletonMap("port", port)));
    // a client that dies without closing (a stopped consumer) is dropped after 5 s rather than 60 s
    cf.setClientFailureCheckPeriod(1000);
    cf.setConnectionTTL(5000);
    ctx.rebind("ConnectionFactory", cf);
    ctx.rebind("AnalyticsQueue", HornetQJMSClient.createQueue("AnalyticsQueue"));
    System.out.println("HornetQ stand-in listening on port " + port + ", names in rmi://localhost:" + registryPort);
  }
}
