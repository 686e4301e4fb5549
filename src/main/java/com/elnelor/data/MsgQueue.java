/*
 * A named first-in, first-out list of param/result messages. sendMessage appends at the end, and
 * getMessage removes and returns the oldest.
 */
package com.elnelor.data;

import com.elnelor.struct.MSG_INFO;

import java.util.ArrayList;
import java.util.List;

/** //////////////////////////////////////////////////
*             消息队列类
*//////////////////////////////////////////////////
public class MsgQueue 
{
	////////////////////////////////////////
	//#############  变数和常数 ############//
	////////////////////////////////////////
	String         name;
	List<MSG_INFO> messages = new ArrayList<MSG_INFO>();

	//////////////////////////////////////////
	//                函数                 //
	//////////////////////////////////////////
	MsgQueue( String name )
	{
		// The name is fixed at construction and is what MsgCenter matches against.
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void clear()
	{
		messages.clear();		
	}

	public void sendMessage( String param, String result )
	{
		MSG_INFO message = new MSG_INFO();
		
		message.param = param;
		message.result = result;
		messages.add( message );
	}
	
	public MSG_INFO getMessage()
	{
		// An empty queue yields null rather than throwing.
		if( messages.size() == 0 )
			return null;
		
		MSG_INFO rec = messages.get(0);
		// Removing index 0 shifts the later messages down, which keeps them in arrival order.
		messages.remove(0);
		return rec;
	}	

}
