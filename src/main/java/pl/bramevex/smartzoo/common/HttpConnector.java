/*
 * Network helpers that check connectivity, open links in a browser, download a URL body into
 * memory, and check that a downloaded message carries a valid RSA signature. tryToGetContent calls
 * readBytes once per server until one succeeds. The verifyServerAuthentication overloads take such
 * a body, split off the leading Base64 signature, verify it against the public key read from
 * assets, and report or return the signed part.
 */
package pl.bramevex.smartzoo.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.update.Base64;

public class HttpConnector 
{
	/**
	 * Every connection readBytes opens waits up to 5 s to connect, then up to 15 s for each read.
	 */
	private static int CONNECT_TIMEOUT_MS = 5000;
	private static int READ_TIMEOUT_MS = 15000;
	/**
	 * Asset holding the DER-encoded X.509 RSA public key used for signature checks.
	 */
	private static String PUB_KEY = "pu_key.der.zip";

	@SuppressWarnings("deprecation")
	public static boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
	
	public static void openLinkInBrowser(final Context ctx, String linkUrl)
	{
		try
		{
			if(!linkUrl.startsWith("http://") && !linkUrl.startsWith("https://"))
			{
				linkUrl = "http://" + linkUrl;
			}
			Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(linkUrl));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(i);
		}
		catch(Exception e)
		{
			// Any failure, such as no app handling the intent or a null link, ends in a short
			// toast instead of a crash.
			Toast.makeText(ctx, R.string.unsupported_string_format, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Servers are tried in array order with wsPart appended, and the first non-null body is
	 * returned; null means every server failed. At least one entry is expected. With servers {A,
	 * B}, if A fails and B succeeds, B's bytes come back.
	 */
	public static ByteArrayOutputStream tryToGetContent(String wsPart, String[] serversArray)
	{
		ByteArrayOutputStream baos = null;
		int currentServerIndex = 0;
		boolean tryAnotherServer = true;
		while(tryAnotherServer)
		{
			baos = readBytes(serversArray[currentServerIndex] + wsPart);
			currentServerIndex++;
			if(baos!=null || currentServerIndex==serversArray.length)
			{
				tryAnotherServer = false;
			}
		}
		return baos;
	}
	
	//@return stream, may be null
	public static ByteArrayOutputStream readBytes(String urlS) 
	{
	    HttpURLConnection httpURLConnection = null;
	    InputStream input = null;
	    int readTimeout = READ_TIMEOUT_MS;
	    int connectTimeout = CONNECT_TIMEOUT_MS;
	    int readBufferSize = 1024;
	    ByteArrayOutputStream baos = null;
	    try
	    {
	      // Below FROYO, keep-alive is switched off for the whole process through a system
	      // property.
	      if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO)
	      {
	        System.setProperty("http.keepAlive", "false");
	      }
	      URL url = new URL(urlS);
	      httpURLConnection = (HttpURLConnection) url.openConnection();
	      httpURLConnection.setConnectTimeout(connectTimeout);
	      httpURLConnection.setReadTimeout(readTimeout);
	      // Any status other than 200 yields null, and so does a failure midway through the body.
	      if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
	      {
	        input = new BufferedInputStream(httpURLConnection.getInputStream());
	        byte[] buffer = new byte[readBufferSize];
	        int bytesRead = 0;
	        baos = new ByteArrayOutputStream();
	        // Only the bytesRead bytes actually filled are copied, so a final partial chunk adds
	        // no padding.
	        while ((bytesRead = input.read(buffer)) != -1)
	        {
	          if (bytesRead > 0)
	          {
	        	baos.write(buffer, 0, bytesRead);
	            buffer = new byte[readBufferSize];
	          }
	        }
	      }
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	      baos = null;
	    }
	    finally
	    {
		  // Close and disconnect errors are printed and ignored, so they cannot change the
		  // returned value.
		  if (input != null)
		  {
			try { input.close(); } catch (Exception ignore) 
			{
				ignore.printStackTrace();
			}
		  }
	      if (httpURLConnection != null)
	      {
	        try { httpURLConnection.disconnect(); } catch (Exception ignore) 
	        {
	        	ignore.printStackTrace();
	        }
	      }
	    }
	  return baos;
	}
	
	/**
	 * Expects "signature;content", where the text before the first semicolon is a Base64
	 * SHA1withRSA signature over the UTF-8 bytes of the rest. For "AbC=;{}" the split is at index
	 * 4, giving "AbC=" and "{}". Null, empty, no semicolon or any exception gives false.
	 */
	public static boolean verifyServerAuthentication(Context ctx, String msg)
	{
		boolean result = false;
		if(msg!=null && msg.length()>0)
		{
			try
			{
				int firstSemicolonIdx = msg.indexOf(';');
				if(firstSemicolonIdx!=-1)
				{
					String sign = msg.substring(0, firstSemicolonIdx);
					String content = msg.substring(firstSemicolonIdx+1);
					RSAPublicKey pubKey = (RSAPublicKey) getPublicKeyFromAssets(ctx);
					Signature sig = Signature.getInstance("SHA1withRSA");
					sig.initVerify(pubKey);
					sig.update(content.getBytes("UTF-8"));
					result = sig.verify(Base64.decode(sign, android.util.Base64.DEFAULT));
					if(result)
					{
						Log.v(HttpConnector.class.getName(),"Server Verified [String]");
					}
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Returns the signed bytes after the first semicolon only when the signature verifies,
	 * otherwise null; the stream is closed once its bytes are copied.
	 */
	public static byte[] verifyServerAuthentication(Context ctx, ByteArrayOutputStream msg)
	{
		byte[] result = null;
		if(msg!=null && msg.size()>0)
		{
			try
			{
				byte[] wholeJSON = msg.toByteArray();
				msg.close();
				int idx = 0;
				String sign = "";
				//linear search for first semicolon
				while(idx < wholeJSON.length)
				{
					// idx ends as the byte count up to and including the semicolon, which is also
					// where the signed content starts; "AbC=;{}" stops with idx 5.
					idx++;
					String prefix = new String(wholeJSON, 0, idx);
					if(prefix.endsWith(";"))
					{
						sign = prefix.substring(0, prefix.length()-1);
						break;
					}
				}
				// No semicolon, or a semicolon as the first byte, leaves sign empty.
				if(sign.length()<1)
					return result;
				RSAPublicKey pubKey = (RSAPublicKey) getPublicKeyFromAssets(ctx);
				Signature sig = Signature.getInstance("SHA1withRSA");
				sig.initVerify(pubKey);
				sig.update(wholeJSON, idx, wholeJSON.length-idx);
				if(sig.verify(Base64.decode(sign, android.util.Base64.DEFAULT)))
				{
					result = new byte[wholeJSON.length-idx];
					System.arraycopy(wholeJSON, idx, result, 0, result.length);
					if(result!=null)
					{
						Log.v(HttpConnector.class.getName(),"Server Verified [bytes]");
					}
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * A missing asset or bad key encoding throws to the caller, whose catch turns it into a failed
	 * verification.
	 */
	private static PublicKey getPublicKeyFromAssets(Context ctx) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException 
	{
		AssetManager am = ctx.getAssets();
		InputStream input = am.open(PUB_KEY);
		int readBufferSize = 1024;
		byte[] buffer = new byte[readBufferSize];
		int bytesRead = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		while ((bytesRead = input.read(buffer)) != -1)
	    {
	          if (bytesRead > 0)
	          {
	        	baos.write(buffer, 0, bytesRead);
	            buffer = new byte[readBufferSize];
	          }
	    }
		byte[] finalByteArray = baos.toByteArray();
	    input.close();
	    X509EncodedKeySpec spec = new X509EncodedKeySpec(finalByteArray);
	    KeyFactory factory =  KeyFactory.getInstance("RSA");
	    return factory.generatePublic(spec);
	}
}
