/*
 * Wraps one process-wide Socket.IO client: getInstance creates it once, connect registers
 * lifecycle listeners and opens the connection, and subscribe and unsubscribe attach or remove
 * per-event listeners and send subscribe or unsubscribe commands to the server. Every event an
 * EventListener receives is logged through FileUtil and then rebroadcast inside the app as a local
 * Intent whose action is BROADCAST_SOCKET, carrying the event name and the first argument
 * converted to a string. subscribe and unsubscribe only act while connected, so callers should
 * wait for the connect broadcast first.
 */
package cn.com.dordevel.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.com.dordevel.exception.FileUtil;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

public class SocketIOHelper {
    public static final String TAG = SocketIOHelper.class.getSimpleName();

    private Socket socket;

    private LocalBroadcastManager broadcastManager;

    /**
     * Receivers register for this action and read KEY_EVENT and KEY_MESSAGE from the Intent
     * extras; the message extra may be null.
     */
    public static final String BROADCAST_SOCKET = SocketIOHelper.class.getName();

    public static final String KEY_EVENT = "event";
    public static final String KEY_MESSAGE = "message";

    private static final String COMMAND_SUBSCRIBE = "subscribe";
    private static final String COMMAND_UNSUBSCRIBE = "unsubscribe";

    private static SocketIOHelper socketIOHelper;

    /**
     * If the URI cannot be parsed, socket stays null, and connect and subscribe then only log a
     * failure.
     */
    private SocketIOHelper(Context context,String uri) {
        try {
            broadcastManager = LocalBroadcastManager.getInstance(context);
            socket = IO.socket(uri);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            FileUtil.saveLog("Socket建立出错："+e.getMessage());
        }
    }

    /**
     * Only the first call creates the instance; later calls return it and ignore their context and
     * uri arguments.
     */
    public static synchronized SocketIOHelper getInstance(Context context,String uri) {
        if (socketIOHelper == null) {
            socketIOHelper = new SocketIOHelper(context,uri);
        }
        return socketIOHelper;
    }

    public void connect() {
        if (socket == null) {
            FileUtil.saveLog("Socket连接失败");
            return;
        }
        if (socket.connected()) {
            FileUtil.saveLog("Socket已连接");
            return;
        }
        // Removing the earlier lifecycle listeners first keeps repeated connect calls from
        // stacking duplicate listeners and sending duplicate broadcasts.
        socket.off("connect");
        socket.off("connect_error");
        socket.off("connect_timeout");
        socket.off("reconnect");
        socket.on("connect", new EventListener("connect"));
        socket.on("connect_error", new EventListener("connect_error"));
        socket.on("connect_timeout", new EventListener("connect_timeout"));
        socket.on("reconnect", new EventListener("reconnect"));
        socket.connect();
    }

    public void disconnect() {
        if (socket != null && socket.connected()) {
            // The disconnect listener is added only here, just before disconnecting, so
            // disconnects not started by this method are not rebroadcast.
            socket.on("disconnect", new EventListener("disconnect"));
            socket.disconnect();
        } else {
            FileUtil.saveLog("Socket已经断开");
        }
    }

    public void subscribe(String event) {
        if(socket == null || !socket.connected()){
            FileUtil.saveLog("Socket订阅失败");
        }else{
            // Each call adds another listener for the same event, so subscribing twice delivers
            // each event twice.
            socket.on(event, new EventListener(event));
            socket.emit(COMMAND_SUBSCRIBE, event);
        }
    }

    public void unsubscribe(String event) {

        if(socket == null || !socket.connected()){
            FileUtil.saveLog("Socket取消订阅失败");
        }else{
            socket.off(event);
            socket.emit(COMMAND_UNSUBSCRIBE,event);
        }
    }

    public boolean isConnected(){
        return socket.connected();
    }

    private void sendBroadcast(String event, String message) {
        Intent intent = new Intent(BROADCAST_SOCKET);
        intent.putExtra(KEY_EVENT, event);
        intent.putExtra(KEY_MESSAGE, message);
        broadcastManager.sendBroadcast(intent);
    }

    private void onConnect(Object data){
        String message = null;
        if(data != null){
            message = data.toString();
            FileUtil.saveLog("Socket连接成功："+message);
        }else{
            FileUtil.saveLog("Socket连接成功");
        }
        sendBroadcast("connect",message);
    }

    private void onConnectError(Object data){
        String message = null;
        if(data != null){
            // The first argument is cast to Exception here and to Long in onConnectTimeout; an
            // argument of any other type makes the cast throw.
            Exception e = (Exception)data;
            message = e.getMessage();
            FileUtil.saveLog("Socket连接出错："+message);
        }else{
            FileUtil.saveLog("Socket连接出错");
        }
        sendBroadcast("connect_error",message);
    }

    private void onConnectTimeout(Object data){
        String message = null;
        if(data != null){
            Long timeout = (Long)data;
            message = String.valueOf(timeout);
            FileUtil.saveLog("Socket连接超时："+message);
        }else{
            FileUtil.saveLog("Socket连接超时");
        }
        sendBroadcast("connect_timeout",message);
    }

    private void onReconnect(Object data){
        String message = null;
        if(data != null){
            message = data.toString();
            FileUtil.saveLog("Socket重连成功："+message);
        }else{
            FileUtil.saveLog("Socket重连成功");
        }
        sendBroadcast("reconnect",message);
    }

    private void onDisconnect(Object data){
        // Removing all listeners drops the lifecycle listeners and every subscription, so after
        // reconnecting, connect and each subscribe must be called again.
        if(socket != null)
            socket.off();
        String message = null;
        if(data != null){
            message = data.toString();
            FileUtil.saveLog("Socket断开成功："+message);
        }else{
            FileUtil.saveLog("Socket断开成功");
        }
        sendBroadcast("disconnect",message);
    }

    private void onSubscribe(String event,Object data){
        String message = null;
        if(data != null){
            message = data.toString();
            FileUtil.saveLog("Socket订阅回调："+message);
        }else{
            FileUtil.saveLog("Socket订阅回调");
        }
        sendBroadcast(event,message);
    }

    private class EventListener implements Emitter.Listener {
        private String event;

        public EventListener(String event) {
            this.event = event;
        }

        @Override
        public void call(Object... args) {
            Object data = null;
            // Only args[0] becomes the broadcast message; any further arguments are just logged.
            if(args != null && args.length > 0){
                data = args[0];
            }

            FileUtil.saveLog("event: "+event +"; args.length: "+args.length);
            if(args.length >0){
                for(Object arg:args){
                    FileUtil.saveLog("arg: "+arg);
                }
            }
            handlerEvent(data);
        }

        private void handlerEvent(Object data){
            switch (event){
                case "connect":
                    onConnect(data);
                    break;
                case "connect_error":
                    onConnectError(data);
                    break;
                case "connect_timeout":
                    onConnectTimeout(data);
                    break;
                case "reconnect":
                    onReconnect(data);
                    break;
                case "disconnect":
                    onDisconnect(data);
                    break;
                // Any event other than the five lifecycle names is treated as a subscribed event
                // and broadcast under its own name.
                default:
                    onSubscribe(event,data);
            }
        }
    }
}
