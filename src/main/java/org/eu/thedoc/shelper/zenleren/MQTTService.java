/*
 * Keeps one MQTT connection over SSL to a broker and topic read from shared preferences, and turns
 * arriving payloads into notifications. onCreate loads the settings and connects, while each start
 * request runs startConnection on its own thread, which checks the network, connects and registers
 * the connectivity, PING and EXIT receivers. A connection that succeeds subscribes, sets state to
 * CONNECTED, arms a PING alarm, shows a fixed status notification and starts an idle timer that
 * disconnects when no message arrives. The state field is shared by all of these paths and decides
 * whether connect() does anything. PING broadcasts, sent by the alarm or the notification's "Sync
 * with server" action, call connect() again, and EXIT stops the service so that onDestroy tears
 * everything down.
 */
package org.eu.thedoc.shelper.zenleren;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.android.service.MqttService;

import v8.a_2;
import v8.j_2;
import v8.l_2;
import v8.m_2;

/**
 * Overrides the four v8.h_2 callbacks a, b, e and f further down; connect() hands this instance to
 * the client.
 */
public class MQTTService extends MqttService implements v8.h_2 {
    private BackgroundDataReceiver backgroundDataReceiver;
    /**
     * Connection decisions read this field through isConnected2() rather than asking the client,
     * so each transition has to be written here.
     */
    private ConnectionState state = ConnectionState.INITIAL;
    private String broker = "";
    private String topic = "";
    private int port = 8883;
    /**
     * Delay handed to Calendar.add in scheduleReconnectAlarm; as a short it cannot exceed 32767.
     */
    private short pingIntervalSeconds = 7200;
    /**
     * Ticks of the idle timer since the last reset, compared against 10.
     */
    private short idleCount = 0;
    private Timer timer;
    private ConnectivityReceiver connectivityReceiver;
    private PingReceiver pingReceiver;
    private ExitReceiver exitReceiver;
    /**
     * Stays null until it is read from preferences in onCreate or generated in getClientId().
     */
    private String clientId = null;
    private SharedPreferences preferences;
    /**
     * Created lazily in connect(); disconnect() and releaseResources() set it to null, so the next
     * connect() builds a new instance.
     */
    private org.eclipse.paho.android.service.d_2 client = null;
    /**
     * Holds the last non-empty payload per topic; an empty payload removes the entry instead of
     * storing it.
     */
    private Hashtable<String, String> lastPayloads = new Hashtable<>();

    /**
     * Returns true when the payload differs from the stored one. For topic t: "on" with nothing
     * stored gives null, so true; "on" again matches, so false; "" removes "on", so true; a second
     * "" removes nothing and also returns true.
     */
    private boolean updateLastPayload(String topic, String payload) {
        String oldPayload;
        if (payload.length() == 0) {
            oldPayload = this.lastPayloads.remove(topic);
        } else {
            oldPayload = this.lastPayloads.put(topic, payload);
        }
        if (oldPayload == null || !oldPayload.equals(payload)) {
            return true;
        }
        return false;
    }

    private void connect() {
        try {
            String connectionUri = "ssl://" + this.broker + ":" + this.port;
            if (this.client == null) {
                this.client = new org.eclipse.paho.android.service.d_2(getBaseContext(), connectionUri, getClientId());
            }
            // Skipped while CONNECTED, so repeated PING or connectivity events do not start a
            // second attempt on a live link.
            if (!isConnected2()) {
                this.client.o0(this);
                j_2 options = new j_2();
                options.t(false);
                options.s(false);
                this.client.v(options, null, new a_2() {
                    @Override
                    public void a(v8.e_2 asyncActionToken) {
                        MQTTService.this.subscribe();
                        MQTTService.this.state = ConnectionState.CONNECTED;
                        MQTTService.this.scheduleReconnectAlarm();
                        MQTTService.this.showNotification("MQTT Service", "Running ...", Boolean.TRUE);
                        MQTTService.this.startIdleTimer();
                    }

                    @Override
                    public void b(v8.e_2 asyncActionToken, Throwable exception) {
                        wa.a_2.d("Failed to connect to server: %s", exception.toString());
                        MQTTService.this.state = ConnectionState.NOTCONNECTED_UNKNOWNREASON;
                        MQTTService.this.scheduleReconnectAlarm();
                        MQTTService.this.showNotification("MQTT Service", "Unable to connect - will retry later", Boolean.TRUE);
                    }
                });
            }
        } catch (Throwable e) {
            wa.a_2.e(e.toString());
            this.state = ConnectionState.NOTCONNECTED_UNKNOWNREASON;
            showNotification("MQTTService", "Unable to connect - will retry later", Boolean.TRUE);
            scheduleReconnectAlarm();
        }
    }

