/*
 * Base for a client that talks to one server out of a list over CFSCP and keeps session,
 * connection and announcement state, while run() is left to subclasses. The send and sync methods
 * queue PendingRequest items and move the state to RunLevel103. Server choice goes through
 * activeDdns, an index into servers that advances modulo ServerCount on failure and is persisted
 * in user.ini under basePath. parsePort sets the shared port field that sendToServer then uses,
 * and sendToServer counts consecutive empty replies, dropping the session after three.
 */
package com.elnelor.data;

import android.os.Handler;

import com.elnelor.common.CFSCP;
import com.elnelor.common.CTextDB;
import com.elnelor.common.DebugCls;
import com.elnelor.common.FileCls;
import com.elnelor.common.StrCls;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class BaseClient implements Runnable{
	//------public constants------
	public static final int ResultCode203 	= 203;
	//------public variable-----
	public  String			sessionId;
	public  String	 		clientInfo ;
	public  int				port;
	public  boolean			loggedIn;

	DebugCls				debug =new DebugCls(null);
	DataRecord 				userAnnounce =new DataRecord();
	DataRecord 				sysAnnounce =new DataRecord();
	/**
	 * Current run level; enqueueRequest and resetState set it to RunLevel103, and waitForState
	 * watches for it leaving RunLevel100 or RunLevel101.
	 */
	int 					state;
	int 					ctrlRight;
	/**
	 * Index into servers of the slot to try first; the modulo steps keep it in 0..ServerCount-1,
	 * and it is persisted as activeDDNS in user.ini.
	 */
	int 					activeDdns;
	int						unusedIndex;

	boolean 				sysReady;
	boolean 				userReady;
	int 					adInterval;
	int 					syncInterval;
	int 					requestTime;
	int 					serverTime;
	int						findServerInterval;
	String					basePath;
	String 					deviceId;
	boolean 				connected;
	String						host;

	/**
	 * Empty means no server has been chosen yet; fetchActiveServer and sendWithRetry fill it, and
	 * once it is set fetchActiveServer returns it without checking.
	 */
	String		currentServer		="";
	/**
	 * Comma-delimited user filter for sendUserOperate; when empty, every user is allowed.
	 */
	String 		allowUsers 			="";
	String 			appId;
	String			token;
	String 			clientName;
	String			version				;
	String			channel;
	int 			serverStatus;
	/**
	 * Run of consecutive empty replies seen by sendToServer; any non-empty reply resets it to 0.
	 */
	int 			failureCount;
	/**
	 * Both values are handed to CFSCP.setCipherKeys for every request that sendToServer builds.
	 */
	static String	encryptPassword 	="YOUR_ENCRYPT_PASSWORD";
	static String 	encryptSalt 		="YOUR_ENCRYPT_SALT";
	/**
	 * Filled in call order by enqueueRequest.
	 */
	List<PendingRequest> requestQueue;
	int 			mode;
	int 			timeout;
	/**
	 * Each entry is a server string in host or host:port form, selected by activeDdns.
	 */
	String[] 		servers;
	public static final int RunLevel208	= 208;
	public static final 	int RunLevel204	= 204;
	public static final 	int RunLevel211	= 211;
	public static final int RunLevel210		= 210;
	public static final 	int RunLevel231		= 231;
	public static final int RunLevel206		= 206;
	public static final int powFSCLNTC1 = 1;
	public static final int powFSCLNTC2 = 2;
	public static final int powFSCLNTC3 = 3;
	public static final int powFSCLNTC4 = 4;
	public static final int powFSCLNTC5 = 5;
	public static final int powFSCLNTC6 = 6;
	public static final int powFSCLNTC10 = 10;
	public static final int powFSCLNTC11 = 11;
	public static final int powFSCLNTC12 = 12;

	//------constant------
	static int			  	ServerCount 	=2;
	static int			  	DefaultPort 	=42430;
	public static final int	RunLevel1 		=1;
	public static final int RunLevel2 		=2;
	public static final int	ResultFlagNone		=0;

	public static final int ResultCode243 		=243;
	public static final int RunLevel100 	=100;
	public static final int RunLevel101 	=101;
	public static final int RunLevel102 	=102;
	public static final int RunLevel103 	=103;
	public static final int RunLevel104 	=104;
	public static final int RunLevel105	 	=105;


	/**
	 * basePath is joined directly to user.ini, so it must end with its separator. Announcement ids
	 * and CtrlRight are restored from user.ini; when activeDDNS is absent it defaults to a random
	 * 0 or 1 from randomInRange(0,1).
	 */
	BaseClient(String basePath,String deviceId,String appId,String clientName,String token){
		this.basePath =basePath;
		this.deviceId =deviceId;
		this.appId =appId;
		this.token =token;
		this.clientName =clientName;
		version ="1";
		channel ="";
		servers =new String[ServerCount];
		setHost(deviceId);
		requestQueue =new ArrayList<PendingRequest>();
		clientInfo ="";
		mode =0;
		state =RunLevel100;
		failureCount =0;
		connected =false;
		loggedIn =false;
		serverStatus=0;
		findServerInterval =300;
		resetSysAnnounce();
		resetUserAnnounce();
		sysAnnounce.msgId =FileCls.readIniInt(basePath+"user.ini","Announce","SysMsgId",0);
		userAnnounce.msgId =FileCls.readIniInt(basePath+"user.ini","Announce","UserMsgId",0);
		ctrlRight =FileCls.readIniInt(basePath+"user.ini","System","CtrlRight",0);
		activeDdns =FileCls.readIniInt(basePath+"user.ini","System","activeDDNS",randomInRange(0,1));
		sysReady =true;
		userReady =true;
	}
	void setHost(String host){
		this.host =host;
	}
	String getHost(){
		return host;
	}
	public String getDnsName(){
		// Shows activeDdns counted from one, so index 0 gives DNS1.
		return String.format("DNS%d",activeDdns+1);
	}
	public void setActiveDdns(int ddnsId){
		activeDdns =ddnsId;
		// Persisted so the next construction starts with the same server slot.
		FileCls.writeIniValue(basePath+"user.ini","System","activeDDNS",activeDdns);
	}
	protected String fetchActiveServer() { //查询可用服务器---
		// A chosen server is reused without a Check round-trip, but serverStatus is still set to
		// RunLevel1.
		if (this.currentServer.length()>0){
			serverStatus =BaseClient.RunLevel1;
			return currentServer;
		}
		String server;
		// Tries each slot at most once, starting at activeDdns and wrapping: with ServerCount 2
		// and activeDdns 1, the order is servers[1] and then servers[0].
		for (int i=0;i<ServerCount;i++){
			server =extractHost(servers[this.activeDdns]);
			if (server.length()>0) {
				// Must run before checkServerAvailable, because the Check is sent to the port this
				// sets.
				parsePort(servers[this.activeDdns]);
				if (checkServerAvailable(server) ) {
					// Persists the server that answered, so the next start begins with it, and keeps
					// it as the current server that the request queue sends to.
					this.setActiveDdns(this.activeDdns);
					currentServer =server;
					return server;
				}
			}
			// Advances after an empty host or a failed check; after the whole loop activeDdns is
			// back at its start, and the empty return means no server answered.
			activeDdns =(activeDdns +1 ) % ServerCount;
		}
		return "";
	}
	public int randomInRange(int min , int max) {
		if (min == max){
			return min;
		}
		else{
			// Seeds from the current time, reduces the absolute value modulo the span max-min+1
			// and then adds min; for 0 and 1 the span is 2.
			return java.lang.Math.abs(new Random(System.currentTimeMillis()).nextInt()) % (max - min + 1) + min;
		}

	}
	private boolean checkServerAvailable(String server) {
		boolean ret;
		try {
			String ack;
			// Sends a Check command with data 0; the server counts as available only if the first
			// field of its reply is success.
			String response = sendToServer(server,"Check","0");

			String[] cols = StrCls.splitPadded(response, CTextDB.FIELD_SEPARATOR,4);
			if (response.length()==0) return false;
			ack =cols[0];
			// Exact, case-sensitive match on the first field.
			if (ack.equals("success") ) ret=true;
			else ret=false;
		} catch(Exception ex){
			// Any exception raised while sending or splitting is treated as unavailable.
			ex.printStackTrace();
			ret =false;
		}
		return ret;
	}
	String extractHost(String server){ // if server is "192.168.2.16:81",return host name part,remove port part like :81
		// p>0 skips a colon at index 0, so ':81' is kept whole as the host.
		int p = server.indexOf(":");
		String host;
		if (p>0) host =server.substring(0,p);
		else host =server;
		return FileCls.resolveIp(host);
	}	
	void parsePort(String server) { // if server is "192.168.2.16:81",set port to the port part 81
		int p = server.indexOf(":");
		// port is a shared field, so the last parsePort call decides where every later
		// sendToServer goes.
		if (p>0) 
			port = StrCls.parseIntOrZero(server.substring(p+1, server.length()));
		else   
			port =DefaultPort;
	}
	String sendWithPortList(String server, String command,String[] dataItems, int start  ) {
		// Joins dataItems from index start onward with FIELD_SEPARATOR into a single data string.
		String remained = StrCls.join(dataItems,CTextDB.FIELD_SEPARATOR,start);
		return sendToServer(server,command,remained);
		
	}
	
	String sendToServer(String server, String command,String data ) {
		// Records the send time in seconds before the request goes out.
		requestTime =StrCls.nowSecondsInt();
		// Header fields are separated by commas and the data follows a colon; a Check with data 0
		// ends in ':0'.
		String request = String.format("%s,%s,%s,%s,%s,%s,%s,%s:%s",
				command,clientName,token,host,channel,appId,GlobalCache.buildNumber,clientInfo,data);
		CFSCP cfscp=new CFSCP();
		cfscp.configure(0, timeout);
		cfscp.setCipherKeys(encryptPassword,encryptSalt);
		String response =cfscp.sendRequest(server,port,request,5000);
		// Any non-empty reply counts as success and clears the failure run.
		if (!response.equals("")){
			failureCount =0;
			serverStatus =BaseClient.RunLevel1;
		}
		else {
			failureCount=failureCount+1;
			// The third consecutive empty reply clears sessionId, and a status of RunLevel1 drops
			// to RunLevel2 while other statuses stay. With failureCount at 2, one more empty reply
			// makes it 3 and triggers this; every further empty reply clears the session again.
			if (failureCount>=3){
				sessionId="";
				if (serverStatus==BaseClient.RunLevel1) serverStatus=BaseClient.RunLevel2;
			}
		}
		return response;
	}
	public int switchToNextServer(){
		// Wraps around: with ServerCount 2, index 1 becomes 0; the new index is also persisted.
		activeDdns =(activeDdns +1 ) % ServerCount;
		FileCls.writeIniValue(basePath+"user.ini","System","activeDDNS",activeDdns);
		return activeDdns;
	}
	String sendWithRetry(String command,String data){
		String response;
		// Each round first tries the current server, then moves to the next slot, checks it and
		// sends there once; the reply to that send is returned even when empty, which ends the
		// retries.
		for (int i=0;i<ServerCount;i++){
			if (currentServer.length()>0) {
				response=sendToServer(currentServer,command,data);
				if (!StrCls.isEmpty(response)) {
					return response;
				}
			}
			// The new index is persisted even if that server then fails its check.
			switchToNextServer();
			currentServer =extractHost(servers[this.activeDdns]);
			if (currentServer.length()>0) {
				parsePort(servers[this.activeDdns]);
				if (checkServerAvailable(currentServer) )
					return sendToServer(currentServer,command,data);
			}
		}
		return "";
	} //sendWithRetry()

	private void sleepFor(int millis){
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	@Override
	public abstract void run();
	protected boolean waitForState(int timeoutSec, boolean check){
		// Polls in 100 ms steps, so timeoutSec 3 allows up to 30 sleeps, about 3 seconds.
		for (int step =0; step < timeoutSec*10; step++) {
			if (check) {
				// With check set, returns false as soon as state is neither RunLevel100 nor
				// RunLevel101; true means the full wait ran out.
				if ((this.state!=BaseClient.RunLevel100) && (this.state != BaseClient.RunLevel101)) return false;
			}
			sleepFor(100);
		}
		return true;
	}
	/**
	 * Joins dataItems from dataStart onward into params; what and handler travel with the request
	 * to whatever processes the queue.
	 */
	void enqueueRequest(String command, String[] dataItems, int dataStart, int what, Handler handler){
		PendingRequest request =new PendingRequest();
		request.command =command;
		request.params = StrCls.join(dataItems,CTextDB.FIELD_SEPARATOR,dataStart);
		request.what =what;
		request.replyHandler =handler;
		this.requestQueue.add(request);
		// Every queued request moves state to RunLevel103.
		this.setState(RunLevel103);
	}

	public void setPollInterval(int pollInterval){
		// Ignored unless a session id is present.
		if (!StrCls.isEmpty(sessionId)) this.syncInterval =pollInterval;
	}
	void setState(int status){
		state =status;
	}
	void resetState(){
		this.setState(RunLevel103);
	}
	void requestSync(String objectName){
		// Only slot 0 is filled; join stops at index 1 of the array.
		String[] dataItems = new String[10];
		dataItems[0] =objectName;
		enqueueRequest("Sync",dataItems,1,ResultFlagNone,null);
	}
	boolean checkAndIncrementAnnounce(DataRecord recordItem) {
		boolean has =false;
		this.sysAnnounce.checkTime =StrCls.nowSecondsInt();
		// The system announcement has priority: when its flag is set, the user announcement is
		// neither checked nor time-stamped on this call.
		if (sysAnnounce.flag >0) {
			has =true;
			resetSysAnnounce();
			// Resetting leaves msgId as it was, so the id moves up by one from its stored value,
			// for example 5 to 6, and is written back to user.ini.
			sysAnnounce.msgId =sysAnnounce.msgId +1;
			FileCls.writeIniValue(basePath+"user.ini","Announce","SysMsgId",sysAnnounce.msgId);
		}
		else{
			this.userAnnounce.checkTime =StrCls.nowSecondsInt();
			if (userAnnounce.flag >0){
				has =true;
				resetUserAnnounce();
				userAnnounce.msgId=userAnnounce.msgId+1;
				FileCls.writeIniValue(basePath+"user.ini","Announce","UserMsgId",userAnnounce.msgId);
			}
		}
		return has;
	}
	void resetUserAnnounce(){
		userAnnounce.key="";
		userAnnounce.checkTime=0;
		userAnnounce.flag=0;
		userAnnounce.value="";
	}
	void resetSysAnnounce(){
		sysAnnounce.key="";
		sysAnnounce.checkTime=0;
		sysAnnounce.flag=0;
		sysAnnounce.value="";
	}
	public void sendUserOperate(String userId, String operation ){
		if (allowUsers.length() > 0){
			// Needs a comma on each side of the id, so the list has to start and end with a comma:
			// ',7,9,' admits 9 and rejects 1.
			if  (allowUsers.indexOf(","+userId+",")>=0) 
				;
			else return;
		}
		String[] dataItems = new String[10];
		dataItems[0] =userId;
		dataItems[1] =operation;
		// The two items, user id and then operation, are joined into the request data.
		enqueueRequest("UserOperate",dataItems,2,RunLevel206,null);
	}
	public void sendSuggest(String data ,Handler handler){
		String[] dataItems = new String[10];
		dataItems[0] =data;
		// The handler is kept on the request for its reply; sendUserOperate passes none.
		enqueueRequest("Suggest",dataItems,1,RunLevel206,handler);
	}
	public int getServerTime(){ //return real utc time
		int clock = (int)(System.currentTimeMillis()/1000);
		// Returns the later of the last known serverTime and the local clock, both counted in
		// seconds.
		if (this.serverTime > clock) 
			return this.serverTime;
		else
			return clock;
	}
	public static final int ResultCode0 			=0;
	public static final int ResultCode233 		=233;
	public static final int ResultCode207 		=207;
	public static final int ResultCode218		=218;
	public static final int ResultCode205		=205;

	public static final int ResultCode222		=222;

	public static final int ResultCode234		=234;
	public static final int ResultCode235		=235;
	public static final int ResultCode236		=236;
	public static final int ResultCode237		=237;

	public static final int ResultCode238		=238;
	public static final int ResultCode239		=239;
	public static final int ResultCode240		=240;
	public static final int ResultCode241		=241;
	public static final int ResultCode242		=242;

	public static final int ResultCode246		=246;
	public static final int ResultCode225		=225;

	public static final int ResultCode219		=219;

	public static final int ResultCode250		=250;

	public static final int ResultCode247 		=247;
	public static final int ResultCode248 		=248;

	public static final int ResultCode230		=230;

	public static final int ResultCode232		=232;
	public static final int ResultCode209 		=209;
	public static final int ResultCode245 		=245;
	public static final int ResultCode261 		=261;
	public static final int ResultCode260 		=260;
	public static final int ResultCode216 		=216;
 	public static final int ResultCode212		=212;
	public static final int ResultCode213		=213;
	public static final int ResultCode220		=220;
	public static final int ResultCode223		=223;
	public static final int ResultCode224		=224;
	public static final int ResultCode244		=244;
	public static final int ResultCode249		=249;
	
	String 					webSite;
	int 					adHideTime;
	String 					qqService;

} //BaseClient
