/*
 * Reads and writes whole files as strings or byte arrays, and drains an input stream into bytes.
 * Errors are printed and swallowed: the writers then return silently and the readers return null.
 */
package cn.com.dordevel.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
* ReadWriteFile.java
*读写文件
*/

public class ReadWriteFile
{
	/**
	* 写入文件数据
	* @param fileName 写入的文件名
	* @param message 写入的数据
	*/

	public static void writeFileData(String fileName, String message)
	{
		try
		{
			FileOutputStream fout = new FileOutputStream(fileName,false);
			try
			{
				// getBytes uses the platform default charset, the same one new String(bytes) uses
				// in readFileData.
				byte[] bytes = message.getBytes();
				fout.write(bytes);
			}
			finally
			{
				fout.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	* 写入文件
	* 
	*/	
	public static void writeFileDataByte(String fileName, byte[] bytes)
	{
		try
		{
			FileOutputStream fout = new FileOutputStream(fileName,false);
			fout.write(bytes);
			fout.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		
	}

	/**
	* 读取文件
	* @param fileName 读取的文件名
	* @return 读取的数据串
	*/

	public static String readFileData(String fileName)
	{
		String str = null;
		FileInputStream fin = null;
		try
		{
			File infile = new File(fileName);
			// The size comes from File.length, which is 0 for a missing or empty file; both cases
			// skip reading and return null rather than an empty string.
			int count = (int) infile.length();
			if (count > 0)
			{
					fin = new FileInputStream(fileName);
					try
					{
						byte[] bytes = new byte[count];
						fin.read(bytes, 0, count);
						str = new String(bytes);
					}
					finally
					{
						fin.close();
					}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return str;
	}

	/**
	* 读取文件
	* @param fileName 读取的文件名
	* @return 读取的数据
	*/

	public static byte[] readFileDataByte(String fileName)
	{
		byte[] strbytes = null;
		FileInputStream fin = null;
		try
		{
			File infile = new File(fileName);
			// As in readFileData, a missing or empty file gives null, not an empty array.
			int count = (int) infile.length();
			if (count > 0)
			{
				fin = new FileInputStream(fileName);
				try
				{
					byte[] bytes = new byte[count];
					fin.read(bytes, 0, count);
					strbytes = bytes;
				}
				finally
				{
					fin.close();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return strbytes;
	}
	
	
	/***
	 * 从输入流中读取数据，输入流不能为空
	 */
	public static byte[] readStream(InputStream inputOs)
	{
		
		byte[] bytes = null;
		
		try
		{
			// The stream is read to its end; available() only sizes the first buffer. inputOs must
			// not be null.
			int ilength = inputOs.available();
			
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			// The buffer is at least 1024 bytes, and larger when available() already reports more;
			// for example, 4096 gives a 4096-byte buffer.
			byte[] buffer = new byte[Math.max(ilength, 1024)];
			int n;
			while ((n = inputOs.read(buffer)) != -1)
			{
				bout.write(buffer, 0, n);
			}
			// The stream is not closed here; the caller keeps ownership of it.
			bytes = bout.toByteArray();
		
			
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return bytes;
	}
}
