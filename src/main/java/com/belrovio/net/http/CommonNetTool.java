/*
 * Blocking HTTP and HTTPS helpers built on HttpURLConnection. Each send* method opens an unopened
 * connection through getConnection, sets the timeouts, attaches the stored session cookie and the
 * caller's headers, and reads a 200 body as UTF-8. It returns a two-element array holding a status
 * tag and then the body, the status code or the exception class name. All four send* methods share
 * one static cookie and its origin, which any 200 reply carrying Set-Cookie replaces. The HTTPS
 * variants take a per-call SSLContext, such as one from getSSLContext, and a hostname verifier;
 * initDefaultHttpsURLConnection instead installs a context's socket factory for the whole process.
 */
package com.belrovio.net.http;

import android.net.Proxy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Description:网络请求工具类
 */
public class CommonNetTool {
	/**
	 * Connect and read timeouts in milliseconds, 60 seconds each; both are mutable and are read
	 * when each request starts, so a change affects only later calls.
	 */
	public static int CONN_TIMEOUT = 60 * 1000;
	public static int READ_TIMEOUT = 60 * 1000;

	public static final String TAG = CommonNetTool.class.getSimpleName();
	/**
	 * Used to encode POST bodies, to decode every response body and to URL-encode and decode
	 * values.
	 */
	public static final String CHARSET_NAME = "UTF-8";
	public static final String COOKIE_KEY = "Cookie";
	private static final String COOKIE_HEADER_FIELD = "Set-Cookie";
	/**
	 * Last non-empty Set-Cookie value seen on any HTTP 200 reply, and the origin (scheme, host and
	 * port) that sent it; it is sent back as the Cookie header on later send* calls to that same
	 * origin only. It is shared by all callers with no synchronization.
	 */
	private static String SESSION_VALUE_ALL;
	private static String SESSION_ORIGIN;
	/**
	 * Tags stored in element 0 of every send* result: success pairs with the body, fail with the
	 * HTTP status code as text, and exception with the exception's class name.
	 */
	public static final String NET_SUCCESS = "netSuccess";
	public static final String NET_FAIL = "netFail";
	public static final String NET_EXCEPTION = "netException";

	public CommonNetTool() {

	}

	/**
	 * Downloads to localFileName + ".tmp" and only then renames it over localFileName, so a failed
	 * transfer never replaces an existing file. Returns false on an empty URL, a non-200 code or
	 * any exception. The stored cookie is not sent.
	 */
	public static boolean downloadGetByHttp(String str_url, String localFileName, Map<String, String> headMap) {
	    HttpURLConnection httpurlconnection = null;
	    boolean result = false;
	    try{
	        if(str_url == null || "".equals(str_url)) {
	            return result;
	        }
	        httpurlconnection = getConnection(str_url);
	        httpurlconnection.setConnectTimeout(CONN_TIMEOUT);
	        httpurlconnection.setReadTimeout(READ_TIMEOUT);
	        httpurlconnection.setDoInput(true);
	        httpurlconnection.setRequestMethod("GET");
	        if (headMap != null && !headMap.isEmpty()) {
	            for(Map.Entry<String, String> item : headMap.entrySet()) {
	            	httpurlconnection.setRequestProperty(item.getKey(), item.getValue());
	            }	       
	        }
	        int responseCode = httpurlconnection.getResponseCode();
	        if(responseCode != HttpURLConnection.HTTP_OK) {
	            return result;
	        }
	        InputStream inputStream =  httpurlconnection.getInputStream();
	        if (inputStream != null) {
				// If the copy throws, the partial .tmp file stays on disk; both streams are closed
				// and disconnect in finally still runs.
				File tmpFile = new File(localFileName + ".tmp");
	            FileOutputStream fop = new FileOutputStream(tmpFile);
	            try {
	                int ch = 0;
	                byte[] buffer = new byte[1024];
	                while ((ch = inputStream.read(buffer)) != -1) {
	                    fop.write(buffer, 0, ch);
	                    fop.flush(); 
	                }
	            } finally {
	                fop.close();
	                inputStream.close();
	            }
	    		File file = new File(localFileName);
	            // The existing target is deleted before the rename because File.renameTo may not
	            // replace an existing file on every platform.
	            if(file.exists()){
	                file.delete();
	            }
	            tmpFile.renameTo(file);
	            return true;
	        }
	        return true;
	    }catch(Exception exception) {
	        exception.printStackTrace();
	    }finally {
			if(httpurlconnection != null) {
				httpurlconnection.disconnect();
			}
		}
		return result;
	}

