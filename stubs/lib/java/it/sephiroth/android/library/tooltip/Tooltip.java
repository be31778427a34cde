// Stand-in for the tooltip library, which is not served here. It has only the calls the app
// makes: the text shows in a PopupWindow below the anchor after the show delay, at most maxWidth
// px wide, and closes on a touch (per the close policy, once the activate delay has passed) or
// after the close-policy timeout. Arrow, overlay and floating animation are not drawn.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public final class Tooltip {

    // Tooltips on screen by id: a new one replaces the one with the same id.
    private static final Map<Integer, PopupWindow> SHOWING = new HashMap<>();

    public enum Gravity { BOTTOM }

    public static final class AnimationBuilder {
        public static final AnimationBuilder DEFAULT = new AnimationBuilder();
    }

    public static final class ClosePolicy {
        private boolean inside;
        private boolean outside;

        // close: a touch inside the tooltip closes it; consume: not used
        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            inside = close;
            return this;
        }

        // close: a touch outside the tooltip closes it; consume: not used
        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outside = close;
            return this;
        }
    }

    public static final class Builder {
        private final int id;
        private View anchor;
        private ClosePolicy closePolicy = new ClosePolicy();
        private long timeout;
        private long activateDelay;
        private long showDelay;
        private CharSequence text;
        private int maxWidth;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View view, Gravity gravity) {
            // Gravity is ignored here, unlike the library, which places the tooltip on the side
            // the gravity names.
            anchor = view;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long timeoutMillis) {
            closePolicy = policy;
            timeout = timeoutMillis;
            return this;
        }

        public Builder activateDelay(long millis) {
            activateDelay = millis;
            return this;
        }

        public Builder showDelay(long millis) {
            showDelay = millis;
            return this;
        }

        public Builder text(CharSequence value) {
            text = value;
            return this;
        }

        public Builder maxWidth(int pixels) {
            maxWidth = pixels;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder floatingAnimation(AnimationBuilder animation) {
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static final class TooltipView {
        private final Context context;
        private final Builder builder;
        private final Handler handler = new Handler(Looper.getMainLooper());

        private TooltipView(Context context, Builder builder) {
            this.context = context;
            this.builder = builder;
        }

        public void show() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    open();
                }
            }, builder.showDelay);
        }

        private void open() {
            if (builder.anchor == null || builder.anchor.getWindowToken() == null) {
                return;
            }
            TextView textView = new TextView(context);
            textView.setText(builder.text);
            textView.setTextColor(Color.WHITE);
            int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            if (builder.maxWidth > 0) {
                textView.setMaxWidth(builder.maxWidth);
            }
            final PopupWindow popup = new PopupWindow(textView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setBackgroundDrawable(new ColorDrawable(0xE0303030));
            popup.setOutsideTouchable(builder.closePolicy.outside);
            final long shownAt = SystemClock.uptimeMillis();
            popup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getActionMasked();
                    boolean close = action == MotionEvent.ACTION_OUTSIDE ? builder.closePolicy.outside
                            : action == MotionEvent.ACTION_DOWN && builder.closePolicy.inside;
                    if (close && SystemClock.uptimeMillis() - shownAt >= builder.activateDelay) {
                        popup.dismiss();
                    }
                    // Every touch is consumed here whatever consume flags were given; in the
                    // library those flags decide whether the touch goes on to the views beneath.
                    return true;
                }
            });
            PopupWindow previous = SHOWING.put(builder.id, popup);
            if (previous != null) {
                previous.dismiss();
            }
            popup.showAsDropDown(builder.anchor);
            if (builder.timeout > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popup.dismiss();
                    }
                }, builder.timeout);
            }
        }
    }

    private Tooltip() {
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }
}
