// Stand-in for the shrunk NotificationCompat: its builder c_2 hands on to the framework
// Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class i {

    public static class c_2 {
        private final Notification.Builder builder;

        public c_2(Context context, String channelId) {
            // This framework constructor needs API 26, while NotificationCompat's builder also
            // works on older releases.
            builder = new Notification.Builder(context, channelId);
        }

        public c_2 h(CharSequence title) { builder.setContentTitle(title); return this; }

        public c_2 n(CharSequence ticker) { builder.setTicker(ticker); return this; }

        public c_2 g(CharSequence text) { builder.setContentText(text); return this; }

        public c_2 m(int smallIcon) { builder.setSmallIcon(smallIcon); return this; }

        public c_2 i(PendingIntent deleteIntent) { builder.setDeleteIntent(deleteIntent); return this; }

        public c_2 l(int priority) { builder.setPriority(priority); return this; }

        public c_2 f(PendingIntent contentIntent) { builder.setContentIntent(contentIntent); return this; }

        public c_2 k(boolean ongoing) { builder.setOngoing(ongoing); return this; }

        public c_2 a(int icon, CharSequence title, PendingIntent intent) {
            builder.addAction(icon, title, intent);
            return this;
        }

        public Notification b() {
            return builder.build();
        }
    }
}