	/**
	 * Same as the two-argument form with no extra headers.
	 */
	public static String[] sendGetByHttp(String str_url) {
    	return sendGetByHttp(str_url, null);
    }

	/**
	 * 发送GET请求
	 */
    public static String[] sendGetByHttp(String str_url, Map<String, String> headMap) {
        // The result is never null and no Exception escapes, because every Exception, including a
        // malformed URL, is caught: it is {NET_SUCCESS, body}, {NET_FAIL, code} or {NET_EXCEPTION,
        // class name}.
        HttpURLConnection httpurlconnection = null;
        String[] result = new String[2];
		try {
            httpurlconnection = getConnection(str_url);
			httpurlconnection.setConnectTimeout(CONN_TIMEOUT);
			httpurlconnection.setReadTimeout(READ_TIMEOUT);
			httpurlconnection.setDoInput(true);
			httpurlconnection.setRequestMethod("GET");

			if (SESSION_VALUE_ALL != null && SESSION_VALUE_ALL.length() > 0 && origin(str_url).equals(SESSION_ORIGIN)) {
				httpurlconnection.setRequestProperty(COOKIE_KEY, SESSION_VALUE_ALL);
			}
			// Caller headers are set after the cookie, so a Cookie entry in headMap replaces the
			// stored value for this request.
			if (headMap != null && !headMap.isEmpty()) {
				for(Map.Entry<String, String> item : headMap.entrySet()) {
					httpurlconnection.setRequestProperty(item.getKey(), item.getValue());
				}	       
			}
			// Only 200 counts as success; any other code, such as a 204, is reported with just its
			// number, for example {"netFail", "404"}.
			int responseCode = httpurlconnection.getResponseCode();	    			
			if(responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = null;
				ByteArrayOutputStream byteArrayOutputStream = null;
				inputStream = httpurlconnection.getInputStream();
				byteArrayOutputStream = new ByteArrayOutputStream();
				int len = 0;
				byte[] data = new byte[1024];
				// The whole body is buffered before decoding, so a multi-byte UTF-8 character
				// split across two 1024-byte reads is still decoded intact.
				while ((len = inputStream.read(data)) != -1) {
					byteArrayOutputStream.write(data, 0, len);
				}
				data = byteArrayOutputStream.toByteArray();
				result[0] = CommonNetTool.NET_SUCCESS;
				result[1] = new String(data, CHARSET_NAME);
				L.j(result[1], "请求地址=" + str_url, "请求成功,响应结果=");
				// The raw header value, attributes included, replaces the stored cookie; a 200
				// reply with no Set-Cookie keeps the previous cookie and origin.
				String session_value = httpurlconnection.getHeaderField(COOKIE_HEADER_FIELD);
				if(session_value != null && session_value.length() > 0){
					SESSION_VALUE_ALL = session_value;
					SESSION_ORIGIN = origin(str_url);
				}
			} else {
				result[0] = CommonNetTool.NET_FAIL;
				result[1] = responseCode + "";
				L.i("请求地址=" + str_url,
						"请求失败，code=" + responseCode);
			}
		}catch(Exception e){
			L.e("请求地址=" + str_url, "请求异常,异常信息=" + getStackTrace(e));
			result[0] = CommonNetTool.NET_EXCEPTION;
			// Only the class name is returned, for example java.net.SocketTimeoutException after
			// READ_TIMEOUT runs out; the full trace goes to the log.
			result[1] = e.getClass().getName();
		}finally{
			if(httpurlconnection != null) {
				httpurlconnection.disconnect();
			}
		}
    	return result;
    } 
    
