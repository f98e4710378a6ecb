/*
 * Starts one TBServer for all tests, with one port speaking HTTP and one raw, and checks each kind
 * of login against the handshakes the server records in fAccepted. The tests share that server and
 * its list, so each reads only the entries it added, either the last one or those past a size it
 * noted first. This holds only while the tests run one after another.
 */
package com.lorlaria.k5.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.zoolib.ZID;
import org.zoolib.ZTuple;
import org.zoolib.stream.ZStreamIO;
import org.zoolib.stream.ZStreamIOFactory_Net;
import org.zoolib.stream.ZStream_ZLib;

import standin.TBServer;

/**
 * K5TBConnector against the stand-in tuplebase server, in-process on loopback.
 */
public class K5TBConnectorTest
{
/**
 * The only user the server knows is ann with password secret, so any other password is refused.
 */
private static final Map<String, String> sUsers = Collections.singletonMap("ann", "secret");
private static TBServer sServer;
private static K5TBConnector.HostInfo sHTTP;
private static K5TBConnector.HostInfo sRaw;

@BeforeClass
public static void sStartServer() throws Exception
	{
	// Port 0 takes a free port for each socket; the tuplebase is "k5" and the master password is
	// "master".
	sServer = new TBServer(0, 0, "k5", "master", sUsers);
	sHTTP = new K5TBConnector.HostInfo("127.0.0.1", sServer.fHTTPSocket.getLocalPort(), "k5");
	sRaw = new K5TBConnector.HostInfo("127.0.0.1", sServer.fRawSocket.getLocalPort(), "k5");
	}

/**
 * Refused logins are not recorded, so after a refusal this still gives the last accepted
 * handshake.
 */
private static ZTuple sLastAccepted()
	{ return sServer.fAccepted.get(sServer.fAccepted.size() - 1); }

@Test
public void userNameLoginGivesTheSessionThatSessionLoginsUse()
	{
	ZID[] theSessionZID = new ZID[1];
	PrintStream theOut = System.out;
	ByteArrayOutputStream thePrinted = new ByteArrayOutputStream();
	// Standard output is caught across the login, which also takes in the in-process server's log
	// line, so the check below covers both sides printing the session ZID.
	System.setOut(new PrintStream(thePrinted, true));
	Object theTB = K5TBConnector.sGetTB_HTTP_UserName(sHTTP, null, "ann", "secret", theSessionZID);
	System.setOut(theOut);
	assertNotNull(theTB);
	assertEquals("ann", sLastAccepted().getString("Username"));
	assertNotNull(theSessionZID[0]);
	assertFalse(thePrinted.toString().contains(theSessionZID[0].toString()));
	// A refused login gives null rather than throwing, and a null array is accepted when the
	// session ZID is not wanted.
	assertNull(K5TBConnector.sGetTB_HTTP_UserName(sHTTP, null, "ann", "wrong", null));

	// Each accepted login adds one entry, so the two session logins below land at this index and
	// at the one after it.
	int theAccepted = sServer.fAccepted.size();
	assertNotNull(K5TBConnector.sGetTB_HTTP_Session(sHTTP, null, theSessionZID[0]));
	assertNotNull(K5TBConnector.sGetTSWatcher_HTTP_Session
		(sHTTP, null, theSessionZID[0].longValue()));
	assertEquals(theAccepted + 2, sServer.fAccepted.size());
	ZTuple theTBLogin = sServer.fAccepted.get(theAccepted);
	assertEquals(theSessionZID[0].toString(), theTBLogin.getString("SessionID"));
	// Only the watcher login sets tswatcher; both send the session ZID from the user-name login in
	// place of a password.
	assertFalse(theTBLogin.getBool("tswatcher"));
	assertEquals(theSessionZID[0].toString(), sLastAccepted().getString("SessionID"));
	assertTrue(sLastAccepted().getBool("tswatcher"));
	}

@Test
public void userNameWatcherLogsInAsTSWatcher()
	{
	ZID[] theSessionZID = new ZID[1];
	assertNotNull(K5TBConnector.sGetTSWatcher_HTTP_UserName
		(sHTTP, null, "ann", "secret", theSessionZID));
	assertNotNull(theSessionZID[0]);
	assertEquals("ann", sLastAccepted().getString("Username"));
	assertTrue(sLastAccepted().getBool("tswatcher"));
	}

@Test
public void rawLoginsUseTheMasterPassword()
	{
	// The raw port reads the handshake with no HTTP request line before it, and these logins send
	// the master password alone.
	assertNotNull(K5TBConnector.sGetTB_Raw(sRaw, null, "master"));
	assertEquals("master", sLastAccepted().getString("Password"));
	assertFalse(sLastAccepted().getBool("tswatcher"));
	assertNotNull(K5TBConnector.sGetTSWatcher_Raw(sRaw, null, "master"));
	assertEquals("master", sLastAccepted().getString("Password"));
	assertTrue(sLastAccepted().getBool("tswatcher"));
	}

@Test
public void handshakeOverHTTPAgreesToZipOrGivesNull()
	{
	// The HTTP factory gets a 200 from /appletcomms before the handshake is sent, and once zip is
	// agreed both streams are wrapped in zlib.
	ZStreamIO theStreamIO = K5TBConnector.sLoginByUserName
		(K5TBConnector.sMakeSIOF_HTTP(sHTTP).makeStreamIO(), "k5", false, "ann", "secret");
	assertTrue(K5TBConnector.sGetResponse(theStreamIO).getTuple("Options").getBool("zip"));
	assertTrue(theStreamIO.getInputStream() instanceof ZStream_ZLib.StreamInput_Decode);
	assertTrue(theStreamIO.getOutputStream() instanceof ZStream_ZLib.StreamOutput_Encode);

	// A null connection gives null instead of an exception.
	assertNull(K5TBConnector.sLoginByUserName(null, "k5", false, "ann", "secret"));
	// The server answers 404 to any path but /appletcomms, and the factory then gives null.
	assertNull(new K5TBConnector.StreamIOFactory_HTTP
		(new ZStreamIOFactory_Net("127.0.0.1", sHTTP.fPort), "other?dummy=").makeStreamIO());
	}

@Test
public void retryOptionsReachAServerThatStartsLate() throws Exception
	{
	// Binding and then closing gives a loopback port that nothing listens on until the late server
	// takes it.
	ServerSocket theFreePort = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	K5TBConnector.HostInfo theLate =
		new K5TBConnector.HostInfo("127.0.0.1", theFreePort.getLocalPort(), "k5");
	theFreePort.close();
	// Without options a single failed connect gives null at once.
	assertNull(K5TBConnector.sGetTB_HTTP_UserName(theLate, null, "ann", "secret", null));

	Thread theLateStart = new Thread(() ->
		{
		try
			{
			Thread.sleep(1000);
			new TBServer(theLate.fPort, 0, "k5", "master", sUsers);
			}
		catch (Exception ex)
			{ throw new RuntimeException(ex); }
		});
	theLateStart.start();
	// With these retry options the connector keeps trying until the server that starts after one
	// second is listening.
	K5TBConnector.Options theOptions = new K5TBConnector.Options(60, 250);
	assertNotNull(K5TBConnector.sGetTB_HTTP_UserName(theLate, theOptions, "ann", "secret", null));
	}
}
