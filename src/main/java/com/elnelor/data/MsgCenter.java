/*
 * Keeps named message queues in creation order and hands them out by name. getOrCreateQueue reuses
 * an existing queue but empties it first, so the caller starts with no pending messages. When no
 * queue has the name, it appends a new one.
 */
package com.elnelor.data;

import java.util.ArrayList;
import java.util.List;

/** //////////////////////////////////////////////////
*             消息队列类
*//////////////////////////////////////////////////
public class MsgCenter
{
	////////////////////////////////////////
	//#############  变数和常数 ############//
	////////////////////////////////////////
	List<MsgQueue> queues = new ArrayList<MsgQueue>();

	//////////////////////////////////////////
	//                函数                 //
	//////////////////////////////////////////
	public MsgQueue getOrCreateQueue( String name )
	{
		MsgQueue queue = findQueue( name );
		if( queue != null )
		{
			queue.clear();
		}
		else
		{
			queue = new MsgQueue( name );
			queues.add( queue );
		}
			
		return queue;
	}

	/**
	 * Linear search by exact name, returning the first match or null.
	 */
	MsgQueue findQueue( String name )
	{
		for( int i=0; i<queues.size(); i++ )
		{
			MsgQueue queue = queues.get( i );
			if( queue.getName().equals(name) )
			{
				return queue;
			}
		}
		
		return null;
	}

	/**
	 * Index into creation order; an out-of-range index throws as List.get does.
	 */
	MsgQueue findQueue( int index )
	{
		return queues.get( index );
	}
}