    public static String[] sendPostByHttp(String str_url, String requestParam) {
    	return sendPostByHttp(str_url, requestParam, null);
    }
    
    /**
     * 发送httpPost请求
     */
    public static String[] sendPostByHttp(String str_url, String requestParam, Map<String, String> headMap) {
		// Has the same result contract and cookie handling as the GET version; the body is sent as
		// UTF-8 bytes with an octet-stream content type.
		HttpURLConnection httpurlconnection = null;
		String[] result = new String[2];
		try {
			L.j(requestParam, "请求地址=" + str_url, "请求参数");

			httpurlconnection = getConnection(str_url);
			httpurlconnection.setConnectTimeout(CONN_TIMEOUT);
			httpurlconnection.setReadTimeout(READ_TIMEOUT);
			httpurlconnection.setDoInput(true);
			httpurlconnection.setDoOutput(true);
			httpurlconnection.setRequestMethod("POST");
			httpurlconnection.setRequestProperty("content-type", "application/octet-stream");
			if (SESSION_VALUE_ALL != null && SESSION_VALUE_ALL.length() > 0 && origin(str_url).equals(SESSION_ORIGIN)) {
				httpurlconnection.setRequestProperty(COOKIE_KEY, SESSION_VALUE_ALL);
			}
			if (headMap != null && !headMap.isEmpty()) {
				for(Map.Entry<String, String> item : headMap.entrySet()) {
					httpurlconnection.setRequestProperty(item.getKey(), item.getValue());
				}	       
			}
			// A null or empty requestParam sends a POST with no body; closing the stream before
			// getResponseCode completes the body before the response is read.
			if (requestParam != null && requestParam.length() > 0) {
				OutputStream outputStream = httpurlconnection.getOutputStream();
				outputStream.write(requestParam.getBytes(CHARSET_NAME));
				outputStream.close();
			}
			int responseCode = httpurlconnection.getResponseCode();	    			
			if(responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = null;
				ByteArrayOutputStream byteArrayOutputStream = null;

				inputStream = httpurlconnection.getInputStream();

				byteArrayOutputStream = new ByteArrayOutputStream();
				int len = 0;
				byte[] data = new byte[1024];
				while ((len = inputStream.read(data)) != -1) {
					byteArrayOutputStream.write(data, 0, len);
				}
				data = byteArrayOutputStream.toByteArray();

				result[0] = CommonNetTool.NET_SUCCESS;
				result[1] = new String(data, CHARSET_NAME);// 服务器返回的结果
				L.j(result[1], "请求地址=" + str_url, "请求成功,响应结果=");	

				String session_value = httpurlconnection.getHeaderField(COOKIE_HEADER_FIELD);
				if(session_value != null && session_value.length() > 0){
					SESSION_VALUE_ALL = session_value;
					SESSION_ORIGIN = origin(str_url);
				}
			} else {
				result[0] = CommonNetTool.NET_FAIL;
				result[1] = responseCode + "";
				L.i("请求地址=" + str_url,
						"请求失败，code=" + responseCode);
			}
		}catch(Exception e){
			L.e("请求地址=" + str_url, "请求异常,异常信息=" + getStackTrace(e));
			result[0] = CommonNetTool.NET_EXCEPTION;
			result[1] = e.getClass().getName();
		}finally{
			if(httpurlconnection != null) {
				httpurlconnection.disconnect();
			}
		}
    	return result;
    }

