package com.lorlaria.k5.common;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.zoolib.ZID;
import org.zoolib.ZTuple;
import org.zoolib.stream.ZStreamIO;
import org.zoolib.stream.ZStreamIOFactory;
import org.zoolib.stream.ZStreamIOFactory_Net;
import org.zoolib.stream.ZStreamIOFactory_Preconnected;
import org.zoolib.stream.ZStreamIOFactory_Retry;
import org.zoolib.stream.ZStreamIO_Wrapper;
import org.zoolib.stream.ZStream_ZLib;
import org.zoolib.tuplebase.ZTB;
import org.zoolib.tuplebase.ZTB_Client_StreamIOFactory;
import org.zoolib.tuplebase.ZTSWatcher;
import org.zoolib.tuplebase.ZTSWatcherFactory;
import org.zoolib.tuplebase.ZTSWatcher_AutoReconnect;
import org.zoolib.tuplebase.ZTSWatcher_Client;

/**
* Static utility methods for connecting to ZooTb, based on ZTB_Client and
* ZTSWatcher_Client.
* 
* The following methods return a ZTB which is already started. The retry
* options, if any, are passed to ZStreamIOFactory_Retry. The methods return
* a ZTB that is already logged in.
*	sGetTB_HTTP_Session			HTTP access with SessionID
*	sGetTB_HTTP_UserName		HTTP access with Username and Password
*	sGetTB_Raw					direct (raw) access to TB server
* 
* The following methods return a ZTSWatcher too.
*	sGetTSWatcher_HTTP_Session	HTTP access with SessionID
*	sGetTSWatcher_HTTP_UserName	HTTP access with Username and Password
*	sGetTSWatcher_Raw			direct (raw) access to TB server
*/

