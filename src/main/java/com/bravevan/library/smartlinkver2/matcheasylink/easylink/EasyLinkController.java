/*
 * Runs one EasyLink discovery round: start(InetAddress) creates an EasyLinkSender, hands it this
 * controller and submits it to a cached thread pool. Replies reach onPacket, which decodes them on
 * the pool and passes the text to handleResponse. The first reply that EasyLinkParser accepts
 * turns listening off. That reply also records the security mode for its host and publishes the
 * parsed map to EasyLinkResultStore.
 */
package com.bravevan.library.smartlinkver2.matcheasylink.easylink;

import android.content.Context;

import com.bravevan.library.smartlinkver2.link.result.EasyLinkResultStore;
import com.galsaza.action.log.LogUtil;
import com.galsaza.action.security.SecurityModeStore;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * start(InetAddress) overloads Thread.start() rather than overriding it, so only a plain start()
 * call runs run().
 */
public class EasyLinkController extends Thread {
    Context context;
    public  EasyLinkController(Context context)
    {
        this.context = context;
    }

	
	/**
	 * Replaced on every start call and null until the first one, so stopSender needs start to have
	 * run.
	 */
	EasyLinkSender sender;
	public void start(InetAddress localSocketAddress){

		/* Start the sender and run it on the executor */
		sender = new EasyLinkSender();
		// If sender.start throws, the exception is only printed and the sender is still submitted
		// below.
		try{
			sender.start(localSocketAddress, this);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		this.getExecutor().execute(sender);
	}
	
	public EasyLinkSender getSender()
	{
		return sender;
	}
	@Override
	public void run(){
		// No Runnable target was given to the Thread constructor, so super.run() does nothing
		// here.
		super.run();

		/* Start listening for device responses */
		this.startListening(); 
	}

	public void stopSender(){
		/* Stop the sender */
		this.getSender().stop();
	}
	
	
	/**
	 * Starts true, so replies are accepted right after construction even before startListening is
	 * called.
	 */
	private boolean listening = true;
	public void startListening(){
		this.setListening(true);
	}
	
	public synchronized void setListening(boolean status) {
		this.listening = status;
	}
	
	public boolean isListening(){
		return this.listening;
	}

	/**
	 * Returns at once; decoding and handling run on a pool thread, using only the received offset
	 * and length of the buffer and the platform default charset.
	 */
	public void onPacket(final DatagramPacket packet) {
		this.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				String data = new String(packet.getData(), packet.getOffset(), packet.getLength());
				handleResponse(data);
			}
		});
	}
	
	/**
	 * Synchronized so that concurrent pool tasks cannot both pass the listening check, which keeps
	 * this to one stored result per listening period.
	 */
	private synchronized void handleResponse(String data){
		if(!this.isListening())
			return;
		
		LogUtil.AppLogger.debug("EZLINK","received--"+data);
		
		Map<String, Object> parsedResponse = EasyLinkParser.parseResponse(data);
		
		
		if(parsedResponse != null){
			/* Stop listening for further responses */
			this.setListening(false);
			// Cannot be null here, because the parser returns a map only when it contains IP.
			String hostName = parsedResponse.get("IP").toString();
			Object securityMode = parsedResponse.get("SECURITY_MODE");
			LogUtil.AppLogger.info("EZLINK","获得设备IP,  通知设备 command=EasyLinkResponseStop");
			/* A reply without a SERVER line names no security mode */
			if(securityMode != null)
				SecurityModeStore.setSecurityMode(hostName, securityMode.toString());

			EasyLinkResultStore.getInstance().setResult(parsedResponse);
		}
	}
	/**
	 * Cached pool shared by the sender and every packet-handling task; threads are created on
	 * demand.
	 */
	ExecutorService executor = Executors.newCachedThreadPool();
	
	/**
	 * Get the thread pool executor
	 */
	private ExecutorService getExecutor() {
		return executor;
	}
}
