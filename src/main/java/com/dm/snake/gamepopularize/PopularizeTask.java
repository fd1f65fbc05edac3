/*
 * Downloads an XML document from the first URL in the argument list, parses it with SaxDoc and
 * keeps the three strings of its first item, then downloads and decodes an image from the second
 * URL. doInBackground returns 1 only when both steps succeed, and -1 on each failure it handles.
 * onPostExecute then copies that code into the result field on the UI thread. Callers check
 * getResult and, on 1, read the strings and the bitmap through the getters; getResult stays 0
 * until onPostExecute runs.
 */
package com.dm.snake.gamepopularize;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

//PopularizeTask.java
public class PopularizeTask extends AsyncTask<ArrayList<String>, Object, Integer> {
	
	/**
	 * Stays 0 until onPostExecute stores 1 (everything downloaded) or -1 (a step failed).
	 */
	private int Task_Result;
	private Bitmap Task_Bitmap;

	private String Task_title;
	private String Task_id;
	private String Task_more;
	
	public PopularizeTask() {
		Task_Result = 0;
		Task_title  = "";
		Task_id     = "";
		Task_more   = "";
	}
	
	// 背景作業
	@Override
	protected Integer doInBackground(ArrayList<String>... params) {
		
		// The list must hold the XML URL at index 0 and the image URL at index 1; a shorter list
		// throws here, outside the try blocks.
		ArrayList<String> alist = params[0];
		Task_Result = 0;
		
		Log.d("tag", "InfoUrl = " + alist.get(0));
		Log.d("tag", "Iconurl = " + alist.get(1));
		
		String InfoUrl = alist.get(0);
		String Iconurl = alist.get(1);
		
		// get xml data by popularize list.
		try {
		    SAXParserFactory spf = SAXParserFactory.newInstance();
		    // SaxDoc matches tags by localName, which only a namespace-aware parser fills in.
		    spf.setNamespaceAware(true);
		    SAXParser sp = spf.newSAXParser();
		    
			XMLReader xr = sp.getXMLReader();
			// ignore external entities
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			SaxDoc saxDoc = new SaxDoc();
			xr.setContentHandler(saxDoc);
	       
			URL feedUrl = new URL(InfoUrl);
			// Parsing blocks until the whole document has been read, so SaxDoc's list is complete
			// when the next line runs.
			xr.parse(new InputSource(feedUrl.openConnection().getInputStream()));
			
            List<Popularize> items = saxDoc.getParsedData();
            // A document with no item element makes this throw, and the catch below turns that
            // into -1.
            Popularize info = items.get(0);
			
	        Log.d("tag", "Title = " + info.getAppTitle());
	        Log.d("tag", "ID = " + info.getAppID());
	        Log.d("tag", "More = " + info.getAppMore());
	        
	        if (	info.getAppTitle() != null &&
	        		info.getAppID() != null &&
	        		info.getAppMore() != null ) {
		        Task_title = info.getAppTitle();
		        Task_id = info.getAppID();
		        Task_more = info.getAppMore();
	        }
	        else {
	        	Log.d("tag", "Fail parse XML");
	        	return -1;
	        }
		} catch (Exception e) {
        	Log.d("tag", "Fail download XML");
        	return -1;
		}
		
		// download bitmap by url
		try {
		    URL url = new URL(Iconurl);
		    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		    final int BUFFER_SIZE = 512;
		    conn.setDoInput(true);
		    conn.connect();
		    InputStream is = conn.getInputStream();
		    // A length of -1 means the server sent none; then nothing is decoded, Task_Bitmap
		    // stays null and the check below returns -1.
		    int len = conn.getContentLength();
		    if (len != -1) {
			    ByteArrayOutputStream resStream = new ByteArrayOutputStream();
			    byte[] buffer = new byte[BUFFER_SIZE];
			    int len2 = 0;
			    int dstPos = 0;
			    // Reads at most len bytes in chunks of up to 512 bytes; for len 1300 the requests
			    // are 512, 512 and 276, and an early end of stream stops the loop.
			    while (dstPos < len
			            && (len2 = is.read(buffer, 0, Math.min(BUFFER_SIZE, len - dstPos))) > 0) {
			        resStream.write(buffer, 0, len2);
			        dstPos += len2;
			    }
			    byte[] resByte = resStream.toByteArray();
			    // decodeByteArray returns null for bytes it cannot decode, and the null check
			    // below reports that as a failure.
			    Task_Bitmap = BitmapFactory.decodeByteArray(resByte, 0, resByte.length);
		    }
		} catch (IOException e) {
		    Task_Bitmap = null;
        	Log.d("tag", "Fail download pic");
        	return -1;
		}
		
		if (Task_Bitmap == null) {
        	Log.d("tag", "Fail download pic");
        	return -1;
		}
		else {
			Log.d("tag", "ALL have been downloaded");
			return 1;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		Log.d("onPostExecute", "result:" + result);
		Task_Result = result;
	}
	
	public final int getResult() {
		return Task_Result;
	}
	
	public final String getTaskTitle() {
		return Task_title;
	}
	
	public final String getTaskId() {
		return Task_id;
	}
	
	public final String getTaskMore() {
		return Task_more;
	}
	
	public final Bitmap getTaskBitmap() {
		return Task_Bitmap;
	}

}