public class K5TBConnector
{

/**
* Immutable class used to specify an HTTP host.
*/

public static class HostInfo
{
public final String fHost;
public final int fPort;
public final String fTBName;

/**
* Construct an immutable HostInfo object
* 
* @param iHost hostname (IP address) of the HTTP server
* @param iPort port number of the HTTP server
* @param iTBName name of the database on the HTTP server
*/
public HostInfo(String iHost, int iPort, String iTBName)
	{
	fHost = iHost;
	fPort = iPort;
	fTBName = iTBName;
	}
}

/**
* Immutable class used to provide options for dealing with connection
* failure. See ZStreamIOFactory_Retry():
* 
* @param iRetryCount the number of times to retry establishing the
* socket connection
* @param iRetryInterval the number of milliseconds to wait between retries
*/
public static class Options
{
public final int fRetryCount;
public final long fRetryInterval;

/**
 * Values are passed unchanged to ZStreamIOFactory_Retry. The interval is in milliseconds.
 */
public Options(int iRetryCount, long iRetryInterval)
	{
	fRetryCount = iRetryCount;
	fRetryInterval = iRetryInterval;
	}
}

/**
* Returns a ZTB that is ready for immediate use, that uses HTTP and is
* accessed using a SessionID.
*/
public static ZTB sGetTB_HTTP_Session
(HostInfo iHostInfo, Options iOptions, ZID iSessionZID)
	{
	ZStreamIOFactory theSIOF = sMakeSIOF_HTTP(iHostInfo);
	// Retry wraps only the connection factory. The login wrapper sits outside it, so a refused
	// login is not retried.
	theSIOF = sMakeSIOF_Retry(theSIOF, iOptions);
	theSIOF = new StreamIOFactory_SessionLogin
		(theSIOF, iHostInfo.fTBName, false, iSessionZID);

	ZTB_Client_StreamIOFactory theTB =
		new ZTB_Client_StreamIOFactory(theSIOF);
	theTB.start();
	return theTB;
	}

/**
* Returns a ZTB that is ready for immediate use, that uses HTTP and is
* accessed using a Username and Password. If oSessionZID is a non-null
* reference, its element 0 will be used to hold the ZID of the
* SessionID used to access the database.
*/
public static ZTB sGetTB_HTTP_UserName
(HostInfo iHostInfo, Options iOptions,
 String iUserName, String iPassword, ZID[] oSessionZID)
	{
	ZStreamIOFactory theSIOF = sMakeSIOF_HTTP(iHostInfo);
	theSIOF = sMakeSIOF_Retry(theSIOF, iOptions);

	// The first stream logs in by user name. Its response carries the session ID that every later
	// connection reuses.
	ZStreamIO theStreamIO = sLoginByUserName
		(theSIOF.makeStreamIO(),
		 iHostInfo.fTBName, false, iUserName, iPassword);

	// A failed login, including any exception, yields null here rather than a started ZTB.
	if (theStreamIO == null)
		return null;

	// We got the session ID during the login process.
	ZID theSessionZID =
		sGetResponse(theStreamIO).getZID("SessionID");
	System.out.println("Got session ID");
	// The session ID is written out only when the caller passes an array of length at least 1.
	if (oSessionZID != null && oSessionZID.length != 0)
		oSessionZID[0] = theSessionZID;

	theSIOF = new StreamIOFactory_SessionLogin
		(theSIOF, iHostInfo.fTBName, false, theSessionZID);
	// The already logged-in stream is handed over together with the session-login factory, so it
	// is not thrown away after the user-name handshake.
	theSIOF = new ZStreamIOFactory_Preconnected(theStreamIO, theSIOF);
	
	ZTB_Client_StreamIOFactory theTB =
		new ZTB_Client_StreamIOFactory(theSIOF);
	theTB.start();
	return theTB;
	}

/**
* Returns a ZTB that is ready for immediate use, that connects directly
* to the TB server and is accessed using a master password.
*/
public static ZTB sGetTB_Raw
(HostInfo iHostInfo, Options iOptions, String iMasterPassword)
	{
	ZStreamIOFactory theSIOF =
		new ZStreamIOFactory_Net(iHostInfo.fHost, iHostInfo.fPort);
	theSIOF = sMakeSIOF_Retry(theSIOF, iOptions);
	
	theSIOF = new StreamIOFactory_MasterPassword
		(theSIOF, iHostInfo.fTBName, false, iMasterPassword);

	ZTB_Client_StreamIOFactory theTB =
		new ZTB_Client_StreamIOFactory(theSIOF);
	theTB.start();
	return theTB;
	}

/**
* Returns a ZTSWatcher that is ready to immediately start watch(), and
* that uses HTTP and is accessed using a SessionID.
*/
public static ZTSWatcher sGetTSWatcher_HTTP_Session
(HostInfo iHostInfo, Options iOptions, long iSessionID)
	{
	ZStreamIOFactory theSIOF = sMakeSIOF_HTTP(iHostInfo);
	theSIOF = sMakeSIOF_Retry(theSIOF, iOptions);
	// true marks the handshake as a TSWatcher connection. The ZTB builders pass false.
	theSIOF = new StreamIOFactory_SessionLogin
		(theSIOF, iHostInfo.fTBName, true, new ZID(iSessionID));

	ZTSWatcherFactory theTSWatcherFactory = new TSWatcherFactory_StreamIOFactory(theSIOF);

	// The auto-reconnect wrapper calls the factory again for each new connection, each time
	// repeating the session login.
	return new ZTSWatcher_AutoReconnect(theTSWatcherFactory);
	}

/**
* Returns a ZTSWatcher that is ready to immediately start watch(), and that
* uses HTTP and is accessed using a Username and Password. If
* oSessionZID is a non-null reference, its element 0 will be used to
* hold the ZID of the SessionID used to access the database.
*/
public static ZTSWatcher sGetTSWatcher_HTTP_UserName
(HostInfo iHostInfo, Options iOptions,
 String iUserName, String iPassword, ZID[] oSessionZID)
	{
	ZStreamIOFactory theSIOF = sMakeSIOF_HTTP(iHostInfo);
	theSIOF = sMakeSIOF_Retry(theSIOF, iOptions);

	ZStreamIO theStreamIO = sLoginByUserName
		(theSIOF.makeStreamIO(), 
		 iHostInfo.fTBName, true, iUserName, iPassword);

	if (theStreamIO == null)
		return null;

	ZID theSessionZID =
		sGetResponse(theStreamIO).getZID("SessionID");
	if (oSessionZID != null && oSessionZID.length != 0)
		oSessionZID[0] = theSessionZID;

	theSIOF = new StreamIOFactory_SessionLogin
		(theSIOF, iHostInfo.fTBName, true, theSessionZID);
	theSIOF = new ZStreamIOFactory_Preconnected(theStreamIO, theSIOF);

	ZTSWatcherFactory theTSWatcherFactory = new TSWatcherFactory_StreamIOFactory(theSIOF);

	return new ZTSWatcher_AutoReconnect(theTSWatcherFactory);
	}

/**
* Returns a ZTSWatcher that is ready to immediately start watch(), and that
* connects directly to the TB server and is accessed using a master password.
*/
public static ZTSWatcher sGetTSWatcher_Raw
(HostInfo iHostInfo, Options iOptions, String iMasterPassword)
	{
	ZStreamIOFactory theSIOF =
		new ZStreamIOFactory_Net(iHostInfo.fHost, iHostInfo.fPort);
	theSIOF = sMakeSIOF_Retry(theSIOF, iOptions);
	theSIOF = new StreamIOFactory_MasterPassword
		(theSIOF, iHostInfo.fTBName, true, iMasterPassword);

	ZTSWatcherFactory theTSWatcherFactory = new TSWatcherFactory_StreamIOFactory(theSIOF);
	return new ZTSWatcher_AutoReconnect(theTSWatcherFactory);
	}

public static ZStreamIOFactory sMakeSIOF_HTTP(HostInfo iHostInfo)
	{
	ZStreamIOFactory theSIOF =
		new ZStreamIOFactory_Net(iHostInfo.fHost, iHostInfo.fPort);
	// The HTTP layer wraps the plain socket factory, so retry and login wrappers added later
	// operate through it.
	theSIOF = new StreamIOFactory_HTTP(theSIOF, "appletcomms?dummy=");
	return theSIOF;
	}

public static final ZStreamIOFactory sMakeSIOF_Retry
(ZStreamIOFactory iSIOF, Options iOptions)
	{
	ZStreamIOFactory theSIOF = iSIOF;
	// With null options no retry wrapper is added, and each connection is attempted once.
	if (iOptions != null)
		{
		theSIOF = new ZStreamIOFactory_Retry
			(theSIOF, iOptions.fRetryCount, iOptions.fRetryInterval);
		}
	return theSIOF;
	}

/**
* Find the server response from a ZStreamIO list.
*/
public static ZTuple sGetResponse(ZStreamIO iStreamIO)
	{
	// Follows getNextStreamIO links until a StreamIO_Response is found. With none in the chain an
	// empty ZTuple is returned, not null.
	for (ZStreamIO theStreamIO = iStreamIO;
		theStreamIO != null;
		theStreamIO = theStreamIO.getNextStreamIO())
		{
		if (theStreamIO instanceof StreamIO_Response)
			{
			return ((StreamIO_Response)theStreamIO).getResponse();
			}
		}
	return new ZTuple();
	}

/**
* Wrapper for ZStreamIO that stores the server's ZTuple response.
*/
public static final class StreamIO_Response extends ZStreamIO
	{
	private final ZStreamIO fStreamIO;
	private final ZTuple fResponse;
	
