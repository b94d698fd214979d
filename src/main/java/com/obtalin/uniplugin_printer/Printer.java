/*
 * Keeps one printer link open over Bluetooth and sends print data and status queries to it. The
 * link is either a classic RFCOMM socket or a BLE GATT connection, and connect chooses between
 * them from the device type. Results go back through Callback objects held in a map under a key
 * per operation. Most are answered and removed before the method returns, but a BLE connect and a
 * BLE state read are answered later from gattCallback. currentAddress is the shared connection
 * flag: non-empty means connected, and print, getState and isConnect all test it. startSearch
 * feeds devices from both the discovery broadcast and the LE scan into newDevices, which is
 * reported as JSON to a "searchHandler" callback.
 */
package com.obtalin.uniplugin_printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * bluetoothSocket and outputStream are static, so every Printer instance shares the classic link,
 * while currentAddress, isBLE and the GATT fields belong to each instance.
 */
public class Printer {

    // 蓝牙连接socket
    private static BluetoothSocket bluetoothSocket = null;
    // 蓝牙输出流
    private static OutputStream outputStream = null;
    // 打印机蓝牙对象
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    // 当前连接设备地址
    private String currentAddress = "";
    // 当前连接的是否BLE设备
    private boolean isBLE = false;
    /**
     * Set only by registerReceiver and passed by connect to connectGatt, so it stays null until
     * registerReceiver has run.
     */
    private Context context = null;
    // BLE提供的服务
    private BluetoothGattService gattService = null;
    // 我们操作蓝牙
    private BluetoothGatt gatt = null;
    // 服务通道的UUid
    private UUID ble_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    // 写通道的UUid
    private UUID write_UUID = null;
    // 客户端配置的UUID
    private UUID descriptor_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    // 写特征值的UUID
    private String uuid_write = "0000fff2-0000-1000-8000-00805f9b34fb";
    // 传统蓝牙的UUID
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Pending result handlers by operation key ("connect", "print", "getState", "disConnect",
     * "searchHandler"); each key holds one callback, so a second call with the same key replaces
     * the first one.
     */
    private Map<String, Callback> callbacks = new HashMap<String, Callback>();
    // 新搜索设备
    private ArrayList<BluetoothDevice> newDevices = new ArrayList<>();
    // 是否已注册广播
    private boolean initBroadcast = false;
    // BLE连接回调
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // The connect result is not reported here on success; it waits for service discovery,
        // because the link is only usable once the write characteristic has been found.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // 状态的改变
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The outcome arrives in onServicesDiscovered, which answers the pending "connect"
                // callback.
                gatt.discoverServices();
            }
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // isBLE is still true on this path, so disconnect closes and clears gatt,
                // gattService and currentAddress.
                Printer.this.disconnect();
                // A "connect" callback that is still pending means the link dropped before
                // discovery finished, so it is reported as a failed connection and the
                // "disConnect" handler is not called for that drop.
                Callback callback = callbacks.get("connect");
                Log.w("disConnect", "打印机断开--BLE蓝牙");
                if (callback != null) {
                    callback.invoke(new Result<String>(false, "连接失败", ""));
                    callbacks.remove("connect");
                } else {
                    callback = callbacks.get("disConnect");
                    if (callback != null) {
                        callback.invoke(new Result<Boolean>(true, "设备已断开", true));
                        Log.w("disConnect callback", "打印机断开回调成功");
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The field is set before the loop because setCharacteristicNotification and
            // setCharacteristicWrite both act on this.gatt and the first one returns early while
            // it is null.
            Printer.this.gatt = gatt;
            // All three values are reset so that the result depends only on the services found in
            // this discovery.
            Printer.this.gattService = null;
            Printer.this.currentAddress = "";
            Printer.this.write_UUID = null;
            // 获取Gatt的服务
            for (BluetoothGattService ble : gatt.getServices()) {
                // 获取每个大服务中的特征值
                for (BluetoothGattCharacteristic g : ble.getCharacteristics()) {
                    // Both sides are compared as lowercase strings; uuid_write is lowercased in
                    // connect for the same reason.
                    String uuid = g.getUuid().toString().toLowerCase();
                    String infoUUID = Printer.this.ble_UUID.toString().toLowerCase();
                    Log.e("TAG", uuid);
                    // A matching notify characteristic, with the write characteristic below, is
                    // what marks the device as connected: currentAddress is set only here on the
                    // BLE path, and cleared again below when the write characteristic is missing.
                    if (uuid.equals(infoUUID)) {
                        setCharacteristicNotification(g);
                        Printer.this.gattService = ble;
                        Printer.this.currentAddress = gatt.getDevice().getAddress();
                    }
                    // If the notify and write UUIDs are configured to the same value, a single
                    // characteristic takes both branches.
                    if (uuid.equals(Printer.this.uuid_write)) {
                        // 找到写的特征值
                        Printer.this.write_UUID = g.getUuid();
                        setCharacteristicWrite(g);
                    }
                }
            }

            Callback callback = callbacks.get("connect");
            // Success needs both the notify characteristic and the write characteristic; with
            // either one missing, the address is cleared so that print and getState treat the
            // device as not connected.
            if (Printer.this.gattService == null || Printer.this.write_UUID == null) {
                Printer.this.currentAddress = "";
                callback.invoke(new Result<String>(false, "连接失败", ""));
            } else {
                callback.invoke(new Result<String>(true, "连接成功", ""));
            }
            // Removing the key after answering lets a later drop go to the "disConnect" branch of
            // onConnectionStateChange instead of being reported as a failed connect.
            callbacks.remove("connect");

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Write completions are not tracked; bleWrite instead retries writeCharacteristic
            // until it accepts the next packet.
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only a notification that arrives while a "getState" callback is pending is
            // delivered, as raw bytes; notifications at any other time are dropped.
            byte[] arr = characteristic.getValue();
            Callback callback = callbacks.get("getState");
            if (callback != null) {
                callback.invoke(new Result<byte[]>(true, "读取成功", arr));
                callbacks.remove("getState");
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        }
    };

    /**
     * Tries to enable the adapter as soon as the object is built; the result of that attempt is
     * discarded.
     */
    public Printer() {
        // 打开蓝牙
        openBluetooth();
    }

    /**
     * The optional handler is stored under "disConnect" and is invoked when the connected printer
     * drops, both from the GATT callback and from the ACL broadcast.
     */
    public Printer(Callback disConnect) {
        if (disConnect != null) {
            // 把断开连接的callback放入map中
            callbacks.put("disConnect", disConnect);
        }
        // 打开蓝牙
        openBluetooth();
    }

    /**
     * 注册蓝牙广播
     *
     * @param context 上下文环境
     */
    public void registerReceiver(Context context) {
        // The flag makes repeated calls harmless, so the receiver is registered once and the first
        // context is kept.
        if (initBroadcast) {
            return;
        }
        this.context = context;
        // 创建广播接收器过滤器
        IntentFilter filter = new IntentFilter();
        // 添加过滤的Action值
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);      // 连接断开
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);        // 蓝牙状态
        filter.addAction(BluetoothDevice.ACTION_FOUND);                 // 发现远程设备
        // 动态注册广播接收者
        context.registerReceiver(receiver, filter);
        initBroadcast = true;
    }

    /**
     * The receiver is removed from the Context passed here, which should be the one it was
     * registered with, because Android rejects unregistering a receiver that this context does not
     * hold.
     */
    public void unRegisterReceiver(Context context) {
        if (!initBroadcast) {
            return;
        }
        // 注销广播
        context.unregisterReceiver(receiver);
        initBroadcast = false;
    }

    /**
     * 打印文本
     *
     * @param data     需要打印的对象数据
     * @param type     打印类型
     * @param charset  编码字符串
     * @param callback 打印结果回调
     * @throws Exception 回调函数为空
     */
    public void print(List<PrintData> data, String type, String charset, Callback callback) throws Exception {
        // A null or blank charset falls back to "gbk" before it reaches the print util.
        if (charset == null || "".equals(charset.trim())) {
            charset = "gbk";
        }
        // The null check comes before the callback is stored, so no key is registered when it
        // throws.
        if (callback == null) {
            throw new Exception("回调函数callback为空");
        }
        // The key is removed on each exit path below, so it only lives for the duration of this
        // call.
        callbacks.put("print", callback);
        // 判断蓝牙是否打开
        if (!isOpen()) {
            callback.invoke(new Result<String>(false, "蓝牙尚未打开", ""));
            callbacks.remove("print");
            return;
        }
        // 判断设备是否已连接
        if ("".equals(currentAddress)) {
            callback.invoke(new Result<String>(false, "设备尚未连接", ""));
            callbacks.remove("print");
            return;
        }
        try {
            // 创建打印工具
            BasePrintUtil printUtil = PrintFactory.createPrintUtil(type, outputStream, charset);
            if (this.isBLE) {
                // A false result from bleWrite means one packet kept being refused; it is turned
                // into an IOException so that it shares the failure reply with the "service not
                // found" exceptions that bleWrite throws.
                if (!bleWrite(printUtil.assemble(data))) {
                    throw new IOException("bel 打印数据失败");
                }
            } else {
                // 对象根据type类型打印数据
                printUtil.print(data);
            }
        } catch (IOException e) {
            // The exception message is passed as the result data, so the caller can see which step
            // failed.
            callback.invoke(new Result<String>(false, "发送打印数据失败", e.getMessage()));
            callbacks.remove("print");
            return;
        }
        callback.invoke(new Result<String>(true, "打印成功", ""));
        callbacks.remove("print");
    }

    /**
     * 建立连接
     *
     * @param address     设备地址
     * @param ble_UUID    服务通道的UUid
     * @param write_UUID  写通道的UUid
     * @param descriptor_UUID 客户端配置的UUID
     * @param callback    连接结果回调
     * @throws Exception 回调函数为空
     */
    public void connect(String address, String ble_UUID, String write_UUID, String descriptor_UUID, Callback callback) throws Exception {
        if (callback == null) {
            throw new Exception("回调函数callback为空");
        }
        // The callback is registered before any check because the BLE path answers it later from
        // gattCallback.
        this.callbacks.put("connect", callback);
        // 连接的地址为空
        if (address == null || address.isEmpty()) {
            callback.invoke(new Result<String>(false, "地址为空", ""));
            this.callbacks.remove("connect");
            return;
        }
        // 判断蓝牙状态
        if (!isOpen()) {                         // 判断蓝牙设备
            callback.invoke(new Result<String>(false, "蓝牙尚未打开", ""));
            this.callbacks.remove("connect");
            return;
        }
        // 获取连接的设备信息
        BluetoothDevice bluetoothDevice = null;
        try {
            // getRemoteDevice rejects a malformed address with an exception; that is caught here,
            // leaving the device null so the caller gets "找不到该设备".
            bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bluetoothDevice == null) {
            callback.invoke(new Result<String>(false, "找不到该设备", ""));
            this.callbacks.remove("connect");
            return;
        }
        // 判断是否是BLE设备
        this.isBLE = bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE;
        if (this.isBLE) {
            // 判断 BLE UUID
            // 前端传来BLE设备的设置值，基于前端传的来配置通道
            if (ble_UUID != null && !"".equals(ble_UUID)) {
                // The overrides replace the fields, so they also apply to later connects that pass
                // no UUIDs.
                this.ble_UUID = UUID.fromString(ble_UUID);
            }
            // 是否存在写的UUID
            if (write_UUID != null && !"".equals(write_UUID)) {
                // Lowercased to match the lowercase comparison in onServicesDiscovered.
                this.uuid_write = write_UUID.toLowerCase();
            }
            // 是否存在客户端配置UUID
            if (descriptor_UUID != null && !"".equals(descriptor_UUID)) {
                this.descriptor_UUID = UUID.fromString(descriptor_UUID);
            }
            // An already connected BLE address triggers no new connection and is answered at once.
            if (!address.equals(currentAddress)) {
                // A connection still held, or still pending, is closed first, so that only one GATT
                // client reports to gattCallback.
                if (gatt != null) {
                    gatt.close();
                    currentAddress = "";
                }
                // 连接BLE蓝牙
                gatt = bluetoothDevice.connectGatt(context, false, gattCallback);
            } else {
                callback.invoke(new Result<String>(true, "连接成功", ""));
                this.callbacks.remove("connect");
            }
        } else {
            // 判断是否是已连接的设备
            if (!address.equals(currentAddress) || !bluetoothSocket.isConnected()) {
                try {
                    BluetoothSocket socket = bluetoothDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                    // connect blocks until the socket is connected or throws, and the previous
                    // printer stays connected until this succeeds.
                    socket.connect();
                    OutputStream os = socket.getOutputStream();
                    // 关闭之前连接的打印机
                    disconnect();
                    // 设置连接的打印机
                    this.currentAddress = address;
                    bluetoothSocket = socket;
                    outputStream = os;
                    callback.invoke(new Result<String>(true, "连接成功", ""));
                    this.callbacks.remove("connect");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.invoke(new Result<String>(false, "连接失败", ""));
                    this.callbacks.remove("connect");
                    return;
                }
            } else {
                callback.invoke(new Result<String>(true, "连接成功", ""));
                this.callbacks.remove("connect");
            }
        }
    }

    /**
     * 断开连接
     *
     * @return 断开结果
     */
    public Result<String> disconnect() {
        // The branch follows isBLE at the time of the call; either branch reports success when
        // nothing was connected.
        if (this.isBLE) {
            // 蓝牙ble断开
            if (gatt != null) {
                gatt.disconnect();  //断开连接
                gatt.close();   //关闭
                gatt = null;
                gattService = null;
                currentAddress = "";
            }
            // isBLE is reset so that the next disconnect, and the next check in print, takes the
            // classic branch.
            this.isBLE = false;
            return new Result<String>(true, "断开成功", "");
        } else {
            // 传统蓝牙断开连接
            if (bluetoothSocket != null) {
                // The finally block clears the static socket, the stream and currentAddress
                // whether closing succeeds or throws, and it runs before the success return leaves
                // the method.
                try {
                    bluetoothSocket.close();
                    outputStream.close();
                    return new Result<String>(true, "断开成功", "");
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    bluetoothSocket = null;
                    outputStream = null;
                    currentAddress = "";
                }
                // Reached only after an IOException; the fields are already cleared, so a retry
                // returns success.
                return new Result<String>(false, "断开失败", "");
            }
            return new Result<String>(true, "断开成功", "");
        }
    }

    /**
     * 打开蓝牙
     *
     * @return 打开结果信息
     */
    public Result<String> openBluetooth() {
        if (!isOpen()) {
            // 打开蓝牙服务
            bluetoothAdapter.enable();
        }
        return new Result<String>(isOpen(), isOpen() ? "打开成功" : "打开失败", "");
    }

    /**
     * 关闭蓝牙
     *
     * @return 关闭结果信息
     */
    public Result<String> closeBluetooth() {
        // The printer is disconnected before the adapter is switched off; the result reports
        // success in every case, including when Bluetooth was already off.
        if (isOpen()) {
            // 断开打印机
            disconnect();
            // 断开蓝牙服务
            bluetoothAdapter.disable();
        }
        return new Result<String>(true, "关闭成功", "");
    }

    // 获取蓝牙状态信息
    private boolean isOpen() {
        return bluetoothAdapter.isEnabled();
    }

    /**
     * 获取绑定的设备列表
     *
     * @return 获取绑定的设备列表
     */
    public Result<Set<BluetoothDevice>> getBondDevices() {
        // The bonded devices are copied into a new set, and an empty set is returned when
        // Bluetooth is off.
        Set<BluetoothDevice> devices = new HashSet<BluetoothDevice>();
        if (isOpen()) {
            Set<BluetoothDevice> bluetoothDevices = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice d : bluetoothDevices) {
                devices.add(d);
            }
            return new Result<Set<BluetoothDevice>>(true, "", devices);
        } else {
            return new Result<Set<BluetoothDevice>>(false, "蓝牙尚未打开", devices);
        }

    }

    /**
     * 获取打印机当前状态
     *
     * @param timeout 超时时间
     * @param retry        重试次数
     * @param list         需要查询的命令集合
     * @param resultLength 返回的字节数，小于等于0时取2
     * @throws Exception 回调函数为空
     */
    public void getState(int timeout, int retry, List<Integer> list, int resultLength, Callback callback) throws Exception {
        if (callback == null) {
            throw new Exception("回调函数callback为空");
        }

        this.callbacks.put("getState", callback);
        // The data stays null unless a branch below sets it; only the not-connected case and the
        // classic read fill it.
        Result<int[]> result = new Result<int[]>();

        if ("".equals(this.currentAddress)) {
            // The code tells the two reasons apart: -1 when Bluetooth is off, -2 when it is on but
            // no device is connected. For example, an enabled adapter with currentAddress "" gives
            // data [-2] and "设备未连接".
            result.setData(new int[]{isOpen() ? -2 : -1});
            result.setSuccess(false);
            result.setMsg(isOpen() ? "设备未连接" : "蓝牙未打开");
        } else {

            if (list == null) {
                list = new ArrayList<>();
            }
            // A caller's empty list is filled in place with the default commands 16, 4 and 5; a
            // null list is replaced by a new one first.
            if (list.size() == 0) {
                list.add(16);
                list.add(4);
                list.add(5);
            }

            if (this.isBLE) {
                // Each Integer is cut to one byte by byteValue, so 16 becomes 0x10 and 300 becomes
                // 44; timeout, retry and resultLength are not used on this path.
                byte[] bytes = new byte[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    bytes[i] = list.get(i).byteValue();
                }
                // The BLE result arrives asynchronously through onCharacteristicChanged, so the
                // callback stays registered; a write that fails is answered below.
                if (bleWrite(bytes)) {
                    // 结果在onCharacteristicChanged中回调
                    return;
                }
                result.setSuccess(false);
                result.setMsg("读取失败");
            } else {
                // A non-positive length defaults to 2 bytes, as the parameter doc states.
                if (resultLength <= 0) {
                    resultLength = 2;
                }

                // If the socket streams or the read throw, the empty array and read = false are
                // reported together.
                int[] states = new int[0];
                boolean read = false;
                try {
                    // If the socket streams throw, an empty array is reported with success false.
                    states = BasePrintUtil.getState(
                            bluetoothSocket.getOutputStream(),
                            bluetoothSocket.getInputStream(),
                            timeout, retry, list, resultLength);
                    read = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // 设置返回结果
                result.setData(states);
                result.setSuccess(read);
                result.setMsg(read ? "" : "读取失败");
                callback.invoke(result);
                // 清除callback
                this.callbacks.remove("getState");
                return;
            }
        }
        // Reached when the device is not connected or when the BLE write was refused; in both
        // cases the callback is answered and removed here.
        callback.invoke(result);
        this.callbacks.remove("getState");
    }

    /**
     * 获取当前打印机地址
     *
     * @return 返回当前连接地址
     */
    public Result<String> getConnectDevice() {
        // An empty string in the data means that no printer is connected.
        return new Result<String>(true, "", this.currentAddress);
    }

    /**
     * 对象是否已连接打印机
     *
     * @return true 已连接 false 未连接
     */
    public Result<Boolean> isConnect() {
        // Connected means both that the adapter is enabled and that an address is recorded; a
        // stale address with Bluetooth off reads as not connected.
        return new Result<Boolean>(true, "", isOpen() && !"".equals(this.currentAddress));
    }

    /**
     * 判断蓝牙是否可用
     *
     * @return true 可用 false 不可用
     */
    public Result<Boolean> isReady() {
        return new Result<Boolean>(true, "", isOpen());
    }

    /**
     * 设置Notification
     *
     * @param characteristic 特征值
     */
    private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic) {
        // onServicesDiscovered sets gatt before calling this, so the guard only returns early
        // outside that flow.
        if (gatt == null) {
            return;
        }
        // This only turns on delivery within Android; writing ENABLE_NOTIFICATION_VALUE to the
        // descriptor is what asks the printer to send notifications.
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptor_UUID);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * 为写特征值的所有描述符开启通知
     *
     * @param characteristic 特征值
     */
    private void setCharacteristicWrite(BluetoothGattCharacteristic characteristic) {
        // Every descriptor of the write characteristic gets the notification value, whatever its
        // UUID, and each write result is ignored.
        for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * BLE蓝牙打印数据
     *
     * @param bytes 字节数据
     * @return 全部写入返回true，写入超时返回false
     * @throws IOException 服务或写特征值没有发现
     */
    private boolean bleWrite(byte[] bytes) throws IOException {
        // Missing setup throws instead of returning false, so callers can tell "not discovered"
        // from a refused write.
        if (gatt == null || gattService == null || write_UUID == null) {
            String msg = "服务没有发现";
            Log.d("TAG", msg);
            throw new IOException("bel " + msg);
        }
        BluetoothGattService ble = this.gattService;
        BluetoothGattCharacteristic mWriteCharacteristic = ble.getCharacteristic(this.write_UUID);
        if (mWriteCharacteristic == null) {
            String msg = "写特征没有发现";
            Log.d("TAG", msg);
            throw new IOException("bel " + msg);
        }
        mWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);  //防止数据丢失
        //1.单次传输的最大字节数
        int MTU = 100;
        int length = bytes.length;
        //2.计算次数
        int number = (length - 1) / MTU + 1;
        System.out.println("数据长度:" + length);
        //3.循环次数，根据单次传输最大字节数，将大量数据拆包传输
        // 公式：（一共的字节数减1）除100 ，商加一，就得到拆几次包
        for (int index = 0; index < number; index++) {
            int startPos = MTU * index;
            int packetLength;
            if (index == number - 1) {
                //最后一次传输字节数
                packetLength = length - (MTU * index);
            } else {
                //单次传输字节数
                packetLength = MTU;
            }
            byte[] sendByte = new byte[packetLength];
            // 拷贝本包数据
            for (int i = 0; i < packetLength; i++) {
                if (startPos + i < bytes.length) {
                    sendByte[i] = bytes[startPos + i];
                } else {
                    break;
                }
            }
            mWriteCharacteristic.setValue(sendByte);
            int timeOut = 1;
            boolean writeCharacteristic = false;
            // 写入蓝牙数据
            while (!writeCharacteristic) {
                writeCharacteristic = gatt.writeCharacteristic(mWriteCharacteristic);
                // 写数据失败时重试，直到成功或超时
                if (!writeCharacteristic) {
                    timeOut++;
                    try {
                        // 阻塞50毫秒
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // timeOut is one more than the number of refused attempts, so it reaches 100 after
                // 99 refusals and about 4.95 s of sleeping; an interrupted sleep is logged and the
                // loop goes on.
                if (timeOut == 100) {
                    break;
                }
            }
            if (timeOut == 100) {
                // The packets already sent stay sent; the remaining packets are skipped and the
                // caller sees false.
                return false;
            }
        }
        return true;
    }

    /**
     * 如果设备未配对则执行配对
     *
     * @param address 设备地址
     * @return 操作结果 -1：设备已配对 0：配对失败 1：已发起配对 -2：未找到设备
     */
    public int bond(String address) {
        // 判断是否已配对
        if (getDeviceByAddressFromBondedDevices(address) != null) {
            // Already bonded wins over every other case, even for a device not seen in the current
            // search.
            return -1;
        }
        // 根据蓝牙设备地址获取蓝牙设备实例
        BluetoothDevice device = getDeviceByAddress(address);
        // getDeviceByAddress looks only in newDevices, so an address not found during the current
        // search yields -2.
        if (device != null) {
            try {
                // The boolean that createBond returns is not checked, so 1 means that pairing was
                // requested without an exception, not that pairing succeeded.
                device.createBond();
                return 1;
            } catch (Exception e) {
                System.out.println("配对失败");
                return 0;
            }
        }
        return -2;
    }

    /**
     * 停止蓝牙搜索
     *
     * @return 停止结果
     */
    public boolean stopSearch() {
        try {
            // Both classic discovery and the LE scan are stopped; stopLeScan needs the same
            // scanCallback instance that startLeScan was given.
            bluetoothAdapter.cancelDiscovery();
            bluetoothAdapter.stopLeScan(this.scanCallback);
            return true;
        } catch (Exception e) {
            System.out.println("停止搜索失败");
            return false;
        }
    }

    /**
     * 启动蓝牙搜索
     *
     * @return 启动结果
     */
    public boolean startSearch() {
        // 启动前清除新搜索的设备
        newDevices.clear();
        try {
            // Both scan kinds run at once, and their results meet in newDevices, so a device seen
            // by both is added once.
            bluetoothAdapter.startDiscovery();
            bluetoothAdapter.startLeScan(this.scanCallback);
            return true;
        } catch (Exception e) {
            System.out.println("启动搜索失败");
            return false;
        }
    }

    /**
     * 添加Callback
     *
     * @param key      Callback key
     * @param callback Callback function
     */
    public void addCallback(String key, Callback callback) {
        // A null or empty key, or a null callback, is ignored; the "searchHandler" key read by the
        // scan code is set through this method.
        if (key != null && !"".equals(key) && callback != null) {
            this.callbacks.put(key, callback);
        }
    }

    /**
     * BLE搜索回调
     */
    BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // A device is added only if it has a name, is not bonded and is not already in
            // newDevices; each addition sends the whole list again, not just the new device.
            String name = device.getName();
            if (name != null && !"".equals(name)) {
                if (getDeviceByAddressFromBondedDevices(device.getAddress()) == null) {
                    if (getDeviceByAddress(device.getAddress()) == null) {
                        Log.w("ble scan", name + "   " + device.getAddress());
                        // 将搜索到的设备添加到列表集合中
                        newDevices.add(device);
                        // 调用callback返回新设备
                        Callback callback = callbacks.get("searchHandler");
                        if (callback != null) {
                            // 把新搜索到的设备返回给前端
                            JSONArray s = getDevicesObject();
                            callback.invoke(new Result<JSONArray>(true, "搜索到新设备", s));
                        }
                    }
                }
            }

        }
    };

    /**
     * 蓝牙搜索与设备状态广播
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When the adapter turns off, the link state is cleared, but no callback is invoked on
            // this path.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) &&
                    intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_OFF) {
                Printer.this.disconnect();
            }
            // 蓝牙断开的回调：只有当前连接的打印机断开才处理
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)
                    && currentAddress.equals(intent.<BluetoothDevice>getParcelableExtra(BluetoothDevice.EXTRA_DEVICE).getAddress())) {
                // 断开连接
                Printer.this.disconnect();
                Log.w("disConnect", "打印机断开--BLE蓝牙");
                Callback callback = callbacks.get("disConnect");
                if (callback != null) {
                    callback.invoke(new Result<Boolean>(true, "设备已断开", true));
                    Log.w("disConnect callback", "打印机断开回调成功");
                }
            }
            // 发现设备信息的回调
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String name = device.getName();
                if (name != null && !"".equals(name)) {
                    // 判断是配对还是新搜索的设备
                    if (getDeviceByAddressFromBondedDevices(device.getAddress()) == null) {
                        if (getDeviceByAddress(device.getAddress()) == null) {
                            Log.w("scan", name + "   " + device.getAddress());
                            // 将搜索到的设备添加到列表集合中
                            newDevices.add(device);
                            // 调用callback返回新设备
                            Callback callback = callbacks.get("searchHandler");
                            if (callback != null) {
                                // 把新搜索到的设备返回给前端
                                JSONArray s = getDevicesObject();
                                callback.invoke(new Result<JSONArray>(true, "搜索到新设备", s));
                            }
                        }
                    }
                }
            }
        }
    };


    /**
     * 获取存放新设备信息的列表
     *
     * @return 新设备信息
     */
    private JSONArray getDevicesObject() {
        JSONArray array = new JSONArray();
        for (BluetoothDevice d :
                newDevices) {
            JSONObject object = new JSONObject();
            String name = d.getName();
            // Null and empty names are filtered out before devices are added, so this fallback
            // covers names that are only whitespace.
            if (name == null || "".equals(name.trim())) {
                name = "未知设备";
            }
            object.put("name", name);
            object.put("address", d.getAddress());
            // type is the raw int from getType, the same value connect compares with
            // DEVICE_TYPE_LE.
            object.put("type", d.getType());
            array.add(object);
        }
        return array;
    }

    /**
     * 根据设备地址匹配设备
     *
     * @param address 地址
     * @return 返回匹配结果
     */
    private BluetoothDevice getDeviceByAddress(String address) {
        // A linear search with exact, case-sensitive string matching over the devices from the
        // current search only.
        for (int i = 0; i < newDevices.size(); i++) {
            BluetoothDevice t = newDevices.get(i);
            if (t.getAddress().equals(address)) {
                return t;
            }
        }
        return null;
    }

    /**
     * 根据设备地址匹配已配对的设备
     *
     * @param address 地址
     * @return 返回匹配结果
     */
    private BluetoothDevice getDeviceByAddressFromBondedDevices(String address) {
        // The bonded set is read fresh from the adapter on each call, so a bond made during a
        // search takes effect at once.
        Set<BluetoothDevice> bluetoothDevices = bluetoothAdapter.getBondedDevices();
        Iterator<BluetoothDevice> iterator = bluetoothDevices.iterator();
        while (iterator.hasNext()) {
            BluetoothDevice bluetoothDevice = iterator.next();
            if (bluetoothDevice.getAddress().equals(address)) {
                return bluetoothDevice;
            }
        }
        return null;
    }
}
