/*
 * Persists per-app values in key.ini inside the data directory, each stored in a section named by
 * the bundle id from main_book.txt. The device id is fixed when a KeyData is first built on a data
 * directory and reused afterwards. The rights text and the scan-pay record pass through
 * StrCls.encryptText and decryptText keyed by that device id.
 */
package com.elnelor.data;

import com.elnelor.common.FileCls;
import com.elnelor.common.StrCls;
import com.elnelor.struct.SCAN_PAY_INFO;

/** /////////////////////////////////////////
*  密钥文件读写
*///////////////////////////////////////////
 public class KeyData 
{
	////////////////////////////////////////
	//################ 变量 ###############//
	////////////////////////////////////////
	public String        keyFilePath;
	public String        bundleId;
	public String        deviceId;

	////////////////////////////////////////
	//################ 函数 ###############//
	////////////////////////////////////////
	public KeyData( String dataDir, String device )
	{
		keyFilePath = dataDir+"key.ini";
		// bundleId names the key.ini section used by every read and write below, so an empty value
		// puts them all in a section with an empty name.
		bundleId    = FileCls.readIniString( dataDir+"main_book.txt", "AppInfo", "BundId", "" );

		// A deviceId already stored in key.ini takes priority over the given device. Only when
		// none is stored is the given one written and used.
		String curDeviceId = FileCls.readIniString( keyFilePath, "System", "deviceId", "" );
		if( StrCls.isEmpty( curDeviceId ) )
		{
			FileCls.writeIniValue( keyFilePath, "System", "deviceId", device );
			deviceId = device;
		}
		else
			deviceId = curDeviceId;
	}

	String readKeyFile( String section, String key, String defValue )
	{
		return FileCls.readIniString( keyFilePath, section, key, defValue );
	}

	void writeKeyFile( String section, String key, String value )
	{
		FileCls.writeIniValue( keyFilePath, section, key, value );
	}

	public void saveRightStr( String rightStr )
	{
		String srcRights = StrCls.encryptText( rightStr, deviceId );
		writeKeyFile( bundleId, "rightStr", srcRights );
	}
	 
	public String getRightStr()
	{
		String srcRights = readKeyFile( bundleId, "rightStr", "" );
		return StrCls.decryptText( srcRights, deviceId );
	}

	public void clearScanPay()
	{
		writeKeyFile( bundleId, "ScanPay", "" );
	}
	 
	public void saveScanPay( SCAN_PAY_INFO payInfo )
	{
		// Joins the 14 fields with '|' in a fixed order that getScanPay reads back by position. A
		// '|' inside a text field would therefore shift every later field.
		String  info = String.format( "%s|%s|%d|%d|%s|%d|%s|%s|%s|%d|%d|%s|%s|%s", 
										 payInfo.orderId, 
										 payInfo.productId, 
										 payInfo.price,
										 payInfo.quantity,
										 payInfo.productName,
										 payInfo.payType,
										 payInfo.payerId,
										 payInfo.tradeNo,
										 payInfo.payTime,
										 payInfo.status,
										 payInfo.createTime, 
										 payInfo.url,
										 payInfo.qrCode,
										 payInfo.remark );
		String srcRights = StrCls.encryptText( info, deviceId );
		writeKeyFile( bundleId, "ScanPay", srcRights );
	}
	 
	public SCAN_PAY_INFO getScanPay()
	{
		String srcRights = readKeyFile( bundleId, "ScanPay", "" );
		// An empty stored value means no scan-pay record, which is reported as null.
		if( srcRights.equals("") ) 
			return null;

		SCAN_PAY_INFO rec = new SCAN_PAY_INFO();

		srcRights   = StrCls.decryptText( srcRights, deviceId );
		// Indexes 0 to 13 follow the order written by saveScanPay, and numeric fields that fail to
		// parse become 0.
		String[] tokens = StrCls.splitPadded( srcRights, "|", 20 );
		rec.orderId     = tokens[0];
		rec.productId   = tokens[1];
		rec.price       = StrCls.parseIntOrZero(tokens[2]);
		rec.quantity    = StrCls.parseIntOrZero(tokens[3]);
		rec.productName = tokens[4];
		rec.payType     = StrCls.parseIntOrZero(tokens[5]);
		rec.payerId     = tokens[6];
		rec.tradeNo     = tokens[7];
		rec.payTime     = tokens[8];
		rec.status      = StrCls.parseIntOrZero(tokens[9]);
		rec.createTime  = StrCls.parseIntOrZero(tokens[10]);
		rec.url 	    = tokens[11];
		rec.qrCode      = tokens[12];
		rec.remark      = tokens[13];
		return rec;
	}

	public int getFirstRunTime()
	{
		// Stored as decimal text, and read back as 0 when missing or unparsable.
		return StrCls.parseIntOrDefault( readKeyFile( bundleId, "FirstRunTime", "0" ), 0 );
	}
	
	public void setFirstRunTime( int firstRunTime )
	{
		writeKeyFile( bundleId, "FirstRunTime", Integer.toString(firstRunTime) );
	}	
	
	public int getCurTime()
	{
		return StrCls.parseIntOrDefault( readKeyFile( bundleId, "CurTime", "0" ), 0 );
	}
	
	public void setCurTime( int firstRunTime )
	{
		writeKeyFile( bundleId, "CurTime", Integer.toString(firstRunTime) );
	}

	public void setFreeLesson( String packId )
	{
		writeKeyFile( bundleId, "FreeLesson", packId );
	}

	public String getFreeLesson( )
	{
		return readKeyFile( bundleId, "FreeLesson", "" );
	}

	public String getDeviceId( )
	{
		return deviceId;
	}

}
