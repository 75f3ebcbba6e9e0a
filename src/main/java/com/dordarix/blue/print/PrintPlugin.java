/*
 * Maps command names to Bluetooth printer operations and reports outcomes as map events, most with
 * type, id and msg keys; found devices use type, name and mac instead. Method g routes each
 * command. printCreate must come first, because initBluetooth sets printer and bluetoothAdapter
 * and registers receiver, which then turns discovery results and adapter state changes into
 * events. All events go through the static eventSink, which streamHandler sets and clears; while
 * it is null, sendEvent only logs. Work done on background threads (disconnect, printData) posts
 * its result maps to handler, which calls sendEvent on the main looper.
 */
package com.dordarix.blue.print;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import image.PinImageBuilder;
import image.TsplImageBuilder;

import m8.a_2;

import printer.BluetoothConnector;
import printer.BluetoothDeviceInfo;
import printer.Printer;
import printer.TaskExecutor;

import r8.d_2;
import r8.j_2;
import r8.k_2;

public class PrintPlugin implements a_2, k_2.c_2 {

    public k_2 channel;
    public String tag = "BluePrint";
    /**
     * Holds the devices found in the current search, since startSearch clears it; it is kept
     * sorted and is used here only to skip duplicate keys.
     */
    public List<BluetoothDeviceInfo> devices = new ArrayList<>();
    public BluetoothAdapter bluetoothAdapter;                                                      //蓝牙适配器
    public Context context;                                                                        //上下文
    public Printer printer = null;                                                                 //在打印业务中操作打印机
    /**
     * Static, so the static sendEvent can read it and the link command can hand it to
     * BluetoothConnector.
     */
    public static d_2.b_2 eventSink;

    /**
     * Gates receiver: while false, only adapter state changes get through.
     */
    public Boolean searching = false;                                                              //标记是否在搜索
    /**
     * Taken from the link command's mac argument and reported by getConnectState while connected.
     */
    public String macAddress = "";                                                                 //当前连接的mac地址
    public BluetoothConnector connector = null;                                                    //当前连接器

    @Override
    public void d(a_2.b_2 binding) {
        context = binding.a();
        channel = new k_2(binding.b(), "print");
        //设置flutter 调用java代码回调
        channel.e(this);

        //定义信息流事件通道
        new d_2(binding.b(), "com.dordarix.blue.print/msg").d(streamHandler);
    }

    @Override
    public void s(a_2.b_2 binding) {
        // Passes null where d passed this; the receiver stays registered until destroy unregisters
        // it.
        channel.e(null);
    }

    /**
     * a stores the given sink in the static eventSink and c clears it, so events are delivered
     * only between those two calls.
     */
    public d_2.d_3 streamHandler = new d_2.d_3() {
        @Override
        public void a(Object arguments, d_2.b_2 eventSink) {
            setEventSink(eventSink);
        }

        @Override
        public void c(Object arguments) {
            setEventSink(null);
        }
    };