	public static String[] sendGetByHttps(String str_url, Map<String, String> headMap, SSLContext sslContext, HostnameVerifier hostnameVerifier) {
		// The cast needs an https URL: an http URL makes it throw ClassCastException, which is
		// reported as NET_EXCEPTION. A null sslContext or hostnameVerifier leaves the connection's
		// defaults in place, which may be the ones set by initDefaultHttpsURLConnection.
		HttpsURLConnection httpsConn = null;
		String[] result = new String[2];
		try {
			httpsConn = (HttpsURLConnection) getConnection(str_url);
			if (sslContext != null)
				httpsConn.setSSLSocketFactory(sslContext.getSocketFactory());
			if (hostnameVerifier != null)
				httpsConn.setHostnameVerifier(hostnameVerifier);

			httpsConn.setConnectTimeout(CONN_TIMEOUT);
			httpsConn.setReadTimeout(READ_TIMEOUT);
			httpsConn.setDoInput(true);
			httpsConn.setRequestMethod("GET");

			if (SESSION_VALUE_ALL != null && SESSION_VALUE_ALL.length() > 0 && origin(str_url).equals(SESSION_ORIGIN)) {
				httpsConn.setRequestProperty(COOKIE_KEY, SESSION_VALUE_ALL);
			}
			if (headMap != null && !headMap.isEmpty()) {
				for (Map.Entry<String, String> item : headMap.entrySet()) {
					httpsConn.setRequestProperty(item.getKey(), item.getValue());
				}
			}
			int responseCode = httpsConn.getResponseCode();
			if (responseCode == HttpsURLConnection.HTTP_OK) {
				InputStream inputStream = null;
				ByteArrayOutputStream byteArrayOutputStream = null;
				inputStream = httpsConn.getInputStream();
				byteArrayOutputStream = new ByteArrayOutputStream();
				int len = 0;
				byte[] data = new byte[1024];
				while ((len = inputStream.read(data)) != -1) {
					byteArrayOutputStream.write(data, 0, len);
				}
				data = byteArrayOutputStream.toByteArray();
				result[0] = CommonNetTool.NET_SUCCESS;
				result[1] = new String(data, CHARSET_NAME);
				L.j(result[1], "请求地址=" + str_url, "请求成功,响应结果=");
				String session_value = httpsConn.getHeaderField(COOKIE_HEADER_FIELD);
				if (session_value != null && session_value.length() > 0) {
					SESSION_VALUE_ALL = session_value;
					SESSION_ORIGIN = origin(str_url);
				}
			} else {
				result[0] = CommonNetTool.NET_FAIL;
				result[1] = responseCode + "";
				L.i("请求地址=" + str_url,
						"请求失败，code=" + responseCode);
			}
		}catch(Exception e){
			L.e("请求地址=" + str_url, "请求异常,异常信息=" + getStackTrace(e));
			result[0] = CommonNetTool.NET_EXCEPTION;
			result[1] = e.getClass().getName();
		}finally{
			if(httpsConn != null) {
				httpsConn.disconnect();
			}
		}
		return result;
	}

