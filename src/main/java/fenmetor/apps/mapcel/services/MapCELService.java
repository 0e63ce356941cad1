/*
 * A bound service that answers Messenger requests from client components, possibly in other
 * processes. A client binds, takes the Messenger's binder, and sends a message with what set to
 * CALL_GET_TOKEN and replyTo set. The handler dispatches that message to getToken, which reads
 * three values from MultiProcessVariablesDS and sends them back in a Bundle.
 */
package fenmetor.apps.mapcel.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import java.lang.ref.WeakReference;

import fenmetor.apps.mapcel.logic.Logger;
import fenmetor.apps.mapcel.model.MultiProcessVariablesDS;

public class MapCELService  extends Service {

    public static final int CALL_GET_TOKEN=1001;

    final Messenger _messenger = new Messenger(new IncomingHandler(this));

    @Override
    public IBinder onBind(Intent intent) {
        Logger.d("SERVICE", "Binding service " + _messenger);
        return _messenger.getBinder();
    }

    private static class IncomingHandler extends Handler{
        /**
         * Held weakly so pending messages do not keep a destroyed service in memory.
         */
        private WeakReference<MapCELService> _parent;

        private IncomingHandler(MapCELService parent){
            _parent = new WeakReference<>(parent);
        }

        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);

            MapCELService service = _parent.get();

            // Once the service is collected, incoming messages are silently dropped.
            if (service==null)
                return;

            Logger.d("SERVICE","Message received");
            switch(msg.what){
                case CALL_GET_TOKEN:
                    service.getToken(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    // Replies to the sender with the stored login token, server base and user
    private void getToken(final Message msg){
        final MultiProcessVariablesDS dsMPV = new MultiProcessVariablesDS(this);
        dsMPV.open();
        final String token = dsMPV.get("LOGIN_TOKEN");
        final String server = dsMPV.get("USER_SERVER_BASE");
        final String user = dsMPV.get("LOGIN_USER");

        dsMPV.close();

        // The reply reuses the request's what code so the client can match it.
        Message message = Message.obtain(null, msg.what);
        Bundle data = new Bundle();
        // Missing values become empty strings, so the client always finds all three keys.
        data.putString("TOKEN", (token == null ? "" : token));
        data.putString("SERVER", (server == null ? "" : server));
        data.putString("USER", (user == null ? "" : user));
        message.setData(data);
        Logger.d("SERVICE","TOKEN: " + (token == null ? "null" : "***"));

        try{
            // A null replyTo or a dead client raises an exception that is only logged.
            msg.replyTo.send(message);
        }
        catch (Exception e){
            Logger.e("SERVICE", String.format("Error sending Service Response. ERROR: %s", e.getMessage()));
        }
    }
}
