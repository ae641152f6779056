/*
 * Builds command packets for the device and hands each one to the CommandFramework given to the
 * constructor. Each method picks a 16-bit function code, packs any int argument into a payload,
 * and calls one of the framework's write overloads. FileWrite turns an input stream into a series
 * of file-creation packets. The boolean methods return true whatever the write does.
 */
package com.cymevan.spritzer.commandframework;

import com.cymevan.spritzer.commandframework.util.CmdFwLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Spritzerコマンド群
 */
public class SpritzerCommandApi {
	
	//呼び出し元
    private CommandFramework mCmdFW;
    
    //コンストラクタ==============================================================
    public SpritzerCommandApi(CommandFramework cmdFW) {
        // Every command goes through this shared framework, so it must not be null before any
        // method is called.
        mCmdFW = cmdFW;
    }
    //APIFunction番号 ==============================================================
    private static final short SPRITZER_NULL_COMMAND =0x0000;
    private static final short SPRITZER_RESET_DEVICE=0x0001;
    private static final short SPRITZER_REGIST_EVENT_CODE =0x0002;
    private static final short SPRITZER_UNREGIST_EVENT_CODE =0x0003;
    private static final short SPRITZER_POWER_OFF=0x0004;
    private static final short SPRITZER_GET_BATTERY_INFO =0x0005;
    private static final short SPRITZER_ENABLE_SENSORS =0x0021;
    private static final short SPRITZER_DISABLE_SENSORS =0x0022;
    private static final short SPRITZER_ENABLE_ACTIVITIES =0x0025;
    private static final short SPRITZER_DISABLE_ACTIVITIES =0x0026;
    private static final short SPRITZER_CREATE_FILE =0x0014;
    private static final short SPRITZER_UPDATE_FIRMWARE =0x0011;
    private static final short SPRITZER_ENABLE_VOICE_ACTIVITIES =0x002B;
    private static final short SPRITZER_DISABLE_VOICE_ACTIVITIES =0x002C;
    
    /**
     * The int is packed as 4 little-endian bytes, so a flag of 0x00000102 is sent as 02 01 00 00.
     * The sensor, activity and event methods below send their argument the same way.
     */
    public boolean DisableSensors(int sensor_flag) {
    	ByteBuffer bb = ByteBuffer.allocate(4);
    	bb.order(ByteOrder.LITTLE_ENDIAN);
    	bb.putInt(sensor_flag);
    	mCmdFW.write(SPRITZER_DISABLE_SENSORS, true, 4, bb.array());
    	return true;
    }
	public boolean EnableSensors(int sensor_flag) {
		ByteBuffer bb = ByteBuffer.allocate(4);
    	bb.order(ByteOrder.LITTLE_ENDIAN);
    	bb.putInt(sensor_flag);
		mCmdFW.write(SPRITZER_ENABLE_SENSORS, true, 4, bb.array());
		return true;
	}
    public boolean DisableVoiceActivity(int flag) {
    	ByteBuffer bb = ByteBuffer.allocate(4);
    	bb.order(ByteOrder.LITTLE_ENDIAN);
    	bb.putInt(flag);
    	mCmdFW.write(SPRITZER_DISABLE_VOICE_ACTIVITIES, true, 4, bb.array());
    	return true;
    }
	public boolean EnableVoiceActivity(int flag) {
		ByteBuffer bb = ByteBuffer.allocate(4);
    	bb.order(ByteOrder.LITTLE_ENDIAN);
    	bb.putInt(flag);
		mCmdFW.write(SPRITZER_ENABLE_VOICE_ACTIVITIES, true, 4, bb.array());
		return true;
	}
	public boolean EnableActivity(int flag) {
		ByteBuffer bb = ByteBuffer.allocate(4);
    	bb.order(ByteOrder.LITTLE_ENDIAN);
    	bb.putInt(flag);
		mCmdFW.write(SPRITZER_ENABLE_ACTIVITIES, true, 4, bb.array());
		return true;
	}
	public boolean DisableActivity(int flag) {
		ByteBuffer bb = ByteBuffer.allocate(4);
    	bb.order(ByteOrder.LITTLE_ENDIAN);
    	bb.putInt(flag);
		mCmdFW.write(SPRITZER_DISABLE_ACTIVITIES, true, 4, bb.array());
		return true;
	}

