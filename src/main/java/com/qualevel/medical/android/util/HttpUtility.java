/*
 * Performs blocking HTTP calls and returns response bodies. getHttpResponse fetches and parses an
 * XML document, while the two getHttpResponseInStringBuffer overloads send form-map or JSON
 * parameters with Apache HttpClient and return the body as text. The query strings are built by
 * the buildQS overloads, which percent-encode values through UrlEncode. The JSON overload also
 * stamps GlobalVariables.idlStartTime, which feeds the idle-session check in
 * ParentActivityUtility.
 */
package com.qualevel.medical.android.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class HttpUtility {

    /**
     * Issues a plain GET and parses the body as XML. Every exception is caught and printed, so
     * callers get null on any network or parse failure rather than an exception.
     */
    public static Document getHttpResponse(String serviceURL){
        Document doc = null;

        try {
            URL url = new URL(serviceURL);
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setRequestMethod("GET");
           
            urlConnection.setDoOutput(false);
            urlConnection.setDoInput(true);
            urlConnection.connect();

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Keep DTDs and external entities in the response from being processed
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // feature not supported by this parser
            }
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();

            doc = db.parse(urlConnection.getInputStream());

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return doc;
	}
	
	private static final String unreservedCharsString = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.~";
	/**
	 * The string is not in char-code order ('-' and '.' sort before digits, '_' between upper and
	 * lower case), so the array is sorted once at class load for the binarySearch in UrlEncode to
	 * work.
	 */
	private static char[] unreservedChars = unreservedCharsString.toCharArray();
	static {
		Arrays.sort(unreservedChars);
	}

	/**
	 * Keeps the unreserved characters as they are and emits %0A, %0D and %09 for newline, carriage
	 * return and tab. Every other char is encoded as its UTF-8 bytes in uppercase hex: space gives
	 * "%20", and 'é' gives bytes C3 A9, so "%C3%A9". It returns null if the encoding step throws.
	 */
	public static String UrlEncode(String value) {
		String s = null;
		StringBuilder result = new StringBuilder();

		for (int i = 0; i < value.length(); i++) {
			char symbol = value.charAt(i);
			if (Arrays.binarySearch(unreservedChars, symbol) >= 0) {
				result.append(symbol);
			} else if(value.charAt(i)=='\n') {
				result.append("%0A");
			} else if(value.charAt(i)=='\r') {
				result.append("%0D");
			} else if(value.charAt(i)=='\t') {
				result.append("%09");
			}
			else {
				try{
					final byte[] bytes = Character.toString(symbol).getBytes("UTF-8");
					for (byte b : bytes) {
						// For a byte argument, %X prints the value unsigned within 8 bits, so a
						// negative byte such as -61 prints as C3.
						result.append(String.format("%%%2X", b));
					}
				} catch(Exception e) {
					return s;
				}
			}
		}

		s = result.toString();

		return s;
	}

	
	public static String buildQS(String baseUrl, HashMap<String, String> parameters) {
		Set<String> keys = parameters.keySet();
		Iterator<String> iterator = keys.iterator();
		StringBuilder req = new StringBuilder();
		req.append(baseUrl).append("?");

		while(iterator.hasNext()) {
			String key = iterator.next();
			String val = parameters.get(key);
			if(val!=null){
				req.append(key).append('=').append(UrlEncode(val));
			}
			req.append('&');
		}

		return  req.toString();
	}
	
	/**
	 * Picks the request method by exact, case-sensitive name. POST sends the parameters both in
	 * the query string and as a URL-encoded form body, GET sends them only in the query string,
	 * and DELETE first adds _method=DELETE to the caller's own map.
	 */
	public static StringBuffer getHttpResponseInStringBuffer(String pUrl, HashMap<String, String> parameters,
			boolean isAuthenticated, String userId, String password,
			String httpType) throws IOException {
		
		StringBuffer s = new StringBuffer();

		try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = null;
				
				if( httpType.equals("POST") ) {
					HttpPost postRequest = new HttpPost( buildQS(pUrl, parameters) );
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
					Set<String> keys = parameters.keySet();
					Iterator<String> iterator = keys.iterator();
					while(iterator.hasNext()) {
						String key = iterator.next();
						nameValuePairs.add(new BasicNameValuePair(key,parameters.get(key)));
					}
					postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					response = httpClient.execute( postRequest );
				}
				else if( httpType.equals("GET") ) {
					HttpGet getRequest = new HttpGet( buildQS(pUrl, parameters) );
					response = httpClient.execute( getRequest );
				}
				else if( httpType.equals("DELETE") ) {
					parameters.put("_method", "DELETE");
					HttpDelete deleteRequest = new HttpDelete( buildQS(pUrl, parameters) );
					response = httpClient.execute( deleteRequest );
				}
				
				// Reads the body line by line, so line breaks are dropped from the returned text.
				BufferedReader reader = new BufferedReader( new InputStreamReader( response.getEntity().getContent(), "UTF-8" ) );
				String sResponse;
				while ((sResponse = reader.readLine()) != null)
					s = s.append(sResponse);
				reader.close();
				// Shuts down this client's connection manager after each call; every call creates
				// its own client.
				httpClient.getConnectionManager().shutdown();
		} catch (IOException e) {
			throw e;
		}
		return s;
	}
	/**
	 * Same format as the map overload, trailing '&' included. getString returns non-string values
	 * in text form and throws JSONException for a missing key.
	 */
	public static String buildQS(String baseUrl,JSONObject parameters) throws JSONException {
		@SuppressWarnings("unchecked")
		Iterator<String> iterator = parameters.keys();
		StringBuilder req = new StringBuilder();
		req.append(baseUrl).append("?");

		while(iterator.hasNext()) {
			String key = iterator.next();
			String val = parameters.getString(key);
			if(val!=null){
				req.append(key).append('=').append(UrlEncode(val));
			}
			req.append('&');
		}

		return  req.toString();
	}
	
	/**
	 * POST and PUT send the whole JSONObject as an application/json UTF-8 body. GET and DELETE
	 * move it into the query string, and DELETE adds _method=DELETE to the caller's object,
	 * ignoring a failure to do so. Each call restarts the idle-timeout clock before the request is
	 * made.
	 */
	public static String getHttpResponseInStringBuffer(String pUrl, JSONObject parameters,
			boolean isAuthenticated, String userId, String password, String httpType) throws IOException , JSONException {
		
		GlobalVariables.idlStartTime = new Date().getTime();
		
		StringBuffer s = new StringBuffer();

		try {
			{
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = null;
				
				if( httpType.equals("POST") ) {
					HttpPost postRequest = new HttpPost( pUrl );
				     StringEntity se = new StringEntity(parameters.toString(),"UTF-8");
				     se.setContentType("application/json");
				     postRequest.setEntity(se);
				    
					response = httpClient.execute( postRequest );
				}
				else if( httpType.equals("GET") ) {
					HttpGet getRequest = new HttpGet( buildQS(pUrl, parameters) );
					response = httpClient.execute( getRequest );
				}
				else if( httpType.equals("DELETE") ) {
					try{
						parameters.put("_method", "DELETE");
					}catch(JSONException e){
						
					}
					HttpDelete deleteRequest = new HttpDelete( buildQS(pUrl, parameters) );
					response = httpClient.execute(deleteRequest);
				}
				else if( httpType.equals("PUT") ) {
					HttpPut putRequest = new HttpPut( pUrl);
					StringEntity se = new StringEntity(parameters.toString(),"UTF-8");
				     se.setContentType("application/json");
				     putRequest.setEntity(se);
					response = httpClient.execute( putRequest );
				}
				BufferedReader reader = new BufferedReader( new InputStreamReader( response.getEntity().getContent(), "UTF-8" ) );
				String sResponse;
				while ((sResponse = reader.readLine()) != null)
					s = s.append(sResponse);
				reader.close();
				httpClient.getConnectionManager().shutdown();
				// Logs the full response body to standard output.
				System.out.println("Response: "+s);
			}
		} catch (IOException e) {
			throw e;
		}
		return s.toString();
	}
	

}
