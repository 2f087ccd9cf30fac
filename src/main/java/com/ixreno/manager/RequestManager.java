package com.ixreno.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.ixreno.manager.util.AppLog;
import com.ixreno.manager.util.ByteUtils;
import com.clj.fastble.callback.BleWriteFinishCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.exception.OtherException;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RequestManager {

    private BleDevice bleDevice;
    private String serviceUuid = "";
    private String characteristicUuid = "";

    private Queue<byte[]> dataQueue;
    private Map<String, BleWriteFinishCallback> writeCallbacks;

    private HandlerThread handlerThread;
    private Handler handler;

    public RequestManager(BleDevice bleDevice, String serviceUuid, String characteristicUuid) {
        // write puts callbacks on the caller's thread and the handler thread takes them out.
        this.writeCallbacks = new ConcurrentHashMap<>();
        this.bleDevice = bleDevice;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        // The write callbacks read the queue on the library's thread, so it must be safe to read there.
        this.dataQueue = new ConcurrentLinkedQueue<>();

        handlerThread = new HandlerThread("RequestManger");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Message 51 sends the head of the queue, message 52 enqueues new data and message
                // 53 drops the head once its write has ended. All run on the one handler thread,
                // but the write callbacks run on the BLE library's thread, so the queue is a
                // concurrent one.
                if(msg.what == 51){

                    processNextWrite();

                } else if(msg.what == 52){

                    byte[] data = (byte[]) msg.obj;
                    // The data being written stays at the head until its write ends, so an empty
                    // queue means no write chain is running, and only then is a send scheduled.
                    // Otherwise the data waits until the current write's end schedules the next
                    // send.
                    if(dataQueue.size() == 0){
                        dataQueue.offer(data);
                        Message writeRequest = handler.obtainMessage(51);
                        handler.sendMessageDelayed(writeRequest, 5L);
                    } else {
                        dataQueue.offer(data);
                    }
                } else if(msg.what == 53){

                    dataQueue.poll();
                    if(dataQueue.size() > 0){
                        processNextWrite();
                    }
                }
            }


        };
    }

    public void write(byte[] data, BleWriteFinishCallback callback){
        if(callback != null){
            // Callbacks are keyed by the array's identity hash, not its contents. Writing the same
            // array again before it is sent replaces the earlier callback, and equal contents in
            // different arrays get separate entries.
            writeCallbacks.put(String.valueOf(data.hashCode()), callback);
        }
        Message message = handler.obtainMessage(52);
        message.obj = data;
        handler.sendMessage(message);
    }

    private void processNextWrite(){

        if(dataQueue == null) return;

        AppLog.info(getTag(),  "writeRequest  mDataQueue: " + dataQueue);

        byte[] data = dataQueue.peek();

        if(data == null){
            AppLog.error(getTag(), "writeRequest data is empty");
            return;
        }

        // The callback is removed when its data is written, so each registered callback is used
        // for at most one write.
        BleWriteFinishCallback rawCallback = writeCallbacks.remove(String.valueOf(data.hashCode()));

        writeCharacteristic(data, true, false, BleManager.getInstance().getPacketSize(),
                new BleWriteFinishCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        AppLog.info(getTag(), data +
                                " onWriteSuccess current:" + current + "  total:" + total + "  justWrite:" +
                                ByteUtils.toHex(justWrite));

                        if(rawCallback != null){
                            rawCallback.onWriteSuccess(current, total, justWrite);
                        }
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        AppLog.error(getTag(), data + " onWriteFailure:" + exception.getDescription());

                        if(rawCallback != null){
                            rawCallback.onWriteFailure(exception);
                        }

                        // Failure moves on to the next queued item, so one failed write does not
                        // stall the queue.
                        Message message = handler.obtainMessage(53);
                        handler.sendMessageDelayed(message, 5L);
                    }

                    @Override
                    public void onWriteFinished(int status) {
                        AppLog.info(getTag(), "onWriteFinished" +  "   " + data + "   mDataQueue: " + String.valueOf(dataQueue));
                        // The chain continues only while data remains. When the queue drains, the
                        // next write call starts a new chain.
                        Message message = handler.obtainMessage(53);
                        handler.sendMessageDelayed(message, 5L);
                    }
                });
    }




    private void writeCharacteristic(byte[] data, boolean withResponse,
                                     boolean isQueue, long maxPackageSize,
                                     BleWriteFinishCallback callback) {

        // This returns without calling the callback, so the data stays at the head of the queue
        // and nothing after it is sent.
        if (bleDevice == null || TextUtils.isEmpty(serviceUuid) ||
                TextUtils.isEmpty(characteristicUuid)) {
            AppLog.error(getTag(), "writeCharacteristic return" );
            return;
        }


        // A null callback throws instead of failing quietly, because the queue relies on it to
        // advance.
        if (callback == null) {
            throw new IllegalArgumentException("BleWriteCallback can not be Null!");
        }

        if (data == null) {
            AppLog.error(getTag(), "data is Null!");
            callback.onWriteFailure(new OtherException("data is Null!"));
            return;
        }

        com.clj.fastble.BleManager.getInstance().write(bleDevice, serviceUuid,
                characteristicUuid, data, withResponse, isQueue,
                maxPackageSize, callback);
    }


    private String getTag() {
        if (bleDevice == null) return "RequestManger";
        return "RequestManger" + " [" + bleDevice.getMac() + "] ";
    }

    /**
     * After this, pending writes are dropped and their callbacks never fire.
     */
    public void release(){
        handlerThread.quit();
        handler.removeCallbacksAndMessages(null);
    }
}
