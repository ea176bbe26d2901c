package cn.com.dordevel.util;

/**
* 功能：上传文件帮助类
*/

public class Image
{
	String FormName = "pic";// 表单名
	String FileName = "fileName.jpg";// 路径文件名
	String ContentType = "pic";// 类型

	byte[] data = null;// 文件数据

	/**
	* 构造函数
	* @param pathFileName 本地文件名
	*/

	public Image(String pathFileName)
	{
		// Only the data is set here; the form name, file name and content type keep their
		// defaults. The data stays null if the file is missing or empty.
		data = ReadWriteFile.readFileDataByte(pathFileName);
	}

	/**
	* 构造函数
	* @param pFormName 表单名
	* @param pFileName 路径文件名
	* @param pContentType 类型
	*/

	public Image(String pFormName, String pFileName, String pContentType)
	{
		// This constructor leaves the data null.
		FormName = pFormName;
		FileName = pFileName;
		ContentType = pContentType;
	}

	/**
	* 构造函数
	* @param byteContent 文件数据
	*/

	public Image(byte[] byteContent)
	{
		data = byteContent;
	}

	/*******************
	* 以下是获取参数的方法
	*******************/

	/**
	* 获取表单名 类属型
	* @return 表单名
	*/
	public String getFormName()
	{
		return FormName;
	}

	/**
	* 获取路径文件名 类属型
	* @return 路径文件名
	*/

	public String getFileName()
	{
		return FileName;
	}

	/**
	* 获取类型 属类型
	* @return 类型
	*/

	public String getContentType()
	{
		return ContentType;
	}

	/**
	* 获取文件数据 类属型
	* @return 文件数据
	*/
	public byte[] getData()
	{
		return data;
	}

}