    /**
     * Each receiver field is nulled after unregistering, so a later startConnection would register
     * a fresh one.
     */
    private void releaseResources() {
        try {
            if (this.connectivityReceiver != null) {
                unregisterReceiver(this.connectivityReceiver);
                this.connectivityReceiver = null;
            }
            if (this.pingReceiver != null) {
                unregisterReceiver(this.pingReceiver);
                this.pingReceiver = null;
            }
            if (this.exitReceiver != null) {
                unregisterReceiver(this.exitReceiver);
                this.exitReceiver = null;
            }
        } catch (Exception e) {
            wa.a_2.g(e, "unregister failed");
        }
        try {
            // The client is closed only while CONNECTED; in any case client ends up null.
            if (isConnected2()) {
                this.client.v0();
                this.client.close();
                this.state = ConnectionState.INITIAL;
            }
        } catch (Throwable e2) {
            try {
                wa.a_2.f(e2);
            } finally {
                this.client = null;
                wa.a_2.d("service destruction complete");
            }
            return;
        }
        this.client = null;
        wa.a_2.d("service destruction complete");
    }

    /**
     * The generated id is written to preferences, so onCreate reuses the same id after the service
     * restarts.
     */
    private String getClientId() {
        if (this.clientId == null) {
            this.clientId = String.valueOf(System.currentTimeMillis());
            // MQTT 3.1 limits client ids to 23 characters
            if (this.clientId.length() > 23) {
                this.clientId = this.clientId.substring(0, 23);
            }
            this.preferences.edit().putString("client_id", this.clientId).apply();
        }
        return this.clientId;
    }