	public static String[] sendPostByHttps(String str_url, String requestParam, Map<String, String> headMap, SSLContext sslContext, HostnameVerifier hostnameVerifier) {
		// Combines the HTTPS setup of sendGetByHttps with the POST body handling of sendPostByHttp
		// and returns the same three tags.
		HttpsURLConnection httpsConn = null;
		String[] result = new String[2];
		try {
			L.j(requestParam, "请求地址=" + str_url, "请求参数");

			httpsConn = (HttpsURLConnection) getConnection(str_url);
			if (sslContext != null)
				httpsConn.setSSLSocketFactory(sslContext.getSocketFactory());
			if (hostnameVerifier != null)
				httpsConn.setHostnameVerifier(hostnameVerifier);

			httpsConn.setConnectTimeout(CONN_TIMEOUT);
			httpsConn.setReadTimeout(READ_TIMEOUT);
			httpsConn.setDoInput(true);
			httpsConn.setDoOutput(true);
			httpsConn.setRequestMethod("POST");
			httpsConn.setRequestProperty("content-type", "application/octet-stream");
			if (SESSION_VALUE_ALL != null && SESSION_VALUE_ALL.length() > 0 && origin(str_url).equals(SESSION_ORIGIN)) {
				httpsConn.setRequestProperty(COOKIE_KEY, SESSION_VALUE_ALL);
			}
			if (headMap != null && !headMap.isEmpty()) {
				for (Map.Entry<String, String> item : headMap.entrySet()) {
					httpsConn.setRequestProperty(item.getKey(), item.getValue());
				}
			}
			if (requestParam != null && requestParam.length() > 0) {
				OutputStream outputStream = httpsConn.getOutputStream();
				outputStream.write(requestParam.getBytes(CHARSET_NAME));
				outputStream.close();
			}
			int responseCode = httpsConn.getResponseCode();
			if(responseCode == HttpsURLConnection.HTTP_OK) {
				InputStream inputStream = null;
				ByteArrayOutputStream byteArrayOutputStream = null;

				inputStream = httpsConn.getInputStream();

				byteArrayOutputStream = new ByteArrayOutputStream();
				int len = 0;
				byte[] data = new byte[1024];
				while ((len = inputStream.read(data)) != -1) {
					byteArrayOutputStream.write(data, 0, len);
				}
				data = byteArrayOutputStream.toByteArray();

				result[0] = CommonNetTool.NET_SUCCESS;
				result[1] = new String(data, CHARSET_NAME);// 服务器返回的结果
				L.j(result[1], "请求地址=" + str_url, "请求成功,响应结果=");

				String session_value = httpsConn.getHeaderField(COOKIE_HEADER_FIELD);
				if (session_value != null && session_value.length() > 0) {
					SESSION_VALUE_ALL = session_value;
					SESSION_ORIGIN = origin(str_url);
				}
			} else {
				result[0] = CommonNetTool.NET_FAIL;
				result[1] = responseCode + "";
				L.i("请求地址=" + str_url,
						"请求失败，code=" + responseCode);
			}
		}catch(Exception e){
			L.e("请求地址=" + str_url, "请求异常,异常信息=" + getStackTrace(e));
			result[0] = CommonNetTool.NET_EXCEPTION;
			result[1] = e.getClass().getName();
		}finally{
			if(httpsConn != null) {
				httpsConn.disconnect();
			}
		}
		return result;
	}

