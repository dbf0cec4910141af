// Stand-in for the UpdateHandler library, which asks the app store for the app's latest version:
// the store can't be reached here, so its latest version is the installed one (the manifest's
// versionName) unless a test sets storeVersion.
package androidmads.updatehandler.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

public class UpdateHandler {

    /** The store's latest version; null stands for the installed one. */
    public static String storeVersion;

    public static class Builder {

        public interface UpdateListener {
            void onUpdateFound(boolean updateFound, String latestVersion);
        }

        public interface UpdateClickListener {
            void onUpdateClick(boolean updateFound, String latestVersion);
        }

        public interface UpdateCancelListener {
            void onCancelClick();
        }

        private final Context context;
        private String content, title, updateText, cancelText;
        private boolean showDefaultAlert, showWhatsNew;
        private UpdateListener updateListener;
        private UpdateClickListener updateClickListener;
        private UpdateCancelListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setUpdateText(String updateText) {
            this.updateText = updateText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder showDefaultAlert(boolean show) {
            showDefaultAlert = show;
            return this;
        }

        public Builder showWhatsNew(boolean show) {
            showWhatsNew = show;
            return this;
        }

        public Builder setCheckerCount(int count) {
            return this;
        }

        public Builder setOnUpdateFoundLister(UpdateListener listener) {
            updateListener = listener;
            return this;
        }

        public Builder setOnUpdateClickLister(UpdateClickListener listener) {
            updateClickListener = listener;
            return this;
        }

        public Builder setOnCancelClickLister(UpdateCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        /** Compares the store's version with the installed one and tells the listeners. */
        public void build() {
            String installed;
            try {
                installed = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            final String latest = storeVersion == null ? installed : storeVersion;
            boolean updateFound = isNewer(latest, installed);
            // In this stub the listener is called before build returns, whereas the library checks
            // the store in the background and reports later.
            updateListener.onUpdateFound(updateFound, latest);
            if (updateFound && showDefaultAlert) {
                new AlertDialog.Builder(context).setTitle(title)
                        .setMessage(showWhatsNew ? content : null)
                        .setPositiveButton(updateText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateClickListener.onUpdateClick(true, latest);
                            }
                        })
                        .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelListener.onCancelClick();
                            }
                        })
                        .show();
            }
        }

        private static boolean isNewer(String latest, String installed) {
            String[] a = latest.split("\\."), b = installed.split("\\.");
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                int x = i < a.length ? Integer.parseInt(a[i]) : 0;
                int y = i < b.length ? Integer.parseInt(b[i]) : 0;
                if (x != y) {
                    return x > y;
                }
            }
            return false;
        }
    }
}