    // Disconnects after ten seconds without incoming messages. The start and each tick hold the
    // service's lock, so a reset between ticks is not lost.
    private synchronized void startIdleTimer() {
        try {
            // Each call, one per incoming message, restarts the countdown from zero.
            this.idleCount = 0;
            // Cancelling the previous timer keeps a single counting thread.
            if (this.timer != null) {
                this.timer.cancel();
            }
            this.timer = new Timer();
            this.timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    synchronized (MQTTService.this) {
                        MQTTService mQTTService = MQTTService.this;
                        mQTTService.idleCount = (short) (mQTTService.idleCount + 1);
                        // On the tenth tick disconnect() moves state to IDLE and the timer stops
                        // itself.
                        if (MQTTService.this.idleCount == 10) {
                            MQTTService.this.disconnect();
                            MQTTService.this.showNotification("MQTT Service", "Idle", Boolean.TRUE);
                            MQTTService.this.timer.cancel();
                        }
                    }
                }
            }, 1000, 1000);
        } catch (Throwable e) {
            wa.a_2.e(e.toString());
        }
    }

    /**
     * Reflects only the state field, not the client.
     */
    private boolean isConnected2() {
        return this.state == ConnectionState.CONNECTED;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService("connectivity");
        // getActiveNetworkInfo() is called again for each check, so every call needs its own null
        // test.
        return connMgr != null && connMgr.getActiveNetworkInfo() != null
                && connMgr.getActiveNetworkInfo().isAvailable()
                && connMgr.getActiveNetworkInfo().isConnected();
    }

    /**
     * onStart and onStartCommand both end up in startConnection.
     */
    private void handleStart(Intent intent, int startId) {
        startConnection(intent, startId);
    }

    private void handleStartCommand(Intent intent, int startId) {
        startConnection(intent, startId);
    }

    private void showNotification(String title, String body, Boolean ongoing) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService("notification");
        // The channel is requested on API 26 and later on every call, always with the id
        // "default".
        if (mNotificationManager != null && Build.VERSION.SDK_INT >= 26) {
            mNotificationManager.createNotificationChannel(new NotificationChannel("default", "MQTT", 3));
        }
        w.h_2.d_2 mBuilder = new w.h_2.d_2(this, "default");
        mBuilder.o(R.mipmap.ic_launcher);
        mBuilder.r("MQTT");
        mBuilder.q(title);
        mBuilder.i(title);
        mBuilder.h(body);
        mBuilder.e(false);
        // The ongoing form uses the fixed id 1, so cancel then notify replaces the single status
        // entry rather than stacking new ones.
        if (ongoing.booleanValue()) {
            // Both PendingIntents use request code 0 but different actions, so they stay distinct
            // broadcasts.
            PendingIntent pingintent = PendingIntent.getBroadcast(this, 0, new Intent("sHelper.mqtt.PING"), 134217728);
            PendingIntent exitIntent = PendingIntent.getBroadcast(this, 0, new Intent("sHelper.mqtt.EXIT"), 134217728);
            mBuilder.a(R.drawable.ic_menu_restore, "Sync with server", pingintent);
            mBuilder.a(R.drawable.ic_menu_restore, "Exit", exitIntent);
            mBuilder.m(true);
            if (mNotificationManager != null) {
                mNotificationManager.cancel(1);
                mNotificationManager.notify(1, mBuilder.b());
            }
            return;
        }
        // Message notifications use the current time cast to int as their id, so each message gets
        // its own entry.
        mBuilder.j(6);
        if (mNotificationManager != null) {
            mNotificationManager.notify((int) System.currentTimeMillis(), mBuilder.b());
        }
    }

    /**
     * Moving to IDLE lets b() tell an idle disconnect apart from a lost link and skip the
     * reconnect.
     */
    private void disconnect() {
        try {
            if (isConnected2()) {
                this.client.v0();
                this.client.close();
                this.state = ConnectionState.IDLE;
            }
        } catch (Throwable e) {
            try {
                wa.a_2.e("disconnect failed %s", e.toString());
            } finally {
                this.client = null;
            }
        }
        this.client = null;
    }

    /**
     * A one-shot alarm that broadcasts PING after pingIntervalSeconds; using the same action and
     * request code each time replaces the pending alarm instead of adding another.
     */
    private void scheduleReconnectAlarm() {
        Intent alarmIntent = new Intent("sHelper.mqtt.PING");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 134217728);
        Calendar calendar = Calendar.getInstance();
        calendar.add(13, this.pingIntervalSeconds);
        AlarmManager alarmManager = (AlarmManager) getSystemService("alarm");
        if (alarmManager != null) {
            alarmManager.set(0, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    private void subscribe() {
        try {
            // The topic comes from preferences and defaults to "#".
            this.client.r0(this.topic, 2, null, new v8.a_2() {
                @Override
                public void a(v8.e_2 asyncActionToken) {
                    wa.a_2.d("Successfully subscribed to topic : %s", asyncActionToken.a()[0]);
                }

                @Override
                public void b(v8.e_2 asyncActionToken, Throwable exception) {
                    wa.a_2.e("Failed to subscribed to topic : %s", exception.toString());
                }
            });
        } catch (Throwable e) {
            wa.a_2.e("Cant Subscribe : %s", e.toString());
        }
    }

    /**
     * Synchronized on the service, the same lock the idle timer uses, because several threads and
     * receivers call this method.
     */
    synchronized void startConnection(Intent intent, int startId) {
        // disconnect() and releaseResources() leave client null, and without a client nothing is
        // connected, so a start after an idle disconnect reconnects below with a new client.
        if (this.client == null) {
            this.state = ConnectionState.INITIAL;
        }
        if (!isNetworkAvailable()) {
            // This early return also skips the receiver registration below.
            this.state = ConnectionState.NOTCONNECTED_DATADISABLED;
            return;
        }
        if (!isConnected2()) {
            this.state = ConnectionState.CONNECTING;
            if (isNetworkAvailable()) {
                connect();
            } else {
                this.state = ConnectionState.NOTCONNECTED_WAITINGFORINTERNET;
            }
        }
        // The null checks register each receiver once for the life of the service, however many
        // start requests arrive.
        if (this.connectivityReceiver == null) {
            this.connectivityReceiver = new ConnectivityReceiver();
            registerReceiver(this.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
        if (this.pingReceiver == null) {
            this.pingReceiver = new PingReceiver();
            registerReceiver(this.pingReceiver, new IntentFilter("sHelper.mqtt.PING"));
        }
        if (this.exitReceiver == null) {
            this.exitReceiver = new ExitReceiver();
            registerReceiver(this.exitReceiver, new IntentFilter("sHelper.mqtt.EXIT"));
        }
    }

    @Override
    public void e(v8.c_2 token) {
        // Only logs.
        wa.a_2.d("delivery complete");
    }

    @Override
    public void f(boolean reconnect, String serverURI) {
        // Only logs; state is set in connect()'s callback instead.
        wa.a_2.d("connect Complete");
    }

    @Override
    public void onStart(final Intent intent, final int startId) {
        // The work runs on a separate thread named "MQTTservice", so network checks and connecting
        // stay off the thread that delivers the start request.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                MQTTService.this.handleStart(intent, startId);
            }
        }, "MQTTservice").start();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                MQTTService.this.handleStartCommand(intent, startId);
            }
        }, "MQTTservice").start();
        return 2;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences are loaded before connect(), which needs the broker and, through
        // getClientId(), writes the id back; with no saved broker the URI has an empty host.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.broker = this.preferences.getString("broker", "");
        this.topic = this.preferences.getString("topic", "#");
        this.clientId = this.preferences.getString("client_id", null);
        // Registered here and not in startConnection, so it is also unregistered separately in
        // onDestroy.
        this.backgroundDataReceiver = new BackgroundDataReceiver();
        registerReceiver(this.backgroundDataReceiver, new IntentFilter("android.net.conn.BACKGROUND_DATA_SETTING_CHANGED"));
        if (!isConnected2()) {
            connect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService("notification");
        // Removes the fixed-id status notification.
        mNotificationManager.cancel(1);
        // Cancelling stops further idle ticks before the client is released.
        if (this.timer != null) {
            this.timer.cancel();
        }
        releaseResources();
        BackgroundDataReceiver backgroundDataReceiver = this.backgroundDataReceiver;
        if (backgroundDataReceiver != null) {
            unregisterReceiver(backgroundDataReceiver);
            this.backgroundDataReceiver = null;
        }
    }

    @Override
    public void a(String sourceTopic, m_2 message) {
        wa.a_2.d(message.toString());
        startIdleTimer();
        PowerManager pm = (PowerManager) getSystemService("power");
        if (pm != null) {
            PowerManager.WakeLock wl = pm.newWakeLock(1, "zenleRen::MQTT");
            // The timeout is in milliseconds; release() below ends the lock once handling is done.
            wl.acquire(5000L);
            // The bytes are decoded with the platform default charset.
            String data = new String(message.b());
            String topic = sourceTopic;
            // A repeated payload, or an empty one that clears the topic, shows no notification.
            if (updateLastPayload(topic, data) && data.length() > 0) {
                showNotification("Message", data, Boolean.FALSE);
            }
            scheduleReconnectAlarm();
            wl.release();
        }
    }

    @Override
    public void b(Throwable cause) {
        // The connection is gone, so the state leaves CONNECTED and connect() and the receivers
        // reconnect.
        if (isConnected2()) {
            this.state = ConnectionState.NOTCONNECTED_UNKNOWNREASON;
        }
        // The notification and any reconnect happen only when the PowerManager is available.
        PowerManager pm = (PowerManager) getSystemService("power");
        if (pm != null) {
            PowerManager.WakeLock wl = pm.newWakeLock(1, "zenleRen::MQTT");
            wl.acquire(5L);
            if (!isNetworkAvailable()) {
                this.state = ConnectionState.NOTCONNECTED_WAITINGFORINTERNET;
                showNotification("MQTTService", "Connection lost - no network connection", Boolean.TRUE);
            } else if (this.state != ConnectionState.IDLE && !isConnected2()) {
                showNotification("MQTTService", "Connection lost - reconnecting...", Boolean.TRUE);
                connect();
            }
            wl.release();
        }
    }

    /**
     * Reacts to the background-data setting: with no network it disconnects, otherwise it goes
     * through startConnection with startId 0.
     */
    private class BackgroundDataReceiver extends BroadcastReceiver {
        private BackgroundDataReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            PowerManager pm = (PowerManager) MQTTService.this.getSystemService("power");
            if (pm != null) {
                PowerManager.WakeLock wl = pm.newWakeLock(1, "zenleRen::MQTT");
                wl.acquire(10L);
                if (!MQTTService.this.isNetworkAvailable()) {
                    MQTTService.this.state = ConnectionState.NOTCONNECTED_DATADISABLED;
                    MQTTService.this.disconnect();
                } else {
                    MQTTService.this.startConnection(intent, 0);
                }
                wl.release();
            }
        }
    }

    /**
     * Only reconnects when a network is up and state is not CONNECTED; losing the network does
     * nothing here.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        private ConnectivityReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            PowerManager pm = (PowerManager) MQTTService.this.getSystemService("power");
            if (pm != null) {
                PowerManager.WakeLock wl = pm.newWakeLock(1, "zenleRen::MQTT");
                wl.acquire(10L);
                if (MQTTService.this.isNetworkAvailable() && !MQTTService.this.isConnected2()) {
                    MQTTService.this.connect();
                }
                wl.release();
            }
        }
    }

    /**
     * Registered for PING, which comes from the alarm and from the "Sync with server" notification
     * action.
     */
    public class PingReceiver extends BroadcastReceiver {
        public PingReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                MQTTService.this.connect();
            } catch (Throwable e) {
                wa.a_2.e("ping failed - MQTT exception %s", e.toString());
                try {
                    MQTTService.this.client.J();
                } catch (l_2 persistence) {
                    wa.a_2.g(persistence, "disconnect failed - persistence exception");
                }
                if (!MQTTService.this.isConnected2()) {
                    MQTTService.this.connect();
                }
            }
            // Re-arms the alarm after every PING so the chain of retries continues whatever
            // connect() did.
            MQTTService.this.scheduleReconnectAlarm();
        }
    }

    /**
     * Registered for EXIT, sent by the notification's "Exit" action.
     */
    public class ExitReceiver extends BroadcastReceiver {
        public ExitReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            wa.a_2.d("exiting_App_From_Notification");
            // stopSelf() ends the started service, and teardown happens in onDestroy.
            MQTTService.this.stopSelf();
        }
    }

    /**
     * Only CONNECTED counts as connected; every other value lets connect() start a new attempt.
     */
    public enum ConnectionState {
        INITIAL,
        IDLE,
        CONNECTING,
        CONNECTED,
        NOTCONNECTED_WAITINGFORINTERNET,
        NOTCONNECTED_USERDISCONNECT,
        NOTCONNECTED_DATADISABLED,
        NOTCONNECTED_UNKNOWNREASON
    }
}
