// Stand-in for the app's XMPP server side, which cannot be had: logs in to the local XMPP host
// (stubs/xmpp/prosody.sh) as the server's account, records every message body the device sends,
// and pushes to the device the lkkast XML bodies it is given (a kast, a chat message, a channel
// subscription: see the builders) and publishes a poll's results on its PubSub node. The tests use it; alone it runs as
//   java -cp target/classes:<class path> standin.AppServerStandIn [target/xmpp/accounts.properties]
// printing what the device sends and pushing each line typed: raw "<lkkast>...</lkkast>", or
// "kast CHANNELID KASTID TITLE", "chat FROMDID UID TEXT", "subscribe CHANNELID HANDLE NAME".
package standin;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.pubsub.SimplePayload;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AppServerStandIn implements AutoCloseable {
	public static final String ACCOUNTS = "target/xmpp/accounts.properties";

	/** Bodies received from the device, oldest first. */
	public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
	public final Properties accounts;
	private final XMPPTCPConnection connection;
	private final EntityBareJid device;

	public AppServerStandIn(Properties accounts) throws Exception {
		this.accounts = accounts;
		connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setXmppDomain(accounts.getProperty("domain"))
				.setHost(accounts.getProperty("host"))
				.setPort(Integer.parseInt(accounts.getProperty("port")))
				.setUsernameAndPassword(accounts.getProperty("server.user"), accounts.getProperty("server.password"))
				.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
				.setResource("server")
				.build());
		device = JidCreate.entityBareFrom(accounts.getProperty("device.user") + "@" + accounts.getProperty("domain"));
		connection.addAsyncStanzaListener(new StanzaListener() {
			@Override
			public void processStanza(Stanza stanza) {
				received.add(((Message) stanza).getBody());
			}
		}, MessageWithBodiesFilter.INSTANCE);
		connection.connect();
		connection.login();
	}

	public static Properties accounts(String path) throws java.io.IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(path)) {
			p.load(in);
		}
		return p;
	}

	/** The server's JID, to which the device sends. */
	public String jid() {
		return accounts.getProperty("server.user") + "@" + accounts.getProperty("domain");
	}

	public void push(String xml) throws Exception {
		Message message = new Message(device, Message.Type.chat);
		message.setBody(xml);
		connection.sendStanza(message);
	}

	/** Publishes a body as the one item ("result") of a node of the host's PubSub service, made when new (a poll's results). */
	public void publish(String node, String xml) throws Exception {
		PubSubManager.getInstance(connection).getOrCreateLeafNode(node).publish(new PayloadItem<>("result", new SimplePayload(xml)));
	}

	/** A new kast in a channel. */
	public static String kast(long channelId, long kastId, String title) {
		return "<lkkast><msgtype>KAST</msgtype><channelid>" + channelId + "</channelid><kastid>" + kastId + "</kastid><title>"
				+ title + "</title><description>" + title + "</description><urltype>0</urltype></lkkast>";
	}

	/** A private (one-to-one, ctt 5) chat message from device fromDid; text is URL-encoded as the app reads it. */
	public static String chat(String fromDid, String uid, String text) throws Exception {
		return "<lkkast><msgtype>KAST_CHAT</msgtype><ctid>" + fromDid + "</ctid><ctt>5</ctt><cmdid>" + fromDid + "</cmdid><cmuid>" + uid
				+ "</cmuid><cmct>0</cmct><cmc>" + URLEncoder.encode(text, "UTF-8") + "</cmc><cmfn>" + fromDid
				+ "</cmfn><cmfp>+10000000000</cmfp><cmdt>2024-01-01 10:00:00</cmdt></lkkast>";
	}

	/** The device's subscription to a channel was approved. */
	public static String subscription(long channelId, String handle, String name) {
		return "<lkkast><msgtype>CHANNEL_SUBAPPROVAL</msgtype><channelid>" + channelId + "</channelid><channelhandle>" + handle
				+ "</channelhandle><channelname>" + name + "</channelname></lkkast>";
	}

	@Override
	public void close() {
		connection.disconnect();
	}

	public static void main(String[] args) throws Exception {
		try (AppServerStandIn server = new AppServerStandIn(accounts(args.length > 0 ? args[0] : ACCOUNTS))) {
			System.out.println("logged in as " + server.jid());
			Thread printer = new Thread(() -> {
				try {
					while (true) System.out.println("device> " + server.received.take());
				} catch (InterruptedException ignored) {
				}
			});
			printer.setDaemon(true);
			printer.start();
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
			for (String line; (line = in.readLine()) != null; ) {
				String[] w = line.trim().split(" ", 4);
				if (w[0].equals("kast") && w.length == 4) server.push(kast(Long.parseLong(w[1]), Long.parseLong(w[2]), w[3]));
				else if (w[0].equals("chat") && w.length == 4) server.push(chat(w[1], w[2], w[3]));
				else if (w[0].equals("subscribe") && w.length == 4) server.push(subscription(Long.parseLong(w[1]), w[2], w[3]));
				else if (line.trim().startsWith("<")) server.push(line.trim());
				else if (!line.trim().isEmpty()) System.out.println("? kast|chat|subscribe ... or <lkkast>...</lkkast>");
			}
		}
	}
}
