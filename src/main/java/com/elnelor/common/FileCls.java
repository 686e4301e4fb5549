/*
 * Static helpers for local files, INI-style configuration text, and simple TCP or HTTP transfers.
 * No state is kept between calls, so each method opens and closes its own streams or socket. The
 * INI routines share one format: trimmed lines, lines starting with // skipped, case-insensitive
 * [section] headers, and key = value pairs. readIniString scans for a key and returns its value or
 * a default, while writeIniValue rebuilds the whole file with one key replaced or inserted. The
 * socket methods each connect, send one plain or length-prefixed packet and read a short reply,
 * and most failures are printed and turned into false, 0, an empty string or an empty list.
 */
package com.elnelor.common;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

//===================================================================================
//本类用于表达文件和目录操作相关的方法和接口。
//===================================================================================
public class FileCls {

	//----------------------------------------------------
	//判断文件存在
	//----------------------------------------------------
	public static boolean fileExists(String sFile) {
		// File.exists is also true for directories, so this only tells that something exists at
		// the path.
		File file = new File(sFile);
		return file.exists();
	}
	//----------------------------------------------------
	//获取文件长度
	//----------------------------------------------------
	public static int fileLength(String sFile) {
		File file = new File(sFile);
		// File.length gives 0 for a missing path, and the long is narrowed to int; uploadFile and
		// uploadFileLong size their buffers from this value.
		long l = file.length();
		return (int)l;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	//接口：创建目录
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static boolean createDirectory(String sDirectory)
	{
		boolean bResult = false;
		File file = new File(sDirectory);
		// An existing path returns false even when it is already a directory, so false alone does
		// not mean the directory is absent.
		if (file.exists()) { return bResult; }
		// mkdirs also creates any missing parent directories.
		bResult = file.mkdirs();
		return bResult;
	}
	//----------------------------------------------------
	//获取文件扩展名
	//----------------------------------------------------
	public static String getExtension(String sFile) {
		String[] sItems = StrCls.splitKeepingTrailing(sFile, ".");
		// The last piece of the split on '.' is taken as the extension.
		return sItems[sItems.length - 1];
	}
	//----------------------------------------------------
	//获取文件名
	//----------------------------------------------------
	public static String getFileName(String sFile) {
		String[] sItems = StrCls.splitKeepingTrailing(sFile, "/");
		// Only '/' is passed as the separator, and the last '/'-delimited piece is taken as the
		// name.
		return sItems[sItems.length - 1];
	}
	//----------------------------------------------------
	//获取上级路径（以/结尾）
	//----------------------------------------------------
	public static String getParentPath(String sFile) {
		String[] sItems = StrCls.splitKeepingTrailing(sFile, "/");
		// Every piece except the last is rejoined with '/', and the format below adds the '/' that
		// the result always ends with.
		String sPath = StrCls.join(sItems, "/", sItems.length - 1);
		return String.format("%s/", sPath);
	}	
	//----------------------------------------------------
	//写出字节数据
	//----------------------------------------------------
	public static void writeBytes(String sFile, byte[] bsData) {
		// A null array leaves the file untouched rather than truncating it.
		if (null == bsData) { return; }
		
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(sFile, "rw");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		try {
			// Truncating first matters because rw mode keeps existing content: writing 4 bytes
			// over a 10-byte file without it would leave the old last 6 bytes in place.
			raf.setLength(0);
			raf.write(bsData);
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
			
		}
	}
	//----------------------------------------------------
	//处理Bom字符串
	//----------------------------------------------------
	static String removeBom(String sData) {
		//----处理BOM头
		char b;
		// A null or empty string is returned as is, since there is no first character to test.
		if (null != sData && sData.length() > 0) { 
			b = sData.charAt(0); 
		} else { return sData; }
		// Only U+FEFF, the decoded BOM, is dropped.
		if (b == '\uFEFF') {
			sData = sData.substring(1, sData.length());
		}		
		return sData;
	}
	//----------------------------------------------------
	//读取行方法
	//----------------------------------------------------
	public static int readLines(String sFile, List<String> alsData, boolean bNeedTrim) {
		// A missing file returns 0 without touching alsData.
		if (!fileExists(sFile)) { return 0; }

		FileReader fr = null;
		try {
			// FileReader decodes with the platform default charset, whereas readIniString reads
			// UTF-8.
			fr = new FileReader(sFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return 0;
		}
		BufferedReader br = new BufferedReader(fr);

		String sLine = null;
		int i = 0;
		try {
			while ((sLine = br.readLine()) != null) {
            	if (bNeedTrim) {
					// With trimming on, lines that StrCls.isEmpty reports as empty are skipped
					// before the BOM step, so the BOM check applies to the first line that is
					// kept.
					if (StrCls.isEmpty(sLine.toString())) { continue; }
	        	}
	        	// i only ever reaches 1, so the BOM is stripped from at most one line.
	        	if (i == 0) {
	        		sLine = removeBom(sLine);	
	        		i++;
	        	}
	        	alsData.add(sLine);
            }
			br.close();
			fr.close();
		} catch (IOException e) {
			e.printStackTrace();
			// On a read error 0 is returned, even though some lines may already be in alsData.
			return 0;
		}

		// alsData is not cleared first, so the count includes anything the caller put in the list
		// before the call.
		return alsData.size();
	}
	//----------------------------------------------------
	//读取行方法
	//----------------------------------------------------
	public static int readLines(String sFile, List<String> alsData) {
		// This overload always skips empty lines.
		return readLines(sFile, alsData, true);
	}
	public static String readFirstLine(String sFile) {
		List<String> auLines = new ArrayList<String>();
		// Because empty lines are skipped, this yields the first non-empty line, or an empty
		// string when there is none or the file is missing.
		readLines(sFile, auLines, true);
		if (auLines.size() == 0) {
			return "";
		} else {
			return auLines.get(0);			
		}
	}
	//----------------------------------------------------
	//读取多行数据
	//----------------------------------------------------
	public static List<String> getLines(String filePath){  
		List<String> result = new ArrayList<String>();
	    try{  
	    	// Decodes as GB2312. Any IOException is swallowed, so a missing file or a read error
	    	// yields whatever lines were read so far, possibly none.
	    	BufferedReader bReader=new BufferedReader(new InputStreamReader(new FileInputStream(filePath),"gb2312"));
	    	String sTemp=null;
	    	while ((sTemp = bReader.readLine()) != null) {
	    		result.add(sTemp);
	    	}
	    	bReader.close();
	    } catch (IOException e) { 
	    } 
	    return result;
	}
	public static String[] readLinesArray(String filePath){  
		List<String> sTemps = new ArrayList<String>();
		// sResult stays null until the whole file has been read, so a failure at open or during
		// reading returns null rather than an empty array.
		String sResult[] = null;
	    try{  
	    	BufferedReader bReader=new BufferedReader(new InputStreamReader(new FileInputStream(filePath),"gb2312"));
	    	String sTemp=null;
	    	while ((sTemp = bReader.readLine ()) != null) {
	    		sTemps.add(sTemp);
	    	}
	    	bReader.close();
	    	sResult = new String[sTemps.size()];
	    	for (int i = 0; i < sTemps.size(); i++) {
	    		sResult[i] = sTemps.get(i);
	    	}
	    	return sResult;
	    } catch (IOException e) { 
	    	return sResult;
	    } 
	}
	//----------------------------------------------------
	//读取全部文本
	//----------------------------------------------------
	public static String readText(String sFile) {
		String sText = "";
		if (!fileExists(sFile)) { return sText; }

		FileReader fr = null;
		try {
			fr = new FileReader(sFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return sText;
		}
		BufferedReader br = new BufferedReader(fr);

		String sLine = null;
		try {
			while ((sLine = br.readLine()) != null) {
	        	// Every line, the last included, gets a CRLF. A missing or empty file gives an
	        	// empty string.
	        	sText += sLine + "\r\n";
            }
			br.close();
			fr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sText;		
	}
	//----------------------------------------------------
	//读取制定节全部文本
	//----------------------------------------------------
	public static String readSection(String sFile, String sSection) {
		String sText = "";
		if (!fileExists(sFile)) { return sText; }

		FileReader fr = null;
		try {
			fr = new FileReader(sFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return sText;
		}
		boolean bFound = false;
		BufferedReader br = new BufferedReader(fr);

		String sLine = null;
		try {
			while ((sLine = br.readLine()) != null) {
				// The header line is trimmed and compared case-insensitively with [sSection]; all
				// lines before it are ignored.
				if (sLine.trim().equalsIgnoreCase("[" + sSection + "]")) {
		        	bFound = true;
		        	break;
				}				
			}
			// Without the header, an empty string is returned, the same result as for an empty
			// section.
			if (!bFound) {
				return sText;
			}
			while ((sLine = br.readLine()) != null) {
				// Unlike the header test, these checks use the untrimmed line, so only a '[' or
				// '//' in the first column ends the section or is skipped.
				if (sLine.indexOf("[") == 0) {
					break;
				}
				if (sLine.indexOf("//") == 0) {
					continue;
				}
	        	sText += sLine + "\r\n";
            }
			br.close();
			fr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sText;		
	}
	//----------------------------------------------------
	//在文件末尾追加一行文本
	//----------------------------------------------------
	public static void appendLine(String sFile, String sLine) {

		RandomAccessFile raf = null;
		try {
			// rw mode creates the file if it is missing, which writeIniValue relies on.
			raf = new RandomAccessFile(sFile, "rw");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		try {
			// Seeking to the current length makes the write land after the existing bytes instead
			// of overwriting from the start.
			raf.seek(raf.length());
			// The line is always encoded as UTF-8 and ended with CRLF, so an empty sLine writes
			// just the CRLF.
			raf.write((sLine + "\r\n").getBytes("UTF-8"));		
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
			
		}
	}
	//----------------------------------------------------
	//写出间隔行文本
	//----------------------------------------------------
	public static void appendText(String sFile, String sData) {

		// Three line breaks combine here: readText ends each existing line with CRLF, this adds
		// one more, and writeText adds a final one. So a file holding a, with data b, becomes a,
		// an empty line, then b, each followed by CRLF.
		sData = readText(sFile) + "\r\n" + sData;
		writeText(sFile, sData);
	}
	//----------------------------------------------------
	//写出文本数据
	//----------------------------------------------------
	public static boolean writeText(String sFile, String sData) {

		String filePath = sFile;
		// A CRLF is always appended, so writing an empty string still leaves a two-byte file.
		String content = sData + "\r\n";
		
		
		try {
			// FileOutputStream replaces any existing content and creates the file if it is
			// missing.
			FileOutputStream foutStream = new FileOutputStream(filePath);
			OutputStreamWriter outWriter = new OutputStreamWriter(foutStream,"UTF-8");
			outWriter.write(content);
			outWriter.flush();
			outWriter.close();

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while opening, encoding or writing is reported as false.
			return false;
		}
		return true;
	}
	//----------------------------------------------------
	//写出多行文件
	//----------------------------------------------------
	public static void writeLines(String sFile, List<String> alsData) {

		try {
			FileOutputStream foutStream = new FileOutputStream(sFile);
			OutputStreamWriter outWriter = new OutputStreamWriter(foutStream,"UTF-8");
			for (int i = 0; i < alsData.size(); i++) {
				// Each element gets a CRLF, so an empty list produces an empty file.
				outWriter.write(alsData.get(i) + "\r\n");				
			}
			outWriter.flush();
			outWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//----------------------------------------------------
	//写出数组文本
	//----------------------------------------------------
	public static void writeLines(String sFile, String[] asData, int iCount) {

		try {
			FileOutputStream foutStream = new FileOutputStream(sFile);
			OutputStreamWriter outWriter = new OutputStreamWriter(foutStream,"UTF-8");
			// iCount must not exceed asData.length; only the first iCount entries are written.
			for (int i = 0; i < iCount; i++) {
				outWriter.write(asData[i] + "\r\n");				
			}
			outWriter.flush();
			outWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//----------------------------------------------------
	//读取ini列表数据
	//----------------------------------------------------
	public static int readIniList(String sFile, String sSection, String sKey, List<String> alsData) {
		// The list is cleared first, so unlike readLines the result replaces any earlier contents.
		alsData.clear();
		// The empty default means a missing key still goes through the split below.
		String sValue = readIniString(sFile, sSection, sKey, "");
		String[] asTemp = StrCls.splitKeepingTrailing(sValue, ",");
		for (int i = 0; i < asTemp.length; i++) {
			alsData.add(asTemp[i]);
		}
		// The count is the number of comma-separated pieces added to the list.
		return asTemp.length;
		
	}
	public static int readIniList(String sFile, String sSection, List<String> alsData) {
		// This overload gathers all values of a section through ConfigFile instead of the line
		// scanner used by readIniString.
		ConfigFile cfg = new ConfigFile();
		cfg.load(sFile);
		return cfg.getSectionValues(sSection, alsData);
	}
	public static int readIniInt (String sFile, String sSection, String sKey, int iDef) {
		// iDef is used twice: as the text default for a missing key, and as the fallback passed to
		// StrCls.parseIntOrDefault.
		String sValue = readIniString(sFile, sSection, sKey, Integer.toString(iDef));
		return StrCls.parseIntOrDefault(sValue, iDef);
	}
	public static boolean readIniBool (String sFile, String sSection, String sKey, boolean bDef) {
		// The boolean default is turned into an int so it can pass through the same text lookup
		// and integer parse as readIniInt; the resulting int is then tested with StrCls.isNonZero.
		int iDef = StrCls.booleanToInt(bDef);
		String sValue = readIniString(sFile, sSection, sKey, Integer.toString(iDef));
		return StrCls.isNonZero(StrCls.parseIntOrDefault(sValue, iDef));
	}

	//-------------------------------------------------------------------------------
	//描述：读取INI文件的字符串 
	//-------------------------------------------------------------------------------
	public static String readIniString (String sFile, String sSection, String sKey, String sDef) {
		// A missing file returns sDef without opening anything.
		if (!fileExists(sFile)) {
			return sDef; 
		}
		BufferedReader br=null;
		try {
            // The file is decoded as UTF-8, so a leading BOM arrives as U+FEFF, which removeBom
            // then drops from the first line.
            br = new BufferedReader(new InputStreamReader(
                new FileInputStream(sFile), "utf-8"));
                } 
		catch (FileNotFoundException e) {
                e.printStackTrace();
                return sDef;
        }
		catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
    }
		String temp;
		int iFound = -1;
		int iCounts = 0;
		try {
            while((temp=br.readLine())!=null)
            {
            	// trim only strips characters up to the space character, so U+FEFF survives it and
            	// the BOM step still sees it.
            	temp = temp.trim();
            	// iCounts is incremented only once, so only the first physical line gets the BOM
            	// check, even if that line is blank.
            	if (iCounts == 0) {
            		temp = removeBom(temp);
            		iCounts++;
            	}
            	if (temp.length() == 0) { continue; }
            	if (temp.indexOf("//") == 0) { continue; }
            	// iFound starts at -1 and becomes 1 at the header. Keys seen before the header are
            	// ignored, and a repeated header for the same section keeps the search going.
            	if (temp.equalsIgnoreCase("[" + sSection + "]")) { 
            		iFound = 1;
            		continue;
            	}
            	if (iFound == 1) {
            		//----已到下一节，本节没有该键
            		if (temp.charAt(0) == '[') {
            			break;
            		}
            		//----不是键值行
            		if (temp.indexOf("=") < 0) {
            			continue;
            		}
            		// String.split drops trailing empty pieces, which decides the cases below.
            		// 'key =' gives one piece and yields an empty string. 'key = v' gives two
            		// pieces and yields v. 'key = a=b' gives three and yields 'a=b'.
            		String[] arrSplit = temp.split("=");
            		if (arrSplit.length == 1) {
                		// A key present with no value returns an empty string, not sDef.
                		if (arrSplit[0].trim().equalsIgnoreCase(sKey)) {
			            	return "";
                		}            			
            		} else if (arrSplit.length == 2) {
                		if (arrSplit[0].trim().equalsIgnoreCase(sKey)) {
			            	return arrSplit[1].trim();
                		}
            		} else if (arrSplit.length > 2) {
                		if (arrSplit[0].trim().equalsIgnoreCase(sKey)) {
			            	// Cutting at the first '=' keeps any later '=' inside the value.
			            	return temp.substring(temp.indexOf("=") + 1).trim();
                		}
            		}
            	}
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            try {
                    br.close();
            } catch (IOException e) {
                    e.printStackTrace();
            }
    }
		// Reached when the key or section is absent, or after a read error.
		return sDef;
	}

	//-------------------------------------------------------------------------------
	//描述：修改INI文件的指定字段值
	//参数：oFile 文件路径
	//	    oSection 节名称
	//	    oKey 键名称
	//	    iValue 值
	//-------------------------------------------------------------------------------
	public static boolean writeIniValue (String oFile, String oSection, String oKey, int iValue) {
		// Writes the decimal text of iValue through the string overload.
		return writeIniValue(oFile, oSection, oKey, Integer.toString(iValue));
	}

	//-------------------------------------------------------------------------------
	//描述：修改INI文件的指定字段值
	//参数：oFile 文件路径
	//	    oSection 节名称
	//	    oKey 键名称
	//	    oValue 值
	//-------------------------------------------------------------------------------
	public static boolean writeIniValue (String oFile, String oSection, String oKey, String oValue) {
		BufferedReader br=null;
		try {
			//----文件不存在打开失败，创建一个文件
			boolean bExists = fileExists(oFile);
			// A missing file is first created holding one CRLF, so the FileReader below can open
			// it; the section and key are then appended by the not-found branch.
			if (!bExists) {
				appendLine(oFile, "");
			}
            br = new BufferedReader(new FileReader(oFile));
        } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
        }
		String temp;
		boolean bFound = false;
		boolean bWritten = false;
		// The whole new file is collected here and written at the end, so a failure while reading
		// leaves the old file unchanged.
		String content = "";
		try {
            while((temp=br.readLine()) != null)
            {
            	temp = temp.trim();
            	// Lines before the write point are re-emitted trimmed, so their original
            	// indentation is lost.
            	if (temp.length() == 0) { content += temp + "\r\n"; continue; }
            	if (temp.indexOf("//") == 0) { content += temp + "\r\n"; continue; }
            	// The section match is case-insensitive, and the header is copied as it appears in
            	// the file.
            	if (temp.equalsIgnoreCase("[" + oSection + "]")) { bFound = true; content += temp + "\r\n"; continue; }
            	if (bFound) {
            		//----居然跳到下一节，表示本节不存在key，且已经搜索完了
            		if (temp.charAt(0) == '[') {
            			content += oKey + " = " + oValue + "\r\n";
            			content += temp + "\r\n";
            			bWritten = true;
            			break;
            		}
            		//----不是键值行
            		if (temp.indexOf("=") < 0) {
            			content += temp + "\r\n";
            			continue;           			
            		}
            		String[] arrSplit = temp.split("=");
            		// Only the text before the first '=' is compared, case-insensitively, with
            		// oKey.
            		String sName = arrSplit[0].trim();
            		if (sName.equalsIgnoreCase(oKey)) {
            			// The replacement keeps the key spelling found in the file and always uses
            			// ' = ' spacing; the old value is dropped.
            			content += sName + " = " + oValue + "\r\n";
            			bWritten = true;
            			break;
                	}
            	}
            	content += temp + "\r\n";
            	
            }
            // After a write, the rest of the file is copied untrimmed, line by line with CRLF.
            if (bWritten) {
            	//----保留其余内容
	            String s = null;
	            while((s = br.readLine())!=null){
	             content += s + "\r\n";
	            }
            } else {
				// Without a write, the loop ran to the end. If the section was never seen, it is
				// appended with the pair; if the section was last in the file, the pair goes at
				// its end. For example, a file holding [A] and x = 1, with key y in section A,
				// ends as [A], x = 1, y = value.
				if (!bFound) {
					content += "[" + oSection + "]\r\n";
				}
	        	content += oKey + " = " + oValue + "\r\n";
            }
            br.close();
           // FileWriter with append false replaces the file content and encodes with the platform
           // default charset.
           BufferedWriter bw = new BufferedWriter(new FileWriter(oFile, false));
           bw.write(content);
           bw.flush();
           bw.close();
           return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            try {
                    br.close();
            } catch (IOException e) {
                    e.printStackTrace();
            }
       }
      // Returned only after an IOException.
      return false;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	//接口：删除文件
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static boolean deleteFile(String sFile)
	{
		boolean bResult = false;
		File oFile = new File(sFile);
		
		// File.delete gives false for a missing file or a non-empty directory.
		bResult = oFile.delete();
		
		return bResult;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	//接口：删除目录
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static void deleteDirectory(String sFile)
	{
		File f = new File(sFile);
		// Does nothing when the path is a regular file, since deleteRecursively only acts on
		// directories.
		deleteRecursively(f);
	}
	public static void deleteRecursively(File f) {
	    // Returns at once for null, a missing path or a non-directory, which also ends the
	    // recursion.
	    if (f == null || !f.exists() || !f.isDirectory()) return;
	    // Children go first because a directory can only be deleted once it is empty; the results
	    // of the individual deletes are not checked.
	    for (File child : f.listFiles()) {
	        if (child.isFile()) {
	            child.delete();
	        } else if (child.isDirectory()) {
	        	deleteRecursively(child);
	        }
	    }
	    // The directory itself is removed last, after its contents.
	    f.delete();
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	//接口：发送请求
	///////////////////////////////////////////////////////////////////////////////////////////////
	static String sendRequest(String sIP, int iPort, String sRequest, int iTimeOut){
		try{
			Socket s=new Socket();                                
			// iTimeOut goes straight to connect, so it is in milliseconds here, whereas
			// downloadRemoteFile multiplies its timeout by 1000.
			s.connect(new InetSocketAddress(sIP, iPort), iTimeOut);                              
			byte[] request=sRequest.getBytes("gb2312");
			OutputStream o=s.getOutputStream();
			o.write(request);                                
			InputStream in=s.getInputStream();//得到输入流，接收数据
			DataInputStream input=new DataInputStream(in);
			byte[] b=new byte[4096];
			int l;
			// The available() value is overwritten by the read, which returns one chunk of up to
			// 4096 bytes. Anything sent after that chunk is not read.
			l=input.available();
			l=input.read(b);
			// read gives -1 at end of stream, and clamping it to 0 turns that into an empty result
			// instead of an exception in the String constructor.
			if (l < 0) { l = 0; }
			String result=new String(b,0,l,"gb2312");//只使用实际接收到的字节
			s.close();
			return result;
		}
		catch(UnknownHostException ue)
		{
			ue.printStackTrace();
		}
		catch(IOException ie)
		{
			ie.printStackTrace();
		}

		return "";
	}
	static String sendEncryptedRequest(String sIP, int iPort, String sRequest, int iTimeOut){
		try{
			Socket s=new Socket();                                
			s.connect(new InetSocketAddress(sIP, iPort), iTimeOut);                              
			OutputStream o=s.getOutputStream();
			byte[] request=sRequest.getBytes("gb2312");
			// Only the request bytes are encrypted; the two-byte length prefix added below stays
			// plain.
			byte[] data = StrCls.encryptBytes(request, request.length, "Nw7TVrZN]Du7LOr]Z(Q", "7IWSJDlQfFA)JDDcG8e[zDHBSK8ze", 0);
			byte[] requestL = new byte[2 + data.length];
			System.arraycopy(data, 0, requestL, 2, data.length);
			// The prefix holds the plain request length, low byte first: a 300-byte request gives
			// 44, then 1.
			requestL[0] = (byte)(request.length%256);
			requestL[1] = (byte)(request.length/256);
			
			o.write(requestL);                                
			InputStream in=s.getInputStream();//得到输入流，接收数据
			DataInputStream input=new DataInputStream(in);
			byte[] b=new byte[4096];
			byte[] bd=new byte[4096];
			int l = 0;
			l=input.available();
			l=input.read(b);
			// A reply shorter than the two-byte header yields an empty string.
			if (l < 2) { return ""; }
			// The reply's first two bytes are read as a base-100 length, b[1]*100 + b[0], unlike
			// the base-256 request prefix. If the first read returned fewer bytes and the buffer
			// has room, one more read into bd is appended.
			if (l < b[1] * 100 + b[0] && l < b.length) {
				int lc = input.read(bd, 0, b.length - l);
				if (lc > 0) {
					System.arraycopy(bd, 0, b, l, lc);
					l=l+lc;
				}
			}
			// The two header bytes are dropped, and l is reduced to match before the remainder is
			// decrypted.
			System.arraycopy(b, 2, bd, 0, l - 2);			
			l = l - 2;
			b = StrCls.decryptBytes(bd, l, "Nw7TVrZN]Du7LOr]Z(Q", "7IWSJDlQfFA)JDDcG8e[zDHBSK8ze", false);
			String result=new String(b,0,l,"gb2312");//只使用实际接收到的字节
			s.close();
			return result;
		}
		catch(UnknownHostException ue)
		{
			ue.printStackTrace();
		}
		catch(IOException ie)
		{
			ie.printStackTrace();
		}

		return "";
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	//接口：通过TCP协议上传文件
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static boolean uploadFile(String sIP, int iPort, String sFile, String sTarget, int iTimeOut){
		try{
			byte[] bTarget = sTarget.getBytes("gb2312");
			byte[] bContent = null;
			// The whole file is held in memory, sized by fileLength, and filled with a single read
			// call.
			int iLen = fileLength(sFile);
			bContent = new byte[iLen];
			FileInputStream fis = new FileInputStream(sFile);
			fis.read(bContent);
			
			// Packet layout is two length bytes, the GB2312 target name, one 0 separator byte,
			// then the file content; the 3 counts the two length bytes and the separator.
			byte[] bPacket = new byte[bTarget.length + 3 + iLen];
			// The length covers the whole packet including its header, low byte first. Target a/b
			// (3 bytes) with a 10-byte file gives 16 and 0; a 300-byte packet gives 44 and 1. Two
			// bytes cover packets up to 65535 bytes.
			bPacket[0] =(byte)((bPacket.length)%256);
			bPacket[1] =(byte)((bPacket.length)/256);
			System.arraycopy(bTarget, 0, bPacket, 2, bTarget.length);
			bPacket[2+bTarget.length] = 0;
			System.arraycopy(bContent, 0, bPacket, 3+bTarget.length, iLen);
			
			Socket s=new Socket();                                
			s.connect(new InetSocketAddress(sIP, iPort), iTimeOut);                              
			OutputStream o=s.getOutputStream();
			o.write(bPacket);                                
			InputStream in=s.getInputStream();//得到输入流，接收数据
			DataInputStream input=new DataInputStream(in);
			byte[] b=new byte[10];
			int l;
			l=input.available();
			l=input.read(b);
			s.close();
			// Success is read from the third reply byte being zero; a reply of fewer than three
			// bytes is a failure.
			if(l>=3 && b[2]==0){
				return true;
			}else{
				return false;
			}
		} catch(UnknownHostException ue) {
			ue.printStackTrace();
		} catch(IOException ie) {
			ie.printStackTrace();
		}
		return false;
	}
	
	static boolean uploadFileLong(String sIP, int iPort, String sFile, String sTarget, int iTimeOut){
		try{
			byte[] bTarget = sTarget.getBytes("gb2312");
			byte[] bContent = null;
			int iLen = fileLength(sFile);
			bContent = new byte[iLen];
			FileInputStream fis = new FileInputStream(sFile);
			fis.read(bContent);
			
			// Same layout as uploadFile but with four length bytes, so the 5 counts the header and
			// the 0 separator.
			byte[] bPacket = new byte[bTarget.length + 5 + iLen];
			// The length is stored as four base-100 digits, lowest first: a 123456-byte packet
			// gives 56, 34, 12, 0.
			bPacket[0] =(byte)((bPacket.length)%100);
			bPacket[1] =(byte)((bPacket.length)/100%100);
			bPacket[2] =(byte)((bPacket.length)/10000%100);
			bPacket[3] =(byte)((bPacket.length)/1000000);
			System.arraycopy(bTarget, 0, bPacket, 4, bTarget.length);
			bPacket[4+bTarget.length] = 0;
			System.arraycopy(bContent, 0, bPacket, 5+bTarget.length, iLen);
			
			Socket s=new Socket();                                
			s.connect(new InetSocketAddress(sIP, iPort), iTimeOut);                              
			OutputStream o=s.getOutputStream();
			o.write(bPacket);                                
			InputStream in=s.getInputStream();//得到输入流，接收数据
			DataInputStream input=new DataInputStream(in);
			byte[] b=new byte[10];
			int l;
			l=input.available();
			l=input.read(b);
			s.close();
			// Success follows the same rule as uploadFile: at least three reply bytes, with the
			// third equal to zero.
			if(l>=3 && b[2]==0){
				return true;
			}else{
				return false;
			}
		} catch(UnknownHostException ue) {
			ue.printStackTrace();
		} catch(IOException ie) {
			ie.printStackTrace();
		}
		return false;
	} 
	///////////////////////////////////////////////////////////////////////////////////////////////
	//接口：读取INI文件指定节的所有行
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static int readSectionLines(String oFile, String oSection, List<String> alsData) {
		// -1 marks a missing file or an error, 0 an absent or empty section, and a positive value
		// the number of lines.
		boolean bExists = fileExists(oFile);
		if (!bExists) {
			return -1; 
		}
		// The list is cleared only after the existence check, so a missing file leaves the
		// caller's list untouched.
		alsData.clear();
		BufferedReader br=null;
		
		
		try {
            // Same line rules as readIniString, but every trimmed non-comment line in the section
            // is kept, whether or not it is a key=value pair.
            br = new BufferedReader(new FileReader(oFile));
        } catch (FileNotFoundException e) {
                e.printStackTrace();
                return -1;
        }
		String temp;
		int iFound = -1;
		try {
            while((temp=br.readLine())!=null)
            {
            	temp = temp.trim();
            	if (temp.length() == 0) { continue; }
            	if (temp.indexOf("//") == 0) { continue; }
            	if (temp.equalsIgnoreCase("[" + oSection + "]")) { 
            		iFound = 1;
            		continue;
            	}
            	if (iFound == 1) {
            		// The next header ends the section; setting iFound to 0 only marks that the
            		// section was left.
            		if (temp.charAt(0) == '[') {
            			iFound = 0;
            			break;
            		}
            		alsData.add(temp);
            	}
            }
            return alsData.size();
        } catch (IOException e) {
            e.printStackTrace();
    }finally{
            try {
                    br.close();
            } catch (IOException e) {
                    e.printStackTrace();
            }
       }
		return -1;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	//接口：通过HTTP方式下载文件 返回下载文件的大小, 出错返回0
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static int downloadFile(String sUrl, String saveFile, int iTimeoutSec){
		int downsize=0;
		try {
			URL url=new URL(sUrl);
			URLConnection connection = url.openConnection();   
			// The timeout argument is in seconds and converted to milliseconds for the connect
			// timeout.
			connection.setConnectTimeout(iTimeoutSec*1000);
			connection.connect();
	        InputStream in = new BufferedInputStream(url.openStream());
			OutputStream out = new FileOutputStream(saveFile);
	        byte[] buf = new byte[1024]; 
			int iRead=-1;
	        while ((iRead = in.read(buf)) != -1){
	        	// downsize counts the bytes written, so a successful empty download also returns
	        	// 0, the same as a failure.
	        	downsize= downsize + iRead;
	        	out.write(buf,0, iRead); 
	        }
	        out.flush();
	     	out.close();
			in.close();
		} catch (Exception e) {
			// Any exception, from a malformed URL to a write failure, gives 0; a partly written
			// file may remain at saveFile.
			return 0;
		}
		return downsize;
		
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	//读取域名对应的IP
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static String resolveIp(String sDomain){
		try {
			InetAddress address = InetAddress.getByName(sDomain);
			// A literal IP address comes back in its own text form; an unknown host gives an empty
			// string.
			return address.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return "";
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	//扫描当前目录
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static List<String> listFileNames(String oPath, String oSub) {
		List<String> result = new ArrayList<String>();
    	File file  = new File(oPath);
    	File[] array  = file.listFiles();
    	// Only plain names are collected, directories included. A name matches when oSub occurs
    	// anywhere in it, so an empty oSub matches every entry.
    	for(int i  = 0; i < array.length; i++){
    		String name = array[i].getName();
    		if(name.indexOf(oSub) >= 0) {
        		result.add(array[i].getName());
    		}
    	}
		return result;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	//拷贝文件
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	public static void copyFile(String oldPath, String newPath) { 
		try { 
			int byteread = 0; 
			File oldfile = new File(oldPath); 
			File newfile = new File(newPath); 
			// The target is created before the source is checked, so a missing source still leaves
			// an empty file at newPath.
			if (!newfile.exists()) { 
				newfile.createNewFile();
			}
			if (oldfile.exists()) { //文件存在时 
				InputStream inStream = new FileInputStream(oldPath); //读入原文件 
				// Opening the target again truncates it, so an existing file is fully replaced by
				// the copy.
				FileOutputStream fs = new FileOutputStream(newPath); 
				// Data moves in chunks of up to 1444 bytes until read returns -1.
				byte[] buffer = new byte[1444]; 
				while ( (byteread = inStream.read(buffer)) != -1) { 
					fs.write(buffer, 0, byteread); 
				} 
				inStream.close(); 
			} 
		} 
	catch (Exception e) { 
		e.printStackTrace(); 
	} 
	} 
	///////////////////////////////////////////////////////////////////////////////////////////////
	//接口：下载远程文件
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static boolean downloadRemoteFile(String sIP, int iPort, String sFile, String sTarget, int iTimeOut){
		try{
			Socket s=new Socket();                                
			// The timeout here is in seconds, multiplied by 1000 for connect.
			s.connect(new InetSocketAddress(sIP, iPort), iTimeOut * 1000);                              
			OutputStream o=s.getOutputStream();
			// The request is the text DownFile| followed by the remote path, encoded as GB2312
			// with no length prefix.
			byte[] bRequest = ("DownFile|" + sFile).getBytes("gb2312");
			o.write(bRequest);
			// 等待回应
			try {
				// The 100 ms pause gives the server time to answer before reading; an interruption
				// is printed and reading goes on.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			InputStream in=s.getInputStream();//得到输入流，接收数据
			DataInputStream input=new DataInputStream(in);
			byte[] b=new byte[4];
			int l = 0;
			l=input.available();
			l=input.read(b);
			// A reply starting with the four ASCII bytes "fail" means the server refused the
			// request.
			if(b[0] == 'f' && b[1] == 'a' && b[2] == 'i' && b[3] == 'l'){
				return false;
			}
			int len3 = StrCls.getByte(b[0]);
			int len2 = StrCls.getByte(b[1]);
			int len1 = StrCls.getByte(b[2]);
			int len0 = StrCls.getByte(b[3]);
			// Otherwise the four bytes form the content length, most significant first, from the
			// values returned by StrCls.getByte: 0, 0, 1, 4 give 1*256 + 4 = 260.
			int len = len0 + len1 * 256 + len2 * 256 * 256 + len3 * 256 * 256 * 256; 
			//-----------------------------------------------------------
			OutputStream out = new FileOutputStream(sTarget);
	        byte[] buf = new byte[8196]; 
			int iRead=-1;
			//----只统计文件内容的字节数
			l = 0;
	        while ((iRead = input.read(buf)) != -1){
	        	l = l + iRead;
	        	out.write(buf,0, iRead); 
	        	// The download counts as complete once at least len bytes have been written; any
	        	// extra bytes from the last read are written too.
	        	if(l >= len){
	    	        out.flush();
	    	     	out.close();
	    	     	s.close();
	    	     	return true;
	        	}
	        }
	        out.flush();
	     	out.close();
			s.close();
			// The stream ended before len bytes arrived, so the partial file is kept and false is
			// returned.
			return false;
		}
		catch(UnknownHostException ue)
		{
			ue.printStackTrace();
		}
		catch(IOException ie)
		{
			ie.printStackTrace();
		}

		return false;
	}
};
