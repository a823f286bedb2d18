// Stand-in for the ACP progress-dialog library (cc.cloudist.acplibrary), which is served nowhere.
package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A plain dialog holding a spinning progress bar. The builder's direction and colours are kept
 * but not drawn.
 */
public class ACProgressFlower extends Dialog {

    private ACProgressFlower(Builder builder) {
        super(builder.context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);

        ProgressBar progressBar = new ProgressBar(builder.context);
        progressBar.setIndeterminate(true);
        setContentView(progressBar);
    }

    public static class Builder {

        private final Context context;
        private int direction = ACProgressConstant.DIRECT_CLOCKWISE;
        private int themeColor = 0xFFFFFFFF;
        private int fadeColor = 0xFF444444;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder direction(int direction) {
            this.direction = direction;
            return this;
        }

        public Builder themeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder fadeColor(int fadeColor) {
            this.fadeColor = fadeColor;
            return this;
        }

        public ACProgressFlower build() {
            return new ACProgressFlower(this);
        }
    }
}
