// Stand-in for the ksoap2-android SOAP client, which no registry here serves: SOAP 1.1 only,
// with just what the app's code and Globle.getRemoteInfo call.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
}
