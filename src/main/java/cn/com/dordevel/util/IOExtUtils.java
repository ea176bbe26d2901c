/*
 * Moves data between streams: copying one stream into another, writing a Java-serialized object,
 * reading all text lines into one string, or reading a serialized object back. Each read or write
 * method takes over the streams passed to it and closes them in a finally block, so callers must
 * not reuse them afterwards. Failures are printed rather than thrown and come back as false or
 * null.
 */
package cn.com.dordevel.util;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 *<p>输入流处理工具</p>
 *<p>常用基础类的扩充</p>
 *<p>把输入流写入到输出流</p> 
 */
public class IOExtUtils {

	/**
	 * Closes the stream if there is one. A failure to close is only printed.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean writeOutputStream(OutputStream outputStream, InputStream inputStream){
		boolean result = false;
		try {
			try{
				byte[] buffer = new byte[1024];
				int bytesRead;
				// Copies in 1024-byte chunks until read returns -1; a 2500-byte input takes three
				// reads of 1024, 1024 and 452 bytes.
				while((bytesRead = inputStream.read(buffer)) != -1){
					outputStream.write(buffer,0,bytesRead);
				}
				outputStream.flush();
				// true is set only after the full copy and the flush; any IOException leaves it
				// false, yet both streams are still closed below.
				result = true;
			}catch (IOException e){
				e.printStackTrace();				
			}
		}
		finally{
			try {
				if(outputStream != null){
					outputStream.close();
				}
				if(inputStream != null){
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
		
	}
	
	public static  boolean writeOutputStream(OutputStream outputStream, Serializable object){
		boolean result = false;
		ObjectOutputStream oos = null;
		try
		{
			try
			{
				oos = new ObjectOutputStream(outputStream);
				oos.writeObject(object);
				oos.flush();
				result = true;
			} catch (IOException e)
			{
				e.printStackTrace();
			}			
		}finally{
			try
			{
				if(oos != null){
					// Closing the ObjectOutputStream also closes the stream it wraps, so the
					// second close below is applied to an already closed stream.
					oos.close();
					oos = null;
				}
				if(outputStream != null){
					outputStream.close();
					outputStream = null;
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}
	
	 public static String readString(InputStream inputStream){
		 InputStreamReader inputStreamReader = null;
		 BufferedReader reader = null;
		 try
		{
			 inputStreamReader = new InputStreamReader(inputStream);
			 reader = new BufferedReader(inputStreamReader);
			 StringBuffer strBuffer = new StringBuffer();
			 String str;
			 // readLine strips line terminators and nothing adds them back, so an input of "a\nb"
			 // yields "ab"; an empty stream yields an empty string, while an IOException yields
			 // null.
			 while((str = reader.readLine()) != null){
				 strBuffer.append(str);
			 }
			 return strBuffer.toString();
		} catch (IOException e)
		{
			e.printStackTrace();
		}finally{
			try
			{
				if(reader != null){
					reader.close();
					reader = null;
				}
				if(inputStreamReader != null){
					inputStreamReader.close();
					inputStreamReader = null;
				}
				if(inputStream != null){
					inputStream.close();
					inputStream = null;
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		 return null;
	}
	
	 public static Object readObject(InputStream inputStream){
		 Object object = null;
		 ObjectInputStream objectInputSteam = null;
		 
		 try
		 {
			 objectInputSteam = new ObjectInputStream(inputStream);
			 // The caller must cast the result; a stream that is not serialized data, or that
			 // names a class not present here, gives null after the error is printed.
			 object = objectInputSteam.readObject();
			 return  object;
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}finally{
			try 
			{
				if(objectInputSteam != null){
					objectInputSteam.close();
					objectInputSteam = null;
				} 
				if(inputStream != null){
					inputStream.close();
					inputStream = null;
				}
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		return null;
	}
}