    /**
     * 解码
     */
    public static String decode(String input) {
       // Returns null only when the charset is unsupported. URLDecoder turns '+' into a space and
       // throws IllegalArgumentException, which is not caught here, on a malformed % escape.
       String result = null;
        try {
			result = URLDecoder.decode(input, CHARSET_NAME);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        return result;
    }

    public static String encode(String input) {
        // Returns an empty string when encoding throws; spaces become '+', so "a b&c" gives
        // "a+b%26c".
        String result = "";
        try {
    		result = URLEncoder.encode(input,CHARSET_NAME);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
        return result;
    }

    public static String generateRequestUrl(String serverUrl, Map<String,String> paramsMap) {
        String requestUrl = null;
        if (serverUrl != null && !"".equals(serverUrl) && paramsMap != null) {
        	requestUrl = serverUrl + "?" + generateParams(paramsMap);
        }
        return requestUrl;
    }

    /**
     * Only values are encoded, keys are used as given, and the pairs follow the map's iteration
     * order: {q: "a b", n: "2"} in a LinkedHashMap gives "q=a+b&n=2", and an empty map gives "".
     */
    public static String generateParams(Map<String, String> paramsMap) {
        String params = null;
        if (paramsMap != null) {
            params = "";
            Set<String> keySet = paramsMap.keySet();
            Iterator<String> iterator = keySet.iterator();
            while(iterator.hasNext()) {
            	String key = iterator.next();
                params += key + "=" + encode(paramsMap.get(key)) + "&";
            }
            if (params.length() > 0) {
                params = params.substring(0, params.length() - 1);// 去掉最右边的"&"符号
            }
        }
        return params;
    }
    
	/**
	 * The socket factory becomes the default for every HttpsURLConnection created afterwards in
	 * the process, including those from the HTTPS send methods called with a null sslContext;
	 * errors from loading the stores propagate to the caller.
	 */
	public static void initDefaultHttpsURLConnection(InputStream pkInStream, String pkPwd, InputStream trustedCertInStream, String trustedCertPwd) throws Exception {
		SSLContext sslContext = getSSLContext( pkInStream, pkPwd, trustedCertInStream, trustedCertPwd);
		if (sslContext != null) {
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		}
	}

	/**
	 * 创建sslContext对象
	 *   1、使用单向验证：传参trustStoreIs（双方验证：传参trustStoreIs、keyStoreIs），未传trustStoreIs时使用系统默认信任库
	 *   2、密钥库（Key Store）：用于存放密钥（私钥和公钥），会被用于Key Manager、TrustManager的初始化操作
	 *   3、信任库（Trust Store）：用于存放你信任的证书，会被用于TrustManager的初始化操作
	 * @param keyStoreIs 密钥库（Key Store）
	 * @param keyStorePassword 密钥库的密码
	 * @param trustStoreIs 信任库（Trust Store）
	 * @param trustStorePassword 信任库的密码
	 */
	public static SSLContext getSSLContext(InputStream keyStoreIs, String keyStorePassword,
										   InputStream trustStoreIs, String trustStorePassword) throws Exception
	{
		//初始化密钥管理器
		KeyManagerFactory keyManagerFactory = null;
		// The BKS store type needs a provider that supports it; keyStorePassword both opens the
		// store and unlocks its keys, so the two must be the same.
		if (keyStoreIs != null) {
			//使用默认算法创建密钥管理工厂
			keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			//创建用于管理密钥的正宗存储库
			KeyStore keyStore = KeyStore.getInstance("BKS");
			keyStore.load(keyStoreIs, keyStorePassword.toCharArray());
			keyManagerFactory.init(keyStore, keyStorePassword.toCharArray());
		}

		//初始化信任库
		TrustManagerFactory trustManagerFactory = null;
		if (trustStoreIs != null) {
			trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			KeyStore trustStore = KeyStore.getInstance("BKS");
			trustStore.load(trustStoreIs, trustStorePassword.toCharArray());
			trustManagerFactory.init(trustStore);
		}
		//创建SSLContext对象，并使用我们指定的信任管理器初始化（未指定时使用系统默认）
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// A null SecureRandom makes SSLContext use its default randomness source, just as null
		// manager arrays fall back to the platform defaults.
		sslContext.init(keyManagerFactory == null ? null : keyManagerFactory.getKeyManagers(),
				trustManagerFactory == null ? null : trustManagerFactory.getTrustManagers(),
				null);
		return sslContext;
	}

	/**
	 * Uses android.net.Proxy's default host and port as an HTTP proxy when a host is set,
	 * otherwise connects directly. The connection is returned unopened so callers can still set
	 * the method, timeouts and headers.
	 */
	private static HttpURLConnection getConnection(String str_url)
			throws Exception {
		String defaultHost = Proxy.getDefaultHost();
    	HttpURLConnection urlConn = null;
    	if(defaultHost != null){
			java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(Proxy.getDefaultHost(), Proxy.getDefaultPort()));
			urlConn = (HttpURLConnection) new URL(str_url).openConnection(proxy);
		}else{
			urlConn = (HttpURLConnection) new URL(str_url).openConnection();
		}
		return urlConn;

	}

	/**
	 * scheme://host:port of a URL: the origin a stored session cookie belongs to.
	 */
	private static String origin(String str_url) throws Exception {
		URL url = new URL(str_url);
		return url.getProtocol() + "://" + url.getHost() + ":" + url.getPort();
	}

	/**
	 * Renders t's full stack trace, causes included, into one string for the error log.
	 */
	private static String getStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		try {
			t.printStackTrace(pw);
			return sw.toString();
		} finally {
			pw.close();
		}
	}
}