    @Override
    public void g(j_2 call, k_2.d_2 result) {
        Log.e("打印 onMethodCall 命令：", call.a);
        // Matched commands answer through sendEvent events; only unmatched names reach result.c().
        if (call.a.equals("printCreate")) {
            //初始化蓝牙
            initBluetooth();
        } else if (call.a.equals("search")) {//搜索蓝牙
            startSearch();                 //开始搜索
        } else if (call.a.equals("stopSearch")) {//停止搜索
            stopSearch();
        } else if (call.a.equals("link")) {
            try {
                //根据mac地址连接设备
                macAddress = (String) call.a("mac");
                if (macAddress == null) {
                    sendEvent(buildResult("link", "-1", "mac地址错误"));
                    return;
                }

                // BluetoothConnector receives the sink directly, so a connection is only attempted
                // once a sink is set; otherwise the id is -9.
                if (eventSink != null) {
                    // Each link builds a new connector and overwrites the previous reference; it
                    // is given the printer set by printCreate.
                    connector = new BluetoothConnector(context, printer, eventSink);
                    connector.connect(macAddress);
                } else {
                    sendEvent(buildResult("link", "-9", "正在初始化,请稍后。"));
                }
            } catch (Exception e) {
                sendEvent(buildResult("link", "-4", "连接打印机失败" + e.toString()));
            }
        } else if (call.a.equals("closeLink")) {
            disconnect(); //断开链接
        } else if (call.a.equals("printContent")) {
            byte[] data = (byte[]) call.a("data");
            // Returns at once; the send runs on TaskExecutor and its result arrives later as an
            // event.
            printData(data); //打印内容
        } else if (call.a.equals("destroy")) {
            destroy();//生命周期结束时调用
        } else if (call.a.equals("getConnectState")) {
            // A connected printer reports id 1 with the saved mac; no printer, or one that is not
            // connected, reports 0.
            if (printer != null) {
                if (printer.isConnected()) {
                    sendEvent(buildResult("getConnectState", "1", macAddress));
                } else {
                    sendEvent(buildResult("getConnectState", "0", "未连接"));
                }
            } else {
                sendEvent(buildResult("getConnectState", "0", "未连接"));
            }
        } else if (call.a.equals("getPinPicByteData")) {
            byte[] data = (byte[]) call.a("data");
            // The cast unboxes an Integer; the decoded bitmap and both sizes go to
            // PinImageBuilder, and the string it returns is sent as msg.
            int width = (int) call.a("width");
            int height = (int) call.a("height");
            String content = PinImageBuilder.build(BitmapFactory.decodeStream(new ByteArrayInputStream(data)), width, height);
            sendEvent(buildResult("getPinPicByteData", "1", content));
        } else if (call.a.equals("getTsplPicByteData")) {
            byte[] data = (byte[]) call.a("data");
            // Only width is read for this format; the builder's output string is sent back as msg.
            int width = (Integer) call.a("width");
            TsplImageBuilder builder = new TsplImageBuilder();
            builder.addImage(10, 10, width, BitmapFactory.decodeStream(new ByteArrayInputStream(data)));
            String content = builder.build();
            sendEvent(buildResult("getTsplPicByteData", "1", content));
        } else {
            result.c();
        }
    }

    //用于广播发送信息
    @SuppressLint("CheckResult")
    public static void sendEvent(Map event) {

        // Static so receiver and handler can report without an instance.
        Log.e("打印", "sendEvent 发送信息");
        Log.e("打印", event.toString());

        if (eventSink != null) {
            Log.e("打印", "sendEvent 成功");
            eventSink.a(event);
        } else {
            Log.e("打印", "sendEvent 失败");
        }
    }