	public boolean GetFirmwareVersion() {
		// Sends the null function code 0x0000 with an empty payload, using the five-argument
		// write.
		mCmdFW.write(SPRITZER_NULL_COMMAND, true, 0, null,true);
		return true;
	}

	public boolean UpdateFirmware() {
		mCmdFW.write(SPRITZER_UPDATE_FIRMWARE, false, 0, null);


		return true;
	}

    public boolean StopWriteFile(){
    	// Clears the framework's queue and returns true.
    	mCmdFW.clearQue(true);
    	return true;
    }

	/**
	 * Each packet is 1 flag byte, then a 31-byte name field, then up to 2016 data bytes, which
	 * fits the 2048-byte buffer. For a 5000-byte stream, the reads return 2016, 2016 and 968, and
	 * then -1. That sends three packets and returns 3.
	 */
	public int FileWrite(byte flag, String filename, InputStream dataInput) {
		//[file_flags(1byte)]リファレンス参照
		// [file_name(File Name Size -1byte)]ファイルのデータをすべて埋めておくこと
		// [file_data]
		byte[] data = new byte[2048-32];
		byte[] out = new byte[2048];
		int len =0;
		int total = 0;
		int sectionCount = 0;

		// Called once before the loop, so this happens before the first chunk of the file is
		// written.
		mCmdFW.resetSeqNum();
		// The name is encoded with the platform default charset, and the resulting bytes, not the
		// characters, fill the name field.
		byte[] filename_b = filename.getBytes();
		while(true){
			try {
				len = dataInput.read(data);
				// すべて読み終えれば-1がかえってくる。
				if(len<0){
					if(sectionCount>0)
						return sectionCount;
					// With an empty stream, the first read returns -1 while sectionCount is 0. So
					// one packet with a header and no data is still sent, and the next pass
					// returns 1.
					len = 0;
				}
				//先頭にflagをいれる。
				for(int i = 0 ; i<1 ;i++){
					out[i]=flag;
				}
				//ファイル名をいれる
				for(int i = 0 ; i<filename_b.length ;i++){
					out[i+1]=filename_b[i] ;
				}
				//残った文字列に関しては0で埋めておく。
				for(int i = filename_b.length ; i<31 ;i++){
					out[i+1]=(byte)0x00 ;
				}
				for(int i = 0 ; i<len ;i++){
					out[i+32]=data[i];
				}

				CmdFwLog.d("SpritzerCommandApi", (1+31+len)+"");
				// The declared length counts only the filled part of out. Bytes left over from a
				// longer earlier chunk sit past that length.
				mCmdFW.write(SPRITZER_CREATE_FILE, true, 1+31+len, out, false, true);
				total+=len;
				sectionCount++;
				CmdFwLog.d("SpritzerCommandApi", total+"");
				//2回目以降の送信ではflagを1にする
				flag = 1;
			} catch (IOException e) {
				e.printStackTrace();
				// A read failure returns -1, even if some chunks were already sent.
				return -1;
			}
		}
	}

	public boolean ReadFile(String filename, OutputStream dataOutput) {

		return true;
	}

	public boolean RemoveFile(String filename) {

		return true;
	}

	public boolean PowerOff() {
		mCmdFW.write(SPRITZER_POWER_OFF, true, 0, null,true);
		return true;
	}

	public boolean GetBatteryInfo() {
		mCmdFW.write(SPRITZER_GET_BATTERY_INFO, true, 0, null,true);
		return true;
	}

	public boolean ResetDevice() {
		mCmdFW.write(SPRITZER_RESET_DEVICE, false, 0, null,true);
		return true;
	}

	public boolean ResisterEvent(int event) {
		ByteBuffer bb = ByteBuffer.allocate(4);
    	bb.order(ByteOrder.LITTLE_ENDIAN);
    	bb.putInt(event);
		// The event code is sent as a 4-byte little-endian payload through the five-argument
		// write. UnresisterEvent sends its code the same way.
		mCmdFW.write(SPRITZER_REGIST_EVENT_CODE, true, 4, bb.array(),true);
		return true;
	}

	public boolean UnresisterEvent(int event) {
		ByteBuffer bb = ByteBuffer.allocate(4);
    	bb.order(ByteOrder.LITTLE_ENDIAN);
    	bb.putInt(event);
		mCmdFW.write(SPRITZER_UNREGIST_EVENT_CODE, true, 4, bb.array(),true);
		return true;
	}















}
