/*
 * Blocking HTTP helpers that read text from a URL, download a file into a local folder, and post a
 * multipart entity or url-encoded form fields. No fields are kept, so methods may be called in any
 * order. Caught failures print a stack trace, and the boolean methods return true on error, false
 * on success.
 */
package dalvatec.web;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HTTPService {

   /**
    * Maps each non-blank line to its zero-based line number, with blank lines still counted; lines
    * "a", "", "b" give {a=0, b=2}. A repeated line keeps its last number, and on failure the lines
    * read so far are returned.
    */
   public Map readFromURL(String httpaddress){
	   Map result = new HashMap();
	   BufferedReader in = null;
	   try {
		   URL url = new URL(httpaddress);
		   in = new BufferedReader(new InputStreamReader(url.openStream()));
		   String str; int i = 0;
	
		   while ((str = in.readLine()) != null) {
			   if (str != null && str.trim().length() > 0) {
				   result.put(str, new Integer(i));
			   }
			   i++;
		   }
		   in.close();
	   } catch (MalformedURLException e) {
		   e.printStackTrace();
	   } catch (IOException e) {
		   e.printStackTrace();
	   } finally {
		   closeQuietly(in);
	   }
	   return result;
   }
   
   /**
    * Returns only the first response line, or null when the body is empty or the URL cannot be
    * opened or read.
    */
   public String execute(String httpaddress){
	   String result = null;
	   BufferedReader in = null;
	   try {
		   URL url = new URL(httpaddress);
		   in = new BufferedReader(new InputStreamReader(url.openStream()));
		   int i = 0;
	
		   result = in.readLine();
		   in.close();
	   } catch (MalformedURLException e) {
		   e.printStackTrace();
	   } catch (IOException e) {
		   e.printStackTrace();
	   } finally {
		   closeQuietly(in);
	   }
	   return result;
   }

   /**
    * Skips null so finally blocks can run before a stream was opened, and prints a close failure
    * instead of throwing it.
    */
   private void closeQuietly(Closeable c) {
	   if (c != null) {
		   try {
			   c.close();
		   } catch (IOException e) {
			   e.printStackTrace();
		   }
	   }
   }

   /**
    * Downloads httpaddress/filename to localaddress/filename, keeping subfolders named in
    * filename; returns false on success and true on error.
    */
   public boolean copyFromURL(String httpaddress, String localaddress, String filename){
	   DataInputStream in = null;
	   DataOutputStream out = null;
	   File outFile = null;
	   
	   try {
		   URL url = new URL(httpaddress + "/" + filename);
		   URLConnection conn = url.openConnection();
		   System.out.println("copyFromURL: " + httpaddress + "/"  + filename);
		   int pos1 = filename.lastIndexOf("/");
		   int pos2 = filename.lastIndexOf("\\");
		   int pos = 0;
		   
		   // Position of the last path separator of either kind
		   pos = (pos1 > pos2 ? pos1 : pos2);
		   
		   // Save basename
		   String basename = filename;
		   // pos > 0 leaves "/a.fit" unchanged while "x/y.fit" becomes "y.fit"; the basename is
		   // only logged, and the full filename is what gets written.
		   if (pos > 0) {
			   basename = filename.substring(pos + 1);
		   }
		   System.out.println("basename: " + basename);
		   
		   // The body is held in one array sized from Content-Length, so a response without that
		   // header (-1) fails before any file is created.
		   int filesize = conn.getContentLength();      
		   if (filesize < 0) throw new IOException("No answer with Content-Length from " + url);
		   byte data[] = new byte[filesize];
		   in = new DataInputStream(url.openStream());
		   in.readFully(data);
		   
		   outFile = new File(localaddress + File.separator + filename);
		   String basePath = new File(localaddress + File.separator).getCanonicalPath();
		   if (!basePath.endsWith(File.separator)) {
			   basePath = basePath + File.separator;
		   }
		   // Canonical paths resolve ".." and links, so a filename like "../x" that lands outside
		   // localaddress is rejected; the appended separator keeps a sibling folder such as
		   // "/data2" from matching base "/data".
		   if (!outFile.getCanonicalPath().startsWith(basePath)) {
			   throw new IOException("File outside target folder: " + filename);
		   }
		   outFile.getParentFile().mkdirs();
		   out = new DataOutputStream(new FileOutputStream(outFile));
		   out.write(data, 0, filesize);
		   in.close();
		   out.close();
		   return false;
	   } catch (MalformedURLException e) {
		   e.printStackTrace();
		   return true;
	   } catch (IOException e) {
		   // Streams are closed here because the success path closes them only at its end; the
		   // malformed-URL case fails before any stream opens.
		   e.printStackTrace();
		   closeQuietly(in);
		   closeQuietly(out);
		   return true;
	   }			      
   }   


	/**
	 * sendFileToURL.
	 * @param httpaddress - the server and path String
	 * @param reqEntity - which is already filled with the data
	 * @return boolean (true if error).
	 */
	public boolean sendFileToURL(String httpaddress, MultipartEntity reqEntity) {
		boolean result = false;
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(httpaddress);
			httppost.setEntity(reqEntity);
			System.out.println("executing request " + httppost.getRequestLine());
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();

			System.out.println("----------------------------------------");
			System.out.println(response.getStatusLine());
			// Any status of 300 or more, redirects included, counts as an error.
			result = response.getStatusLine().getStatusCode() >= 300;
			if (resEntity != null) {
				System.out.println("Response content length: " + resEntity.getContentLength());
				System.out.println("Response content: " + resEntity.toString());
				System.out.println("Chunked?: " + resEntity.isChunked());
			}
			EntityUtils.consume(resEntity);
		} catch (Exception e) {
			e.printStackTrace();
			result = true;
		} finally {   
		    // Release the connection.  
			httpclient.getConnectionManager().shutdown();          
		}
		return result;
	}
	
	/**
	 * @param httpaddress
	 * @param username
	 * @param password
	 * @return boolean (true if error).
	 */
    public boolean sendStreamToURL(String httpaddress, String username, String password) {
        
        try {
            URL url = new URL(httpaddress);
            URLConnection urlConn = url.openConnection();
            // Output must be enabled before getOutputStream; for HTTP this also turns the request
            // into a POST.
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            urlConn.setUseCaches(false);
            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            DataOutputStream output = new DataOutputStream(urlConn.getOutputStream());
            String content = "username=" + URLEncoder.encode(username) + "&" +
                             "password=" + URLEncoder.encode(password) + "&" +
                             "dir=" + URLEncoder.encode("2011");
            output.writeBytes(content);
            output.flush();
            // The form body is finished and closed before getInputStream, which sends the request
            // and waits for the reply; the response is echoed but never checked.
            output.close();

            // Get the server's response. 
            DataInputStream input = new DataInputStream(urlConn.getInputStream());
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            String str;
            while ((str = in.readLine()) != null) {
              System.out.println(str);
            }
            input.close();

        } catch (Exception exc) { 
            exc.printStackTrace();
            return true;
        }
        return false;
      }	
}