    //绑定广播过滤器
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        // Handles the three broadcasts initBluetooth registers; found and finished broadcasts are
        // dropped while searching is false, but state changes always pass the gate.
        @SuppressLint("CheckResult")
        @Override
        public void onReceive(Context context, Intent intent) {
            //未在搜索时忽略搜索广播
            if (!searching && !BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) return;

            String action = intent.getAction();

            //如果找到设备
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // 获取蓝牙设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // 蓝牙设备名字，MAC地址，信号强度
                BluetoothDeviceInfo dev = new BluetoothDeviceInfo();
                // Bundle.getShort gives 0 when the RSSI extra is absent; the value is stored as a
                // string.
                short rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
                // A device with a null name is stored as unKnow but sent to the listener as 未知
                // below.
                if (device != null && device.getName() != null) {
                    dev.setName(device.getName());
                } else {
                    dev.setName("unKnow");
                }
                dev.setAddress(device.getAddress());
                dev.setRssi(rssi + "");
                // A repeat broadcast for a known key returns before adding or sending, so each key
                // is reported at most once per search.
                for (BluetoothDeviceInfo deviceInfo : devices) {//检查如果已经存在，不重复添加
                    if (deviceInfo.getKey().equals(dev.getKey())) return;
                }

                devices.add(dev);                                      //添加对象
                // The list is re-sorted by getSortKey after each insert, but only the new device
                // is sent.
                Collections.sort(devices, new DeviceComparator());     //排序输出

                String name = device.getName() == null ? "未知" : device.getName();
                Map<String, String> msgMap = new HashMap<String, String>();
                msgMap.put("type", "search");
                msgMap.put("name", name);
                msgMap.put("mac", device.getAddress());
                sendEvent(msgMap);   //把数据发送给前台
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {  // 如果搜索完成
                // stopSearch clears searching before it cancels, so the finished broadcast that
                // cancelling produces is dropped and no searchEnd follows it.
                sendEvent(buildResult("searchEnd", "1", "搜索完成"));
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // EXTRA_STATE defaults to ERROR; turning-on and turning-off states send nothing.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (blueState == BluetoothAdapter.STATE_OFF) {
                    sendEvent(buildResult("blueState", "-1", "蓝牙已关闭"));
                }
                if (blueState == BluetoothAdapter.STATE_ON) {
                    sendEvent(buildResult("blueState", "-2", "蓝牙已开启"));
                }
            }
        }
    };

    /**
     * 返回结果
     */
    public Map buildResult(String type, String id, String msg) {
        // Every status event has this shape: id is a string code, "1" for success and negative
        // values for failures.
        Map msgMap = new HashMap();
        msgMap.put("type", type);
        msgMap.put("id", id);
        msgMap.put("msg", msg);
        return msgMap;
    }

    /**
     * 断开打印机连接
     */
    public void disconnect() {
        try {
            // Runs off the calling thread and reports through handler; "closeLink" is reported even
            // when no printer or connection existed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (printer != null && printer.getConnection() != null) {
                        printer.disconnect();
                    }
                    // Posts with what 1, the only code handleMessage handles.
                    handler.sendMessage(handler.obtainMessage(1, buildResult("closeLink", "1", "蓝牙已断开")));
                }
            }).start();
        } catch (Exception ex) {
            // Catches only failures to create or start the thread; exceptions thrown inside run
            // are not caught here.
            Log.e(tag, ex.toString());
        }
    }


    // 创建基础内容，打开蓝牙，绑定广播
    @SuppressLint("MissingPermission")
    public void initBluetooth() {
        // If the shared instance is null, the command reports -1 before the adapter is touched.
        printer = Printer.getInstance();
        if (printer == null) {
            sendEvent(buildResult("printCreate", "-1", "出现错误"));
            return;
        }

        //获取蓝牙适配器
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth; startSearch and stopSearch then skip
        // the adapter calls.
        if (bluetoothAdapter == null) {
            sendEvent(buildResult("printCreate", "-2", "设备不支持蓝牙"));
            return;
        }

        //注册事件
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(receiver, filter);

            // Success is reported before the adapter is enabled; if it is off, blueState -3
            // follows and enable() is requested, and the later STATE_ON broadcast sends blueState
            // -2.
            sendEvent(buildResult("printCreate", "1", "蓝牙初始化成功"));
            if (!bluetoothAdapter.isEnabled()) {
                sendEvent(buildResult("blueState", "-3", "请打开蓝牙"));
                bluetoothAdapter.enable();
            }
        } catch (Exception e) {
            sendEvent(buildResult("printCreate", "-4", "蓝牙打开失败"));
        }
    }

    /**
     * - 开始搜索蓝牙
     */
    @SuppressLint("MissingPermission")
    public void startSearch() {
        // The list is cleared even without an adapter; searching is set before startDiscovery so
        // the first found broadcast is not dropped.
        devices.clear();                                 //清空设备
        if (bluetoothAdapter != null) {
            searching = true;
            bluetoothAdapter.startDiscovery();
        }
    }

    /**
     * - 结束搜索
     */
    @SuppressLint("MissingPermission")
    public void stopSearch() {
        try {
            // Cleared before cancelling so search broadcasts arriving afterwards are ignored.
            searching = false;
            if (bluetoothAdapter != null)
                bluetoothAdapter.cancelDiscovery();
            sendEvent(buildResult("stopSearch", "1", "搜索已停止"));
        } catch (Exception e) {
            Log.e(tag, e.toString());
            sendEvent(buildResult("stopSearch", "-1", "发生错误"));
        }
    }

    /**
     * 在主线程发送事件
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Other message codes are ignored.
            switch (msg.what) {
                case 1:
                    // Each sender in this class puts a buildResult map in obj, so this unchecked
                    // cast holds.
                    sendEvent((Map<String, String>) msg.obj);
                    break;
            }
        }
    };

    /*
     * 在后台线程发送打印指令数据
     */
    public void printData(byte[] data) {
        // Every outcome is posted to handler as what 1, so sendEvent runs on the main looper
        // rather than on this worker thread.
        TaskExecutor.getInstance().execute(() -> {
            try {
                // Without a connection the result is printContent -1 and nothing is sent; a null
                // printer throws here and ends in the generic catch as blueState -4.
                if (printer.getConnection() == null) {
                    handler.sendMessage(handler.obtainMessage(1, buildResult("printContent", "-1", "设备不支持蓝牙")));
                    return;
                }
                // The boolean from send decides the id: true gives 1 and false gives -2.
                if (printer.getConnection().send(data)) {
                    Message msgObj = handler.obtainMessage();
                    msgObj.what = 1;
                    msgObj.obj = buildResult("printContent", "1", "发送完成");
                    handler.sendMessage(msgObj);
                } else {
                    Message msgObj = handler.obtainMessage();
                    msgObj.what = 1;
                    msgObj.obj = buildResult("printContent", "-2", "发送失败");
                    handler.sendMessage(msgObj);
                }
            } catch (IOException e) {               //发送数据一定要放Try块里
                // An IOException from send reports blueState -3, the same id initBluetooth uses
                // for a disabled adapter; any other exception reports -4.
                Message msgObj = handler.obtainMessage();
                msgObj.what = 1;
                msgObj.obj = buildResult("blueState", "-3", "打印断开");
                handler.sendMessage(msgObj);
            } catch (Exception e) {
                Message msgObj = handler.obtainMessage();
                msgObj.what = 1;
                msgObj.obj = buildResult("blueState", "-4", "打印断开");
                handler.sendMessage(msgObj);
            }
        });
    }

    /**
     * Activity 生命周进入OnDestroy时调用
     */
    public void destroy() {
        try {
            // Same order as stopSearch: the flag drops late search broadcasts before the receiver is
            // unregistered.
            searching = false;
            if (bluetoothAdapter != null) bluetoothAdapter.cancelDiscovery();
            // receiver is a final field, so this check always passes; if the receiver was never
            // registered, or destroy runs twice, unregisterReceiver throws and destroy -1 is
            // reported.
            if (receiver != null) context.unregisterReceiver(receiver);
            sendEvent(buildResult("destroy", "1", "蓝牙已退出"));
        } catch (Exception e) {
            Log.e(tag, e.toString());
            sendEvent(buildResult("destroy", "-1", "发生错误"));
        }
    }

    public static class DeviceComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            // Raw Comparator: anything other than BluetoothDeviceInfo throws ClassCastException;
            // devices sort ascending by getSortKey.
            BluetoothDeviceInfo device1 = (BluetoothDeviceInfo) o1;
            BluetoothDeviceInfo device2 = (BluetoothDeviceInfo) o2;
            return device1.getSortKey().compareTo(device2.getSortKey());
        }
    }

    public static d_2.b_2 setEventSink(d_2.b_2 sink) {
        // Assigns and returns the sink; streamHandler's a passes its sink and c passes null.
        return eventSink = sink;
    }


}
