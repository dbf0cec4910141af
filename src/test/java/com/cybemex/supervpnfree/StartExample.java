/*
 * Launches the app through MainActivityTest.launch and prints the notice text and its button
 * label. It then walks the view tree from the root and prints each visible text view.
 */
package com.cybemex.supervpnfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (not a test): launches MainActivity as Android's launcher does and prints what its
 * main screen shows. Run it with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // The notice's content view is a TextView that holds its text.
        System.out.println("notice: " + ((TextView) shadowOf(notice).getView()).getText()
                + " [" + notice.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
        print(activity.findViewById(R.id.connectVPN).getRootView());
    }

    private static void print(View view) {
        // Buttons are TextViews too, so visible labels print as well; a hidden group is still
        // walked, but its children aren't shown, so they print nothing.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("screen: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
