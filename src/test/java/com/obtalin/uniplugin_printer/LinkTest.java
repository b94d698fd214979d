/*
 * Tests the plug-in's Bluetooth link under Robolectric's shadows, over both BLE and classic
 * sockets. The helpers make a device by address, deliver a system broadcast and run the main
 * looper, build full UUIDs, and start a BLE connect whose GATT client gets a service to discover.
 * PluginTest supplies module, call, connect, events and ADDRESS, and the classic tests talk to the
 * printer through the PrinterEnd that connect returns. Tests that leave a GATT link up clear its
 * callback at the end, as the first BLE test explains.
 */
package com.obtalin.uniplugin_printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** Connecting, the link's state and status, discovery and bonding. */
public class LinkTest extends PluginTest {

    static BluetoothDevice device(String address) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    static void broadcast(String action, BluetoothDevice device) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Idling the main looper means the receivers have run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static UUID uuid(String shortId) {
        // Fills in the Bluetooth base UUID, so "fff0" becomes
        // 0000fff0-0000-1000-8000-00805f9b34fb.
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Starts a connect to a BLE printer whose service holds the notify characteristic, and the
     * write one when asked; the answer lands in connected[0]. Returns the GATT client it opened.
     */
    BluetoothGatt bleConnect(String address, JSONObject[] connected, boolean writable) throws Exception {
        BluetoothDevice printer = device(address);
        shadowOf(printer).setType(BluetoothDevice.DEVICE_TYPE_LE);
        module.connect(JSONObject.parseObject("{address:'" + address + "'}"), data -> connected[0] = (JSONObject) data);
        List<BluetoothGatt> gatts = shadowOf(printer).getBluetoothGatts();
        // The newest client is the one this connect opened.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService service = new BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(uuid("fff1"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        if (writable) {
            service.addCharacteristic(new BluetoothGattCharacteristic(uuid("fff2"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        }
        // The service is only offered for discovery here; the caller's notifyConnection is what
        // lets the plug-in find it and answer connected[0].
        shadowOf(gatt).addDiscoverableService(service);
        return gatt;
    }

    @Test
    public void bleConnectsPrintsAndReadsTheStateFromANotification() throws Exception {
        JSONObject[] connected = new JSONObject[1];
        BluetoothGatt gatt = bleConnect("AA:BB:CC:DD:EE:01", connected, true);
        shadowOf(gatt).notifyConnection("AA:BB:CC:DD:EE:01");
        assertEquals("连接成功", connected[0].getString("msg"));
        BluetoothGattCharacteristic notify = gatt.getService(uuid("fff0")).getCharacteristic(uuid("fff1"));

        assertEquals("打印成功", call("print", "{cmdType:'tspl',data:[{type:'cls'}]}").getString("msg"));
        // The TSPL cls item reaches the printer as "CLS \r\n" in gbk, written over the GATT link.
        assertArrayEquals("CLS \r\n".getBytes("gbk"), shadowOf(gatt).getLatestWrittenBytes());

        JSONObject[] state = new JSONObject[1];
        module.getState(JSONObject.parseObject("{cmd:[16,4,1]}"), data -> state[0] = (JSONObject) data);
        // Over BLE the command goes out on the write characteristic and the answer comes back by
        // notification as byte[], whereas the classic link answers with int[].
        assertArrayEquals(bytes(16, 4, 1), shadowOf(gatt).getLatestWrittenBytes());
        notify.setValue(bytes(0x12));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        assertArrayEquals(bytes(0x12), (byte[]) state[0].get("data"));
        // Robolectric answers gatt.disconnect() at once on this thread; a device answers later,
        // when close() has already dropped the callback.
        shadowOf(gatt).setGattCallback(null);
    }

    @Test
    public void aNewBleConnectClosesTheGattItLeaves() throws Exception {
        JSONObject[] first = new JSONObject[1];
        BluetoothGatt pending = bleConnect("AA:BB:CC:DD:EE:05", first, true);
        JSONObject[] second = new JSONObject[1];
        BluetoothGatt failing = bleConnect("AA:BB:CC:DD:EE:06", second, true);
        // Starting a second connect closed the client of the first, which had not finished.
        assertTrue(shadowOf(pending).isClosed());
        // The radio gives up before the services are discovered.
        shadowOf(failing).getGattCallback().onConnectionStateChange(failing, 133, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals("连接失败", second[0].getString("msg"));
        assertTrue(shadowOf(failing).isClosed());
        assertTrue(events.isEmpty());
    }

    @Test
    public void bleConnectNeedsTheWriteCharacteristicAndAnswersAReconnect() throws Exception {
        JSONObject[] connected = new JSONObject[1];
        // Without the fff2 write characteristic the service is found but the connect is refused,
        // and the plug-in reports no link.
        shadowOf(bleConnect("AA:BB:CC:DD:EE:07", connected, false)).notifyConnection("AA:BB:CC:DD:EE:07");
        assertEquals("连接失败", connected[0].getString("msg"));
        assertFalse(call("isConnect", "{}").getBooleanValue("data"));

        BluetoothGatt gatt = bleConnect("AA:BB:CC:DD:EE:08", connected, true);
        shadowOf(gatt).notifyConnection("AA:BB:CC:DD:EE:08");
        assertEquals("连接成功", connected[0].getString("msg"));
        // Connecting again to the address already linked answers 连接成功 through call.
        assertEquals("连接成功", call("connect", "{address:'AA:BB:CC:DD:EE:08'}").getString("msg"));
        shadowOf(gatt).setGattCallback(null);
    }

    @Test
    public void classicGetStateSendsTheCommandAndReadsTheReply() throws Exception {
        PrinterEnd end = connect();
        // The reply is queued before getState is called, so it is already in the socket's input
        // when the plug-in reads.
        end.reply(0x12, 0x34);
        JSONObject state = call("getState", "{cmd:[16,4,1]}");
        assertArrayEquals(new int[]{0x12, 0x34}, (int[]) state.get("data"));
        // take returns what the plug-in wrote, here the three command bytes.
        assertArrayEquals(bytes(16, 4, 1), end.take());
    }

    @Test
    public void getStateAsksAgainAfterAMissedReply() throws Exception {
        PrinterEnd end = connect();
        // The printer thread waits for the first request, moves the clock 6 s so that request's
        // wait runs out, waits for the request to be sent again, and only then replies 00 07.
        Thread printer = new Thread(() -> {
            try {
                while (end.take().length == 0) {
                }
                ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
                while (end.take().length == 0) {
                }
                end.reply(0x00, 0x07);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        printer.setDaemon(true);
        printer.start();
        // retry:3 lets getState send the command again once its first wait runs out.
        JSONObject state = call("getState", "{cmd:[16,4,1],retry:3,resultLength:2}");
        // join waits at most 20 s, so a stuck printer thread cannot hang the test.
        printer.join(20000);
        assertArrayEquals(new int[]{0x00, 0x07}, (int[]) state.get("data"));
    }

    @Test
    public void getStateWithoutALinkSaysWhy() throws Exception {
        // Data -2 stands for no link and -1 for the adapter being off, as the two calls show.
        assertArrayEquals(new int[]{-2}, (int[]) call("getState", "{cmd:[]}").get("data"));
        call("closeBluetooth", "{}");
        JSONObject off = call("getState", "{cmd:[]}");
        assertEquals("蓝牙未打开", off.getString("msg"));
        assertArrayEquals(new int[]{-1}, (int[]) off.get("data"));
    }

    @Test
    public void searchFindsDevicesAndBondsOne() throws Exception {
        BluetoothDevice bonded = device("AA:BB:CC:DD:EE:02");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(bonded));
        // getDevices lists the adapter's bonded devices, here the one set above.
        assertEquals("AA:BB:CC:DD:EE:02", call("getDevices", "{}").getJSONArray("data").getJSONObject(0).getString("address"));

        assertEquals("启动搜索成功", call("search", "{}").getString("msg"));
        BluetoothDevice found = device("AA:BB:CC:DD:EE:03");
        shadowOf(found).setName("Label printer");
        broadcast(BluetoothDevice.ACTION_FOUND, found);
        // Each found device reaches JS as one searchHandler event holding its address, name and
        // type.
        assertEquals(Collections.singletonList("searchHandler {\"result\":[{\"address\":\"AA:BB:CC:DD:EE:03\",\"name\":\"Label printer\",\"type\":0}]}"), events);
        assertEquals("停止搜索成功", call("stopSearch", "{}").getString("msg"));
        // Bonding works for a device the search found; an address the search never reported is
        // refused, as bondSaysWhyItFailed shows.
        assertEquals("绑定成功", call("bond", "{address:'AA:BB:CC:DD:EE:03'}").getString("msg"));
    }

    @Test
    public void bondSaysWhyItFailed() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device("AA:BB:CC:DD:EE:02")));
        assertEquals("绑定失败, 该设备已经绑定", call("bond", "{address:'AA:BB:CC:DD:EE:02'}").getString("msg"));
        assertEquals("绑定失败, 该设备没有被搜索到", call("bond", "{address:'AA:BB:CC:DD:EE:04'}").getString("msg"));
    }

    @Test
    public void onlyThePrintersLostLinkFiresDisConnect() throws Exception {
        connect();
        // A lost link from any other device is ignored; only the printer's own address fires
        // disConnect and drops the link.
        broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, device("AA:BB:CC:DD:EE:09"));
        assertTrue(events.isEmpty());
        assertTrue(call("isConnect", "{}").getBooleanValue("data"));
        broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, device(ADDRESS));
        assertEquals(Collections.singletonList("disConnect null"), events);
        assertFalse(call("isConnect", "{}").getBooleanValue("data"));
    }

    @Test
    public void theAdapterSwitchAndTheLinkState() throws Exception {
        // Robolectric's adapter starts on, and no link exists yet.
        assertTrue(call("isReady", "{}").getBooleanValue("data"));
        assertFalse(call("isConnect", "{}").getBooleanValue("data"));
        connect();
        assertTrue(call("isConnect", "{}").getBooleanValue("data"));
        assertEquals(ADDRESS, call("getConnectDevice", "{}").getString("data"));
        assertEquals("断开成功", call("disconnect", "{}").getString("msg"));
        assertEquals("", call("getConnectDevice", "{}").getString("data"));
        assertEquals("关闭成功", call("closeBluetooth", "{}").getString("msg"));
        assertFalse(call("isReady", "{}").getBooleanValue("data"));
        assertEquals("打开成功", call("openBluetooth", "{}").getString("msg"));
        assertTrue(call("isReady", "{}").getBooleanValue("data"));
    }

    @Test
    public void removedReceiverHearsNothingUntilAddedAgain() throws Exception {
        // While the receiver is removed, the printer's lost link raises no event; adding the
        // receiver again brings the event back.
        assertTrue(call("removeBroadcastReceiver", "{}").getBooleanValue("success"));
        connect();
        broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, device(ADDRESS));
        assertTrue(events.isEmpty());
        assertTrue(call("addBroadcastReceiver", "{}").getBooleanValue("success"));
        broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, device(ADDRESS));
        assertEquals(Collections.singletonList("disConnect null"), events);
    }
}