	StreamIO_Response(ZStreamIO iStreamIO, ZTuple iResponse)
		{
		fStreamIO = iStreamIO;
		fResponse = iResponse;
		}
	public ZStreamIO getNextStreamIO()
		{ return fStreamIO; }
	public InputStream getInputStream()
		{ return fStreamIO.getInputStream(); }
	public OutputStream getOutputStream()
		{ return fStreamIO.getOutputStream(); }

	public final ZTuple getResponse()
		{ return fResponse; }
	}

public static ZStreamIO sLogin
(ZStreamIO iStreamIO, String iDBName, boolean iForTSWatcher, ZTuple ioHandshake)
throws IOException
	{
	if (iStreamIO == null)
		return null;
	
	// The handshake goes out uncompressed. Only its fields and the requested options differ
	// between login kinds.
	ioHandshake.setInt32("Version", 2);
	ioHandshake.setString("TBName", iDBName);
	ioHandshake.setBool("tswatcher", iForTSWatcher);

	OutputStream theOS = iStreamIO.getOutputStream();

	ZTuple options = ioHandshake.setMutableTuple("RequestedOptions");
	options.setBool("zip", true);

	// DEBUG; the handshake itself carries credentials, so only non-secret fields are shown
	System.out.println("Handshake: TBName=" + iDBName + " tswatcher=" + iForTSWatcher);
	
	// The flush must come before reading, or the handshake can sit in a buffer while this side
	// blocks waiting for the response.
	ioHandshake.toStream(theOS);
	theOS.flush();

	InputStream theIS = iStreamIO.getInputStream();
	ZTuple response = new ZTuple(theIS);
	
	// DEBUG; the response carries the session ID, a credential, so only non-secret fields are shown
	System.out.println("Response: Okay=" + response.getBool("Okay")
		+ " Options=" + response.getTuple("Options"));

	// A response that is not "Okay" closes the stream and returns null. An IOException propagates
	// to the sLoginBy* callers, which turn it into null.
	if (!response.getBool("Okay"))
		{
		theIS.close();
		return null;
		}

	ZTuple responseOptions = response.getTuple("Options");
	
	// Compression starts only after the plain-text response and only if the server accepted "zip".
	// Both directions are then wrapped, the output at level 5.
	if (responseOptions.getBool("zip"))
		{
		theIS = new ZStream_ZLib.StreamInput_Decode(theIS);
		theOS = new ZStream_ZLib.StreamOutput_Encode(theOS, 5);
		iStreamIO = new ZStreamIO_Wrapper(theIS, theOS);
		}

	// The response wrapper is outermost, so sGetResponse finds it on the returned stream even when
	// zlib wrappers lie underneath.
	return new StreamIO_Response(iStreamIO, response);
	}

public static ZStreamIO sLoginByUserName
(ZStreamIO iStreamIO, String iDBName, boolean iForTSWatcher,
 String iUserName, String iPassword)
	{
	ZTuple handshake = new ZTuple();
	handshake.setString("Username", iUserName);
	handshake.setString("Password", iPassword);

	// Every Throwable becomes null, so callers only see success or null and cannot tell a refused
	// login from a network error.
	try
		{
		return sLogin(iStreamIO, iDBName, iForTSWatcher, handshake);
		}
	catch (Throwable ex)
		{
		return null;
		}
	}

public static ZStreamIO sLoginBySession
(ZStreamIO iStreamIO, String iDBName, boolean iForTSWatcher,
 ZID iSessionID)
	{
	ZTuple handshake = new ZTuple();
	// iSessionID is read outside the try, so it must be non-null.
	handshake.setString("SessionID", iSessionID.toString());

	try
		{
		return sLogin(iStreamIO, iDBName, iForTSWatcher, handshake);
		}
	catch (Throwable ex)
		{
		return null;
		}
	}

public static ZStreamIO sLoginByMasterPassword
(ZStreamIO iStreamIO, String iDBName, boolean iForTSWatcher,
 String iMasterPassword)
	{
	ZTuple handshake = new ZTuple();
	handshake.setString("Password", iMasterPassword);

	try
		{
		return sLogin(iStreamIO, iDBName, iForTSWatcher, handshake);
		}
	catch (Throwable ex)
		{
		return null;
		}
	}

/**
* A ZStreamIOFactory that opens each stream with an HTTP request for fURL
* on the web server, so that the ZooTB handshake passes through it.
*/
public static final class StreamIOFactory_HTTP
	extends ZStreamIOFactory
	{
	private static long sLastDummy;

	private final ZStreamIOFactory fFactory;
	private final String fURL;

	public StreamIOFactory_HTTP(ZStreamIOFactory iFactory, String iURL)
		{
		fFactory = iFactory;
		fURL = iURL;
		}

	/**
	 * A number fresh for each request, so that no cache answers it.
	 */
	private static synchronized long sNextDummy()
		{ return sLastDummy = Math.max(sLastDummy + 1, System.currentTimeMillis()); }

	/**
	 * Reads one line a byte at a time, so that nothing past it is taken
	 * from the stream.
	 */
	private static String sReadLine(InputStream iIS)
	throws IOException
		{
		StringBuffer theLine = new StringBuffer();
		for (int theByte = iIS.read(); theByte != '\n'; theByte = iIS.read())
			{
			if (theByte < 0)
				throw new EOFException();
			if (theByte != '\r')
				theLine.append((char)theByte);
			}
		return theLine.toString();
		}

	/**
	 * Returns the stream once the server answers 200, with its headers
	 * read. It returns null when there is no underlying factory or stream,
	 * on any other status (closing the stream), or on an IOException.
	 */
	public ZStreamIO makeStreamIO()
		{
		ZStreamIO theStreamIO = fFactory == null ? null : fFactory.makeStreamIO();
		if (theStreamIO == null)
			return null;
		try
			{
			OutputStream theOS = theStreamIO.getOutputStream();
			theOS.write(("POST /" + fURL + sNextDummy() + " HTTP/1.0\r\n\r\n").getBytes("US-ASCII"));
			theOS.flush();

			InputStream theIS = theStreamIO.getInputStream();
			String theStatusLine = sReadLine(theIS);
			while (sReadLine(theIS).length() != 0)
				{}
			if (theStatusLine.matches("HTTP/\\S+ 200( .*)?"))
				return theStreamIO;
			theIS.close();
			}
		catch (IOException ex)
			{}
		return null;
		}
	}

/**
* A ZStreamIOFactory that logs in to a ZooTB server using its retained
* ZID fSessionZID, and optionally uses zlib compression.
*/
public static final class StreamIOFactory_SessionLogin
	extends ZStreamIOFactory
	{
	private final ZStreamIOFactory fFactory;
	private final String fTBName;
	private final boolean fForTSWatcher;
	private final ZID fSessionZID;

	public StreamIOFactory_SessionLogin
		(ZStreamIOFactory iFactory,
		 String iTBName, boolean iForTSWatcher, ZID iSessionZID)
		{
		fFactory = iFactory;
		fTBName = iTBName;
		fForTSWatcher = iForTSWatcher;
		fSessionZID = iSessionZID;
		}
	
	/**
	 * Every new stream logs in again with the same session ID. It returns null when there is no
	 * underlying factory or the login fails.
	 */
	public ZStreamIO makeStreamIO()
		{
		if (fFactory != null)
			{
			return sLoginBySession
				(fFactory.makeStreamIO(),
				 fTBName, fForTSWatcher, fSessionZID);
			}
		return null;
		}
	}

/**
* A ZStreamIOFactory that logs in to a ZooTB server using a master
* password, and optionally uses zlib compression.
*/
public static final class StreamIOFactory_MasterPassword
	extends ZStreamIOFactory
	{
	private final ZStreamIOFactory fFactory;
	private final String fTBName;
	private final boolean fForTSWatcher;
	private final String fMasterPassword;

	public StreamIOFactory_MasterPassword
		(ZStreamIOFactory iFactory,
		 String iTBName, boolean iForTSWatcher, String iMasterPassword)
		{
		fFactory = iFactory;
		fTBName = iTBName;
		fForTSWatcher = iForTSWatcher;
		fMasterPassword = iMasterPassword;
		}
	
	/**
	 * Each stream repeats the master-password login. It returns null when there is no underlying
	 * factory or the login fails.
	 */
	public ZStreamIO makeStreamIO()
		{
		if (fFactory != null)
			{
			return sLoginByMasterPassword
				(fFactory.makeStreamIO(),
				 fTBName, fForTSWatcher, fMasterPassword);
			}
		return null;
		}
	}

/**
* A ZTSWatcherFactory that establishes a ZooTB connection and makes and
* returns a ZTSWatcher_Client from it.
*/
public static final class TSWatcherFactory_StreamIOFactory
	implements ZTSWatcherFactory
	{
	private final ZStreamIOFactory fFactory;

	public TSWatcherFactory_StreamIOFactory(ZStreamIOFactory iFactory)
		{ fFactory = iFactory; }

    /**
     * Returns null when the factory is missing or login fails. Protocol support comes from the
     * login response options, and V2 is accepted under either of two keys.
     */
    public ZTSWatcher makeTSWatcher()
		{
		if (fFactory != null)
			{
			ZStreamIO theStreamIO = fFactory.makeStreamIO();
			if (theStreamIO != null)
				{
				ZTuple responseOptions =
					sGetResponse(theStreamIO).getTuple("Options");
				boolean supportsV2 = responseOptions.getBool("SupportsNewProtocol") ||
					responseOptions.getBool("Supports Protocol V2");
				boolean supportsV3 = responseOptions.getBool("Supports Protocol V3");
				boolean supportsV4 = responseOptions.getBool("Supports Protocol V4");
				return new ZTSWatcher_Client
					(supportsV2, supportsV3, supportsV4, theStreamIO);
				}
			}
		return null;
		}
	}
}
