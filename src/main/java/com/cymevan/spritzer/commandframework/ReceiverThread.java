/*
 * Reads framed packets from the input stream on its own thread and routes each one either to the
 * binary or the text event dispatcher. Each pass of run() first slides a two-byte window over the
 * stream until a binary (Spritzer) or text (Suzaku) delimiter matches. It then reads the rest of
 * the header into the same buffer and reads the body. Finally it hands replies to the matching
 * rendezvous before dispatching. SenderThread blocks in a rendezvous after writing a command, and
 * this thread wakes it when a reply with the awaited command ID or header string arrives.
 */
package com.cymevan.spritzer.commandframework;

import com.cymevan.spritzer.commandframework.util.CmdFwLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ReceiverThread extends Thread{
	static final String TAG = "Spritzer";
	/**
	 * Cleared on end of stream, IOException or shutdown(); every read loop tests it, so the thread
	 * leaves after the current read returns.
	 */
	private boolean mContinuing;
	InputStream iStream;
	private EventDispatcher eventDispatcher;
	private SuzakuEventDispatcher suzakuEventDispatcher;
	/**
	 * Set by the delimiter search on each pass before the header is parsed; the constructor value
	 * is only a starting point.
	 */
	private CmdType mCmdType;
	private ReplyRendezvous replyRendezvous;
	private ReplyRendezvousSuzaku replyRendezvousSuzaku;

	public ReceiverThread(InputStream iStream) {
		super();
		mContinuing = true;
		mCmdType = CmdType.SUZAKU;
		replyRendezvous = new ReplyRendezvous();
		replyRendezvousSuzaku = new ReplyRendezvousSuzaku();
		this.iStream = iStream;
		this.eventDispatcher = EventDispatcher.getDispatcher();
		this.suzakuEventDispatcher = SuzakuEventDispatcher.getInstance();
	}


	public ReplyRendezvous getRendezvous(){
		return replyRendezvous;
	}

	ReplyRendezvousSuzaku getRendezvousSuzaku(){
		return replyRendezvousSuzaku;
	}

	@Override
	public void run() {
		CmdFwLog.d(TAG, "Start Receiver Thread..");
		eventDispatcher.dispatchConnectionEvent(1);
		mContinuing = true;
		while(mContinuing)
		{
			// The buffer holds 11 bytes, enough for a 10-byte Spritzer header or an 11-byte Suzaku
			// header, and the delimiter bytes stay in its first two slots.
			int header_size = Math.max(10, 11);
			byte[] buffer = new byte[header_size];
			int num_of_received = 0;
			//探索中は1（ずらし幅）、デリミタが見つかったら0
			int finder = 1;
			try{
				//ヘッダーの先頭のデリミタを待ち受ける
				//待ち受けは1バイトずつずらしながら行う
				//で、デリミタが具体的にみつかったら、さらにどっちのコマンドタイプのデリミタか確認する。
				CmdFwLog.d(TAG, "Wait to receive Delimiter...");
				// The window is buffer[0..1]. For the stream X A B, the first read gives X A; if
				// neither check matches, A moves to slot 0 and B is read into slot 1, and the pair
				// A B is tested next.
				while(mContinuing){
					if(finder == 0){
						break;
					} else if (num_of_received == 0) {
						num_of_received += iStream.read(buffer, 0, 2);
					} else if (CmdSuzakuPacketHeader.checkDelimiter(buffer)) {
						mCmdType = CmdType.SUZAKU;
						finder = 0;
					} else {
						
						for (int i = 0; i < finder; i++) {
							buffer[i] = buffer[i+1];
						}
						int l = iStream.read(buffer, finder, 1);

						if(l < 0){
							mContinuing = false;
							eventDispatcher.dispatchConnectionEvent(0);
						}
						// A successful one-byte read makes this 2 again, so the Spritzer test
						// below applies to the shifted window.
						num_of_received = l + 1;
					}
					// The Spritzer test runs right after each read, and the Suzaku test only on
					// the next iteration, so a window matching both is taken as Spritzer.
					if (!(num_of_received == 2)) {
						continue;
					}
					if (!CmdFWPacketHeader.checkDelimiter(buffer)) {
						continue;
					}
					mCmdType = CmdType.SPRITZER;
					finder = 0;
				}


				//次にコマンドタイプに合わせてヘッダーの残りを読み取る

				if(mCmdType == CmdType.SPRITZER){
					//Spritzerの場合は、そのまま受け取る
					CmdFwLog.d(TAG, "Wait to receive Header rest...");
					while(mContinuing && num_of_received < 10){

						// Starts at offset 2 so the delimiter bytes stay in place, and loops
						// because read may return fewer bytes than asked.
						int l=iStream.read(buffer, num_of_received, 10-num_of_received);

						if(l < 0){
							mContinuing = false;
							eventDispatcher.dispatchConnectionEvent(0);
						}
						num_of_received += l;

					}
					CmdFwLog.d(TAG, Arrays.toString(buffer));
					CmdFWPacketHeader header
					= CmdFWPacketHeader.parseHeader(buffer);


					// The extra 2 bytes after the body are read with it into tmp but are not
					// copied into body.
					if(header.isValidPacket() && header.getBodySize() >= 0){
						//ヘッダーを受信したら、その後のボディとCRCも受信する。
						byte[] tmp = new byte [header.getBodySize()+2];
						CmdFwLog.d(TAG, "Wait to receive Body rest...");
						num_of_received =0;
						while(mContinuing && num_of_received < header.getBodySize()+2){

							int l=iStream.read(tmp, num_of_received, header.getBodySize()+2-num_of_received);

							if(l < 0){
								mContinuing = false;
								eventDispatcher.dispatchConnectionEvent(0);
							}
							num_of_received += l;

						}
						CmdFwLog.d(TAG, Arrays.toString(tmp));
						if(mContinuing){
							CmdFwLog.d(TAG, "Dispatch Event...");
							byte[] body = new byte[header.getBodySize()];

							System.arraycopy(tmp, 0, body, 0, header.getBodySize());
							//返信の場合は内部ハンドラにイベントをトス
							if(header.isReplied()){
								// Passing tmp.length - 2 makes the rendezvous copy only the body
								// bytes; the reply still goes to the event dispatcher afterwards.
								replyRendezvous.passOverReply(header,tmp,tmp.length - 2);
								eventDispatcher.dispatchEvent(header,body);
							}else{

								eventDispatcher.dispatchEvent(header,body);
							}
						}
					}else{
						CmdFwLog.d(TAG, "Error Packet\n");
					}
				}else{
					//SPRITZERでないのはSUZAKUしかないからここにくる（仕様）
					CmdFwLog.d(TAG, "Wait for receiving the rest of the header...");
					while(mContinuing && num_of_received < 11){
						//ヘッダーを受信する
						int l = iStream.read(buffer, num_of_received, 11-num_of_received);
						if(l < 0){
							mContinuing = false;
							eventDispatcher.dispatchConnectionEvent(0);
						}
						num_of_received += l;
					}
					CmdFwLog.v(TAG, Arrays.toString(buffer));
					//ここはパケットの生成のみ -- 受信信号確認して，イベント生成，投げる処理はSuzaku用のイベントディスパッチャ．
					CmdSuzakuPacketHeader header= CmdSuzakuPacketHeader.parseHeader(buffer);

					if(header.isValidPacket()){
						byte[] tmp = new byte[64];//充分な大きさ
						num_of_received =0;
						//ボディを受信する
						CmdFwLog.d(TAG, "Wait for receiving the rest of the body...");
						while(mContinuing && num_of_received < 64) {
							// Reads one byte at a time so checkEnd can stop exactly at the packet
							// end without consuming the next packet; at most 64 bytes are taken.
							int l = iStream.read(tmp, num_of_received, 1);
							if(l < 0){
								mContinuing = false;
								eventDispatcher.dispatchConnectionEvent(0);
							}else{
								num_of_received += l;
								if(CmdSuzakuPacketBody.checkEnd(tmp))
									break;
							}
						}
						CmdFwLog.v(TAG, Arrays.toString(tmp));
						if(mContinuing){
							CmdFwLog.d(TAG, "Dispatch Event...");
							// Wakes a sender waiting on this header string before the packet is
							// dispatched.
							if(header.isPacketReply())
								replyRendezvousSuzaku.passOverReply(header);
							suzakuEventDispatcher.dispatchEvent(header,tmp);
						}

					}else{
						CmdFwLog.d(TAG, "Error packet");
					}

				}
			}catch(IOException e){
				// Any read failure ends the thread after reporting connection event 0.
				mContinuing = false;
				e.printStackTrace();
				eventDispatcher.dispatchConnectionEvent(0);
			}
		}
	}


	public void shutdown() {
		mContinuing = false;
		// Null arguments wake any thread blocked in either rendezvousReply; the binary one then
		// returns null because no header was stored.
		replyRendezvous.passOverReply(null,null, 0);
		replyRendezvousSuzaku.passOverReply(null);
	}


	/**
	 * 返信の受信を待つスレッドと受信スレッドを同期させるためのクラス
	 *
	 */
	class ReplyRendezvous {
		/**
		 * Timeout in seconds, as passed to await with TimeUnit.SECONDS.
		 */
		static final long DEFAULT_TIMEOUT = 1;
		final Lock lock = new ReentrantLock();
		final Condition notifyReply  = lock.newCondition();
		short waiting_cid; //-1は無効の印として使う
		CmdFWPacketHeader header;
		byte[] body;
		public ReplyRendezvous() {
			super();
			waiting_cid = -1;
		}
		/**
		 * 受けた受信を渡す関数
		 * @param header
		 */
		public boolean passOverReply(CmdFWPacketHeader header,byte[] body, int size) {
			lock.lock();
			try {
				if(header == null){
					notifyReply.signal();
				}else if(waiting_cid == header.getCommandID() ){
					this.header = header;
					if(size > 0) {
						// Copies the first size bytes, so later changes to the receive buffer do
						// not reach the waiter.
						this.body = Arrays.copyOf(body, size);
					} else {
						this.body = null;

					}
					notifyReply.signal();
					return true;
				}
			} finally {
				lock.unlock();
			}
			return false;
		}

		/**
		 * 同期を開始する関数．返信が渡されるまで待つ．
		 * @return
		 */
		public CommandFramework.ReplyPacket rendezvousReply (short cid) { return rendezvousReply(cid, DEFAULT_TIMEOUT); }
		/**
		 * Blocks for at most timeout seconds; the result is a ReplyPacket if a matching reply was
		 * stored during this wait, or null on timeout, interrupt or shutdown.
		 */
		public CommandFramework.ReplyPacket rendezvousReply (short cid, long timeout) {
			lock.lock();
			try{
				waiting_cid = cid;
				// Clearing header first keeps a reply from an earlier wait from being returned
				// here.
				header = null;
				try {
					notifyReply.await(timeout, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					CmdFwLog.e(TAG, "EEEA", e);
				}
				if(header != null)
					return new CommandFramework.ReplyPacket(header, body);
				return null;
			}finally{
				// Resetting the ID in finally means replies arriving after the wait ends no longer
				// match.
				waiting_cid = -1;
				lock.unlock();
			}
		}
	}

	//SuzakuのReplyは文字列の一致で判断
	class ReplyRendezvousSuzaku {
		static final long DEFAULT_TIMEOUT = 1;
		final Lock lock = new ReentrantLock();
		final Condition notifyReply  = lock.newCondition();
		private String waiting_header;

		public ReplyRendezvousSuzaku() {
			super();
			waiting_header = "";
		}

		/**
		 * Matches on the header string alone and stores nothing, so the waiter only learns that
		 * the wait ended.
		 */
		public boolean passOverReply(CmdSuzakuPacketHeader header) {
			lock.lock();
			try {
				if(header == null){
					notifyReply.signal();
				}else if(waiting_header.equals(header.getHeader())){
					notifyReply.signal();
					return true;
				}
			} finally {
				lock.unlock();
			}
			return false;
		}
		public void rendezvousReply (String header) { rendezvousReply(header, DEFAULT_TIMEOUT); }
		/**
		 * Returns after a matching header arrives, a null wake-up, an interrupt or timeout
		 * seconds, with no way to tell which.
		 */
		public void rendezvousReply (String header, long timeout) {
			lock.lock();
			try{
				waiting_header= header;
				try {
					notifyReply.await(timeout, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					CmdFwLog.e(TAG, "EEEA", e);
				}
			}finally{
				waiting_header = "";
				lock.unlock();
			}
		}
	}



}
