/*
 * Runs a periodic or one-shot callback on a background thread that each constructor starts at
 * once. The inner task sleeps for the interval, then either calls a click listener with a null
 * view or posts a Message carrying the what code and tag to a Handler, and loops again only when
 * repeat is set. stop() and setInterval() change fields that the running loop reads on its next
 * pass.
 */
package com.elnelor.common;

import android.os.Handler;
import android.os.Message;
import android.view.View;

public class fsTimer {
	private TimerTask 	task;
	public 	String 		label;
	public 	String 		tag="";

	//-------------用于Handler回调---------------------------------------------------------------
	public fsTimer(int interval, boolean repeat ,Handler handler,int what){
		task =new TimerTask(interval,repeat,handler,what,"");
		new Thread(task).start();
	}
	/**
	 * Read at the start of each sleep, so a new value applies from the next tick, not the one
	 * already in progress.
	 */
	public void setInterval(int interval){ //设置定时间隔ms
		task.intervalMs=interval;
	}
	//-----------------用于Handler回调-----------------------------------------------------------
	public fsTimer(int interval, boolean repeat ,Handler handler,int what,String tag){
		task =new TimerTask(interval,repeat,handler,what,tag);
		new Thread(task).start();
	}
	//-----------------用于View前端定时操作------------------------------------------------------
	public fsTimer(int interval, boolean repeat , View.OnClickListener click){
		task =new TimerTask(interval,repeat,click);
		new Thread(task).start();
	}
	public void	stop() {
		task.requestStop();
	}

	/**
	 * Each constructor sets only one callback route and leaves the other null, so a timer fires
	 * either the listener or the Handler.
	 */
	class TimerTask implements  Runnable {
		private int								intervalMs;
		private boolean 						repeat;
		private boolean 						stopped;
		private Handler 						handler	=null;
		private int 							what;
		private String							tag;
		private android.view.View.OnClickListener 		click	=null;


		public TimerTask(int interval, boolean repeat ,Handler handler,int what,String tag) {
			this.intervalMs =interval;
			this.repeat =repeat;
			this.handler =handler;
			this.what =what;
			this.tag =tag;
			this.stopped =false;
		}
		public TimerTask(int interval, boolean repeat , View.OnClickListener click){
			this.intervalMs =interval;
			this.repeat =repeat;
			this.click =click;
			this.stopped =false;
		}
		@Override
		public void run() {

			try {
				while (true) {
					if (this.stopped) break;
					sleepFor(intervalMs);
					// Checked again after the sleep so that a stop() during the wait suppresses
					// the pending callback.
					if (this.stopped) break;
					// The listener runs on the timer thread, not on the thread that created the
					// timer; the Handler route hands the Message to the Handler's own looper
					// thread.
					if (click != null) click.onClick(null);
					if (handler != null) {
						Message msg = new Message();
						msg.what = what;
						msg.obj = tag;
						handler.sendMessage(msg);
					}
					// A one-shot timer fires once, after one interval, unless it was stopped
					// first.
					if (!repeat) break;
				} //while
			} catch(Exception ex){
				ex.printStackTrace();
			}
		}
		public void requestStop() {
			this.stopped =true;
		}
		/**
		 * An interrupt only cuts the sleep short; the loop goes on and may fire early.
		 */
		private void sleepFor(int millis){
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	} //class TimerTask

} //fsTimer
