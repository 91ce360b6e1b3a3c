/*
 * Shows short centred toasts with a custom layout, either from a string resource or, with an icon,
 * from text resolved at call time. Only one toast is tracked. Each call cancels the previous toast
 * before creating a new CustomToast, so rapid messages replace each other instead of queueing.
 */
package info.syviren.binaural;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class ToastHelper {
    private static CustomToast currentToast;

    /**
     * The message id is resolved here and passed as a String, so the string constructor leaves
     * resId at -1 and the text is used.
     */
    public static void showWithIcon(int messageId, int imageId, Context context) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = new CustomToast(context, context.getString(messageId));
        currentToast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0, 0);
        currentToast.showWithImage(imageId);
    }

    public static void show(int textId, Context context) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = new CustomToast(context, textId);
        currentToast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0, 0);
        currentToast.show();
    }

    private static class CustomToast extends Toast {
        /**
         * -1 means no resource id was given and the text field holds the message.
         */
        private int resId = -1;
        private String text;
        private LayoutInflater inflater;

        private CustomToast(Context context, int textId) {
            super(context);
            resId = textId;
            setDuration(LENGTH_SHORT);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        private CustomToast(Context context, String text) {
            super(context);
            this.text = text;
            setDuration(LENGTH_SHORT);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Inflates a fresh toast layout on each call and sets both the icon and the message before
         * showing it with the custom view.
         */
        public void showWithImage(int imageId) {
            View layout = inflater.inflate(R.layout.toast, null, false);

            ImageView imageView = layout.findViewById(R.id.ivToast);
            TextView textView = layout.findViewById(R.id.tvMensaje);

            imageView.setImageResource(imageId);
            if (resId == -1)
                textView.setText(text);
            else
                textView.setText(resId);

            this.setView(layout);
            super.show();


        }

        @Override
        public void show() {
            View layout = inflater.inflate(R.layout.toast, null, false);
            TextView textView = layout.findViewById(R.id.tvMensaje);
            if (resId == -1)
                textView.setText(text);
            else
                textView.setText(resId);
            this.setView(layout);
            super.show();
        }
    }
}
