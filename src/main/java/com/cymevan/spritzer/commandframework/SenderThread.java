/*
 * Serializes outgoing commands to the output stream on one thread. Callers enqueue binary packets
 * into three priority queues or text commands into a separate queue under queLock. The run loop
 * takes at most one of each per pass, text first. Every send blocks in the ReceiverThread
 * rendezvous until a reply matches or the one-second default timeout passes, so only one command
 * is in flight at a time.
 */
package com.cymevan.spritzer.commandframework;

import com.cymevan.spritzer.commandframework.util.CmdFwLog;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public class SenderThread extends Thread {

	//優先度別送信用キュー -----------------------
	private LinkedList<CommandFramework.CommandPacket> nomal_que = new LinkedList<CommandFramework.CommandPacket>();
    private LinkedList<CommandFramework.CommandPacket> low_priority_que = new LinkedList<CommandFramework.CommandPacket>();
    private LinkedList<CommandFramework.CommandPacket> emergency_que = new LinkedList<CommandFramework.CommandPacket>();
    //Suzaku用キュー：文字列コマンド
    private LinkedList<CommandFramework.SuzakuCommandPacket> suzaku_command_queue = new LinkedList<CommandFramework.SuzakuCommandPacket>();
    //キュー操作用ロック
    private final Object queLock = new Object();
    //------------------------------------- 

    //スレッド通信部分
    private ReceiverThread rcvThread;
    //データ送信部分==============
	private OutputStream oStream;
	private static final String TAG = "Sender Thread";
    //=====================
    //イベント通信部
    private EventDispatcher eventDispatcher;
	/**
	 * Cleared by shutdown(); the loop ends after its current pass, which may include a reply wait.
	 */
	boolean mContinuing;

	/**
	 * Sequence number stamped on the next binary packet; it only grows in send() and goes back to
	 * 0 through resetSeqNum().
	 */
	short seq_num;
	public SenderThread(OutputStream oStream, ReceiverThread rcvThread) {
		super();
		mContinuing = true;
		this.oStream = oStream;
		seq_num = 0;
		this.rcvThread = rcvThread;
		this.eventDispatcher = EventDispatcher.getDispatcher();
	}
	


	/**
	 * Execute String Command(for Suzaku)
	 * @return false if no String command exists in the queue.
	 */
	private synchronized boolean sendSuzakuCommand(){
		CommandFramework.SuzakuCommandPacket out;
		try{
			synchronized (queLock) {
				// remove() throws on an empty queue, which is reported as a false return instead
				// of sending.
				out = suzaku_command_queue.remove();
			}
		}catch(NoSuchElementException e){
			CmdFwLog.e(TAG, "Exception polling from queue",e);
			return false;
		}
		CmdFwLog.v(TAG, "send header: " + Arrays.toString(out.getHeader().getBytes()));
		CmdFwLog.v(TAG, "send body: " + Arrays.toString(out.getPayload().getBytes()));
		try {
			// Wire form is header, then a space and the payload only when the body size is
			// nonzero, then CRLF.
			oStream.write(out.getHeader().getBytes());
			if(out.getBodySize() != 0){
				oStream.write(" ".getBytes());
				oStream.write(out.getPayload().getBytes());
			}
			oStream.write("\r\n".getBytes());
		} catch (IOException e) {
			CmdFwLog.e(TAG, "Exception during write", e);
			eventDispatcher.dispatchConnectionEvent(0);
		}
		// Blocks for up to the default timeout even if the write failed above.
		rcvThread.getRendezvousSuzaku().rendezvousReply(out.getHeader());
		return true;
		
	}
	
	void clearLowQue() {
		synchronized (queLock) {
			low_priority_que.clear();
		}
	}

	void clearNormalQue() {
		synchronized (queLock) {
			nomal_que.clear();
		}
	}

	synchronized void resetSeqNum() {
		seq_num = 0;
	}


	/**
	 * Execute CommandFW Commnd
	 * @return false if the queue was empty or the reply to this packet was received
	 */
	synchronized boolean send(){
		CommandFramework.CommandPacket out;
		// The queue is chosen and the packet removed in one queLock block, so a concurrent write()
		// cannot be seen half-applied.
		try {
			synchronized (queLock) {
			if(emergency_que.size() != 0)
				out = emergency_que.remove();
			else if(nomal_que.size() != 0) 
				out = nomal_que.remove();
			else 
				out = low_priority_que.remove();
			}

		} catch (NoSuchElementException e) {
			CmdFwLog.e(TAG, "Exception polling from queue",e);
			return false;
		}

		CmdFwLog.v(TAG, "send header: " + Arrays.toString(out.getHeader().header_stream));
		CmdFwLog.v(TAG, "send body: " + Arrays.toString(out.getBody()));
		// The packet gets the current number and the counter then moves on, e.g. a packet stamped
		// 5 leaves seq_num at 6.
		out.getHeader().setSeqNum(seq_num);
		seq_num++;
		try {
			CmdFwLog.d(TAG,Arrays.toString(out.getHeader().getHeaderStream()));

			oStream.write(out.getHeader().getHeaderStream());
			if(out.getHeader().getBodySize() != 0){
				oStream.write(out.payload,0,out.getHeader().getBodySize());
			}
			// The trailer is the packet's stored CRC converted to bytes by CalcCRC16.
			oStream.write(CalcCRC16.convertCrc(out.crc));
		} catch (IOException e) {
			CmdFwLog.e(TAG, "Exception during write", e);
			eventDispatcher.dispatchConnectionEvent(0);
		}
		
		//返事が必要なら処理する
		if(out.getHeader().isNeedReply()){
			// Waits on the packet's command ID, not on its sequence number.
			CommandFramework.ReplyPacket reply = rcvThread.getRendezvous().rendezvousReply(out.getHeader().getCommandID());
			//返信を処理
			if(reply != null){
				//実はシーケンス番号の確認作業
				//自分の送ったパケットに対する返答かどうか判別
				//返信のシーケンスは自分の送ったシーケンス
				if(reply.getHeader().getSeqNum() == seq_num - 1 ){
					// With the packet stamped 5 and seq_num now 6, a reply carrying 5 returns
					// false; a reply with another number, a timeout or a packet needing no reply
					// returns true.
					return false;
				}

			}else{

				return true;
			}
		}
		return true;
	}


	@Override
	public void run() {

		mContinuing = true;
		while(mContinuing){
			boolean hasSuzaku;
			boolean hasPacket;
			synchronized (queLock) {
				// Queue state is sampled once under the lock; the send methods then lock again to
				// remove.
				hasSuzaku = suzaku_command_queue.size() != 0;
				hasPacket = emergency_que.size() != 0 || nomal_que.size() != 0 || low_priority_que.size() != 0;
			}
			if(!hasSuzaku && !hasPacket) {
				//キューが空だと
				try {
					// Polls every 100 ms while all queues are empty.
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			// At most one text command and one binary packet go out per pass, text first.
			if(hasSuzaku){
				sendSuzakuCommand();
			}
			if(hasPacket){
				send();
			}

		}
	}

	public void shutdown() {
		mContinuing = false;
	}





	/**
	 * write 関数. Spritzerコマンドのみ入れられる
	 * 
	 * @param packet 送信するパケット
	 * @param IS_EMERGENCY 緊急送信用プライオリティオン
	 * @param IS_LOW　低プライオリティ
	 * それ以外はノーマル
	 * @return true if queue insert
	 */
	public boolean write(CommandFramework.CommandPacket packet,boolean IS_EMERGENCY,boolean IS_LOW){

		CmdFwLog.v(TAG, "write: "+IS_EMERGENCY+", "+IS_LOW);
		synchronized (queLock) {
		// Emergency wins when both flags are true; with neither set the packet goes to the normal
		// queue.
		if(IS_EMERGENCY)
		{
			if(!emergency_que.offer(packet))
				return false;
		}
		else
		{
			if(IS_LOW)
			{
				if(!low_priority_que.offer(packet))
					return false;
			}
			else
			{

				if(!nomal_que.offer(packet))
					return false;
			}
		}
		}
		return true;


	}

	/**
	 * Stringコマンドを送信
	 * @param command_queue_data
	 * @return false when failed to insert to que
	 */
	public boolean writeSuzakuCommand(CommandFramework.SuzakuCommandPacket command_queue_data) {
		
		synchronized (queLock) {
			// Text commands go into their own queue, apart from the priority order of binary
			// packets.
			return suzaku_command_queue.add(command_queue_data);
		}
	}








}
