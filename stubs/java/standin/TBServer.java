// Stands in for the ZooLib tuplebase server and the web server's appletcomms handler in front of
// it, which can't be had here. It does the login side of K5TBConnector's handshake for real and
// serves nothing after it.
//
//   java -cp target/classes standin.TBServer HTTPPORT RAWPORT TBNAME MASTERPASSWORD USER:PASSWORD...
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zoolib.ZID;
import org.zoolib.ZTuple;
import org.zoolib.stream.ZStream_ZLib;

public class TBServer
{
public final ServerSocket fHTTPSocket;
public final ServerSocket fRawSocket;
/** The handshakes of the logins it accepted, in order. */
public final List<ZTuple> fAccepted = Collections.synchronizedList(new ArrayList<ZTuple>());

private final String fTBName;
private final String fMasterPassword;
private final Map<String, String> fUsers;
private final Map<String, ZID> fSessions = Collections.synchronizedMap(new HashMap<String, ZID>());
private final SecureRandom fRandom = new SecureRandom();

/**
 * Listens on 127.0.0.1 at once; a port of 0 takes a free one.
 */
public TBServer(int iHTTPPort, int iRawPort,
	String iTBName, String iMasterPassword, Map<String, String> iUsers)
throws IOException
	{
	fTBName = iTBName;
	fMasterPassword = iMasterPassword;
	fUsers = iUsers;
	fHTTPSocket = new ServerSocket(iHTTPPort, 50, InetAddress.getLoopbackAddress());
	fRawSocket = new ServerSocket(iRawPort, 50, InetAddress.getLoopbackAddress());
	sStartDaemon(() -> listen(fHTTPSocket, true));
	sStartDaemon(() -> listen(fRawSocket, false));
	}

private static void sStartDaemon(Runnable iRunnable)
	{
	Thread theThread = new Thread(iRunnable);
	theThread.setDaemon(true);
	theThread.start();
	}

private void listen(ServerSocket iServerSocket, boolean iHTTP)
	{
	try
		{
		for (;;)
			{
			Socket theSocket = iServerSocket.accept();
			sStartDaemon(() -> serve(theSocket, iHTTP));
			}
		}
	catch (IOException ex)
		{}
	}

@SuppressWarnings("deprecation") // DataInputStream.readLine reads a byte at a time, as needed here
private void serve(Socket iSocket, boolean iHTTP)
	{
	try (Socket theSocket = iSocket)
		{
		DataInputStream theDIS = new DataInputStream(theSocket.getInputStream());
		OutputStream theOS = theSocket.getOutputStream();
		if (iHTTP)
			{
			String theRequest = theDIS.readLine();
			for (String theLine = theRequest; theLine != null && theLine.length() != 0;)
				theLine = theDIS.readLine();
			boolean isAppletComms =
				theRequest != null && theRequest.matches("\\S+ /appletcomms([?]\\S*)? HTTP/.*");
			theOS.write((isAppletComms ? "HTTP/1.0 200 OK\r\n\r\n" : "HTTP/1.0 404 Not Found\r\n\r\n")
				.getBytes("US-ASCII"));
			theOS.flush();
			if (!isAppletComms)
				return;
			}

		ZTuple theHandshake = new ZTuple(theDIS);
		ZID theSessionZID = login(theHandshake);
		boolean theZip = theHandshake.getTuple("RequestedOptions").getBool("zip");
		ZTuple theResponse = new ZTuple();
		theResponse.setBool("Okay", theSessionZID != null);
		if (theSessionZID != null)
			{
			theResponse.setZID("SessionID", theSessionZID);
			ZTuple theOptions = theResponse.setMutableTuple("Options");
			theOptions.setBool("zip", theZip);
			theOptions.setBool("Supports Protocol V2", true);
			fAccepted.add(theHandshake);
			}
		System.out.println((theHandshake.getString("Username") != null ? "User name"
			: theHandshake.getString("SessionID") != null ? "Session" : "Master password")
			+ " login, tswatcher " + theHandshake.getBool("tswatcher")
			+ (theSessionZID != null ? ": accepted" : ": refused"));
		theResponse.toStream(theOS);
		theOS.flush();
		if (theSessionZID == null)
			return;

		// The client speaks zlib from here on where zip was agreed; this stand-in only reads on
		// until the client closes the connection.
		InputStream theIS = theZip ? new ZStream_ZLib.StreamInput_Decode(theDIS) : theDIS;
		while (theIS.read() >= 0)
			{}
		}
	catch (IOException ex)
		{}
	}

/**
 * Returns the session's ZID when the handshake is accepted, else null. A user name and password,
 * or the master password alone, make a new session.
 */
private ZID login(ZTuple iHandshake)
	{
	String theUserName = iHandshake.getString("Username");
	String thePassword = iHandshake.getString("Password");
	String theSessionID = iHandshake.getString("SessionID");
	if (!fTBName.equals(iHandshake.getString("TBName")))
		return null;
	boolean theOkay;
	if (theUserName != null)
		theOkay = thePassword != null && thePassword.equals(fUsers.get(theUserName));
	else if (theSessionID != null)
		return fSessions.get(theSessionID);
	else
		theOkay = fMasterPassword.equals(thePassword);
	if (!theOkay)
		return null;
	ZID theSessionZID = new ZID(fRandom.nextLong());
	fSessions.put(theSessionZID.toString(), theSessionZID);
	return theSessionZID;
	}

public static void main(String[] iArgs) throws Exception
	{
	Map<String, String> theUsers = new HashMap<String, String>();
	for (int x = 4; x < iArgs.length; ++x)
		{
		int theColon = iArgs[x].indexOf(':');
		theUsers.put(iArgs[x].substring(0, theColon), iArgs[x].substring(theColon + 1));
		}
	TBServer theServer = new TBServer
		(Integer.parseInt(iArgs[0]), Integer.parseInt(iArgs[1]), iArgs[2], iArgs[3], theUsers);
	System.out.println("Stand-in tuplebase server for " + iArgs[2]
		+ ": HTTP on 127.0.0.1:" + theServer.fHTTPSocket.getLocalPort()
		+ ", raw on 127.0.0.1:" + theServer.fRawSocket.getLocalPort());
	Thread.currentThread().join();
	}
}
